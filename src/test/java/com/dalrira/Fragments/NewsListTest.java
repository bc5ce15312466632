/*
 * Robolectric tests of the News screen. A tap on a row is reported to the server as an
 * ActivityDoctor request. The tap then opens either the item's page in the WebView, or its details
 * view with title, date, HTML text and image. Offline, the details come from the offline_news
 * preference and no request is sent. A reused row has to reset its image.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;
import com.dalrira.global.AppConstants;
import com.dalrira.model.News;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

public class NewsListTest extends ScreenTest {

    private static void tap(ListView list, int position) {
        // Idles first, so the list has laid out its children before one is passed to the click.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void aTapIsReportedAndOpensTheNewsPageOrItsDetails() throws Exception {
        signIn();
        ContainerScreen screen = open("News");
        waitFor(() -> ((ListView) screen.findViewById(R.id.news_list)).getChildCount() == 2);
        ListView list = screen.findViewById(R.id.news_list);
        assertEquals("New hypertension guideline published", texts(list.getChildAt(0)).get(0));

        tap(list, 0);
        waitFor(() -> server.getRequestLog().contains("ActivityDoctor"));
        JSONObject tap = server.getLastRequest("ActivityDoctor");
        // The report carries the user's token, the type news and the newsid of the tapped item.
        assertEquals(Arrays.asList(preferences().getString("Token"), "news", "1"),
                Arrays.asList(tap.getString("token"), tap.getString("type"), tap.getString("newsid")));
        // The first item has a page, so it opens in the WebView.
        assertEquals(server.getBaseUrl() + "/pages/news-hypertension-guideline",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());

        // The back icon returns to the list, which shows its two rows again.
        screen.findViewById(R.id.back_icon).performClick();
        waitFor(() -> ((ListView) screen.findViewById(R.id.news_list)).getChildCount() == 2);
        tap(screen.findViewById(R.id.news_list), 1);
        // The second item opens the details view under the newsdetails title, with its date
        // formatted like the other dates.
        assertEquals(screen.getString(R.string.newsdetails), screen.titleView.getText().toString());
        assertEquals(Arrays.asList("Registration open for the Cardiology Update",
                        AppConstants.formatDate(LocalDate.now().minusDays(1).toString())),
                Arrays.asList(((TextView) screen.findViewById(R.id.news_title)).getText().toString(),
                        ((TextView) screen.findViewById(R.id.news_date)).getText().toString()));
        // The body is loaded as HTML data with a base URL, not as a page.
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.news_text)).getLastLoadDataWithBaseURL().data
                .contains("<p>Seats are limited."));
        ImageView image = screen.findViewById(R.id.news_image);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.no_news_details);
    }

    @Test
    public void offlineEveryTapOpensTheStoredDetails() throws Exception {
        signIn();
        // The user's news array is taken from a VerifyUser call and stored as offline_news, the
        // cache the screen reads offline.
        JSONObject user = post("VerifyUser", new JSONObject().put("Token", preferences().getString("Token")));
        preferences().putString("offline_news", user.getJSONArray("news").toString());
        goOffline();
        ContainerScreen screen = open("News");
        tap(screen.findViewById(R.id.news_list), 0);
        assertEquals("New hypertension guideline published",
                ((TextView) screen.findViewById(R.id.news_title)).getText().toString());
        // Only the sign-in and the VerifyUser call above reach the server: neither a news list nor
        // a tap report is sent.
        assertEquals(Arrays.asList("Login", "VerifyUser"), server.getRequestLog());
    }

    @Test
    public void aRowReusedForNewsWithoutAnImageShowsTheDefaultImage() throws Exception {
        signIn();
        ContainerScreen screen = open("News");
        ListView list = screen.findViewById(R.id.news_list);
        waitFor(() -> list.getChildCount() == 2);
        ((News) list.getAdapter().getItem(1)).setImageUrl(null);
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = row.findViewById(R.id.news_image);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.news_image;
        });
        list.getAdapter().getView(1, row, list);
        // Rebinding the reused row to the image-less item brings back the default instead of
        // keeping the first item's picture.
        assertEquals(R.drawable.news_image, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}

/*
 * Checks the three static pages that ContainerScreen shows in a WebView: each title loads its own
 * address under the server's /api_v_1/ path, and when offline the network dialog shows and its
 * button closes the page. No sign-in is done for these pages.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewFragmentTest extends ScreenTest {

    @Test
    public void eachPageLoadsItsUrl() {
        List<String> urls = new ArrayList<>();
        for (String page : new String[]{"Privacy Policy", "Disclaimer", "Terms & Conditions"})
            urls.add(shadowOf((WebView) open(page).findViewById(R.id.webView)).getLastLoadedUrl());
        String pages = server.getBaseUrl() + "/api_v_1/";
        assertEquals(Arrays.asList(pages + "PrivacyPolicy", pages + "Disclaimer", pages + "TermsAndConditions"), urls);
    }

    @Test
    public void offlineTheNetworkDialogShowsAndClosesThePage() {
        goOffline();
        ContainerScreen screen = open("Disclaimer");
        assertEquals(screen.getString(R.string.please_check_your_network_connection), dialogText());
        // Tapping the dialog's submit button finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(screen.isFinishing());
    }
}

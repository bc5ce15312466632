/*
 * Checks that screen views and PDF-link taps in the current-event list reach the analytics tracker
 * in order. The test signs in and opens My Profile. It then fetches the current event with the
 * stored token and starts ContainerScreen with it, as if coming from Current Event. It taps the
 * first talk's PDF link twice and compares every hit as hits() renders it.
 */
package com.dalrira.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalrira.Fragments.ScreenTest;
import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsTrackerTest extends ScreenTest {

    /** Each hit the analytics stand-in got: its type, screen and event action. */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Hits are maps keyed by parameter names (&t type, &cd screen, &ec category, &ea action);
        // category and action are appended only when &ea is present, so a screen view renders as
        // "screenview My Profile" and an event as "event Current Event PDF: Download PDF | ...".
        for (Map<String, String> hit : AnalyticsTracker.getInstance().getTracker(AnalyticsTracker.Target.APP).getSentHits())
            hits.add(hit.get("&t") + " " + hit.get("&cd") + (hit.containsKey("&ea") ? " " + hit.get("&ec") + ": " + hit.get("&ea") : ""));
        return hits;
    }

    /** Taps the Download / View PDF link of the first talk. */
    private static void tapPdfLink(ContainerScreen screen) {
        RecyclerView talks = screen.findViewById(R.id.event_recycler);
        // The link's text must be a Spanned with at least one ClickableSpan, or the cast or the
        // [0] below fails; the first span's onClick is called directly with the link view.
        TextView link = talks.getChildAt(0).findViewById(R.id.textspeakerPdfUrl);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    }

    @Test
    public void screensAndPdfEventsReachTheTracker() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open("My Profile");
        JSONObject event = post("CurrentEvent", new JSONObject().put("Token", preferences().getString("Token")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerScreen.class).putExtra("comingfrom", "Current Event")
                .putExtra("result", event.getJSONArray("data").toString()).putExtra("event_name", event.getString("eventname"));
        ContainerScreen screen = Robolectric.buildActivity(ContainerScreen.class, intent).setup().get();
        tapPdfLink(screen);
        // Three hits are the two screen views plus the first tap's Download PDF event; waiting for
        // them keeps the second tap's View PDF event and PDF View screen after them in the list.
        waitFor(() -> hits().size() == 3);
        tapPdfLink(screen);

        // Both PDF events and the PDF View screen carry this first talk's title after a vertical
        // bar.
        String talk = "Heart failure with preserved ejection fraction";
        assertEquals(List.of("screenview My Profile", "screenview Current Event", "event Current Event PDF: Download PDF | " + talk,
                "event Current Event PDF: View PDF | " + talk, "screenview PDF View | " + talk), hits());
    }
}

/*
 * Robolectric tests of the current-event screen in a signed-in app, where the second option of the
 * home grid opens the current event. Offline, the event comes from a cached JSON string in
 * AppPreference; online, it comes from a CurrentEvent request to the test server. The tests read
 * the talk rows of the event recycler, tap speaker names, topics and PDF links, and check the
 * logged requests, toasts and files a download leaves. Each test starts its own screen, so
 * anything shared within a test lives in the preferences, the files directory and StudentRepo.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.GridView;

import com.dalrira.R;
import com.dalrira.SignedInAppTest;
import com.dalrira.activities.*;
import com.dalrira.global.*;
import com.dalrira.model.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

public class EventDetailsTest extends SignedInAppTest {

    @Test
    public void currentEventListsItsTalks() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        RecyclerView talks = screen.findViewById(R.id.event_recycler);
        // The event has two talks, and each row's first texts are the event name, the speaker and
        // the topic.
        assertEquals(2, talks.getChildCount());
        assertEquals(Arrays.asList("Annual Cardiology Update", "Sanjay Rao", "Atrial fibrillation: anticoagulation in practice"),
                texts(talks.getChildAt(1)).subList(0, 3));
        // Before any download, a talk row offers Download PDF rather than View PDF.
        assertEquals("Download PDF", talkRow(screen, 0, R.id.textspeakerPdfUrl).getText().toString());
    }

    @Test
    public void offlineCacheAndMissingEvents() throws Exception {
        HomeScreen home = startSignedIn();
        // Consumes the activity started at sign-in, so that later getNextStartedActivity calls see
        // only what the grid taps start.
        shadowOf(home).getNextStartedActivity();
        GridView grid = home.findViewById(R.id.main_options);
        AppPreference preference = AppPreference.getInstance(home);
        // Offline, the event cached at start opens without a request.
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        grid.performItemClick(null, 1, 0);
        Intent offline = shadowOf(home).getNextStartedActivity();
        // Offline, the cached string is passed on unchanged as the result extra, and no
        // CurrentEvent request reaches the server.
        assertEquals(preference.getString("offline_currentevent"), offline.getStringExtra("result"));
        assertEquals("Annual Cardiology Update", offline.getStringExtra("event_name"));
        assertFalse(server.getRequestLog().contains("CurrentEvent"));
        // A cached event without talks, and a server with no event for this user, open nothing.
        preference.putString("offline_currentevent", "[]");
        // An empty JSON array has no talks, so the same tap only shows the no-current-event toast
        // and starts nothing.
        grid.performItemClick(null, 1, 0);
        assertEquals(home.getString(R.string.no_current_event), ShadowToast.getTextOfLatestToast());
        // Reset so that the later wait sees only the toast from the online attempt.
        ShadowToast.reset();
        shadowOf(network).setActiveNetworkInfo(online);
        // The request carries this token under Token, and for it the server has no current event.
        preference.putString("Token", "ended");
        grid.performItemClick(null, 1, 0);
        // The request runs asynchronously, so the test waits for any toast before asserting.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ended", server.getLastRequest("CurrentEvent").getString("Token"));
        assertEquals(home.getString(R.string.no_current_event), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // A notification that opens the current event without its talks shows an empty list.
        ContainerScreen screen = Robolectric.buildActivity(ContainerScreen.class,
                new Intent(home, ContainerScreen.class).putExtra("comingfrom", "Current Event")).setup().get();
        // Started with only comingfrom and no result extra, the screen has no talks to list, so
        // the empty text shows.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.event_recycler)).getChildCount());
        assertTrue(screen.findViewById(R.id.no_current_event_text).isShown());
    }

    @Test
    public void talkRowsShowSpeakerOpenTopicAndDownloadThenViewThePdf() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        // Tapping the speaker name opens a dialog whose first texts are the name, the
        // qualification and the affiliations.
        talkRow(screen, 0, R.id.textspeaker_name).performClick();
        assertEquals(Arrays.asList("Dr. Meera Iyer", "(MD, DM Cardiology)", "Affiliations : City Heart Institute, Mumbai"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).subList(0, 3));
        ShadowDialog.getLatestDialog().dismiss();

        talkRow(screen, 0, R.id.textSpeakertopic).performClick();
        // The topic opens in the in-app WebView at a page path on the test server.
        assertEquals(server.getBaseUrl() + "/pages/topic-301",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        // Back leaves the WebView so that the talk rows are shown again.
        screen.onBackPressed();

        downloadPdf(screen, 0);
        // A download posts the talk's TopicID, records the file name for that topic in StudentRepo
        // and writes a non-empty file under getFilesDir.
        assertEquals("301", server.getLastRequest("DownloadPDF").getString("TopicID"));
        assertEquals("sample301.pdf", new StudentRepo(screen).getPdfById("301"));
        assertTrue(new File(screen.getFilesDir(), "sample301.pdf").length() > 0);
        // Only the downloaded talk changes, so the second row still offers its download.
        assertEquals("Download PDF", talkRow(screen, 1, R.id.textspeakerPdfUrl).getText().toString());

        tapPdfLink(screen, 0);
        // With the file present, the same link opens the PDF viewer, with the stored file name as
        // its PDFUrl argument.
        assertEquals("sample301.pdf", ((PDFViewFragment) shown(screen)).getArguments().getString("PDFUrl"));
    }

    @Test
    public void downloadWaitsForTheStoragePermissionAndViewForTheTalkToStart() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        // The storage permission is not granted yet, so the tap asks for it and sends nothing.
        tapPdfLink(screen, 1);
        assertFalse(server.getRequestLog().contains("DownloadPDF"));
        answerPermissions(screen, 0);
        // Once the permission request is answered, the download runs and the row text turns to
        // View PDF.
        waitFor(() -> talkRow(screen, 1, R.id.textspeakerPdfUrl).getText().toString().equals("View PDF"));
        assertEquals("302", server.getLastRequest("DownloadPDF").getString("TopicID"));

        // The second talk's PDF is downloaded, but the talk has not started, so viewing is refused
        // with a toast naming its date and start time.
        tapPdfLink(screen, 1);
        // EventDetails.eventList is static, so the talk that the screen shows can be read from it
        // directly.
        EventListData talk = EventDetails.eventList.get(1);
        assertEquals(screen.getString(R.string.wait_for_pdf) + " " + AppConstants.formatDate(talk.getEventDate())
                + ", " + talk.getStartTime() + ".", ShadowToast.getTextOfLatestToast());
        // The viewer is not opened, and the talk list stays shown.
        assertTrue(shown(screen) instanceof EventDetails);
    }

    @Test
    public void aTalkHasStartedOnceItsDateAndStartTimeHavePassed() {
        // isEventStarted takes the time as HH:mm and the date as yyyy-MM-dd.
        DateTimeFormatter date = DateTimeFormatter.ofPattern("yyyy-MM-dd"), time = DateTimeFormatter.ofPattern("HH:mm");
        LocalDateTime now = LocalDateTime.now(), hourAgo = now.minusHours(1), dayAhead = now.plusDays(1);
        assertTrue(AppConstants.isEventStarted(hourAgo.format(time), hourAgo.format(date)));
        // The current minute counts as started: formatting drops the seconds, so the start is at
        // or before now.
        assertTrue(AppConstants.isEventStarted(now.format(time), now.format(date)));
        assertFalse(AppConstants.isEventStarted(dayAhead.format(time), dayAhead.format(date)));
        // An empty start time gives false rather than an exception.
        assertFalse(AppConstants.isEventStarted("", now.format(date)));
    }

    @Test
    public void aPdfThatCannotBeSavedStaysToDownload() throws Exception {
        ContainerScreen screen = openCurrentEvent();
        // mkdir has to succeed, which also shows that no file of that name exists yet.
        assertTrue(new File(screen.getFilesDir(), "sample301.pdf").mkdir()); // a folder where the file goes
        // With the permission granted first, the tap goes straight to the download.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapPdfLink(screen, 0);
        // Waits for either outcome, so a download recorded by mistake fails the assertions below
        // instead of stalling the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || new StudentRepo(screen).hasStudent("301"));
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // A failed save records nothing for the topic, and the row still offers the download.
        assertFalse(new StudentRepo(screen).hasStudent("301"));
        assertEquals("Download PDF", talkRow(screen, 0, R.id.textspeakerPdfUrl).getText().toString());
    }
}

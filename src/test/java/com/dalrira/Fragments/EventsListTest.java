/*
 * Robolectric tests of the past-events and future-events grids in ContainerScreen. A screen is
 * reached in one of three ways: from the first option of the home grid, by building it with a
 * comingfrom title, or from the content intent of a push notification. Each wait ends once the
 * grid has an adapter, because the events load asynchronously. Helpers read each cell's texts
 * through the adapter, pick dates relative to today in the from and to pickers, and pause and
 * resume a screen to see what it reloads. The expected dates come from day(), so they follow the
 * current date.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.*;

import com.dalrira.R;
import com.dalrira.SignedInAppTest;
import com.dalrira.activities.ContainerScreen;
import com.dalrira.activities.HomeScreen;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.service.FireBaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

public class EventsListTest extends SignedInAppTest {

    /**
     * Signs in and opens past events from the home grid; with online false, the active network is
     * cleared first, so the screen has to use its cache.
     */
    private ContainerScreen openPastEvents(boolean online) throws Exception {
        HomeScreen home = startSignedIn();
        // Consumes the activity started at sign-in, so that the next started activity is the
        // events screen.
        shadowOf(home).getNextStartedActivity();
        if (!online)
            shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((GridView) home.findViewById(R.id.main_options)).performItemClick(null, 0, 0);
        ContainerScreen screen = follow(home, ContainerScreen.class);
        // The grid gets its adapter when the events arrive, so a non-null adapter marks the end of
        // the load.
        waitFor(() -> grid(screen).getAdapter() != null);
        return screen;
    }

    private static GridView grid(ContainerScreen screen) {
        return screen.findViewById(R.id.event_gird);
    }

    /** The texts of each cell of the events grid. */
    private static List<List<String>> cells(ContainerScreen screen) {
        List<List<String>> cells = new ArrayList<>();
        for (int i = 0; i < grid(screen).getAdapter().getCount(); i++)
            cells.add(texts(grid(screen).getAdapter().getView(i, null, grid(screen))));
        return cells;
    }

    private static List<String> names(ContainerScreen screen) {
        // The first text of a cell is the event name.
        return cells(screen).stream().map(cell -> cell.get(0)).collect(Collectors.toList());
    }

    private static String day(int daysFromToday) {
        // Formats the date that many days from today the way the cells show dates.
        return AppConstants.formatDate(LocalDate.now().plusDays(daysFromToday).toString());
    }

    /** Picks the days (from today) in the date pickers that are given, then searches. */
    private static void search(ContainerScreen screen, Integer fromDays, Integer toDays) {
        pick(screen, fromDays, toDays);
        screen.findViewById(R.id.search).performClick();
    }

    private static void pick(ContainerScreen screen, Integer fromDays, Integer toDays) {
        for (int field : new int[]{R.id.from, R.id.to}) {
            Integer days = field == R.id.from ? fromDays : toDays;
            // A null day count leaves that field untouched, so tests can search with one or both
            // dates empty.
            if (days == null)
                continue;
            LocalDate date = LocalDate.now().plusDays(days);
            screen.findViewById(field).performClick();
            // Pending fragment transactions run first, so that the picker dialog exists when
            // getLatestDialog reads it.
            screen.getFragmentManager().executePendingTransactions();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, hence the minus one: March, month 3, is set as 2.
            picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the date chosen by the OK click reach the field before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The field shows day/month/year with no leading zeros.
            assertEquals(date.getDayOfMonth() + "/" + date.getMonthValue() + "/" + date.getYear(),
                    ((EditText) screen.findViewById(field)).getText().toString());
        }
    }

    private static ActivityController<ContainerScreen> openEvents(String title) {
        // Builds a fresh screen from an intent holding only the comingfrom title, then waits for
        // its events.
        ActivityController<ContainerScreen> events = Robolectric.buildActivity(ContainerScreen.class, new Intent(
                RuntimeEnvironment.getApplication(), ContainerScreen.class).putExtra("comingfrom", title)).setup();
        waitFor(() -> grid(events.get()).getAdapter() != null);
        return events;
    }

    /** Leaves the screen and comes back to it, with its view kept, and waits for its reload. */
    private static void returnTo(ActivityController<ContainerScreen> events) {
        // The old adapter is kept, so the wait ends only after resume has set a new one.
        ListAdapter shown = grid(events.get()).getAdapter();
        // Pause then resume keeps the same activity and views, so only what resume does takes
        // effect.
        events.pause().resume();
        waitFor(() -> grid(events.get()).getAdapter() != shown);
    }

    @Test
    public void onReturnPastEventsReloadOrFilterTheirOwnEvents() throws Exception {
        startSignedIn();
        ActivityController<ContainerScreen> past = openEvents("Past Events");
        String token = AppPreference.getInstance(past.get()).getString("Token");
        // With this token the server returns no past events, so the reload on resume empties the
        // grid and the empty view shows.
        AppPreference.getInstance(past.get()).putString("Token", "ended");
        past.pause().resume();
        waitFor(() -> grid(past.get()).getCount() == 0);
        assertTrue(past.get().findViewById(R.id.emptyElement).isShown());

        AppPreference.getInstance(past.get()).putString("Token", token);
        pick(past.get(), -25, -20); // picked, not yet searched
        // Dates picked but not searched do not filter the reload, so both events come back.
        returnTo(past);
        assertEquals(2, names(past.get()).size());
        // Searching stores the range, so after another screen has opened future events, this
        // screen reloads with its own range and keeps only the summit.
        past.get().findViewById(R.id.search).performClick();
        openEvents("Future Events");
        returnTo(past);
        assertEquals(Collections.singletonList("Diabetes Care Summit"), names(past.get()));
    }

    @Test
    public void pastEventsListFilterByDateAndOpenTheirTalksOrPage() throws Exception {
        ContainerScreen screen = openPastEvents(true);
        assertEquals(Arrays.asList(
                Arrays.asList("Diabetes Care Summit", "From:", day(-21), "To:", day(-20)),
                Arrays.asList("Respiratory Medicine Forum", "From:", day(-50), "To:", day(-50))), cells(screen));
        // Cell images load asynchronously, so the ic_no_image_square placeholder stays until the
        // clock has advanced far enough for the picture to arrive.
        ImageView image = grid(screen).getAdapter().getView(0, null, grid(screen)).findViewById(R.id.ivIcon);
        waitWithClock(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_no_image_square);

        // The summit runs from 21 to 20 days ago and the forum is 50 days ago, so a range from 25
        // to 20 days ago keeps only the summit.
        search(screen, -25, -20);
        assertEquals(Collections.singletonList("Diabetes Care Summit"), names(screen));
        grid(screen).performItemClick(null, 0, 0);
        waitFor(() -> shown(screen) instanceof EventDetails);
        // A past event with talks is opened by a PastEventDetail request for its EventID, and its
        // talks are listed in EventDetails.
        assertEquals("20", server.getLastRequest("PastEventDetail").getString("EventID"));
        assertTrue(texts(screen.findViewById(R.id.event_recycler)).containsAll(Arrays.asList("Kavita Shah", "Arjun Pillai")));

        // Back again, the chosen range stays and is filtered anew.
        screen.onBackPressed();
        waitFor(() -> grid(screen).getAdapter() != null);
        assertEquals(Collections.singletonList("Diabetes Care Summit"), names(screen));
        // Only the forum lies between 55 and 45 days ago; it has a page, so online it opens in the
        // WebView instead of a talk list.
        search(screen, -55, -45);
        grid(screen).performItemClick(null, 0, 0);
        assertEquals(server.getBaseUrl() + "/pages/respiratory-forum",
                shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void dateSearchKeepsEventsThatStartOrEndInTheRangeAndRejectsBadRanges() throws Exception {
        ContainerScreen screen = openPastEvents(true);
        EditText to = screen.findViewById(R.id.to);
        // With neither date picked, each field gets its own error and no search runs.
        search(screen, null, null);
        assertEquals(screen.getString(R.string.from_date), ((EditText) screen.findViewById(R.id.from)).getError());
        assertEquals(screen.getString(R.string.to_date), to.getError());
        // Equal dates are refused with equal_date on the to field.
        search(screen, -30, -30);
        assertEquals(screen.getString(R.string.equal_date), to.getError());
        // A to date before the from date is refused with less_date, and the grid keeps both events
        // unfiltered.
        search(screen, -20, -30);
        assertEquals(screen.getString(R.string.less_date), to.getError());
        assertEquals(2, names(screen).size());

        // An event is kept when its start or its end falls in the range, bounds included.
        search(screen, -20, -19); // the summit ends on the first day
        assertEquals(Collections.singletonList("Diabetes Care Summit"), names(screen));
        search(screen, -60, -50); // the forum is on the last day
        assertEquals(Collections.singletonList("Respiratory Medicine Forum"), names(screen));
        // The summit ends 20 days ago and the forum is 50 days ago, so neither starts nor ends
        // from 49 to 22 days ago, and the empty view shows.
        search(screen, -49, -22);
        assertTrue(names(screen).isEmpty());
        assertTrue(screen.findViewById(R.id.emptyElement).isShown());
    }

    @Test
    public void offlinePastEventsAndTheirTalksComeFromTheCache() throws Exception {
        // Offline, both the list and each event's talks come from the cache, with no request to
        // the server.
        ContainerScreen screen = openPastEvents(false);
        assertEquals(Arrays.asList("Diabetes Care Summit", "Respiratory Medicine Forum"), names(screen));
        grid(screen).performItemClick(null, 1, 0); // has a page, but offline shows its cached talks
        assertTrue(texts(screen.findViewById(R.id.event_recycler)).contains("Nisha Varghese"));
        assertFalse(server.getRequestLog().contains("PastEvents") || server.getRequestLog().contains("PastEventDetail"));
    }

    @Test
    public void futureEventsOpenFromTheirPushMessageAndAreNotYetAvailable() throws Exception {
        startSignedIn();
        // The messaging service is built and created directly, and a data message tagged
        // Future_Events is handed to it as if it had been delivered.
        FireBaseMessagingService push = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage(Collections.singletonMap("data",
                "{\"tag\":\"Future_Events\",\"title\":\"New events\",\"body\":\"Two events\"}"), null));
        NotificationManager notifications = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's pending intent is unwrapped to its saved intent, which starts the
        // screen as a tap on the notification would.
        ContainerScreen screen = Robolectric.buildActivity(ContainerScreen.class, shadowOf(
                shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> grid(screen).getAdapter() != null);

        // A future-event cell also shows a description and a venue around its dates.
        assertEquals(Arrays.asList("Neurology Practice Day", "Headache, epilepsy and stroke follow-up.", "From:", day(15),
                "To:", day(16), "Venue:", "Residency Hotel, Pune"), cells(screen).get(0));
        assertEquals(Arrays.asList("Neurology Practice Day", "Paediatrics Update"), names(screen));
        grid(screen).performItemClick(null, 0, 0);
        // Future events cannot be opened yet, so a tap only shows the Unavailable toast.
        assertEquals("Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCellReusedForAnEventWithoutAnImageShowsTheDefaultImage() throws Exception {
        ContainerScreen screen = openPastEvents(true);
        ((com.dalrira.model.EventListData) grid(screen).getAdapter().getItem(1)).setImageUrl(null);
        var cell = grid(screen).getAdapter().getView(0, null, grid(screen));
        ImageView image = cell.findViewById(R.id.ivIcon);
        // The first event's picture loads first, so the reused view starts with a drawable other
        // than the default.
        waitWithClock(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_no_image_square);
        // Binding the image-less event into the reused cell has to reset the picture to the
        // default instead of keeping the first event's image.
        grid(screen).getAdapter().getView(1, cell, grid(screen));
        assertEquals(R.drawable.ic_no_image_square, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}

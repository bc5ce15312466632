/*
 * Checks how incoming Firebase messages become notifications and where they lead. push() feeds a
 * data payload into a fresh service and returns every notification the shadow NotificationManager
 * holds, so the list grows across pushes within a test. opened() recovers the intent each
 * notification would start. The tests cover the stored Token being required, each tag opening its
 * section, and the foreground broadcast with sound.
 */
package com.dalrira.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.dalrira.AppTest;
import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;
import com.dalrira.global.AppPreference;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FireBaseMessagingServiceTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Receives a data payload with this tag (also its text) and gives the notifications posted so far. */
    private List<Notification> push(String tag) {
        // The tag is pasted into the JSON text unescaped, so it must not contain quotes; the title
        // is always Dalrira and the body equals the tag, which the tests use to tell notifications
        // apart.
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("data",
                "{\"tag\":\"" + tag + "\",\"title\":\"Dalrira\",\"body\":\"" + tag + "\"}"), null));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        // getSavedIntent gives the Intent the PendingIntent was built from, so the test starts the
        // target activity itself rather than sending the PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aDataMessageNotifiesAndOpensItsSection() {
        // Without a stored Token nothing is posted, as withoutAStoredTokenNothingIsNotified shows,
        // so each notifying test stores one first.
        AppPreference.getInstance(app).putString("Token", "stored-token");
        Notification notification = push("news_update").get(0);
        assertEquals("Dalrira", notification.extras.getString(Notification.EXTRA_TITLE));

        ContainerScreen screen = Robolectric.buildActivity(ContainerScreen.class, opened(notification)).setup().get();
        assertEquals("News", screen.titleView.getText().toString());

        // The current event's notification shows the event stored for offline use.
        AppPreference.getInstance(app).putString("offline_currentevent", "[{\"event_topic_id\":\"7\",\"topic\":\"Heart failure\"}]");
        // The news notification from the first push is still posted, so the Current_Event one is
        // picked by its text rather than by position.
        notification = push("Current_Event").stream()
                .filter(posted -> "Current_Event".equals(posted.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        screen = Robolectric.buildActivity(ContainerScreen.class, opened(notification)).setup().get();
        assertTrue(texts(screen.findViewById(R.id.event_recycler)).contains("Heart failure"));
        // The offline copy alone fills the list, so the no-current-event message stays hidden.
        assertFalse(screen.findViewById(R.id.no_current_event_text).isShown());
    }

    @Test
    public void eachNotificationOpensTheSectionOfItsTag() {
        AppPreference.getInstance(app).putString("Token", "stored-token");
        List<Notification> posted = null;
        for (String tag : new String[]{"Current_Event", "Future_Events", "Surveys", "news_update", "My_Question", "custom", "other"})
            posted = push(tag);
        // A TreeMap sorts by tag, fixing the order of the expected string; uppercase letters sort
        // before lowercase, so My_Question and Surveys come before custom.
        Map<String, String> opened = new TreeMap<>();
        for (Notification notification : posted)
            opened.put(notification.extras.getString(Notification.EXTRA_TEXT),
                    opened(notification).getComponent().getShortClassName() + " " + opened(notification).getStringExtra("comingfrom"));
        // The two tags without a section differ: custom opens HomeScreen and other opens
        // ContainerScreen, both with an empty comingfrom extra (a missing extra would print as
        // null).
        assertEquals("{Current_Event=.activities.ContainerScreen Current Event, Future_Events=.activities.ContainerScreen Future Events, "
                + "My_Question=.activities.ContainerScreen My Questions, Surveys=.activities.ContainerScreen Surveys, "
                + "custom=.activities.HomeScreen , news_update=.activities.ContainerScreen News, other=.activities.ContainerScreen }",
                opened.toString());
    }

    @Test
    public void withoutAStoredTokenNothingIsNotified() {
        assertTrue(push("Surveys").isEmpty());
    }

    @Test
    public void aNotificationInTheForegroundIsBroadcastWithASound() {
        // A device with a notification sound and its volume up.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Every media source reports a 1000 ms duration with no preparation delay, so a created
        // player can start at once; the create listener collects each player's shadow for the
        // state check.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage(null, "Hello doctors"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("Pushnotification", sent.get(0).getAction());
        assertEquals("Hello doctors", sent.get(0).getStringExtra("message"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // In the background it is neither broadcast nor sounded.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // With an empty process list the app counts as in the background, so this message adds no
        // broadcast and creates no player: both counts stay at one.
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage(null, "Later"));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(1, players.size());
    }
}

/*
 * Tests HomeScreen as reached through the signed-in start: the user's name and photo on the
 * dashboard and in the drawer, the section each dashboard entry opens, the dialog for an already
 * filled survey, the placeholder after a failed photo load, the storage permission flow that
 * schedules an alarm, and log-out. HomeScreen asks for storage when it starts, so most tests first
 * take that request off the started-activity queue; later peeks then see only the intents the taps
 * start.
 */
package com.dalrira.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.*;

import com.dalrira.R;
import com.dalrira.SignedInAppTest;
import com.dalrira.global.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

public class HomeScreenTest extends SignedInAppTest {

    static int imageRes(HomeScreen home, int id) {
        // Reads the resource the ImageView's drawable was made from, which tells the
        // dashboard_no_image placeholder apart from a loaded photo.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps an item of the toolbar's options menu. */
    static void menu(HomeScreen home, int id) {
        // performIdentifierAction returns false when the id is not an item of that menu, and the
        // assert fails on it.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void dashboardEntriesOpenTheirSectionsAndShowTheUser() throws Exception {
        HomeScreen home = startSignedIn();
        shadowOf(home).getNextStartedActivity(); // the storage permission request
        assertEquals("Dr. Asha Kulkarni", ((TextView) home.findViewById(R.id.txt_dr_name)).getText().toString());
        assertEquals("Dr. Asha Kulkarni", ((TextView) home.findViewById(R.id.doc_name)).getText().toString());
        // Photos arrive with a delay, so the clock is advanced until both views no longer show the
        // placeholder.
        waitWithClock(() -> imageRes(home, R.id.my_prof_img) != R.drawable.dashboard_no_image
                && imageRes(home, R.id.nav_pic) != R.drawable.dashboard_no_image);

        GridView grid = home.findViewById(R.id.main_options);
        ListView drawer = home.findViewById(R.id.drawerListView);
        int[] icons = {R.id.past, R.id.current, R.id.survey, R.id.news, R.id.question};
        List<String> opened = new ArrayList<>();
        // 19 taps: grid positions 0 to 4, the five dashboard icons, then drawer items 0 to 8; each
        // one starts an activity whose comingfrom extra names the section.
        for (int i = 0; i < 19; i++) {
            if (i < 5)
                grid.performItemClick(null, i, 0);
            else if (i < 10)
                home.findViewById(icons[i - 5]).performClick();
            else
                drawer.performItemClick(null, i - 10, 0);
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            // getNextStartedActivity removes the intent, so the next peek waits for the intent of
            // the next tap.
            opened.add(shadowOf(home).getNextStartedActivity().getStringExtra("comingfrom"));
        }
        String sections = "PAST EVENTS, CURRENT EVENT, SURVEYS, NEWS, MY QUESTIONS, ";
        assertEquals("[" + sections + sections + sections + "My Profile, Privacy Policy, Disclaimer, Terms & Conditions]",
                opened.toString());

        // The menu item toggles the drawer: one tap opens it and a second tap closes it.
        menu(home, R.id.action_menu);
        assertTrue(drawer.isShown());
        menu(home, R.id.action_menu);
        assertFalse(drawer.isShown());
    }

    @Test
    public void aFilledSurveyShowsTheAlreadyFilledDialog() throws Exception {
        HomeScreen home = startSignedIn();
        shadowOf(home).getNextStartedActivity();
        // "0" in survey_id marks the survey as filled, the value SurveyListTest finds after a
        // submit.
        AppPreference.getInstance(home).putString("survey_id", "0");
        ((GridView) home.findViewById(R.id.main_options)).performItemClick(null, 2, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.already_filled_survey_message)));
        // The dialog is shown instead of opening the section, so nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void failedPhotoShowsThePlaceholder() throws Exception {
        HomeScreen home = startSignedIn();
        waitWithClock(() -> imageRes(home, R.id.my_prof_img) != R.drawable.dashboard_no_image);
        // Pointing userpic at a missing file and then pausing and resuming makes HomeScreen load
        // the photo again; the failed load leaves the placeholder in both views.
        AppPreference.getInstance(home).putString("userpic", server.getBaseUrl() + "/missing.png");
        homeController.pause().resume();
        waitWithClock(() -> imageRes(home, R.id.my_prof_img) == R.drawable.dashboard_no_image
                && imageRes(home, R.id.nav_pic) == R.drawable.dashboard_no_image);
    }

    @Test
    public void firstStartAsksForStorageUntilGrantedThenSchedulesTheAlarm() throws Exception {
        // Refused with no rationale to show, the request is not repeated.
        HomeScreen refused = startSignedIn();
        answerPermissions(refused, -1); // with "don't ask again"
        assertNull(shadowOf(refused).peekNextStartedActivity());

        // A new HomeScreen with the rationale flag on: a refusal now leads to another request and
        // no alarm is scheduled.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answerPermissions(home, -1);
        assertNotNull(shadowOf(home).peekNextStartedActivity()); // asked again
        assertNull(alarms.peekNextScheduledAlarm());

        // Granting schedules a repeating alarm every 30000 ms that targets MyAlarmReceiver.
        answerPermissions(home, 0);
        assertEquals(30000, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals("com.dalrira.service.MyAlarmReceiver",
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Once the permission is granted, a new HomeScreen asks for nothing.
        HomeScreen again = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void logOutEndsTheTokenClearsThePreferencesAndOpensLogin() throws Exception {
        HomeScreen home = startSignedIn();
        // The token is read before log-out, because log-out empties it.
        String token = AppPreference.getInstance(home).getString("Token");
        shadowOf(home).getNextStartedActivity();
        menu(home, R.id.logout);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        // The Logout request carries the old token; afterwards LoginScreen is started, HomeScreen
        // finishes, and the token and username preferences read as empty strings.
        assertEquals(token, server.getLastRequest("Logout").getString("Token"));
        assertEquals(LoginScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", AppPreference.getInstance(home).getString("Token"));
        assertEquals("", AppPreference.getInstance(home).getString("username"));
    }
}

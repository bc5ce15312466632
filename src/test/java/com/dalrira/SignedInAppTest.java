/*
 * Shared steps for tests that run as the signed-in seed user. startSignedIn posts Login and stores
 * only the token, lets SplashScreen verify the user and fill the preferences, then builds
 * HomeScreen from the intent the splash started and keeps its controller. openCurrentEvent builds
 * on that to reach the Current Event list, and tapPdfLink, downloadPdf and shown act on that
 * list's talk rows and on the container's current fragment.
 */
package com.dalrira;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrira.activities.*;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Tests that start as the signed-in seed user (mobile 9876543210). */
public abstract class SignedInAppTest extends AppTest {

    /**
     * Set by startSignedIn, so tests can pause and resume HomeScreen through it.
     */
    protected ActivityController<HomeScreen> homeController;

    /** Signs in at the stand-in; then the splash verifies the user, stores the caches, opens HomeScreen. */
    protected HomeScreen startSignedIn() throws Exception {
        String token = post("Login", new JSONObject().put("UserName", "9876543210")
                .put("Password", AppConstants.encodePassword("Doctor@123"))).getString("token");
        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        preference.putString("Token", token);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The first 3-second advance lets the splash run its timed work; a non-empty username
        // shows the user data has been stored before the second advance and the wait for the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> !preference.getString("username").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        homeController = Robolectric.buildActivity(HomeScreen.class, shadowOf(splash).getNextStartedActivity()).setup();
        return homeController.get();
    }

    /** Runs the main looper with its clock (delayed image deliveries) until the condition holds. */
    protected static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the clock 100 ms, so work posted with a delay, such as image
            // deliveries, gets to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Answers the activity's pending permission request as the system does: granted (0) or refused (-1). */
    protected static void answerPermissions(Activity activity, int result) {
        // The pending request appears as a started activity whose extras name the permissions;
        // every permission gets the same result, which is returned as that activity's result.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The screen "Current Event" opens from the dashboard grid. */
    protected ContainerScreen openCurrentEvent() throws Exception {
        HomeScreen home = startSignedIn();
        shadowOf(home).getNextStartedActivity(); // the dashboard's storage permission request
        ((GridView) home.findViewById(R.id.main_options)).performItemClick(null, 1, 0);
        // The tap at grid position 1 (Current Event) starts ContainerScreen, and follow builds it
        // from that intent.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return follow(home, ContainerScreen.class);
    }

    protected static TextView talkRow(ContainerScreen screen, int position, int id) {
        // position is a child index of the RecyclerView, so it counts only rows that are laid out.
        return ((RecyclerView) screen.findViewById(R.id.event_recycler)).getChildAt(position).findViewById(id);
    }

    /** Taps the link ("Download" or "View") of a talk's PDF line. */
    protected static void tapPdfLink(ContainerScreen screen, int position) {
        TextView link = talkRow(screen, position, R.id.textspeakerPdfUrl);
        Spanned text = (Spanned) link.getText();
        // Calling the first clickable span's onClick does what a tap on the link does.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
    }

    /** Downloads a talk's PDF from its row, with the storage permission granted. */
    protected static void downloadPdf(ContainerScreen screen, int position) {
        // With storage already granted, the tap downloads right away; the link reading View PDF
        // marks the download as finished.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapPdfLink(screen, position);
        waitFor(() -> talkRow(screen, position, R.id.textspeakerPdfUrl).getText().toString().equals("View PDF"));
    }

    protected static BaseFragment shown(ContainerScreen screen) {
        // The fragment now in the container; callers cast it to the type they expect.
        return screen.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }
}

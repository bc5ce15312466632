/*
 * Runs SplashScreen and advances the main looper with idle to pass its 3-second delay, then checks
 * which screen it starts and which mock server requests it made. The cases cover a fresh install,
 * a stored valid or rejected token, an outdated version and a rooted device. They also cover no
 * network with and without cached data, a server lost mid-flow, and a splash left or paused during
 * its delay. Network state is set through the shadow ConnectivityManager, and the backend through
 * the system property named by ApiRequest.BACKEND_SETTING.
 */
package com.dalrira.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrira.ApiRequest;
import com.dalrira.AppTest;
import com.dalrira.R;
import com.dalrira.global.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class SplashScreenTest extends AppTest {

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward by the given time and runs every task due
        // within it, including the splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The splash after its 3 s, once it has started the next screen. */
    private SplashScreen startAndWait() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle(3000);
        // The first idle passes the delay; each later check idles another 3 seconds, so work
        // posted after server replies gets to run before the started activity is looked for.
        waitFor(() -> { idle(3000); return shadowOf(splash).peekNextStartedActivity() != null; });
        return splash;
    }

    private static String next(SplashScreen splash) {
        // getNextStartedActivity removes the intent it returns, so next can be called only once
        // per start.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Signs the seed user in through LoginScreen, as an earlier run of the app would. */
    private AppPreference signIn() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.input_uname)).setText("9876543210");
        ((EditText) login.findViewById(R.id.input_password)).setText("Doctor@123");
        login.findViewById(R.id.btn_signup).performClick();
        waitFor(login::isFinishing);
        // Takes and drops the intent LoginScreen started after signing in.
        shadowOf(login).getNextStartedActivity();
        AppPreference preferences = AppPreference.getInstance(login);
        // With DeviceIDAdded set, the token test's log shows no Device request, so the splash goes
        // straight to checking the user.
        preferences.putBoolean("DeviceIDAdded", true);
        return preferences;
    }

    @Test
    public void freshInstallRegistersTheDeviceAndReachesLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Version 1.0.1", ((TextView) splash.findViewById(R.id.version_name)).getText().toString());

        idle(3000);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(LoginScreen.class.getName(), next(splash));
        // A fresh install checks the version, registers the device and records DeviceIDAdded
        // before moving on to login.
        assertEquals(Arrays.asList("AppVersion", "Device"), server.getRequestLog());
        assertEquals(true, AppPreference.getInstance(splash).getBoolean("DeviceIDAdded", false));
    }

    @Test
    public void aReturnDuringTheDelayStartsNoSecondFlowAndBackEndsTheFlow() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        left.get().onBackPressed();
        // With no active network, a splash left with back and then destroyed must never show its
        // RETRY snackbar.
        left.pause().stop().destroy();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        // Pausing and resuming inside the delay must not start a second run: after 3 seconds
        // exactly one RETRY shows.
        controller.pause().resume();
        ViewGroup root = controller.get().findViewById(R.id.coordinatorLayout);
        assertFalse(texts(root).contains("RETRY"));
        idle(3000);
        assertEquals(1, Collections.frequency(texts(root), "RETRY"));
        assertFalse(texts(left.get().findViewById(R.id.coordinatorLayout)).contains("RETRY"));
    }

    /** Starts the splash; its version check passes, and the next request finds the server gone. */
    private ViewGroup startThenFail() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs right after the splash's delay has sent AppVersion, before any reply is handled.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> System.setProperty(ApiRequest.BACKEND_SETTING, "http://127.0.0.1:1"), 3000);
        idle(3000);
        ViewGroup root = splash.findViewById(R.id.coordinatorLayout);
        waitFor(() -> texts(root).contains("No internet connection!"));
        // Restores the mock server, so later requests in the test, such as the retry, reach it
        // again.
        System.setProperty(ApiRequest.BACKEND_SETTING, server.getBaseUrl());
        return root;
    }

    @Test
    public void aFailedRegistrationOrVerificationOffersRetry() {
        ViewGroup root = startThenFail();
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
        SplashScreen splash = (SplashScreen) root.getContext();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginScreen.class.getName(), next(splash));

        AppPreference.getInstance(splash).putString("Token", "expired");
        startThenFail();
        // The retry sent only Device, not AppVersion again, and with a stored token the second
        // failure falls on the user check, which never reached the server.
        assertEquals(Arrays.asList("AppVersion", "Device", "AppVersion"), server.getRequestLog());
    }

    @Test
    public void rootedDeviceShowsOnlyTheRootedDialog() {
        // "test-keys" among the build tags is what makes the splash treat the device as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rooted_title),
                ((TextView) dialog.findViewById(R.id.title_c)).getText().toString());

        idle(10000);
        controller.pause().resume();
        idle(10000);
        // Twenty seconds and a resume later, nothing was requested or started: the rooted dialog
        // stops the flow, and its button below finishes the splash.
        assertTrue(server.getRequestLog().isEmpty());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        dialog.findViewById(R.id.submit).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void outdatedVersionAsksForTheUpdateAndChecksAgainOnReturn() {
        // A current version of 10002 makes the splash ask for an update; the later 10001 lets the
        // same check pass.
        server.setCurrentVersion(10002);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        idle(3000);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.please_update), ((TextView) dialog.findViewById(R.id.ratehint)).getText().toString());
        // The dialog is not cancelable, so back cannot dismiss it and skip the update.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.submit).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalrira", store.getDataString());
        assertFalse(dialog.isShowing());
        // Only AppVersion was sent: the flow waits at the dialog.
        assertEquals(Arrays.asList("AppVersion"), server.getRequestLog());

        // Back from the store with the new version: the check passes and the flow goes on.
        server.setCurrentVersion(10001);
        // Resuming runs the version check again, and on success the device registration and the
        // move to login follow.
        controller.pause().resume();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginScreen.class.getName(), next(splash));
        assertEquals(Arrays.asList("AppVersion", "AppVersion", "Device"), server.getRequestLog());
    }

    @Test
    public void storedTokenIsVerifiedAndOpensHomeWithTheUserAndCaches() {
        AppPreference preferences = signIn();

        SplashScreen splash = startAndWait();

        assertEquals(HomeScreen.class.getName(), next(splash));
        // signIn put Login first in the log; the stored token is then checked with VerifyUser
        // instead of registering the device.
        assertEquals(Arrays.asList("Login", "AppVersion", "VerifyUser"), server.getRequestLog());
        // The VerifyUser reply fills the user and survey ids, a picture under the server's
        // address, and the offline caches for the current event, news and past events.
        assertEquals("1", preferences.getString("userid"));
        assertEquals("5", preferences.getString("survey_id"));
        assertTrue(preferences.getString("userpic").startsWith(server.getBaseUrl()));
        assertTrue(preferences.getString("offline_currentevent").contains("\"event_topic_id\":\"301\""));
        assertTrue(preferences.getString("offline_news").startsWith("[{"));
        assertTrue(preferences.getString("offline_pastevent").contains("\"event_id\":\"20\""));
        assertFalse(preferences.getString("offline_currentevent_event_name").isEmpty());
    }

    @Test
    public void rejectedTokenShowsTheMessageThenOpensLogin() {
        AppPreference preferences = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        preferences.putBoolean("DeviceIDAdded", true);
        preferences.putString("Token", "expired");

        SplashScreen splash = startAndWait();

        assertEquals(LoginScreen.class.getName(), next(splash));
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        // A rejected token toasts the session message, leaves username empty and sends the user to
        // login.
        assertEquals("", preferences.getString("username"));
    }

    @Test
    public void offlineStartUsesTheCacheOrOffersRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // No cache: the snackbar; its RETRY, back online, runs the check again.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle(3000);
        ViewGroup root = splash.findViewById(R.id.coordinatorLayout);
        assertTrue(texts(root).contains("No internet connection!"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        TextView retry = (TextView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1);
        assertEquals("RETRY", retry.getText().toString());
        retry.performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginScreen.class.getName(), next(splash));
        // After the retry the log holds only Device, with no AppVersion, and the snackbar is gone.
        assertEquals(Arrays.asList("Device"), server.getRequestLog());
        assertFalse(texts(root).contains("RETRY"));

        // A cache from an earlier start opens HomeScreen without the network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no token stored and no network, one cached news entry is enough for the splash to
        // open HomeScreen.
        AppPreference.getInstance(splash).putString("offline_news", "[{\"news_id\":\"1\"}]");
        SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle(3000);
        assertEquals(HomeScreen.class.getName(), next(offline));
        // The log still holds the single Device request, so the offline start sent nothing.
        assertEquals(1, server.getRequestLog().size());
    }
}

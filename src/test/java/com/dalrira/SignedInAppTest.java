package com.dalrira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrira.activities.HomeScreen;
import com.dalrira.activities.SplashScreen;
import com.dalrira.global.AppPreference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** Tests that start as the signed-in seed user (mobile 9876543210). */
public abstract class SignedInAppTest extends AppTest {

    protected ActivityController<HomeScreen> homeController;

    /** Answers the activity's pending permission request as the system does: granted (0) or refused (-1). */
    protected static void answerPermissions(Activity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Signs the seed user in at the stand-in and stores the token as the app's sign-in does. */
    protected String signIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api_v_1/Login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"UserName\":\"9876543210\",\"Password\":\"RG9jdG9yQDEyMw==\"}".getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        AppPreference.getInstance(RuntimeEnvironment.getApplication()).putString("Token", token);
        return token;
    }

    /** Starts the app signed in: the splash verifies the user, stores the caches and opens HomeScreen. */
    protected HomeScreen startSignedIn() throws Exception {
        signIn();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> !AppPreference.getInstance(splash).getString("username").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        homeController = Robolectric.buildActivity(HomeScreen.class, shadowOf(splash).getNextStartedActivity()).setup();
        return homeController.get();
    }
}

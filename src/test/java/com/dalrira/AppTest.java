/*
 * Base class for the app tests. Before each test it starts BackendServer on a free port, points
 * the app at it through a system property and gives the device an ANDROID_ID. After each test it
 * cancels and stops the Volley queue, stops the server and resets AnalyticsTracker's static
 * instance. Subclasses open activities with follow, advance the main looper with waitFor, read
 * what is on screen with texts, and can call the backend directly with post.
 */
package com.dalrira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.global.FineApplication;
import com.dalrira.service.AnalyticsTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on a free port, reached through
 * the app's backend setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the OS choose a free port, and getBaseUrl then carries the port actually
        // bound.
        server = BackendServer.start(0);
        System.setProperty(ApiRequest.BACKEND_SETTING, server.getBaseUrl());
        // A device has an id; Robolectric's starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
    }

    @After
    public void stopBackend() throws Exception {
        // A reply still on its way would otherwise reach the next test's main looper.
        FineApplication.getInstance().getRequestQueue().cancelAll(request -> true);
        // Stopping the queue ends its dispatcher threads, which would otherwise keep running into
        // the next test.
        FineApplication.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty(ApiRequest.BACKEND_SETTING);
        // The application is made anew for each test, and it may set up analytics only once.
        Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A request to the stand-in, sent from outside the app. */
    protected JSONObject post(String name, JSONObject body) throws Exception {
        // The URL is the base plus "/api_v_1/" plus name. setDoOutput makes HttpURLConnection send
        // a POST.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/api_v_1/" + name).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next return the whole body as one token. An empty body throws
        // NoSuchElementException, and an error status throws from getInputStream.
        return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round idles the main looper and then sleeps 10 ms,
        // so Volley's background threads get time to post their replies.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one started, built and shown like the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The component is read only after the null check. Both a missing intent and a different
        // activity fail the test.
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        // setup runs create, start, post-create, resume and visible, in the order a launch would.
        return controller.setup().get();
    }

    /** Every text shown in the view tree. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view stops the descent, so its children are skipped even if they are
        // marked visible.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are left out. TextView subclasses such as Button and EditText count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}

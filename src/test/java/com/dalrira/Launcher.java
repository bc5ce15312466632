/*
 * Runs the app from SplashScreen onward under Robolectric and prints each activity it reaches with
 * its visible texts. Each of up to five steps advances the main looper clock by 3 seconds, waits
 * for the current activity to start another one, and builds that one from the started intent. The
 * walk stops when nothing is started in time or the intent names no component.
 */
package com.dalrira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrira.activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app: SplashScreen through FineApplication, against the backend stand-in, and prints
 * each activity it reaches with its visible texts. Run with: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppTest {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(activity);
        // Five steps bound the walk, so screens that keep starting each other cannot make it run
        // forever.
        for (int step = 0; step < 5; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            Activity current = activity;
            try {
                // A failed wait is caught and ends the walk rather than failing the test.
                waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError stopped) {
                break;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component cannot be built as an activity here, so the walk ends.
            if (next.getComponent() == null)
                break;
            // The message is printed only when a finishing activity hands over to LoginScreen.
            if (activity.isFinishing() && next.getComponent().getClassName().endsWith("LoginScreen"))
                System.out.println("The app registered the device and reached LoginScreen.");
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            print(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Loading the class by its name lets the next activity be built from the same intent,
            // with its extras.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": "
                + texts(activity.getWindow().getDecorView()));
    }
}

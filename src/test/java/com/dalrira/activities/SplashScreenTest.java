package com.dalrira.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalrira.AppTest;
import com.dalrira.R;
import com.dalrira.global.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

public class SplashScreenTest extends AppTest {

    @Test
    public void freshInstallRegistersTheDeviceAndReachesLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Version 1.0.1", ((TextView) splash.findViewById(R.id.version_name)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(LoginScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("AppVersion", "Device"), server.getRequestLog());
        assertEquals(true, AppPreference.getInstance(splash).getBoolean("DeviceIDAdded", false));
    }
}

/*
 * Checks that the My Profile screen sets its title, shows the stored user name and, once the image
 * loader answers, replaces the dashboard_no_image default in the photo.
 */
package com.dalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.R;
import com.dalrira.activities.ContainerScreen;

import org.junit.Test;

import java.time.Duration;

public class MyProfileTest extends ScreenTest {

    @Test
    public void showsTheStoredNameAndPhoto() throws Exception {
        signIn();
        ContainerScreen screen = open("My Profile");
        assertEquals("My Profile", screen.titleView.getText().toString());
        assertEquals("Dr. Asha Kulkarni", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
        ImageView photo = screen.findViewById(R.id.profile_image);
        // The image loader hands out a reply after 100 ms, the one the toolbar asked for too.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The wait ends as soon as the drawable is no longer the default image.
            return shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.dashboard_no_image;
        });
    }
}

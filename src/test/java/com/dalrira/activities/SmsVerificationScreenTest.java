/*
 * Follows SmsVerificationScreen as reached after registration. Started with a mobile number, it
 * shows the number, requests an OTP from the mock server and toasts that it was sent. An empty
 * code, a wrong one and the right one are then tried in turn. The right code signs in, opens
 * HomeScreen, and saves the token and user details in AppPreference.
 */
package com.dalrira.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dalrira.AppTest;
import com.dalrira.R;
import com.dalrira.global.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SmsVerificationScreenTest extends AppTest {

    @Test
    public void registrationPathAsksTheOtpAndTheRightOneSignsIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsVerificationScreen.class)
                .putExtra("mobile", "9876543210");
        SmsVerificationScreen screen = Robolectric.buildActivity(SmsVerificationScreen.class, intent).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains("9876543210"));
        // Waiting on the toast count, 1 here and 2 below, ends each wait on the new toast rather
        // than on an earlier one.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("An OTP has been sent to 9876543210.", ShadowToast.getTextOfLatestToast());
        EditText otp = screen.findViewById(R.id.input_otp);

        screen.findViewById(R.id.btn_verify).performClick();
        assertEquals(screen.getString(R.string.empty_otp), otp.getError().toString());

        // Prefixing "x" gives a code that cannot match the server's; the empty try before it sent
        // nothing, since the log ends up with one Sendotp and only two VerifyOtp.
        otp.setText("x" + server.getOtp("9876543210"));
        screen.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("The OTP you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        otp.setText(server.getOtp("9876543210"));
        screen.findViewById(R.id.btn_verify).performClick();
        waitFor(screen::isFinishing);
        follow(screen, HomeScreen.class);
        assertEquals(Arrays.asList("Sendotp", "VerifyOtp", "VerifyOtp"), server.getRequestLog());
        AppPreference preferences = AppPreference.getInstance(screen);
        // The saved token must be 32 characters long, and the user's picture is stored as a full
        // address under the server's base address.
        assertEquals(32, preferences.getString("Token").length());
        assertEquals("Asha Kulkarni", preferences.getString("username"));
        assertEquals(server.getBaseUrl() + "/images/user1.png", preferences.getString("userpic"));
    }
}

/*
 * Tests LoginScreen's paths against the server: asking for an OTP after the SMS permission, the
 * forgot-password dialog, and password sign-in with its failures, plus the field checks that stop
 * any request from going out. open builds a fresh activity and fills the mobile and password
 * fields; field and error read them back, and error gives null when no error is set. The server's
 * request log shows what, if anything, was sent.
 */
package com.dalrira.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrira.AppTest;
import com.dalrira.R;
import com.dalrira.global.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class LoginScreenTest extends AppTest {

    /**
     * Set by open; field looks its views up in it.
     */
    private LoginScreen login;

    private LoginScreen open(String mobile, String password) {
        login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        field(R.id.input_uname).setText(mobile);
        field(R.id.input_password).setText(password);
        return login;
    }

    private EditText field(int id) {
        return login.findViewById(id);
    }

    private static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void requestOtpAfterTheSmsPermissionShowsTheMessageThenVerification() {
        // Spaces around the number are trimmed: both the OTP message and the Sendotp request carry
        // 9876543210 without them.
        open(" 9876543210 ", "");
        login.findViewById(R.id.btn_signin).performClick();
        // Without READ_SMS the tap asks for permissions and sends nothing; the request code is
        // checked so that the same code can be passed back to onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(1076, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_SMS));
        assertTrue(server.getRequestLog().isEmpty());

        shadowOf(login.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission asked.
        int[] granted = new int[asked.requestedPermissions.length];
        login.onRequestPermissionsResult(1076, asked.requestedPermissions, granted);
        // The check is for the ratehint view, because the latest dialog may at first be one
        // without it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ratehint) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("An OTP has been sent to 9876543210.", ((TextView) dialog.findViewById(R.id.ratehint)).getText().toString());
        assertEquals("9876543210", server.getLastRequest("Sendotp").optString("mobile"));

        // Confirming the message opens SmsVerificationScreen with the mobile and otpsent=true; the
        // idle afterwards shows that no second OTP request is sent.
        dialog.findViewById(R.id.submit).performClick();
        SmsVerificationScreen verification = follow(login, SmsVerificationScreen.class);
        assertEquals("9876543210", verification.getIntent().getStringExtra("mobile"));
        assertTrue(verification.getIntent().getBooleanExtra("otpsent", false));
        assertTrue(texts(verification.getWindow().getDecorView()).contains("9876543210"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Sendotp"), server.getRequestLog());
    }

    @Test
    public void forgotPasswordClosesOnSuccessAndToastsTheMessage() {
        open("", "");
        login.findViewById(R.id.forgot_pass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText mobile = dialog.findViewById(R.id.input_forgot);

        // An unregistered number keeps the dialog open and shows the server's message in a toast;
        // a registered one closes the dialog.
        mobile.setText("9000000000");
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This mobile number is not registered.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        mobile.setText("9876543210");
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Your password has been sent to your registered mobile number.", ShadowToast.getTextOfLatestToast());
        assertEquals("9876543210", server.getLastRequest("ForgotPassword").optString("UserName"));
    }

    @Test
    public void passwordSignInStoresTheUserAndOpensHome() {
        open("9876543210", "Doctor@123");
        // btn_signup is the password sign-in here, while btn_signin starts the OTP path.
        login.findViewById(R.id.btn_signup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken after an idle, so it is the progress dialog shown while Login is in flight; it
        // must be closed once HomeScreen has been started.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(login::isFinishing);

        follow(login, HomeScreen.class);
        assertFalse(progress.isShowing());
        // The Login request carries the password in encoded form, not as it was typed.
        assertEquals("RG1rpF2iQMUrCu==", server.getLastRequest("Login").optString("Password"));
        AppPreference preferences = AppPreference.getInstance(login);
        // The stored token is 32 characters long, and the name and photo URL come from the reply's
        // user data.
        assertEquals(32, preferences.getString("Token").length());
        assertEquals("Asha Kulkarni", preferences.getString("username"));
        assertEquals(server.getBaseUrl() + "/images/user1.png", preferences.getString("userpic"));
    }

    @Test
    public void failedPasswordSignInToastsOrClosesTheProgress() {
        open("9876543210", "wrong");
        login.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A rejected password shows the server's message in a toast and closes the progress
        // dialog.
        assertEquals("Invalid mobile number or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No reply at all: the error listener closes the progress dialog.
        server.stop();
        login.findViewById(R.id.btn_signup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The activity stays open and no token is stored.
        assertFalse(login.isFinishing());
        assertEquals("", AppPreference.getInstance(login).getString("Token"));
    }

    @Test
    public void eachFieldShowsItsErrorAndNothingIsSent() {
        // READ_SMS is granted up front, so btn_signin goes straight to checking the fields instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // 98765 has only five digits and is rejected as a mobile number by both buttons.
        open("98765", "");
        login.findViewById(R.id.btn_signin).performClick();
        String invalidMobile = login.getString(R.string.invalid_mobile);
        assertEquals(invalidMobile, error(field(R.id.input_uname)));

        // Errors are cleared between taps so each assert sees only what the latest tap set.
        field(R.id.input_uname).setError(null);
        login.findViewById(R.id.btn_signup).performClick();
        assertEquals(invalidMobile, error(field(R.id.input_uname)));
        assertEquals(login.getString(R.string.empty_password), error(field(R.id.input_password)));

        field(R.id.input_uname).setText("9876543210");
        // A password of spaces counts as empty, while the number, now valid, gets no error.
        field(R.id.input_password).setText("   ");
        field(R.id.input_uname).setError(null);
        login.findViewById(R.id.btn_signup).performClick();
        assertNull(error(field(R.id.input_uname)));
        assertEquals(login.getString(R.string.empty_password), error(field(R.id.input_password)));

        login.findViewById(R.id.forgot_pass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText mobile = dialog.findViewById(R.id.input_forgot);
        // Letters in the forgot-password number also give invalid_mobile, and after new text is
        // typed the field shows no error.
        mobile.setText("98765abcde");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(invalidMobile, error(mobile));
        mobile.setText("9");
        assertNull(error(mobile));

        // Idling lets any queued request go out before the log is checked for being empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getRequestLog().isEmpty());
    }
}

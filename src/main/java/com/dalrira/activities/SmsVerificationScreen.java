/*
 * Drives OTP sign-in for the mobile number passed in the intent. Sending and verifying both go
 * through post, which sends a JSON body to a named API call, and then through onReply. onReply
 * either stores the session and opens HomeScreen after a successful VerifyOtp, or shows the
 * server's message. The screen sends the first OTP itself unless the caller already did.
 */
package com.dalrira.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.ApiRequest;
import com.dalrira.AuthFailureError;
import com.dalrira.R;
import com.dalrira.RequestError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the OTP sent to the "mobile" extra and signs in with it. When "otpsent" is false (after
 * registration) the screen asks for the OTP itself.
 */
public class SmsVerificationScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once from the "mobile" extra and sent with every call; null when the extra is missing.
     */
    private String mobile;
    private EditText otpInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);
        mobile = getIntent().getStringExtra("mobile");
        ((TextView) findViewById(R.id.mobile_text)).setText(mobile);
        otpInput = (EditText) findViewById(R.id.input_otp);
        findViewById(R.id.btn_verify).setOnClickListener(this);
        findViewById(R.id.resend_otp).setOnClickListener(this);
        // Runs on every creation, so a recreated activity sends another OTP.
        if (!getIntent().getBooleanExtra("otpsent", false))
            post("Sendotp", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FineApplication.getInstance().trackScreenView("OTP Verification");
    }

    @Override
    public void onClick(View view) {
        // Any click other than resend counts as verify; the OTP is posted trimmed, and only when
        // ValidationUtils.isEmpty returns false.
        if (view.getId() == R.id.resend_otp)
            post("Sendotp", null);
        else if (!ValidationUtils.isEmpty(otpInput, getString(R.string.empty_otp)))
            post("VerifyOtp", otpInput.getText().toString().trim());
    }

    /** Posts {"mobile", and "otp" when given} to the named call; a reply is handled by onReply. */
    private void post(final String name, String otp) {
        // Offline, nothing is sent and only a toast is shown.
        if (!NetworkManager.isNetworkAvailable(this)) {
            AppConstants.showToast(this, getString(R.string.please_check_your_network_connection));
            return;
        }
        // The body is built now and captured by getBody: mobile and otp for VerifyOtp, mobile
        // alone for Sendotp.
        final JSONObject body = new JSONObject();
        try {
            body.put("mobile", mobile);
            if (otp != null)
                body.put("otp", otp);
        } catch (JSONException ignored) {
        }
        // The URL goes through ApiRequest.route, so the backend.url property can redirect it while
        // keeping the /api_v_1/ path.
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app.example/api_v_1/" + name, new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                onReply(name, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                // Every failure, including an error status from the server, shows the same network
                // message.
                AppConstants.showToast(SmsVerificationScreen.this, getString(R.string.please_check_your_network_connection));
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        FineApplication.getInstance().addToRequestQueue(request, "");
    }

    /** USRLOGIN from VerifyOtp stores the user as the password sign-in does and opens HomeScreen. */
    private void onReply(String name, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Read before the branch, so a reply without "message" is dropped silently, even when
            // it reports success.
            String message = ValidationUtils.formatMessage(json.getString("message"));
            // "success" is compared ignoring case and "status" exactly; a Sendotp reply always
            // takes the message branch.
            if (name.equals("VerifyOtp") && json.getString("success").equalsIgnoreCase("true")
                    && json.getString("status").equals("USRLOGIN")) {
                AppPreference preferences = AppPreference.getInstance(this);
                preferences.putString("Token", json.getString("token"));
                JSONObject user = json.getJSONObject("user_data");
                preferences.putString("username", AppConstants.formatName(user.getString("name")));
                preferences.putString("userpic", user.getString("photo"));
                // Clearing the task means back from HomeScreen cannot return to this screen.
                startActivity(new Intent(this, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            } else {
                AppConstants.showToast(this, message);
            }
        } catch (JSONException ignored) {
        }
    }
}

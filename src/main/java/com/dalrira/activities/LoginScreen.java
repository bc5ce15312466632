/*
 * Signs a user in, either by requesting an OTP for the entered mobile number or by posting the
 * mobile and an encoded password, and also offers a forgot-password dialog. onClick routes each
 * button: to requestOtp (after a READ_SMS check, possibly resumed in onRequestPermissionsResult),
 * to signInWithPassword, to the sign-up screen, or to showForgotPasswordDialog. Every network call
 * posts message 1 to handler before it is queued, and message 2 from its response or error
 * callback, so one progress dialog is shown and hidden around each request. A successful OTP
 * response opens the static thank-you dialog, which leads to SmsVerificationScreen. A successful
 * password login stores the token and user data in AppPreference and opens HomeScreen.
 */
package com.dalrira.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.R;
import com.dalrira.PermissionHelper;
import com.dalrira.ColorHelper;
import com.dalrira.AuthFailureError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.RequestError;
import com.dalrira.ApiRequest;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    private EditText usernameInput, passwordInput;
    private String tag = "LoginScreen";
    private Typeface primaryTypeface, secondaryTypeface, tertiaryTypeface;
    /**
     * Static because the static showThankYouDialog needs a typeface without an instance; it is
     * reloaded on every call of that method.
     */
    private static Typeface dialogTypeface;
    /**
     * Kept as a field so the forgot-password response callback can dismiss the dialog that sent
     * the request; each showForgotPasswordDialog call replaces it.
     */
    private Dialog forgotPasswordDialog;
    /**
     * Set to this in onCreate; the handler, dialogs and sign-in listeners all read it, so it is
     * null until onCreate has run.
     */
    Context context;
    /**
     * Static so the OTP response can reach it through showThankYouDialog; each call replaces the
     * previous instance, and onDestroy lets it go.
     */
    public static Dialog thankYouDialog;

    /**
     * Builds a full-width dialog that shows finalMessage in its hint view. Submit and close do the
     * same thing: both open SmsVerificationScreen with the trimmed mobile and otpsent=true, then
     * dismiss. mobile must be non-null, because trim runs when either view is clicked.
     */
    public static void showThankYouDialog(final Context context, String finalMessage, final String mobile) {
        thankYouDialog = new Dialog(context);
        thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thankYouDialog.setContentView(R.layout.thank_you_dialog);
        dialogTypeface = AppConstants.getTypeface(context, AppConstants.FONT_PRIMARY);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        thankYouDialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        // Copies the window's current attributes before overriding width and height, so every
        // other attribute is kept when setAttributes replaces them.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = thankYouDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        ImageView close = (ImageView) thankYouDialog.findViewById(R.id.dialogclose);
        final TextView title = (TextView) thankYouDialog.findViewById(R.id.title);
        TextView hint = (TextView) thankYouDialog.findViewById(R.id.ratehint);
        hint.setText(finalMessage);
        TextView submit = (TextView) thankYouDialog.findViewById(R.id.submit);
        title.setTypeface(dialogTypeface);
        hint.setTypeface(dialogTypeface);
        submit.setTypeface(dialogTypeface);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK,
                // and the pair clears the existing task, so Back from the verification screen does
                // not return to this login screen.
                context.startActivity(new Intent(context, SmsVerificationScreen.class).putExtra("mobile",mobile.trim()).putExtra("otpsent",true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                thankYouDialog.dismiss();
            }
        });


        // Closing the dialog does not cancel the flow; it still moves on to verification, exactly
        // like submit.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, SmsVerificationScreen.class).putExtra("mobile",mobile.trim()).putExtra("otpsent",true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                thankYouDialog.dismiss();
            }
        });
        thankYouDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        context = this;
        usernameInput = (EditText) findViewById(R.id.input_uname);
        passwordInput = (EditText) findViewById(R.id.input_password);
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so no copy/paste toolbar appears; the two calls after this block also turn off
        // long-click and selection on the field.
        usernameInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        usernameInput.setLongClickable(false);
        usernameInput.setTextIsSelectable(false);

        // Same suppression of the copy/paste action mode as on the mobile field, followed by the
        // same long-click and selection settings.
        passwordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        passwordInput.setLongClickable(false);
        passwordInput.setTextIsSelectable(false);

        TextView t1 = (TextView) findViewById(R.id.textsignin);
        TextView forgot_pass = (TextView) findViewById(R.id.forgot_pass);
        TextView tv_reg_tc = (TextView) findViewById(R.id.registerNow);
        TextView btn_sign = (TextView) findViewById(R.id.btn_signin);
        Button btn_signup = (Button) findViewById(R.id.btn_signup);

        // The typefaces are loaded once here and reused later by showForgotPasswordDialog, so that
        // dialog depends on onCreate having run first.
        primaryTypeface = AppConstants.getTypeface(this, AppConstants.FONT_PRIMARY);
        secondaryTypeface = AppConstants.getTypeface(this, AppConstants.FONT_SECONDARY);
        tertiaryTypeface = AppConstants.getTypeface(this, AppConstants.FONT_SECONDARY);
        usernameInput.setTypeface(primaryTypeface);
        passwordInput.setTypeface(primaryTypeface);
        tv_reg_tc.setTypeface(primaryTypeface);
        t1.setTypeface(primaryTypeface);
        forgot_pass.setTypeface(primaryTypeface);
        btn_sign.setTypeface(primaryTypeface);
        btn_signup.setTypeface(primaryTypeface);

        // All four views share this activity as their click listener; onClick tells them apart by
        // view id.
        btn_sign.setOnClickListener(this);
        btn_signup.setOnClickListener(this);
        tv_reg_tc.setOnClickListener(this);
        forgot_pass.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so returning from another screen counts as a new view.
        FineApplication.getInstance().trackScreenView("Sign In");
    }

    @Override
    protected void onDestroy() {
        thankYouDialog = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signin:

                // On API 22 and below isPermissionGranted returns true without checking, so the
                // OTP request goes out at once. Otherwise the permission set is requested with
                // code 1076, and the OTP is sent from onRequestPermissionsResult instead.
                if (!hasReadSmsPermission()) {
                    PermissionHelper.requestPermissions(this, AppConstants.PERMISSIONS, 1076);
                } else {
                    HomeScreen.hideKeyboard(this);
                    requestOtp();
                }

                break;
            case R.id.btn_signup:
                // The btn_signup view performs password sign-in; registration is reached only
                // through registerNow.
                signInWithPassword();
                break;
            case R.id.registerNow:
                startActivity(new Intent(this, SignUpScreen.class));
                break;

            case R.id.forgot_pass:
                showForgotPasswordDialog();
                break;
        }
    }

    /**
     * Sends an OTP request whose body is {"mobile": trimmed text} only when the field passes
     * isValidMobile. With no network it shows a toast and sends nothing.
     */
    private void requestOtp() {
        if (ValidationUtils.isValidMobile(this, usernameInput, getString(R.string.invalid_mobile))) {
            JSONObject request = new JSONObject();
            try {
                request.put("mobile", usernameInput.getText().toString().trim());
            } catch (JSONException ignored) {

            }
            if (NetworkManager.isNetworkAvailable(this))
                sendOtp(request.toString());
            else
                AppConstants.showToast(context, getString(R.string.please_check_your_network_connection));

        }
    }

    /**
     * Sends the mobile and the encoded password to Login through SignInRequest, once the mobile is
     * valid and the password is not empty; each field shows its own error.
     */
    private void signInWithPassword() {
        // isValidMobile runs first and is stored, so it is checked even when the password is
        // empty. Inside the || after isEmpty, an empty password would skip the mobile check.
        boolean validMobile = ValidationUtils.isValidMobile(this, usernameInput, getString(R.string.invalid_mobile));
        if (ValidationUtils.isEmpty(passwordInput, getString(R.string.empty_password)) || !validMobile)
            return;
        if (!NetworkManager.isNetworkAvailable(this)) {
            AppConstants.showToast(context, getString(R.string.please_check_your_network_connection));
            return;
        }
        // The listeners are static nested classes that reach the activity through their activity
        // field, which must be set before the request is queued, since both callbacks dereference
        // it at once.
        SignInListener listener = new SignInListener();
        listener.activity = this;
        SignInErrorListener errorListener = new SignInErrorListener();
        errorListener.activity = this;
        SignInRequest request = new SignInRequest(listener, errorListener);
        JSONObject body = new JSONObject();
        try {
            body.put("UserName", usernameInput.getText().toString().trim());
            // The password is trimmed before encoding, so leading and trailing spaces are never
            // part of what the server receives.
            body.put("Password", AppConstants.encodePassword(passwordInput.getText().toString().trim()));
        } catch (JSONException ignored) {
        }
        // getBody reads requestBody when the queue sends the request, so it is assigned before
        // addToRequestQueue.
        request.requestBody = body.toString();
        // Message 1 is sent before queuing so the progress dialog exists before either listener
        // posts message 2.
        handler.sendMessage(handler.obtainMessage(1));
        FineApplication.getInstance().addToRequestQueue(request, "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Creates a new dialog on each call and replaces the field. The mobile number is validated
     * only when submit is tapped, and a valid number starts sendForgotPasswordRequest while the
     * dialog stays open.
     */
    private void showForgotPasswordDialog() {
        forgotPasswordDialog = new Dialog(context);
        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPasswordDialog.setContentView(R.layout.forgot_password);
        forgotPasswordDialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = forgotPasswordDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final EditText mobile = (EditText) forgotPasswordDialog.findViewById(R.id.input_forgot);
        TextView btnSubmit = (TextView) forgotPasswordDialog.findViewById(R.id.btn_submit);
        ImageView close = (ImageView) forgotPasswordDialog.findViewById(R.id.dialogclose);
        TextView pass_title = (TextView) forgotPasswordDialog.findViewById(R.id.passwordtitle);

        mobile.setTypeface(primaryTypeface);
        pass_title.setTypeface(tertiaryTypeface);
        btnSubmit.setTypeface(secondaryTypeface);

        // Same copy/paste action-mode suppression as on the login fields.
        mobile.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        mobile.setLongClickable(false);
        mobile.setTextIsSelectable(false);

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ValidationUtils.showError(null, mobile);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordDialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is sent as UserName without trimming, unlike the login fields.
                String mobileno = mobile.getText().toString();
                if (ValidationUtils.isValidMobile(context, mobile, getString(R.string.invalid_mobile))) {
                    JSONObject forgotPassObj = new JSONObject();
                    try {
                        forgotPassObj.put("UserName", mobileno);
                    } catch (JSONException e) {
                    }
                    sendForgotPasswordRequest(forgotPassObj.toString());
                }
            }
        });
        forgotPasswordDialog.show();
    }

    /**
     * Shows progress, then posts requestBody. On a non-empty response the server message is always
     * shown as a toast, but the dialog is dismissed only when success equals "true", ignoring
     * case. An empty response, or a failed request, only hides the progress dialog.
     */
    private void sendForgotPasswordRequest(final String requestBody) {
        String ForgotPassword_URL = "https://app.example/api_v_1/ForgotPassword";
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest forgotpassRequest = new ApiRequest(Request.Method.POST, ForgotPassword_URL,
                new Response.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handler.sendMessage(handler.obtainMessage(2));
                        if (null != response && response.length() > 0) {
                            try {
                                JSONObject mainobj = new JSONObject(response);
                                String message = ValidationUtils.formatMessage(mainobj.getString("message"));
                                // getString throws when a key is missing, so a response lacking
                                // any of message, status or success shows no toast and leaves the
                                // dialog open.
                                String status = mainobj.getString("status");
                                String success = mainobj.getString("success");
                                if (success.equalsIgnoreCase("true")) {
                                    forgotPasswordDialog.dismiss();
                                }
                                AppConstants.showToast(getApplicationContext(), message);
                            } catch (JSONException e) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                handler.sendMessage(handler.obtainMessage(2));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody.getBytes();
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Clears the whole cache of the shared request queue, not only entries for this request,
        // before queuing.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(forgotpassRequest, "");
    }

    private boolean hasReadSmsPermission() {
        return isPermissionGranted(android.Manifest.permission.READ_SMS);
    }

    private boolean isPermissionGranted(String permission) {
        // Runtime permissions start at API 23, so on API 22 and below this returns true through
        // short-circuit evaluation and never calls checkSelfPermission; for example, SDK 21 gives
        // true.
        return Build.VERSION.SDK_INT <= 22 || ColorHelper.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Continues sign-in after the prompt opened from onClick. Only code 1076 is handled, and
     * requestOtp is called only once READ_SMS is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1076: {
                // Rechecks READ_SMS itself instead of reading grantResults, so other entries in
                // the requested set do not decide whether the OTP is sent; a denial leaves the
                // user on this screen with nothing sent.
                if (hasReadSmsPermission())
                    requestOtp();
            }
            break;
        }
    }
    /**
     * Same request pattern as sendForgotPasswordRequest. A "true" success opens the thank-you
     * dialog with the server message; any other success value shows the message as a toast. On
     * error it hides progress and shows the network toast.
     */
    private void sendOtp(final String requestBody) {
        String otp_url = "https://app.example/api_v_1/Sendotp";
        handler.sendMessage(handler.obtainMessage(1));
        ApiRequest otpReq = new ApiRequest(Request.Method.POST, otp_url,
                new Response.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handler.sendMessage(handler.obtainMessage(2));
                        if (null != response && response.length() > 0) {
                            try {
                                JSONObject mainobj = new JSONObject(response);
                                String message = ValidationUtils.formatMessage(mainobj.getString("message"));
                                String status = mainobj.getString("status");
                                String success = mainobj.getString("success");

                                if (success.equalsIgnoreCase("true")) {
                                    // Reads the mobile field again when the response arrives
                                    // rather than reusing the body that was sent;
                                    // showThankYouDialog trims it when it builds the intent.
                                    showThankYouDialog(context,message,usernameInput.getText().toString());
                                } else {
                                    AppConstants.showToast(context, message);

                                }
                            } catch (JSONException e) {
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                handler.sendMessage(handler.obtainMessage(2));
                AppConstants.showToast(context, getString(R.string.please_check_your_network_connection));
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody.getBytes();
            }


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(otpReq, "");
    }

    // Message 1 shows the progress dialog, message 2 dismisses it
    Handler handler = new Handler() {
        // Only the latest dialog is kept: a second message 1 before a 2 closes the first and
        // replaces the reference, and message 2 dismisses just that one. Message 2 needs a
        // preceding 1 because progressDialog starts out null.
        Dialog progressDialog;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    progressDialog = new Dialog(context);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.progressview);
                    progressDialog.getWindow()
                            .setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the password-login response for the activity assigned to activity. It hides progress
     * first, then needs both success equal to "true" (any case) and status exactly "USRLOGIN" to
     * log in; any other combination shows the server message.
     */
    static class SignInListener implements Response.ResponseListener<String> {
        LoginScreen activity;

        @Override
        public void onResponse(final String response) {
            activity.handler.sendMessage(activity.handler.obtainMessage(2));
            if (response != null && response.length() > 0) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    final String message = ValidationUtils.formatMessage(jsonObject.getString("message"));
                    String status = jsonObject.getString("status");
                    String success = jsonObject.getString("success");
                    // For example, success "TRUE" with status "USRLOGIN" logs in, while status
                    // "usrlogin" does not, because status is compared case-sensitively.
                    if(success.equalsIgnoreCase("true") && status.equals("USRLOGIN"))
                    {
                        final AppPreference preferences = AppPreference.getInstance(activity.context);
                        // The token is saved before user_data is read. If user_data, name or photo
                        // is missing, the token stays stored, the JSONException is swallowed, and
                        // no screen change or message follows.
                        preferences.putString("Token", jsonObject.getString("token"));
                        final JSONObject userData = jsonObject.getJSONObject("user_data");
                        final String name = userData.getString("name");
                        final String photo = userData.getString("photo");
                        preferences.putString("username", AppConstants.formatName(name));
                        preferences.putString("userpic", photo);
                        // Clearing the task means Back from HomeScreen cannot return here; finish
                        // also ends this activity directly.
                        activity.startActivity(new Intent(activity.context, HomeScreen.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        activity.finish();
                    }
                    else
                    {
                        AppConstants.showToast(activity.context, message);
                    }
                }
                catch (JSONException ex) {

                }
            }
        }
    }

    /**
     * On a failed request it only hides the progress dialog; the user sees no message.
     */
    static class SignInErrorListener implements Response.ErrorListener {
        LoginScreen activity;

        @Override
        public void onErrorResponse(final RequestError requestError) {
            activity.handler.sendMessage(activity.handler.obtainMessage(2));
        }
    }

    /**
     * The password sign-in request to Login: its body is requestBody's bytes, declared as UTF-8
     * JSON; requestBody must be set before sending.
     */
    static class SignInRequest extends ApiRequest {
        String requestBody;

        @Override
        public byte[] getBody() throws AuthFailureError {
            return this.requestBody.getBytes();
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        /**
         * The caller still has to set requestBody; the listeners are given here and are not
         * reassigned.
         */
        protected SignInRequest(SignInListener listener, SignInErrorListener errorListener) {
            super(Request.Method.POST, "https://app.example/api_v_1/Login", listener, errorListener);
        }
    }
}

/*
 * Runs the app's start-up screen. If RootTools reports root, it stops at a blocking dialog.
 * Otherwise it waits 3 s and then posts the current version number to the backend. A reply that
 * asks for an update shows a prompt that cannot be cancelled; any other success goes to
 * checkLoginStatus, which registers the device, verifies a stored token, or opens LoginScreen or
 * HomeScreen. Without network, cached offline lists in AppPreference allow a direct jump to
 * HomeScreen; if there are none, a RETRY snackbar re-enters checkLoginStatus. The flags
 * firstResume, versionCheckPending and upToDate are shared by onCreate's delayed task, the request
 * listeners and onResume, and they decide what returning to the screen restarts.
 */
package com.dalrira.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.dalrira.ApiRequest;
import com.dalrira.ColorHelper;
import com.dalrira.R;
import com.dalrira.RequestError;
import com.dalrira.AuthFailureError;
import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.roottools.RootTools;
import com.dalrira.util.NetworkManager;
import com.dalrira.util.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path that leaves for another screen calls finish, so pressing back on the next screen does
 * not return to the splash.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * Same object as this, kept so the inner listeners can pass it as a Context.
     */
    private Activity activity;
    /**
     * Splash font loaded in onCreate and reused by showUpdateDialog; the rooted dialog loads its
     * own dialog font instead.
     */
    private Typeface typeface;
    /**
     * Anchor view for every "No internet connection!" snackbar on this screen.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Number sent as CurrentVersion in each version check; set once in onCreate and read again by
     * onResume.
     */
    private int currentVersion;

    /**
     * A resume before the 3 s delay in onCreate has run must not start a second flow. The first
     * onResume is skipped, and later resumes take over once no version check is pending.
     */
    private boolean firstResume = true;
    /** Starts true, since the 3 s delay in onCreate ends in the first version check. */
    private boolean versionCheckPending = true;
    /**
     * Starts true, so a resume after the splash went offline, or after a version check ended
     * without a reply, goes straight to checkLoginStatus. Only a reply with "update" true sets it
     * false.
     */
    private boolean upToDate = true;
    /** Runs the delays of this screen; onDestroy drops what is still waiting. */
    private final Handler handler = new Handler();
    /**
     * Read for DeviceIDAdded, Token and the three offline_* lists that decide where the start flow
     * goes; verifyUser fills those lists.
     */
    private AppPreference preferences;
    /**
     * Kept in a field so the dialog's own click listeners can dismiss it.
     */
    private Dialog thankYouDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        currentVersion = 10001;

        Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        TextView versionT = (TextView) findViewById(R.id.version_name);
        versionT.setText("Version "+"1.0.1");

        typeface = AppConstants.getTypeface(SplashScreen.this, AppConstants.SPLASH_FONT);
        versionT.setTypeface(typeface);

        TextView welcome = (TextView)findViewById(R.id.sp_welcome);
        welcome.setTypeface(typeface);

        TextView splText = (TextView)findViewById(R.id.spl_text);
        splText.setTypeface(typeface);
        // Must be set before AppPreference.getInstance below and before any delayed task or
        // listener reads it.
        activity = this;
        preferences = AppPreference.getInstance(activity);
        // On a rooted device the delay is never posted and no request is made, so showRootedDialog
        // is the only way out.
        if(RootTools.isRootAvailable())
            showRootedDialog(activity);
        else {
            // The 3 s wait keeps the splash on screen; onDestroy removes this task if the activity
            // goes away first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Gives a body such as {"CurrentVersion":10001}, the same one onResume builds.
                    JSONObject req = new JSONObject();
                    try {
                        req.put("CurrentVersion", currentVersion);
                    } catch (JSONException e) {

                    }
                    // Online, the version check decides the next step; offline, both the version
                    // check and the login check are skipped here.
                    if (NetworkManager.isNetworkAvailable(SplashScreen.this)) {
                        checkAppVersion(req.toString());
                    } else {
                        String event = preferences.getString("offline_currentevent", "");
                        String news = preferences.getString("offline_news", "");
                        String pastevent = preferences.getString("offline_pastevent", "");
                        // Any one non-empty cached list from an earlier verifyUser is enough to
                        // open HomeScreen offline; all three default to empty, so a first start
                        // without network always ends at the snackbar.
                        if (event.length() > 0 || news.length() > 0 || pastevent.length() > 0){
                            startActivity(new Intent(SplashScreen.this, HomeScreen.class));
                            finish();
                        }else {
                            // Cleared so that a later resume acts. Example: the user turns on
                            // network in settings and returns; firstResume is false,
                            // versionCheckPending is false and upToDate is still true, so onResume
                            // runs checkLoginStatus.
                            versionCheckPending = false;
                            // Indefinite, so it stays until RETRY is pressed; RETRY goes to
                            // checkLoginStatus, not back to the version check.
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("RETRY", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            checkLoginStatus();
                                        }
                                    });
                            snackbar.setActionTextColor(Color.RED);
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTextColor(ColorHelper.getColor(activity, R.color.colorPrimary));
                            snackbar.show();
                        }
                    }
                }
            }, 3000L);
        }
    }
    /**
     * Cannot be cancelled. The close icon and the submit button both finish the activity, and
     * onResume does nothing while RootTools.isRootAvailable() is true, so the app goes no further.
     */
    protected void showRootedDialog(final Context context) {
        Typeface typeface = AppConstants.getTypeface(context, AppConstants.DIALOG_FONT);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rooted_device_dialog);
        // Back presses and outside taps do nothing, so only the two buttons below close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the window's current attributes keeps its other settings; only the width (full)
        // and height (content) are changed.
        lParams.copyFrom(window.getAttributes());
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lParams);

        TextView titleText = (TextView) dialog.findViewById(R.id.title_c);
        TextView submitText = (TextView) dialog.findViewById(R.id.submit);
        final ImageView close = (ImageView) dialog.findViewById(R.id.dialogclose);
        TextView descText = (TextView)dialog.findViewById(R.id.text_desc);
        titleText.setTypeface(typeface);
        submitText.setTypeface(typeface);
        descText.setTypeface(typeface);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }
    /**
     * Posts reqString to the AppVersion endpoint and routes on the reply. "update" true shows the
     * update dialog; "update" false goes on to checkLoginStatus; USRLOGINFAIL opens LoginScreen;
     * any other failure only shows the message.
     */
    private void checkAppVersion(final String reqString){
        // Cleared in the finally below and in the error listener. A null or empty response skips
        // the finally, so the flag stays set and onResume does nothing.
        versionCheckPending = true;
        ApiRequest req = new ApiRequest(Request.Method.POST, "https://app-backend.example/api_v_1/AppVersion", new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if(response != null && response.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        String success = json.getString("success");
                        // Here message is optional, unlike in verifyUser and registerDevice, where
                        // a reply without it ends in the catch and nothing happens.
                        String message = "";
                        if (json.has("message"))
                            message = json.getString("message");

                        message = ValidationUtils.formatMessage(message);
                        // Compared as strings ignoring case, so "true" and "TRUE" both match; a
                        // JSON boolean true also matches, because org.json's getString turns it
                        // into "true".
                        if(success.equalsIgnoreCase("true")){
                            String update = json.getString("update");
                            if (update.equalsIgnoreCase("true")){
                                // With upToDate false, a later onResume (for example after
                                // returning from the store page) repeats the version check instead
                                // of going to login.
                                upToDate = false;
                                showUpdateDialog();
                            }else {
                                upToDate = true;
                                checkLoginStatus();
                            }
                        }else if (success.equalsIgnoreCase("false")&&status.equalsIgnoreCase("USRLOGINFAIL")){
                            // The message is shown after finish, using this activity as context.
                            startActivity(new Intent(SplashScreen.this,LoginScreen.class));
                            finish();
                            AppConstants.showMessage(SplashScreen.this.activity, message);
                        }else {
                            AppConstants.showMessage(SplashScreen.this.activity, message);
                        }
                    } catch (JSONException e) {

                    }finally {
                        versionCheckPending = false;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                // Cleared before the snackbar so the next resume can act; upToDate is left
                // unchanged, so that resume goes to checkLoginStatus.
                versionCheckPending = false;
                showConnectionError();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the caller's JSON text; on Android, getBytes uses UTF-8 by default, which
                // matches the content type below.
                return reqString.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The shared request cache is emptied before each request is queued.
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(req, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The root test comes first, so on a rooted device firstResume stays true, since it is
        // only cleared inside this branch.
        if(!RootTools.isRootAvailable()) {
            // The first resume is left to onCreate's delayed task, and nothing starts while a
            // version check waits for its reply.
            if (!firstResume && !versionCheckPending) {
                if (upToDate)
                    checkLoginStatus();
                else if (!versionCheckPending) {
                    JSONObject req = new JSONObject();
                    try {
                        req.put("CurrentVersion", currentVersion);
                    } catch (JSONException e) {
                    }
                    if (NetworkManager.isNetworkAvailable(this))
                        checkAppVersion(req.toString());
                }
            }
            firstResume = false;
        }
    }

    /**
     * Chooses from stored state: device not registered, registered with a Token, or registered
     * without one. It is also the RETRY target of every snackbar, so it can run many times, and
     * each online run sends a new request.
     */
    private void checkLoginStatus(){
        // DeviceIDAdded is set only by a successful registerDevice, which then calls this method
        // again. A first start therefore goes register, then back here with the flag true.
        if (preferences.getBoolean("DeviceIDAdded",false)){
            String token = preferences.getString("Token","");
            if (token.length() > 0){
                JSONObject req = new JSONObject();
                try {
                    req.put("Token",token);
                }catch (JSONException e){

                }
                // With network the token is verified; offline, the same cached-list rule as in
                // onCreate applies.
                if (NetworkManager.isNetworkAvailable(activity))
                    verifyUser(req.toString());
                else {
                    String event = preferences.getString("offline_currentevent", "");
                    String news = preferences.getString("offline_news", "");
                    String pastevent = preferences.getString("offline_pastevent", "");
                    if (event.length() > 0 || news.length() > 0 || pastevent.length() > 0){
                        startActivity(new Intent(SplashScreen.this, HomeScreen.class));
                        finish();
                    }else {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkLoginStatus();
                                    }
                                });
                        snackbar.setActionTextColor(Color.RED);
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(ColorHelper.getColor(activity, R.color.colorPrimary));
                        snackbar.show();
                    }
                }
            }else {
                // An empty Token (the default) leads to LoginScreen without any request.
                startActivity(new Intent(this, LoginScreen.class));
                finish();
            }
        }else {
            // Unregistered and offline: only the snackbar is shown, with no cached-list shortcut.
            if(NetworkManager.isNetworkAvailable(activity)) {
                // ANDROID_ID is sent as DeviceID, together with MobileType "Android".
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                JSONObject req = new JSONObject();
                try {
                    req.put("MobileType", "Android");
                    req.put("DeviceID", android_id);
                } catch (JSONException e) {

                }
                registerDevice(req.toString());
            }
            else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLoginStatus();
                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(ColorHelper.getColor(activity, R.color.colorPrimary));
                snackbar.show();
            }
        }
    }

    /**
     * Posts the Token, saves the home-screen lists and user fields from a good reply, then opens
     * HomeScreen or LoginScreen after another 3 s.
     */
    private void verifyUser(final String req){

        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app-backend.example/api_v_1/VerifyUser", new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // These writes are what later offline starts read back in onCreate and
                // checkLoginStatus.
                AppPreference mpreference = AppPreference.getInstance(activity);
                if(response != null && response.length() > 0){

                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        String success = json.getString("success");
                        String message = json.getString("message");
                        message = ValidationUtils.formatMessage(message);
                        // A success of "true" with status NORECRDFOUND falls to the last branch
                        // and only shows the message.
                        if(success.equalsIgnoreCase("true") && !status.equalsIgnoreCase("NORECRDFOUND")){
                            JSONObject jobj = json.getJSONObject("user_data");
                            String username = jobj.getString("name");
                            // Each list is replaced only when the reply carries it; an absent key
                            // keeps the older cached value.
                            if (json.has("currentevent")){
                                JSONObject eventObj = json.getJSONObject("currentevent");
                                String event_name = eventObj.getString("eventname");
                                // Only the data array of currentevent is cached as the list; its
                                // eventname is stored under a separate key.
                                mpreference.putString("offline_currentevent", eventObj.getJSONArray("data").toString());
                                mpreference.putString("offline_currentevent_event_name", event_name);
                            }
                            if (json.has("news"))
                                mpreference.putString("offline_news", json.getJSONArray("news").toString());
                            if (json.has("pastevent"))
                                mpreference.putString("offline_pastevent", json.getJSONArray("pastevent").toString());

                            // A missing photo or surveyid throws after the lists above are saved,
                            // so they stay cached but no screen opens.
                            String userpic = jobj.getString("photo");
                            String surveyid = json.getString("surveyid");
                            username = AppConstants.formatName(username);
                            mpreference.putString("userid", jobj.getString("doctor_id"));
                            mpreference.putString("username", username);
                            mpreference.putString("userpic", userpic);
                            mpreference.putString("survey_id", surveyid);

                            // Posted on the shared handler, so onDestroy cancels it if the
                            // activity is destroyed within the 3 s.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(SplashScreen.this,HomeScreen.class));
                                    finish();
                                }
                            }, 3000L);


                        }else if (success.equalsIgnoreCase("false")&&status.equalsIgnoreCase("USRLOGINFAIL")){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(SplashScreen.this,LoginScreen.class));
                                    finish();
                                }
                            }, 3000L);
                            // The message appears at once; LoginScreen opens 3 s later.
                            AppConstants.showMessage(SplashScreen.this.activity, message);
                        }else {
                            AppConstants.showMessage(SplashScreen.this.activity, message);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                // RETRY on this snackbar re-enters checkLoginStatus, which sends the token again.
                showConnectionError();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return req.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request, "");
    }

    /**
     * Posts MobileType and DeviceID. On success it stores DeviceIDAdded and returns to
     * checkLoginStatus, which then takes the Token path.
     */
    private void registerDevice(final String req){

        ApiRequest request = new ApiRequest(Request.Method.POST, "https://app-backend.example/api_v_1/Device", new Response.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null && response.length() > 0){

                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        String success = json.getString("success");
                        String message = json.getString("message");
                        message = ValidationUtils.formatMessage(message);
                        if(success.equalsIgnoreCase("true") && !status.equalsIgnoreCase("NORECRDFOUND")){
                            preferences.putBoolean("DeviceIDAdded",true);
                            checkLoginStatus();
                        }else if (success.equalsIgnoreCase("false")&&status.equalsIgnoreCase(getString(R.string.invaliduser))){
                            AppConstants.showMessage(SplashScreen.this.activity,message);
                        } else {
                            AppConstants.showMessage(SplashScreen.this.activity, message);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                showConnectionError();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return req.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        FineApplication.getInstance().getRequestQueue().getCache().clear();
        FineApplication.getInstance().addToRequestQueue(request, "");
    }

    /** A request that failed gets the same snackbar as a start without network. */
    private void showConnectionError() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RETRY skips the version check, even when the failed request was the
                        // version check itself.
                        checkLoginStatus();
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ColorHelper.getColor(activity, R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending task on this handler: the 3 s start and the delayed
        // screen changes from verifyUser.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds a prompt that cannot be cancelled; its only working control opens this package's
     * store page, and the close icon is hidden.
     */
    private void showUpdateDialog(){


        thankYouDialog = new Dialog(activity);
        thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thankYouDialog.setContentView(R.layout.thank_you_dialog);
        thankYouDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        Window window = thankYouDialog.getWindow();
        lParams.copyFrom(window.getAttributes());
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lParams);

        ImageView close = (ImageView) thankYouDialog.findViewById(R.id.dialogclose);
        TextView title = (TextView) thankYouDialog.findViewById(R.id.title);
        TextView message = (TextView) thankYouDialog.findViewById(R.id.ratehint);
        // Reuses the thank_you_dialog layout, replacing the hint text with the update message.
        message.setText(getString(R.string.please_update));
        TextView update = (TextView) thankYouDialog.findViewById(R.id.submit);


        title.setTypeface(typeface);
        message.setTypeface(typeface);
        update.setTypeface(typeface);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store address is built at run time from this app's package name.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                startActivity(intent);
                // After the store page opens the dialog is dismissed; on return, onResume sees
                // upToDate false and checks the version again.
                thankYouDialog.dismiss();
            }
        });
        // Hidden, so the listener below cannot be reached while the icon stays GONE.
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thankYouDialog.dismiss();
            }
        });
        thankYouDialog.setCancelable(false);
        thankYouDialog.show();
    }
}

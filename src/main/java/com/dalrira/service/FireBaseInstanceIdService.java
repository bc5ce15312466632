/*
 * Keeps the server informed of this device's Firebase push token. When the token is refreshed,
 * onTokenRefresh reads the new token and stores it locally under "regId". It then posts the token
 * to the push-notification endpoint along with the device's ANDROID_ID and the platform name. The
 * server's JSON reply is read for its status, success and message fields.
 */
package com.dalrira.service;

import android.provider.Settings;

import com.android.volley.Request;
import com.dalrira.ApiRequest;
import com.dalrira.AuthFailureError;
import com.dalrira.R;
import com.dalrira.RequestError;
import com.dalrira.Response;
import com.dalrira.global.AppPreference;
import com.dalrira.global.FineApplication;
import com.dalrira.util.ValidationUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseInstanceIdService extends FirebaseInstanceIdService {

    private String tag = "FireBaseInstanceIdService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving reg id to shared preferences
        saveRegId(refreshedToken);

        // Sending token to server
        sendTokenToServer(refreshedToken);
    }

    /**
     * Sending pushID to server
     */
    private void sendTokenToServer(String token) {

        // Read from Settings.Secure through the service's own content resolver and sent as
        // DeviceID.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // These keys are the field names the endpoint receives. A JSONException from put leaves
        // the object holding only the fields added before it.
        JSONObject object = new JSONObject();
        try {
            object.put("PushnotificationID", token);
            object.put("MobileType", "Android");
            object.put("DeviceID", deviceId);
        } catch (JSONException e) {

        }
        // Copied into a final local so the anonymous request subclass below can read it in
        // getBody.
        final JSONObject payload = object;

        // method 1 is POST
        ApiRequest request = new ApiRequest(Request.Method.POST, "https://api.example/api_v_1/Pushnotification", new Response.ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // Null or empty replies are ignored. Any other reply must be a JSON object with
                // status, success and message strings; otherwise getString throws and the catch
                // below ends the handling.
                if (null != response && response.length() > 0) {
                    try {

                        JSONObject js;
                        js = new JSONObject(response);

                        String status = js.getString("status");
                        String success = js.getString("success");
                        String message = js.getString("message");
                        ValidationUtils.formatMessage(message);
                        if (success.equalsIgnoreCase("true") && !status.equalsIgnoreCase("NORECRDFOUND")) {


                        } else if (success.equalsIgnoreCase("false") && status.equalsIgnoreCase(getString(R.string.invaliduser))) {

                        }

                    } catch (JSONException e) {

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes() without an argument encodes the JSON text with the platform's default
                // charset.
                return payload.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        FineApplication.getInstance().addToRequestQueue(request, " ");

    }

    /**
     * Written under "regId" each time the token refreshes, before the server request is made.
     */
    private void saveRegId(String token) {
        AppPreference.getInstance(getApplicationContext()).putString("regId", token);
    }
}

package com.dalrira.activities;

import android.content.Intent;

import com.dalrira.Response;
import com.dalrira.util.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

class HomeScreen$11
        implements Response.ResponseListener<String> {
    HomeScreen activity;

    @Override
    public void onResponse(String paramString) {
        // Hides the progress dialog before parsing, so it closes even when the body is not valid
        // JSON.
        this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));

        // A null or empty response is ignored.
        if ((paramString != null) && (paramString.length() > 0)) {
            try {
                JSONObject localJSONObject = new JSONObject(paramString);
                String str = localJSONObject.getString("message");
                ValidationUtils.formatMessage(str);
                localJSONObject.getString("status");
                // Only a "success" of "true", in any case, clears all stored preferences, opens
                // LoginScreen and finishes this screen. Missing keys throw and are ignored.
                if (localJSONObject.getString("success").equalsIgnoreCase("true")) {
                    this.activity.preference.clear();
                    this.activity.startActivity(new Intent(this.activity.context, LoginScreen.class).setFlags(67141632));
                    this.activity.finish();
                }
            } catch (JSONException localJSONException) {
            }
        }
    }
}

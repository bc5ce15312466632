package com.dalrira.activities;

import android.content.Intent;

import com.dalrira.Response;
import com.dalrira.global.AppConstants;
import com.dalrira.global.AppPreference;
import com.dalrira.util.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the sign-in response. Only success "true", in any case, together with status exactly
 * "USRLOGIN" signs in; anything else toasts the server message.
 */
class LoginScreen$6 implements Response.ResponseListener<String> {
    LoginScreen this$0;

    @Override
    public void onResponse(final String s) {
        this$0.handler.sendMessage(this$0.handler.obtainMessage(2));
        if (s != null && s.length() > 0) {
            try {
                final JSONObject jsonObject;
                final String message;
                String string;
                String string2;
                jsonObject = new JSONObject(s);
                message = ValidationUtils.formatMessage(jsonObject.getString("message"));
                string = jsonObject.getString("status");
                string2 = jsonObject.getString("success");
                if(string2.equalsIgnoreCase("true") && string.equals("USRLOGIN"))
                {
                    // Token is stored before user_data is read. If user_data, name or photo is
                    // missing, the JSONException ends the method with Token already saved and with
                    // no screen change or toast.
                    final String s2 = jsonObject.getString("token");
                    final AppPreference preferences = AppPreference.getInstance(this.this$0.context);
                    preferences.putString("Token", s2);
                    final JSONObject jsonObject2 = jsonObject.getJSONObject("user_data");
                    final String string3 = jsonObject2.getString("name");
                    final String string4 = jsonObject2.getString("photo");
                    preferences.putString("username", AppConstants.formatName(string3));
                    preferences.putString("userpic", string4);
                    // finish removes the sign-in screen once HomeScreen has been started.
                    this$0.startActivity(new Intent(this$0.context, HomeScreen.class).setFlags(335577088));
                    this$0.finish();
                }
                else
                {
                    AppConstants.showToast(this.this$0.context, message);
                }
            }
            catch (JSONException ex) {

            }
        }
    }
}

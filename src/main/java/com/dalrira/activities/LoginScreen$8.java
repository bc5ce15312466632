package com.dalrira.activities;

import com.dalrira.AuthFailureError;
import com.dalrira.ApiRequest;

/**
 * The password sign-in request to Login: its body is requestBody's bytes, declared as UTF-8
 * JSON; requestBody must be set before sending.
 */
class LoginScreen$8 extends ApiRequest {
    String requestBody;

    @Override
    public byte[] getBody() throws AuthFailureError {
        return this.requestBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    protected LoginScreen$8(LoginScreen$6 listener, LoginScreen$7 errorListener) {
        super(1, "https://app.example/api_v_1/Login", listener, errorListener);
    }
}

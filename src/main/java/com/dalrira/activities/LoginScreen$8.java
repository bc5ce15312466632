package com.dalrira.activities;

import com.dalrira.AuthFailureError;
import com.dalrira.ApiRequest;

/**
 * Request whose body is requestBody's bytes, declared as UTF-8 JSON; requestBody must be set
 * before sending.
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

    protected LoginScreen$8() {
        super(0, null, null, null);
    }
}

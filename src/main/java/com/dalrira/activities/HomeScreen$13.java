package com.dalrira.activities;

import com.dalrira.ApiRequest;
import com.dalrira.AuthFailureError;

class HomeScreen$13 extends ApiRequest {
    String json;

    @Override
    public byte[] getBody()
            throws AuthFailureError {
        // Sends the json field as the body. Android encodes it as UTF-8, which matches the
        // declared content type.
        return this.json.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    protected HomeScreen$13(HomeScreen$11 listener, HomeScreen$12 errorListener) {
        super(1, "https://api.example/api_v_1/Logout", listener, errorListener);
    }
}

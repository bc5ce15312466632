package com.dalrira.activities;

import com.dalrira.Response;
import com.dalrira.RequestError;

class LoginScreen$7 implements Response.ErrorListener {
    LoginScreen this$0;

    @Override
    public void onErrorResponse(final RequestError requestError) {
        // Closes the progress dialog opened when the request was queued.
        this.this$0.handler.sendMessage(this.this$0.handler.obtainMessage(2));
    }
}

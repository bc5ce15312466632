package com.dalrira.activities;

import com.dalrira.RequestError;
import com.dalrira.Response;

class HomeScreen$12 implements Response.ErrorListener {
    HomeScreen activity;

    @Override
    public void onErrorResponse(RequestError paramRequestError) {
        // Hides the progress dialog for the request, keeping shows and hides paired.
        this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));
    }
}

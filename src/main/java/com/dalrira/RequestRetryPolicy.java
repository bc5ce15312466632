/*
 * Passes its values to Volley's DefaultRetryPolicy, which grows the timeout on each retry: 30000
 * ms with multiplier 1 becomes 60000 ms.
 */
package com.dalrira;

import com.android.volley.DefaultRetryPolicy;

/**
 * Timeout in ms, number of retries and backoff multiplier of a request.
 */
public class RequestRetryPolicy extends DefaultRetryPolicy {

    public RequestRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }
}

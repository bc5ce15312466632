/*
 * Wraps a VolleyError, keeping its network response so status codes stay readable, and keeping the
 * error itself as the cause.
 */
package com.dalrira;

import com.android.volley.VolleyError;

/**
 * A failed request: no reply, a timeout or an error status, as Volley reports it.
 */
public class RequestError extends VolleyError {

    public RequestError(VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }
}

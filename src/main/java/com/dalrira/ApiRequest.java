/*
 * Builds Volley string requests for the app: the URL first passes through route, then the app's
 * reply and error listeners are wrapped in Volley ones, with failures turned into RequestError.
 * Callers subclass it to supply a body, and the request runs once it is added to the app's request
 * queue.
 */
package com.dalrira;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * A request whose reply is text. Callers override getBody and getBodyContentType to post JSON.
 */
public class ApiRequest extends StringRequest {

    /**
     * The backend setting: when the system property "backend.url" is set (e.g.
     * http://127.0.0.1:8080), it replaces everything before /api_v_1/ in every request URL.
     */
    public static final String BACKEND_SETTING = "backend.url";

    public ApiRequest(int method, String url, final Response.ResponseListener<String> listener,
                      final Response.ErrorListener errorListener) {
        super(method, route(url), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(new RequestError(error));
            }
        });
    }

    /** The URL as the backend setting points it; pages shown in a web view go the same way. */
    public static String route(String url) {
        // The property is read on every call, so setting it later affects only URLs routed after
        // that.
        String backend = System.getProperty(BACKEND_SETTING);
        int at = url == null ? -1 : url.indexOf("/api_v_1/");
        // Example: with the property set to B, any URL containing "/api_v_1/Sendotp" becomes B +
        // "/api_v_1/Sendotp"; a null URL, or one without "/api_v_1/", is returned unchanged.
        return backend == null || at < 0 ? url : backend + url.substring(at);
    }
}

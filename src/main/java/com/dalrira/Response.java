/*
 * Holds the two listener interfaces that ApiRequest takes; the private constructor keeps it from
 * being instantiated.
 */
package com.dalrira;

/**
 * The callbacks of an {@link ApiRequest}: one for the reply, one for a failure.
 */
public final class Response {

    private Response() {
    }

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}

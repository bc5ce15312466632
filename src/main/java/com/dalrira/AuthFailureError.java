package com.dalrira;

/**
 * Thrown while a request builds its body or headers.
 */
public class AuthFailureError extends com.android.volley.AuthFailureError {
}

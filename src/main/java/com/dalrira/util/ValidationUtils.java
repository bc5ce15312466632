/*
 * Each validator reads the trimmed field text and returns true on success. On failure it puts the
 * message on the field and moves focus there, so if several validators run in a row, focus ends on
 * the last field that failed.
 */
package com.dalrira.util;

import android.content.Context;
import android.text.Html;
import android.util.Patterns;
import android.widget.EditText;

import com.dalrira.R;

/**
 * Checks form fields, showing the error on the field, and tidies server messages.
 */
public class ValidationUtils {

    /** A server message as plain text: markup and entities resolved, ends trimmed. */
    public static String formatMessage(String message) {
        // Trimming also drops the line breaks that fromHtml adds after paragraph tags.
        return Html.fromHtml(message).toString().trim();
    }

    /** Null clears the field's error. */
    public static void showError(String message, EditText field) {
        field.setError(message);
        if (message != null)
            field.requestFocus();
    }

    /** True when the field is blank; the message is then shown on it. */
    public static boolean isEmpty(EditText field, String message) {
        if (field.getText().toString().trim().isEmpty()) {
            showError(message, field);
            return true;
        }
        return false;
    }

    /** Ten digits. */
    public static boolean isValidMobile(Context context, EditText field, String message) {
        // Only ten ASCII digits pass, such as "0123456789"; "98765 43210" fails because of the
        // inner space.
        if (field.getText().toString().trim().matches("[0-9]{10}"))
            return true;
        showError(message, field);
        return false;
    }

    /** Letters, spaces and dots, at least two letters. */
    public static boolean validateName(Context context, EditText field) {
        String name = field.getText().toString().trim();
        // For example, "A. B" passes with two letters, "J." fails with one, and an empty field
        // matches the pattern but fails the count.
        if (name.matches("[\\p{L} .]*") && name.replaceAll("[ .]", "").length() >= 2)
            return true;
        showError(context.getString(R.string.invalid_name), field);
        return false;
    }

    public static boolean validateEmail(Context context, EditText field) {
        // Uses Android's built-in email pattern on the trimmed text.
        if (Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches())
            return true;
        showError(context.getString(R.string.invalid_email), field);
        return false;
    }
}

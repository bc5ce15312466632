/*
 * Static holder for shared constants and helpers: font asset paths and their per-use aliases, API
 * call and page names, a timeout value and permission groups. It also has toast, name, date and
 * password helpers that other screens call.
 */
package com.dalrira.global;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Base64;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide names (fonts, endpoints, pages, permissions) and small text and date helpers.
 */
public class AppConstants {

    /** Font assets: the regular and the bold face. */
    public static final String FONT_PRIMARY = "fonts/regular.ttf";
    public static final String FONT_SECONDARY = "fonts/bold.ttf";
    /**
     * Each alias maps one use to one of the two faces, so changing a face means one edit.
     */
    public static final String APP_FONT = FONT_PRIMARY;
    public static final String SPLASH_FONT = FONT_PRIMARY;
    public static final String DIALOG_FONT = FONT_PRIMARY;
    public static final String NAV_ITEM_FONT = FONT_PRIMARY;
    public static final String FONT_DATE = FONT_PRIMARY;
    public static final String TITLE_FONT = FONT_SECONDARY;
    public static final String TERTIARY_FONT = FONT_SECONDARY;

    public static final String STATES_ENDPOINT = "States";
    public static final String CITIES_ENDPOINT = "Cities";
    public static final String TERMS_PAGE = "TermsAndConditions";
    public static final String PRIVACY_POLICY_PAGE = "PrivacyPolicy";
    public static final String DISCLAIMER_PAGE = "Disclaimer";

    public static final int REQUEST_TIMEOUT = 30000;

    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS};
    public static final String[] SMS_PERMISSIONS = {Manifest.permission.READ_SMS};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAPTURE_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static Typeface getTypeface(Context context, String font) {
        // A new Typeface is loaded from assets on every call; an asset path that does not exist
        // makes creation throw.
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    public static void showToast(Context context, String message) {
        // Short duration here, long in showMessage.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** "john SMITH" becomes "John Smith". */
    public static String formatName(String name) {
        StringBuilder formatted = new StringBuilder();
        // Trimmed and split on runs of whitespace, e.g. "  aNNa   maria " gives "Anna Maria", and
        // blank input gives "". Locale.ENGLISH keeps the case changes the same on every device
        // locale.
        for (String word : name.trim().split("\\s+")) {
            if (word.isEmpty())
                continue;
            if (formatted.length() > 0)
                formatted.append(' ');
            formatted.append(word.substring(0, 1).toUpperCase(Locale.ENGLISH))
                    .append(word.substring(1).toLowerCase(Locale.ENGLISH));
        }
        return formatted.toString();
    }

    /** "2026-12-16" becomes "16 Dec 2026"; text in another form is returned as it is. */
    public static String formatDate(String date) {
        try {
            // The parser is lenient by default, so an out-of-range month rolls over instead of
            // reaching the catch, and text after the date is ignored.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /** True once the talk's date (yyyy-MM-dd) and start time (HH:mm) have passed. */
    public static boolean isEventStarted(String startTime, String eventDate) {
        try {
            // Parsed in the device's default time zone; with a start time of 09:30, the result
            // turns true at 09:30, since an equal time counts as started.
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(eventDate + " " + startTime);
            return !start.after(new Date());
        } catch (ParseException e) {
            // A date or time that cannot be parsed counts as not started.
            return false;
        }
    }

    /** The password as the server takes it: Base64 of its UTF-8 bytes. */
    public static String encodePassword(String password) {
        // NO_WRAP keeps the result on one line, e.g. "abc" gives "YWJj".
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

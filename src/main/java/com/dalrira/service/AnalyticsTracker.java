package com.dalrira.service;

import android.content.Context;

import com.dalrira.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple service for managing app-wide analytics {@code Tracker}s
 */
public final class AnalyticsTracker {

    /**
     * The available analytics tracker targets
     */
    public enum Target {
        APP
    }

    // Singleton instance
    private static AnalyticsTracker instance;

    /**
     * Initializes the singleton instance
     *
     * @param context Application context; cannot be {@code null}
     */
    public static synchronized void initialize(Context context) {
        // initialize may run only once. A second call throws instead of replacing the instance,
        // so every caller keeps getting the same trackers.
        if (null != instance) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTracker(context);
    }

    /**
     * Returns the singleton instance; {@code initialize(Context)}
     * needs to be called first
     *
     * @return Singleton instance
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (null == instance) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Context appContext;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private AnalyticsTracker(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity
        // passed in as context.
        appContext = context.getApplicationContext();
    }

    /**
     * Gets the {@code Tracker} for the specified target, creating it if necessary
     *
     * @param target Target
     * @return Tracker
     */
    public synchronized Tracker getTracker(Target target) {
        // Trackers are created lazily and cached per target. The method is synchronized so two
        // threads cannot each create a tracker for the same target.
        if (!trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(appContext)
                            .newTracker(R.xml.app_tracker);

                    trackers.put(target, tracker);
                    break;
                // Reached only if a Target constant is added without a matching case here.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }
}

/*
 * Sets the process-wide instance in onCreate, builds the Volley request queue and an ImageLoader
 * on first use, and sends analytics hits through the APP tracker. getInstance returns null until
 * onCreate has run. Analytics is initialized in onCreate, before any trackScreenView or trackEvent
 * call can reach the tracker.
 */
package com.dalrira.global;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalrira.ImageLoader;
import com.dalrira.service.AnalyticsTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: owns the request queue, the image loader and the analytics tracker.
 */
public class FineApplication extends Application {

    private static FineApplication instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsTracker.initialize(this);
    }

    public static synchronized FineApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built with the application context so it outlives any activity, and later
        // calls reuse it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // The loader is built on the same queue, so image fetches and API calls share one set of
        // dispatchers.
        if (imageLoader == null)
            imageLoader = new ImageLoader(getRequestQueue());
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets a caller cancel every request carrying it through the queue.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void trackScreenView(String screenName) {
        Tracker tracker = AnalyticsTracker.getInstance().getTracker(AnalyticsTracker.Target.APP);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String action) {
        Tracker tracker = AnalyticsTracker.getInstance().getTracker(AnalyticsTracker.Target.APP);
        // Every event goes under category "PDF", and the action string is sent as the label too.
        tracker.send(new HitBuilders.EventBuilder().setCategory("PDF").setAction(action).setLabel(action).build());
    }
}

/*
 * Fluent builder for one image load, made fresh by with and set up by chained calls before into
 * starts it. Only the URL, centerCrop and the two drawables take effect; asBitmap, thumbnail and
 * diskCacheStrategy return the builder unchanged. into hands the URL to the app's shared
 * ImageLoader and puts the bitmap into an ImageView or passes it to an ImageTarget.
 */
package com.dalrira;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalrira.global.FineApplication;

/**
 * Builds one image load: the URL, the drawables shown while loading and on failure, and where the
 * image goes. The image itself comes through the app's {@link ImageLoader}.
 */
public class ImageLoader2 {

    private String url;
    /**
     * 0 until placeholder or error is called, and passed to setImageResource as it is.
     */
    private int placeholderId;
    private int errorId;
    private boolean centerCrop;

    /**
     * The context is not used; each call starts a new builder.
     */
    public static ImageLoader2 with(Context context) {
        return new ImageLoader2();
    }

    public ImageLoader2 load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader2 asBitmap() {
        return this;
    }

    public ImageLoader2 centerCrop() {
        centerCrop = true;
        return this;
    }

    public ImageLoader2 placeholder(int drawableId) {
        placeholderId = drawableId;
        return this;
    }

    public ImageLoader2 error(int drawableId) {
        errorId = drawableId;
        return this;
    }

    /** The full image is loaded at once, so no smaller thumbnail is fetched first. */
    public ImageLoader2 thumbnail(float sizeMultiplier) {
        return this;
    }

    public ImageLoader2 diskCacheStrategy(CacheStrategy strategy) {
        return this;
    }

    public void into(final ImageView view) {
        if (centerCrop)
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder is set first, so an image from the cache, delivered at once, replaces it
        // straight away.
        view.setImageResource(placeholderId);
        FineApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null bitmap, as in Volley's first call when nothing is cached, keeps the
                // placeholder until the real image arrives.
                if (response.getBitmap() != null)
                    view.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(RequestError error) {
                view.setImageResource(errorId);
            }
        });
    }

    /**
     * Ignores the placeholder, the error drawable and centerCrop; failures are dropped, and the
     * target gets a null Transition.
     */
    public void into(final ImageTarget<Bitmap> target) {
        FineApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null)
                    target.onResourceReady(response.getBitmap(), null);
            }

            @Override
            public void onErrorResponse(RequestError error) {
            }
        });
    }
}

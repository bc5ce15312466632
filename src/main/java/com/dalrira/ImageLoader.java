/*
 * Adapts Volley's ImageLoader to the app's own listener and container types, with a small
 * in-memory LRU cache in front of the request queue. get returns at once with whatever bitmap is
 * cached. The listener gets the result later, or at once when it is cached, and failures come
 * wrapped as RequestError.
 */
package com.dalrira;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * Loads images by URL through the app's request queue, keeping recent ones in memory.
 */
public class ImageLoader {

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(RequestError error);
    }

    public static class ImageContainer {
        private final Bitmap bitmap;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final com.android.volley.toolbox.ImageLoader loader;

    public ImageLoader(RequestQueue queue) {
        // sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps, least
        // recently used dropped first, whatever their size.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        loader = new com.android.volley.toolbox.ImageLoader(queue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public ImageContainer get(String url, final ImageListener listener) {
        // A null URL is passed on as an empty string.
        com.android.volley.toolbox.ImageLoader.ImageContainer container = loader.get(url == null ? "" : url,
                new com.android.volley.toolbox.ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                        listener.onResponse(new ImageContainer(response.getBitmap()), isImmediate);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(new RequestError(error));
                    }
                });
        // The bitmap is the cached one, or null when the image still has to be fetched.
        return new ImageContainer(container.getBitmap());
    }
}

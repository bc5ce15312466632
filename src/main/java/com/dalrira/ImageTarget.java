/*
 * Callback base for ImageLoader2.into; the transition argument is always null from that loader.
 */
package com.dalrira;

/**
 * Receives the image that {@link ImageLoader2} loaded.
 */
public abstract class ImageTarget<T> {

    public abstract void onResourceReady(T resource, Transition<? super T> transition);
}

/*
 * Its single value, ALL, is what callers pass to ImageLoader2.diskCacheStrategy, which ignores it.
 */
package com.dalrira;

/**
 * Which loaded images {@link ImageLoader2} keeps; the request queue's disk cache keeps them all.
 */
public enum CacheStrategy {
    ALL
}

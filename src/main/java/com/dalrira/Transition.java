package com.dalrira;

/**
 * How a loaded image is shown in its target; images are shown at once.
 */
public interface Transition<R> {
}

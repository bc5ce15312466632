/*
 * Page-change callback: page 0 of 12 means the first of twelve pages.
 */
package com.dalrira;

/**
 * Told by the PDF view when the shown page changes; page is zero-based.
 */
public interface PageChangeListener {
    void onPageChanged(int page, int pageCount);
}

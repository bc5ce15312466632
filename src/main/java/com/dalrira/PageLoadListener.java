/*
 * Callback that receives the page count, nbPages, once a PDF document is loaded.
 */
package com.dalrira;

/**
 * Told by the PDF view when a document has been loaded.
 */
public interface PageLoadListener {
    void onLoadComplete(int nbPages);
}

/*
 * Stand-in for AndroidPdfViewer's OnErrorListener (com.github.barteksc android-pdf-viewer, not
 * served by the registry here). Called from view/viewer/PdfViewerFragment.java.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    /** Called on the main thread when the document cannot be read or opened. */
    void onError(Throwable t);
}

/*
 * Stand-in for AndroidPdfViewer's OnLoadCompleteListener (com.github.barteksc android-pdf-viewer,
 * not served by the registry here). Called from view/viewer/PdfViewerFragment.java.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    /** Called on the main thread once the document is open; nbPages is its page count. */
    void loadComplete(int nbPages);
}

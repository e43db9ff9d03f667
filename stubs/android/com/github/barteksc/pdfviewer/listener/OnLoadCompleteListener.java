/*
 * Stand-in for the PDF view library's listener of the same name (see PDFView in this folder).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

/*
 * Stand-in for the PDFium binding's outline entry, which PDFView.getTableOfContents returns (see
 * PDFView). The real binding needs PDFium's native library, built for Android devices only.
 */
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {

    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public List<Bookmark> getChildren() {
            return children;
        }
    }
}

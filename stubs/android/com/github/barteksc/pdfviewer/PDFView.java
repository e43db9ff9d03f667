/*
 * Stand-in for the PDF view library's PDFView. The served view renders through PDFium's native
 * library, built for Android devices only, which cannot load on this JVM; this one does the same
 * work with pdfbox-android: it opens the file, reports the load and the page, draws the current
 * page and moves a page on a horizontal swipe. A file that can't be read is logged and reports
 * nothing, as the real view does without an error listener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {
    private PDDocument document;
    private int page;
    private Bitmap pageBitmap;
    private boolean swipe;
    private OnPageChangeListener pageChangeListener;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showPage(page + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        List<PdfDocument.Bookmark> tree = new ArrayList<>();
        if (document != null && document.getDocumentCatalog().getDocumentOutline() != null) {
            addBookmarks(document.getDocumentCatalog().getDocumentOutline(), tree);
        }
        return tree;
    }

    private void addBookmarks(PDOutlineNode node, List<PdfDocument.Bookmark> tree) {
        for (PDOutlineItem item : node.children()) {
            // Each bookmark is added empty, keeping only the outline's nesting, whereas the
            // library's table of contents gives each entry its title and page index.
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            addBookmarks(item, bookmark.getChildren());
            tree.add(bookmark);
        }
    }

    private void showPage(int newPage) {
        if (newPage < 0 || newPage >= document.getNumberOfPages() || newPage == page) {
            return;
        }
        page = newPage;
        pageBitmap = null;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page, document.getNumberOfPages());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe && document != null && gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (document == null || getWidth() == 0) {
            return;
        }
        try {
            if (pageBitmap == null) {
                float scale = getWidth() / document.getPage(page).getMediaBox().getWidth();
                pageBitmap = new PDFRenderer(document).renderImage(page, scale);
            }
            canvas.drawBitmap(pageBitmap, 0, 0, null);
        } catch (Exception e) {
            Log.e("PDFView", "cannot draw page " + page, e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception e) {
            Log.e("PDFView", "cannot close", e);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener loadListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipe = enableSwipe;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        /**
         * The flag is ignored here, while the library uses it to decide whether annotations are
         * drawn.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        /**
         * Loading runs at once on the calling thread, so both listeners have fired before load
         * returns; the library decodes in the background and calls them later.
         */
        public void load() {
            try {
                document = PDDocument.load(file);
            } catch (Exception e) {
                Log.e("PDFView", "cannot load " + file, e);
                return;
            }
            int pageCount = document.getNumberOfPages();
            page = Math.max(0, Math.min(defaultPage, pageCount - 1));
            if (loadListener != null) {
                loadListener.loadComplete(pageCount);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(page, pageCount);
            }
            invalidate();
        }
    }
}

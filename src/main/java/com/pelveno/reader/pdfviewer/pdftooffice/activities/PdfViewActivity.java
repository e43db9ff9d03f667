/*
 * Shows one PDF file, given by a path in the "filename" intent extra, with the file name as title
 * and a page counter. A loading dialog is opened in onCreate and dismissed in loadComplete once
 * the view library reports the document loaded. onPageChanged keeps pageNumber and the counter
 * text current.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PdfViewActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * Start page passed to defaultPage; updated on each page change but read only when loading.
     */
    Integer pageNumber = 0;
    TextView titleTV, pageNoTV;
    PDFView pdfView;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        ImageView backIV = findViewById(R.id.back_iv);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = Utility.loadingDialogShowFlickr(PdfViewActivity.this, "");
        titleTV = findViewById(R.id.title);
        pageNoTV = findViewById(R.id.page_no);
        pdfView = findViewById(R.id.pdfView);

        // The extra must be present: new File(null) throws NullPointerException.
        File f = new File(getIntent().getStringExtra("filename"));
        String filename = f.getName();
        titleTV.setText(filename);

        pdfView.fromFile(f)
                .defaultPage(pageNumber)
                .enableSwipe(true)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // Shows the two values as the library reports them; for example page 2 of count 10 gives
        // "[2 / 10]".
        pageNoTV.setText(String.format("[%s / %s]", page, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        // The dialog is dismissed only after the table-of-contents walk returns.
        printBookmarksTree(pdfView.getTableOfContents(), "-");
        Utility.loadingDialogDismissFlickr(dialog);
    }

    /**
     * Walks bookmarks depth-first, recursing into children with sep one dash longer per level: top
     * level gets "-", its children "--".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

}

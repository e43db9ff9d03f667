/*
 * Shows the text of a file, given by the "filepath" extra, in a scrolling TextView with buttons
 * that jump to the top or bottom. OpenFileTask reads the file line by line off the main thread.
 * Each chunk of about 200,000 characters goes through publishProgress to be appended on the main
 * thread, and the remainder is returned to onPostExecute. The isText flag, set by the reader,
 * decides at the end whether that last part is appended or an error toast is shown.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class TextViewerActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView upScrollIV, downScrollIV;
    private ScrollView scrollView;
    private TextView textView;
    String path;
    private Dialog dialog;
    /**
     * Set once any line is read, and cleared by a read error. An empty, missing or unreadable file
     * leaves it false, and the cant_open message is shown.
     */
    boolean isText = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textviewer);
        // The extra must be present: new File(path) below throws NullPointerException for null.
        path = getIntent().getStringExtra("filepath");
        ImageView backIV = findViewById(R.id.back_iv);
        backIV.setOnClickListener(this);
        TextView titleTV = findViewById(R.id.title);
        upScrollIV = findViewById(R.id.scroll_to_top);
        upScrollIV.setOnClickListener(this);

        downScrollIV = findViewById(R.id.scroll_to_bottom);
        downScrollIV.setOnClickListener(this);

        scrollView = findViewById(R.id.scroll_view);
        textView = findViewById(R.id.text_view);
        titleTV.setText(new File(path).getName());
        new OpenFileTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.scroll_to_top:
                // fullScroll jumps to the very top or bottom of the content, not by one page.
                scrollView.fullScroll(View.FOCUS_UP);
                break;

            case R.id.scroll_to_bottom:
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class OpenFileTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            dialog = Utility.loadingDialogShowFlickr(TextViewerActivity.this, getString(R.string.opening));

        }

        protected String doInBackground(String... params) {
            StringBuilder contents = new StringBuilder();

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            File file = new File(path);
            if (file.exists()) {
                BufferedReader reader = null;
                try {
                    // FileReader decodes the bytes with the platform default charset.
                    reader = new BufferedReader(new FileReader(file));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets its own back. Tabs
                        // become single spaces.
                        contents.append(line.replace("\t", " ")).append('\n');
                        // Flush large chunks to the view as they are read
                        if (contents.toString().length() >= 200000) {
                            // Example: lines adding up to 450,000 characters give two chunks of
                            // just over 200,000 each, and onPostExecute receives the last ~50,000.
                            // A chunk can pass 200,000 by up to one line, since the check follows
                            // each append.
                            publishProgress(contents.toString());
                            // A fresh builder keeps only the unflushed text in memory.
                            contents = new StringBuilder();
                        }
                        isText = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Text cut short by a read error is not shown as if it were whole.
                    isText = false;
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // For a missing file this returns the empty string and isText stays false.
            return contents.toString();
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread, so the view can be changed here; each chunk is added at the
            // end and the view follows it down.
            textView.append(progress[0]);
            System.gc();
            scrollView.fullScroll(View.FOCUS_DOWN);
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.loadingDialogDismissFlickr(dialog);
            if (isText) {
                textView.append(result);
                // After the last part is added, the view returns to the start of the text.
                scrollView.fullScroll(View.FOCUS_UP);
            } else {
                // path is the argument for the cant_open format string.
                Utility.ToastMassage(TextViewerActivity.this, String.format(getString(R.string.cant_open), path));
            }
        }
    }
}

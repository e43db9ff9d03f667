/*
 * Lists files under Constants.PARENT_DIR that match an extension filter from the launching intent,
 * and closes itself with a toast when none match. onCreate reads the extras, wires the back button
 * and starts GetFileListTask. The task shows a loading dialog and fills the shared files list off
 * the main thread. Back on the main thread it either hands the list to FilesListAdapter or
 * finishes the screen.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.adapter.FilesListAdapter;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import java.io.File;
import java.util.ArrayList;

public class FileExploreActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Filter string from the "extension" extra, passed unchanged to Utility.loadFileList;
     * HomeActivity sends slash-separated types such as pdf/docx.
     */
    String extension;
    String noMsg;
    ArrayList<File> files;
    ListView listView;
    Dialog dialog;
    ImageView backIV;
    Activity activity;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explore_single);
        activity = FileExploreActivity.this;
        extension = getIntent().getStringExtra("extension");
        noMsg = getIntent().getStringExtra("noMsg");
        // A missing or empty noMsg extra falls back to a generic not-found message, so the toast
        // in onPostExecute always has text.
        if (noMsg == null || noMsg.equalsIgnoreCase("")){
            noMsg = "File not found !!!";
        }
        backIV = findViewById(R.id.back_iv);
        backIV.setOnClickListener(this);
        listView = findViewById(R.id.list_view);
        // Created before the task starts because doInBackground adds into this same list rather
        // than returning one.
        files = new ArrayList<>();
        new GetFileListTask().execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_iv) {
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetFileListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = Utility.loadingDialogShowFlickr(activity, getResources().getString(R.string.loading_file));
        }


        @Override
        protected Void doInBackground(Void... queries) {
            Utility.loadFileList(Constants.PARENT_DIR, files,extension);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utility.loadingDialogDismissFlickr(dialog);
            // An empty result closes the screen straight away instead of showing an empty list.
            if (files.size()> 0) {
                FilesListAdapter adapter = new FilesListAdapter(activity, files, true);
                listView.setAdapter(adapter);
            } else {
                Utility.ToastMassage(activity,noMsg);
                finish();
            }
        }
    }
}

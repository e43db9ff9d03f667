/*
 * Lists the PDF files found under Constants.PARENT_DIR, scanning them on an AsyncTask when the
 * view is created and again on each swipe-to-refresh. The refresh spinner shows while a scan runs.
 * When the scan ends, it either fills the ListView with a new FilesListAdapter or, if no files
 * were found, shows an error text instead. An AdView stays hidden until an ad has loaded.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.adapter.FilesListAdapter;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import java.io.File;
import java.util.ArrayList;

public class PDFFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private TextView errorTv;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pdf, container, false);

        // For advertisement
        final AdView adView = view.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);

        errorTv = view.findViewById(R.id.error_tv);
        listView = view.findViewById(R.id.list_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The swipe layout was looked up just above, so the first scan can start before the view
        // is returned.
        refreshFileList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshFileList() {
        // The spinner is turned on here as well, so it also shows for the first scan, which does
        // not come from a swipe gesture.
        swipeRefreshLayout.setRefreshing(true);
        // AsyncTask.execute queues tasks on one serial executor, so overlapping refreshes run one
        // after another.
        new GetFileListTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetFileListTask extends AsyncTask<Void, Void, Void> {
        // Each run has its own list, so a run that ends after a newer one started never reads the
        // list that the newer one is filling.
        private ArrayList<File> files;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before doInBackground starts, so the background scan always
            // has a list to fill.
            files = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and appends the matches into this run's list.
            Utility.loadFileList(Constants.PARENT_DIR, files, "pdf");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The spinner is stopped before the isAdded check, so it is cleared even when the list
            // is not filled.
            swipeRefreshLayout.setRefreshing(false);
            // A scan that ends after the fragment left its activity has no screen to fill.
            if (!isAdded()) {
                return;
            }
            // Zero matches hides the list and shows the error text instead of an empty list.
            if (files.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                errorTv.setVisibility(View.GONE);
                FilesListAdapter adapter = new FilesListAdapter(getActivity(), files, false);
                listView.setAdapter(adapter);
            } else {
                listView.setVisibility(View.GONE);
                errorTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture, which already shows the spinner, so setting it again in
        // refreshFileList changes nothing.
        refreshFileList();
    }
}

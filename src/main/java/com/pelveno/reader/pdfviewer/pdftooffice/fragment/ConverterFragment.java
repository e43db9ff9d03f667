/*
 * Shows the conversion history stored through DatabaseHandler, switching between an empty-state
 * panel and a RecyclerView depending on whether any rows exist. The plus icon opens
 * FileExploreActivity. Picks made there return through static listener hooks on FilesListAdapter,
 * which this fragment points at itself. A PDF pick becomes a new row whose target type is chosen
 * by a position index, while a file pick arrives as a ready model. Either one is inserted and the
 * view re-decided. ConversionListAdapter calls count() so the fragment can redo the same check
 * when its list changes. An AdView stays hidden until an ad has loaded.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.FileExploreActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.adapter.ConversionListAdapter;
import com.pelveno.reader.pdfviewer.pdftooffice.adapter.FilesListAdapter;
import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import java.io.File;

public class ConverterFragment extends Fragment implements FilesListAdapter.OnClickDataPassPDF, ConversionListAdapter.SizePass, FilesListAdapter.OnClickDataPassFile {

    Activity activity;
    ImageView selectFileTV;
    RecyclerView recyclerView;
    LinearLayout mainInfoLL, listLL;
    /**
     * Set only in onClickPDF, to the target path built before checkFileExist adjusts it.
     */
    String downloadLocation;
    /**
     * Created lazily in hideOrShowList and reused for every later insert and count.
     */
    DatabaseHandler databaseHandler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_converter, container, false);

        // For advertisement
        final AdView adView = view.findViewById(R.id.adView);
        // Kept hidden so the layout shows no empty ad area unless onAdLoaded reveals it.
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

        // For opening file explorer
        selectFileTV = view.findViewById(R.id.plus_icon);
        selectFileTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iFilePicker = new Intent(activity, FileExploreActivity.class);
                // The explorer receives the allowed extensions and the empty-list message as
                // intent extras under these keys.
                iFilePicker.putExtra("extension", "pdf/docx/doc/xlsx/xls/pptx/ppt");
                iFilePicker.putExtra("noMsg", "PDF file not found !!!");
                startActivity(iFilePicker);
            }
        });

        // Method for selected file
        FilesListAdapter.setOnClickPDFDataPassListener(this);
        // These registrations, and setCountPass below, are made through static methods on the
        // adapter classes, so they are not tied to any one adapter instance.
        FilesListAdapter.setOnClickDocDataPassListener(this);
        ConversionListAdapter.setCountPass(this);
        // This must be set before hideOrShowList at the end of this method, which builds both the
        // DatabaseHandler and the adapter from it.
        activity = getActivity();

        mainInfoLL = view.findViewById(R.id.mainInfoLL);
        listLL = view.findViewById(R.id.listLL);
        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);

        hideOrShowList();
        return view;
    }

    // Method for hiding and showing conversion list
    private void hideOrShowList() {
        // onClickPDF and onClickFile use this field, so hideOrShowList must run once before any
        // click callback. onCreateView guarantees that. Later refreshes reuse this helper rather than
        // leave another open connection behind.
        if (databaseHandler == null) {
            databaseHandler = new DatabaseHandler(activity);
        }
        // When count is above zero the list replaces the empty panel, and at zero the panel comes
        // back.
        int count = databaseHandler.getConversionCount();
        if (count > 0) {
            listLL.setVisibility(View.VISIBLE);
            mainInfoLL.setVisibility(View.GONE);
            // A new adapter is created and attached on every refresh rather than updating the one
            // already shown.
            ConversionListAdapter adapter = new ConversionListAdapter(activity);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            listLL.setVisibility(View.GONE);
            mainInfoLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Nothing is refreshed on resume; the list changes only through the click and count
        // callbacks.
        super.onResume();
    }

    @Override
    public void onClickPDF(int position, String pdfFilePath) {
        String fileName = Utility.getFileName(new File(pdfFilePath));
        ConversionsModelClass conversionsModelClass = new ConversionsModelClass();
        conversionsModelClass.setFrom("pdf");
        conversionsModelClass.setFromPath(pdfFilePath);
        conversionsModelClass.setStatus("1");
        conversionsModelClass.setUrl("");
        // Position 1 gives a docx target, 2 xlsx and 3 pptx; any other value, including 0, gives
        // txt. For example, position 2 stores the type "xls" and the path MY_DIR + fileName +
        // ".xlsx".
        if (position == 1) {
            conversionsModelClass.setTo("doc");
            downloadLocation = Constants.MY_DIR + fileName + ".docx";
            // The stored target path is the File that checkFileExist returns, not downloadLocation
            // as built.
            File dLocation = Utility.checkFileExist(databaseHandler, downloadLocation);
            conversionsModelClass.setToPath(dLocation.toString());
        } else if (position == 2) {
            conversionsModelClass.setTo("xls");
            downloadLocation = Constants.MY_DIR + fileName + ".xlsx";
            File dLocation = Utility.checkFileExist(databaseHandler, downloadLocation);
            conversionsModelClass.setToPath(dLocation.toString());
        } else if (position == 3) {
            conversionsModelClass.setTo("ppt");
            downloadLocation = Constants.MY_DIR + fileName + ".pptx";
            File dLocation = Utility.checkFileExist(databaseHandler, downloadLocation);
            conversionsModelClass.setToPath(dLocation.toString());
        } else {
            conversionsModelClass.setTo("txt");
            downloadLocation = Constants.MY_DIR + fileName + ".txt";
            File dLocation = Utility.checkFileExist(databaseHandler, downloadLocation);
            conversionsModelClass.setToPath(dLocation.toString());
        }

        // After the insert the count is at least one, so the refresh switches from the empty panel
        // to the list.
        databaseHandler.addConversion(conversionsModelClass);
        hideOrShowList();
    }

    @Override
    public void count() {
        // Called by ConversionListAdapter, so changes made inside the list re-run the
        // empty-or-list decision.
        hideOrShowList();
    }

    @Override
    public void onClickFile(ConversionsModelClass conversionsModelClass) {
        // The model is stored as given; any id it carries is ignored because the database assigns
        // a new one.
        databaseHandler.addConversion(conversionsModelClass);
        hideOrShowList();
    }
}

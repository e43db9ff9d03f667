/*
 * Main screen: a two-tab pager (Conversions and PDF) plus a button that opens FileExploreActivity
 * for PDF and office files. onCreate builds the tabs, then on Android 6.0 and later asks for
 * storage write permission. loadAdvertise sets up the pager, tab syncing and ad data, and runs
 * only once that permission is held, either at once or from onRequestPermissionsResult. Ad entries
 * come from a JSON string cached in SharedPreferences and go into the static
 * Constants.adDataProviders list, skipping apps already installed. Back press shows a rate dialog
 * instead of leaving directly.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.adapter.FilesListAdapter;
import com.pelveno.reader.pdfviewer.pdftooffice.adapter.PagerAdapter;
import com.pelveno.reader.pdfviewer.pdftooffice.model.DataProvider;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, FilesListAdapter.ChangeTab {

    PagerAdapter adapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView selectFileTV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The local PDF-to-text conversion and the PDF view read pdfbox-android's resources.
        PDFBoxResourceLoader.init(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        selectFileTV = findViewById(R.id.select_file);
        selectFileTV.setOnClickListener(this);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Conversions"));
        tabLayout.addTab(tabLayout.newTab().setText("PDF"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.pager);

        // Below API 23 storage permission is granted at install, so the pager is set up at once;
        // on newer versions it waits for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which then either calls
                // loadAdvertise or closes the screen.
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                loadAdvertise();
            }
        } else {
            loadAdvertise();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen by itself: "No,
        // Thanks" finishes it, "Rate us" opens this package's Google Play listing and leaves the
        // activity open, and cancelling the dialog keeps it open.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoying this app, please take a moment to rate it on Google Play. Thank you for your support!");
        builder.setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String playStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(playStoreUrl));
                startActivity(intent);
            }
        });

        builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.create().show();
    }


    private void loadAdvertise() {
        // The page count comes from the tab count, two here, so pager and tabs stay the same
        // length if another tab is added in onCreate.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // These two listeners keep pager and tabs in step both ways: swiping moves the tab
        // indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Registers this activity statically so FilesListAdapter can call changeTabPosition to
        // jump back to the Conversions page.
        FilesListAdapter.setOnClickChangeTabListener(this);
        Utility.interstitialAdShow(this);

        // ADDOWNLOAD holds a cached ad JSON response. With none stored and the network up,
        // Utility.flickerAd is called; with no network nothing is loaded on this pass.
        SharedPreferences settings = getSharedPreferences(Constants.APP_NAME, MODE_PRIVATE);
        if (settings.getString(Constants.ADDOWNLOAD, null) == null) {
            if (Utility.isNetworkConnected(this)) {
                Utility.flickerAd(this);

            }

        } else {
            try {
                String response = settings.getString(Constants.ADDOWNLOAD, "");
                // An empty stored string skips parsing; getString cannot return null here, since
                // the null case was handled above and the default is "".
                if (!response.equalsIgnoreCase("")) {

                    JSONObject jsonResponse = new JSONObject(response);
                    // Expected shape is {"photoset":{"photo":[{title, farm, id, server, secret},
                    // ...]}}. A missing key throws JSONException, which ends the loop, and entries
                    // added before it stay in the list.
                    JSONObject photoset = jsonResponse.getJSONObject("photoset");
                    JSONArray photoArray = photoset.getJSONArray("photo");
                    for (int i = 0; i < photoArray.length(); i++) {
                        JSONObject itemobject = photoArray.getJSONObject(i);


                        DataProvider dataProvider = new DataProvider();
                        // Titles are split on underscores and parts 1 and 2 are used, so a title
                        // needs at least three parts: "a_b_c" gives package b and app name c, and
                        // part 0 is ignored.
                        String[] separated = itemobject.getString("title").split("_");
                        String packagename = separated[1];
                        String appname = separated[2];

                        // Only apps not yet installed on the device are added.
                        if (!Utility.isAppInstalled(packagename, HomeActivity.this)) {
                            dataProvider.setfarm(itemobject.getString("farm"));
                            dataProvider.setid(itemobject.getString("id"));
                            dataProvider.setserverid(itemobject.getString("server"));
                            dataProvider.setsecret(itemobject.getString("secret"));
                            dataProvider.setpackagename(packagename);
                            dataProvider.setappname(appname);
                            // Constants.adDataProviders is a shared static list that this method
                            // appends to; it is not cleared here.
                            Constants.adDataProviders.add(dataProvider);
                        }


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is cancelled, counts as a denial and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utility.ToastMassage(getApplicationContext(), "You can access storage");
            loadAdvertise();

        } else {
            Utility.ToastMassage(getApplicationContext(), getResources().getString(R.string.permission_storage));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_file) {
            Intent intent = new Intent(getApplicationContext(), FileExploreActivity.class);
            // FileExploreActivity reads the extension filter and the not-found message from these
            // extras.
            intent.putExtra("extension", "pdf/docx/doc/xlsx/xls/pptx/ppt");
            intent.putExtra("noMsg", "PDF file not found !!!");
            startActivity(intent);

        }
    }

    @Override
    public void changeTabPosition() {
        // Page 0 is the Conversions tab; the page listener moves the tab indicator to match.
        viewPager.setCurrentItem(0);
    }
}

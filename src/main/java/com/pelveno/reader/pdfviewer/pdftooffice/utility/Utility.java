/*
 * Static helpers used across the app: toasts, random names, date and size text, file scanning and
 * naming, connectivity and installed-app checks, and a self-promotion ad flow. The ad flow runs in
 * order. flickerAd fetches a photo set, keeps the apps that are not installed, queues each image
 * download into the ad folder and adds each kept entry to Constants.adDataProviders.
 * loadingDialogShowFlickr later shows one of those entries in a loading dialog, and
 * loadingDialogDismissFlickr closes that dialog. checkFileExist consults the database handler so
 * that a new file name is unused on disk and in stored records.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.utility;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.InterstitialAd;
import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.DataProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Utility {

    /**
     * Shows a long toast at the bottom of the screen, raised above the edge by an offset instead
     * of sitting at the default position.
     */
    public static void ToastMassage(Context mContext, String Message) {
        int heightPixels;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Integer division: a display 1920 pixels tall gives an offset of 384, and one 1921 pixels
        // tall still gives 384.
        heightPixels = outMetrics.heightPixels / 5;
        Toast toast = Toast.makeText(mContext, Message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, heightPixels);
        toast.show();
    }

    /**
     * Builds a string of Length characters drawn from the 62 letters and digits below; a Length of
     * 0 gives an empty string. It expects Length to be zero or more.
     */
    public static String getRandomAlphaNumeric(int Length) {
        StringBuilder s = new StringBuilder();
        String ALPHA_NUM = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int count = Length;
        while (count-- != 0) {
            // Math.random() is always below 1, so the index stays within 0 to 61.
            int character = (int) (Math.random() * ALPHA_NUM.length());
            s.append(ALPHA_NUM.charAt(character));
        }
        return s.toString();
    }

    /**
     * Describes a file's modification time relative to now: "Today," or "Yesterday," followed by
     * the time, otherwise the full day, month name, year and time. The time pattern starts with
     * its own space, so two spaces follow the comma.
     */
    public static String lastModified(File file) {
        String modified = "";
        SimpleDateFormat formatter = new SimpleDateFormat("dd,MMM yyyy HH:mm");
        SimpleDateFormat dformatter = new SimpleDateFormat("dd/MMM/yyyy");
        Date lastModDate = new Date(file.lastModified());
        // Days are compared as formatted day/month/year strings in the default locale and time
        // zone, so the time of day plays no part. Calendar handles month and year boundaries for
        // yesterday, and a future timestamp falls through to the full format.
        String pdate = dformatter.format(new Date());
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -1);
        String ydate = dformatter.format(c.getTime());
        String fdate = dformatter.format(lastModDate);
        if (pdate.equalsIgnoreCase(fdate))
            modified = "Today, " + new SimpleDateFormat(" HH:mm").format(lastModDate);
        else if (ydate.equalsIgnoreCase(fdate))
            modified = "Yesterday, " + new SimpleDateFormat(" HH:mm").format(lastModDate);
        else
            modified = formatter.format(lastModDate);
        return modified;
    }

    /**
     * Acts on about half of all calls, when nextInt(2) returns 1. With no ad in the manager it
     * only asks for one to be created and shows nothing this time; an ad that exists but is not
     * loaded is skipped without a reload.
     */
    public static void interstitialAdShow(Activity activity) {
        Random rand = new Random();
        int n1 = rand.nextInt(2);
        if (n1 == 1) {
            AdManager adManager = AdManager.getInstance();
            InterstitialAd interstitialAd = adManager.getAd();
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } else {
                adManager.createAd(activity);
            }
        }
    }


    //Loading dialog showing a random Flickr ad
    public static Dialog loadingDialogShowFlickr(final Activity activity, String name) {
        // Builds a full-width loading dialog, shows it and returns it so the caller can later pass
        // it to loadingDialogDismissFlickr. If adDataProviders is empty, the ad views are neither
        // filled nor given click handlers.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps leave it open; only a dismiss call
        // closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_custom_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        Random r = new Random();
        // The guard keeps nextInt from getting a bound of zero, which it rejects.
        if (Constants.adDataProviders.size() > 0) {
            int randomIndex = r.nextInt(Constants.adDataProviders.size());
            final DataProvider dataProvider = Constants.adDataProviders.get(randomIndex);
            // Looks for the image under the name downloadImage gives it, the app name plus ".jpg".
            // If the file is not there yet, for example because its download is still running, the
            // banner block is hidden but the install link still works.
            File imageFile = new File(Constants.PARENT_DIR + Constants.AD_DIR + dataProvider.getappname() + ".jpg");
            LinearLayout mainLL = dialog.findViewById(R.id.mainLL);
            if (imageFile.exists()) {
                TextView appname = dialog.findViewById(R.id.appname);
                appname.setText(dataProvider.getappname());
                ImageView imageView = dialog.findViewById(R.id.imageview);
                Glide.with(activity).load(Uri.fromFile(imageFile)).into(imageView);
            } else {
                mainLL.setVisibility(View.GONE);
            }
            TextView install = dialog.findViewById(R.id.install_TV);
            install.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries the store app's market scheme first; when no activity handles it, the
                    // catch opens the same listing as a web page.
                    Uri uri = Uri.parse("market://details?id=" + dataProvider.getpackagename());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + dataProvider.getpackagename())));
                    }
                }
            });
            TextView adTV = dialog.findViewById(R.id.adTV);
            // Like install, this handler opens the store listing and leaves the dialog open.
            adTV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + dataProvider.getpackagename());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + dataProvider.getpackagename())));
                    }
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses only while the dialog is showing, so a second call does nothing; the dialog passed
     * in must not be null.
     */
    public static void loadingDialogDismissFlickr(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Queues one image download through the system download manager, unless a file for that app
     * name already exists in the ad folder. The download may use Wi-Fi or mobile data but not
     * roaming. If no download manager is available, nothing is queued.
     */
    private static void downloadImage(String url, String appName, Activity activity) {
        File filePath = new File(Constants.PARENT_DIR + Constants.AD_DIR);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File localFile = new File(filePath + "/" + appName + ".jpg");
        // Drops app names whose file would resolve outside the ad folder itself, for example names
        // containing "/" or "..".
        if (!isDirectChild(filePath, localFile)) {
            return;
        }
        if (!localFile.exists()) {
            DownloadManager downloadManager;
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri;
            uri = Uri.parse(url);
            DownloadManager.Request request;
            request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                    DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(appName + ".jpg")
                    .setDescription("Downloading " + appName + ".jpg")
                    .setDestinationInExternalPublicDir(Constants.AD_DIR, appName + ".jpg");
            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }
        }
    }

    /**
     * True when the file's canonical parent equals the folder's canonical form, after ".." and
     * symbolic links are resolved. With folder /a, the file /a/x.jpg passes, while /a/b/x.jpg and
     * /a/../x.jpg fail. A canonicalization error counts as false.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the stream line by line in the platform charset and ends every line, the last one
     * included, with "\n", whatever line ending it had. The stream is closed in all cases, and a
     * read error returns the text read before it.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns the text after the last dot. A name with no dot, or whose only dot is first
     * (".nomedia"), gives "", as does "name."; "a.tar.gz" gives "gz".
     */
    public static String getFileExtension(File file) {
        String filename = file.getName();
        if ((filename.lastIndexOf(".") == -1) || (filename.lastIndexOf(".") == 0))
            return "";
        else
            return filename.substring(filename.lastIndexOf(".") + 1);

    }

    /**
     * Cuts the name at its last dot: "a.tar.gz" gives "a.tar". ".nomedia" gives "", while
     * getFileExtension treats that same name as having no extension.
     */
    public static String getFileName(File file) {
        String filename = file.getName();
        if (filename.contains(".")) {
            return filename.substring(0, filename.lastIndexOf("."));
        } else return filename;
    }

    /**
     * Recurses into every subdirectory and skips zero-length files and folders it cannot list. An
     * extension list with other than one or seven entries matches nothing.
     */
    public static void loadFileList(String rootPath, ArrayList<File> arrlist, String extension) {
        File rootFolder = new File(rootPath);
        // listFiles returns null for a path that is not a folder or cannot be read, which ends
        // this branch.
        File[] files = rootFolder.listFiles();
        if (files == null) {
            return;
        }
        // Matching ignores case. A single entry such as "pdf" or the seven-part ALL_EXTENSION_SAVE
        // both work, and the results are appended to the caller's list without clearing it.
        String[] extensions = extension.split("/");
        for (File file : files) {
            if (file.isFile()) {
                if (file.length() > 0) {
                    String ext = Utility.getFileExtension(file);
                    if (extensions.length == 1 && ext.equalsIgnoreCase(extensions[0]))
                        arrlist.add(file);
                    else if (extensions.length == 7 && (ext.equalsIgnoreCase(extensions[0]) ||
                            ext.equalsIgnoreCase(extensions[1]) || ext.equalsIgnoreCase(extensions[2]) ||
                            ext.equalsIgnoreCase(extensions[3]) || ext.equalsIgnoreCase(extensions[4]) ||
                            ext.equalsIgnoreCase(extensions[5]) || ext.equalsIgnoreCase(extensions[6])))
                        arrlist.add(file);
                }
            } else {
                // Anything that is not a file recurses, so the recursion depth follows the folder
                // nesting.
                loadFileList(file.getAbsolutePath(), arrlist, extension);
            }

        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Thresholds are strict and use 1024: exactly 1024 bytes prints "1024Bytes", 1536 prints
     * "1.5KB" and 3145728 prints "3MB". At most two decimals are printed, with the locale's
     * decimal separator. Directories and missing paths throw.
     */
    public static String getFileSize(File file) {
        long FILE_KB = 1024;
        long FILE_MB = FILE_KB * FILE_KB;

        DecimalFormat ft = new DecimalFormat("#.##");

        if (!file.isFile()) {
            throw new IllegalArgumentException("Expected a file");
        }
        final double length = file.length();

        if (length > FILE_MB) {
            return ft.format(length / FILE_MB) + "MB";
        }
        if (length > FILE_KB) {
            return ft.format(length / FILE_KB) + "KB";
        }
        return ft.format(length) + "Bytes";
    }

    // Appends "(n)" to the name until it is free both on disk and in the database
    public static File checkFileExist(DatabaseHandler db, String filepath) {
        File file = new File(filepath);
        // Creates any missing parent folders, so the path must contain a directory part.
        if (!new File(file.getParent()).exists()) new File(file.getParent()).mkdirs();
        String directory = file.getParent() + "/";
        int i = 1;
        String fileName = getFileName(file);
        // The closing bracket is built into the suffix: "report.PDF" becomes "report(1).pdf", then
        // "report(2).pdf". Only the extension is lowercased.
        String file_ext = ")." + getFileExtension(file);
        while (file.exists()) {
            file = new File(directory + fileName + "(" + i + file_ext.toLowerCase());
            i++;
        }
        // The counter i carries on from the disk loop, so this loop only tries higher numbers than
        // that loop reached.
        while (db.getCountToPath(file.toString()) > 0) {
            file = new File(directory + fileName + "(" + i + file_ext.toLowerCase());
            i++;
        }
        return file;
    }

    /**
     * Fetches the photo set asynchronously on a new Volley queue; request errors are only logged.
     * Each photo whose app is not installed becomes a DataProvider, has its image download queued
     * and is appended to adDataProviders.
     */
    public static void flickerAd(final Activity activity) {

        String url = Constants.withServer("https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&user_id=YOUR_FLICKR_USER_ID&format=json&photoset_id=72157685198002471&nojsoncallback=1");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The raw response is stored before parsing, so it is kept even when
                            // parsing later fails.
                            activity.getSharedPreferences(Constants.APP_NAME,
                                    Context.MODE_PRIVATE).edit().putString(Constants.ADDOWNLOAD, response).apply();
                            JSONObject json = new JSONObject(response);
                            JSONArray jsonArray = json.getJSONObject("photoset").getJSONArray("photo");
                            JSONObject temp;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                temp = jsonArray.getJSONObject(i);
                                DataProvider dataProvider = new DataProvider();
                                // Photo titles carry "<prefix>_<package name>_<app name>"
                                String titleName = temp.getString("title");
                                // A title must contain at least two underscores, so that the
                                // package name and the app name exist.
                                String[] arr = titleName.split("_");
                                String packagename = arr[1];
                                String appname = arr[2];
                                if (!isAppInstalled(packagename, activity)) {
                                    dataProvider.setfarm(temp.getString("farm"));
                                    dataProvider.setid(temp.getString("id"));
                                    dataProvider.setserverid(temp.getString("server"));
                                    dataProvider.setsecret(temp.getString("secret"));
                                    dataProvider.setpackagename(packagename);
                                    dataProvider.setappname(appname);
                                    // The image address is assembled from the photo's farm,
                                    // server, id and secret fields.
                                    dataProvider.seturl("https://farm" + dataProvider.getfarm() + ".staticflickr.com/" + dataProvider.getserverid()
                                            + "/" + dataProvider.getid() + "_" + dataProvider.getsecret() + "_o.jpg");
                                    Utility.downloadImage(dataProvider.geturl(), dataProvider.getappname(), activity);
                                    Constants.adDataProviders.add(dataProvider);
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error ends the loop at that photo; the entries added before
                            // it stay in the list.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error is ", "" + error);
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Counts a package as installed only when it has a launch intent, so an installed app without
     * a launcher activity counts as absent.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = packageManager.getLaunchIntentForPackage(packageName);
        return i != null;
    }

}

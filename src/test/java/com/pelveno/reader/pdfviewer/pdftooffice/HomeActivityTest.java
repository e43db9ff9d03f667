/*
 * Checks Home's start-up and exit flows and its ad parts. setUp calls TestSupport.useServer,
 * prepares empty storage and clears the static adDataProviders list, which Home fills from the
 * cached feed and which would otherwise carry over between tests. The tests cover the storage
 * permission request, the rating prompt on back, hidden banners on both tabs, and the loading
 * dialog's promotion built from a cached feed.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelveno.reader.pdfviewer.pdftooffice.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, and the ads. */
@RunWith(TestSupport.Runner.class)
public class HomeActivityTest {
    /**
     * Permission array passed back in the simulated permission results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        TestSupport.storage();
        // adDataProviders is static, so it is cleared here to keep entries from an earlier test
        // out of the size check below.
        Constants.adDataProviders.clear();
    }

    @Test
    public void storagePermissionGrantedShowsTheTabsDeniedCloses() {
        HomeActivity denied = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // On start Home asks for storage permission with request code 3; the results are fed back
        // by hand because Robolectric shows no prompt.
        assertEquals(3, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(denied.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast());
        // Denial shows the permission_storage toast and finishes Home.
        assertTrue(denied.isFinishing());

        HomeActivity granted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        granted.onRequestPermissionsResult(3, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        TabLayout tabs = granted.findViewById(R.id.tab_layout);
        assertEquals("Conversions", tabs.getTabAt(0).getText().toString());
        assertEquals("PDF", tabs.getTabAt(1).getText().toString());
        // Granting sets up two tabs, Conversions and then PDF.
        assertEquals(2, ((ViewPager) granted.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void backAsksForARating() throws Exception {
        HomeActivity home = TestSupport.home();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        // The positive button opens the store page; the main looper is idled so that the posted
        // click handling runs before the intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());

        home.onBackPressed();
        // The negative button finishes Home instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannersStayHiddenAndLoadingDialogsPromoteTheCachedFeed() throws Exception {
        HomeActivity fetching = TestSupport.home();
        // Waits until Home has stored the fetched feed in its shared preferences, here an empty
        // photo list.
        waitFor(() -> "{\"photoset\":{\"photo\":[]}}".equals(fetching.getSharedPreferences(Constants.APP_NAME, 0).getString(Constants.ADDOWNLOAD, null)));
        assertEquals(2, fetching.getSupportFragmentManager().getFragments().size());
        for (Fragment tab : fetching.getSupportFragmentManager().getFragments()) {
            // The banner view in each of the two tab fragments stays GONE.
            assertEquals(View.GONE, tab.getView().findViewById(R.id.adView).getVisibility());
        }

        // Seeds a cached feed with one entry before a new Home starts, so Home reads that entry
        // from preferences into adDataProviders.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APP_NAME, 0).edit().putString(Constants.ADDOWNLOAD,
                "{\"photoset\":{\"photo\":[{\"title\":\"promo_com.example.reader_Reader\",\"farm\":\"1\",\"id\":\"2\",\"server\":\"3\",\"secret\":\"4\"}]}}").apply();
        HomeActivity home = TestSupport.home();
        // The entry's title yields appname Reader and the package com.example.reader, which is
        // checked below.
        assertEquals(1, Constants.adDataProviders.size());
        assertEquals("Reader", Constants.adDataProviders.get(0).getappname());
        android.app.Dialog loading = Utility.loadingDialogShowFlickr(home, "");
        // The loading dialog keeps mainLL hidden.
        assertEquals(View.GONE, loading.findViewById(R.id.mainLL).getVisibility());
        // install_TV starts a market intent for the cached entry's package.
        loading.findViewById(R.id.install_TV).performClick();
        assertEquals("market://details?id=com.example.reader", shadowOf(home).getNextStartedActivity().getDataString());
    }
}

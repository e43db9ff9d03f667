/*
 * Drives the PDF tab of the home screen against an emptied storage folder. With no files it shows
 * the error text in place of the list. After a PDF and a spreadsheet are written and the tab's
 * onRefresh is called, it lists only the PDF. A row tapped with no active network raises the
 * no-internet toast. The tab is found among the activity's fragments rather than through the
 * pager.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pelveno.reader.pdfviewer.pdftooffice.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.fragment.PDFFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import conversion.Converter;

import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.waitFor;
import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The PDF tab, and a file tapped there while offline. */
@RunWith(TestSupport.Runner.class)
public class PDFFragmentTest {

    /**
     * Returns the first PDFFragment the activity's fragment manager holds, so the test can call
     * onRefresh on the live tab, and fails the test when there is none.
     */
    private static PDFFragment tab(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PDFFragment) {
                return (PDFFragment) fragment;
            }
        }
        throw new AssertionError("no PDF tab");
    }

    @Test
    public void listsThePdfsReloadsOnRefreshAndSaysWhenThereIsNone() throws Exception {
        File storage = TestSupport.storage();
        HomeActivity home = TestSupport.home();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        View error = home.findViewById(R.id.error_tv);
        ListView list = home.findViewById(R.id.list_view);
        // The tab fills its list in the background, so the empty state is awaited rather than
        // checked at once.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        write(new File(storage, "one.pdf"), Converter.textToPdf("One"), 1000);
        write(new File(storage, "sheet.xlsx"), new byte[5], 2000);
        tab(home).onRefresh();
        // The xlsx is left out of the list, so the count must settle at exactly 1.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, error.getVisibility());

        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // getView builds a fresh row for position 0 rather than returning the one on screen;
        // clicking its layout still runs the row's click handling.
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_file_rl).performClick();
        assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}

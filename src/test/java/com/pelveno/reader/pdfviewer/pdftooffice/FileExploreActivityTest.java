/*
 * Checks the file explorer that Home's select_file opens: which files under storage it lists, in
 * what order, with what size and date text, and that it closes with a toast when none qualify.
 * explorer() builds a fresh Home, clicks select_file, then builds the explorer from the started
 * intent.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.pdftooffice.activities.FileExploreActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.waitFor;
import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a file. */
@RunWith(TestSupport.Runner.class)
public class FileExploreActivityTest {

    private FileExploreActivity explorer() throws Exception {
        HomeActivity home = TestSupport.home();
        home.findViewById(R.id.select_file).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FileExploreActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheOfficeFilesUnderStorageNewestFirstWithSizeAndDate() throws Exception {
        File storage = TestSupport.storage();
        // The third argument is the modified time; 365 days after the epoch makes this the oldest
        // listed file.
        write(new File(storage, "a/old.pdf"), new byte[1536], 86400000L * 365);
        // An upper-case extension in a nested folder is still listed, so subfolders are searched
        // and the extension match ignores case.
        write(new File(storage, "b/c/new.DOCX"), new byte[10], System.currentTimeMillis());
        write(new File(storage, "mid.pptx"), new byte[10], 86400000L * 366);
        // empty.xls, which has no bytes, and notes.txt are both left out, so three rows remain.
        write(new File(storage, "empty.xls"), new byte[0], 0);
        write(new File(storage, "notes.txt"), new byte[10], 0);
        FileExploreActivity explorer = explorer();
        ListView list = explorer.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        // Ordered by newest modified first: now, then day 366, then day 365.
        String[] names = {"new.DOCX", "mid.pptx", "old.pdf"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.filename)).getText().toString());
        }
        android.view.View row = list.getAdapter().getView(2, null, list);
        // 1536 bytes shows as 1.5KB, that is 1536 / 1024.
        assertEquals("1.5KB", ((TextView) row.findViewById(R.id.filesize)).getText().toString());
        // Dates that are not today use the dd,MMM yyyy HH:mm pattern in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("dd,MMM yyyy HH:mm").format(new java.util.Date(86400000L * 365)),
                ((TextView) row.findViewById(R.id.modified)).getText().toString());
        // A file modified today shows a Today prefix in place of the date.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.modified)).getText().toString().startsWith("Today,  "));
    }

    @Test
    public void noFileShowsTheMessageAndCloses() throws Exception {
        // Storage is prepared but left empty, so the explorer finds nothing.
        TestSupport.storage();
        FileExploreActivity explorer = explorer();
        waitFor(explorer::isFinishing);
        assertEquals("PDF file not found !!!", ShadowToast.getTextOfLatestToast());
    }
}

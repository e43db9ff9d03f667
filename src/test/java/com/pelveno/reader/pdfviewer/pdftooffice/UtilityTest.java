/*
 * Checks Utility's file helpers and the file adapter's rename against an emptied storage folder.
 * It covers how checkFileExist picks a free output name against both the disk and recorded
 * conversions, and which extensions loadFileList matches. It also covers how sizes, names and
 * modification times are formatted for display, and how rename swaps a file in the adapter's list
 * in place.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import com.pelveno.reader.pdfviewer.pdftooffice.adapter.FilesListAdapter;
import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The file rules that the conversions and the file lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void checkFileExistNumbersNamesTakenOnDiskOrInTheDatabase() throws Exception {
        // The folder does not exist yet; checkFileExist must create it and return the requested
        // name unchanged, with the extension's case as given.
        File folder = new File(TestSupport.storage(), "new/folder");
        DatabaseHandler database = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertEquals(new File(folder, "Report.PDF"), Utility.checkFileExist(database, folder + "/Report.PDF"));
        assertTrue(folder.isDirectory());

        write(new File(folder, "Report.PDF"), new byte[1], 0);
        write(new File(folder, "Report(1).pdf"), new byte[1], 0);
        // A recorded conversion reserves its output name even though no file exists for it, so
        // Report(3) counts as taken.
        ConversionsModelClass queued = new ConversionsModelClass();
        queued.setToPath(folder + "/Report(3).pdf");
        queued.setStatus("1");
        database.addConversion(queued);
        // Report.PDF and Report(1) are taken on disk, so the first free number is 2, and numbered
        // names get a lower-case pdf extension. Once Report(2) exists too, 3 is held by the
        // database, so the answer becomes Report(4).
        assertEquals(new File(folder, "Report(2).pdf"), Utility.checkFileExist(database, folder + "/Report.PDF"));
        write(new File(folder, "Report(2).pdf"), new byte[1], 0);
        assertEquals(new File(folder, "Report(4).pdf"), Utility.checkFileExist(database, folder + "/Report.PDF"));
    }

    @Test
    public void loadFileListTakesOneOrSevenExtensionsOnly() throws Exception {
        File storage = TestSupport.storage();
        // The nested upper-case PDF must be found by a recursive, case-insensitive match, and the
        // dangling symbolic link must not stop the scan.
        write(new File(storage, "deep/down/a.PDF"), new byte[1], 0);
        write(new File(storage, "b.docx"), new byte[1], 0);
        Files.createSymbolicLink(new File(storage, "unlisted").toPath(), new File(storage, "nowhere").toPath());
        ArrayList<File> found = new ArrayList<>();
        Utility.loadFileList(storage.getPath(), found, "pdf");
        assertEquals(Arrays.asList(new File(storage, "deep/down/a.PDF")), found);
        found.clear();
        // A slash-joined pair of extensions finds nothing here, not even the PDF that pdf alone
        // matched.
        Utility.loadFileList(storage.getPath(), found, "pdf/docx");
        assertEquals(0, found.size());
    }

    @Test
    public void fileSizesNamesAndDatesReadAsTheScreensShowThem() throws Exception {
        File storage = TestSupport.storage();
        // Exactly 1024 bytes stays in bytes. 1536 / 1024 gives 1.5KB. 3000000 / 1048576 is about
        // 2.861, shown with two decimals as 2.86MB.
        assertEquals("1024Bytes", Utility.getFileSize(write(new File(storage, "a"), new byte[1024], 0)));
        assertEquals("1.5KB", Utility.getFileSize(write(new File(storage, "b"), new byte[1536], 0)));
        assertEquals("2.86MB", Utility.getFileSize(write(new File(storage, "c"), new byte[3000000], 0)));
        // A directory must raise IllegalArgumentException rather than give a size.
        try {
            Utility.getFileSize(storage);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // Only the last dot splits name from extension. A name whose only dot comes first gives
        // empty strings for both, and a name with no dot is all name.
        assertEquals("gz", Utility.getFileExtension(new File("a.tar.gz")));
        assertEquals("a.tar", Utility.getFileName(new File("a.tar.gz")));
        assertEquals("", Utility.getFileExtension(new File(".nomedia")));
        assertEquals("", Utility.getFileName(new File(".nomedia")));
        assertEquals("", Utility.getFileExtension(new File("README")));
        assertEquals("README", Utility.getFileName(new File("README")));

        long now = System.currentTimeMillis();
        File file = write(new File(storage, "d"), new byte[1], now);
        // The time pattern starts with a space, so the expected text has two spaces after the
        // comma.
        String time = new SimpleDateFormat(" HH:mm").format(new Date(file.lastModified()));
        assertEquals("Today, " + time, Utility.lastModified(file));
        // One day earlier reads as Yesterday. A time 400 days after the epoch is neither today nor
        // yesterday and gets the full date pattern.
        file.setLastModified(now - 86400000L);
        assertEquals("Yesterday, " + new SimpleDateFormat(" HH:mm").format(new Date(file.lastModified())), Utility.lastModified(file));
        file.setLastModified(86400000L * 400);
        assertEquals(new SimpleDateFormat("dd,MMM yyyy HH:mm").format(new Date(file.lastModified())), Utility.lastModified(file));
    }

    @Test
    public void renameReplacesTheRenamedFileInTheList() {
        File kept = new File("/s/kept.pdf");
        File old = new File("/s/old.pdf");
        ArrayList<File> files = new ArrayList<>(Arrays.asList(kept, old));
        // The adapter is built on an activity that is created but not set up, and on the test's
        // own list, which rename changes in place.
        FilesListAdapter adapter = new FilesListAdapter(Robolectric.buildActivity(android.app.Activity.class).get(), files, false);
        // The new file takes the old one's place at the same index; renaming a file that is not in
        // the list changes nothing.
        adapter.rename(old, new File("/s/new.pdf"));
        adapter.rename(new File("/s/unknown.pdf"), new File("/s/other.pdf"));
        assertEquals(Arrays.asList(kept, new File("/s/new.pdf")), files);
    }
}

/*
 * Drives the app end to end under Robolectric. Each test writes files to fake storage, picks one
 * through Home's explorer and conversion dialog, then polls the database until the newest record
 * ends. setUp gives each test a fresh Home activity and DatabaseHandler, and choose clicks on that
 * Home, so it only works after setUp. Converter builds the sample PDF and office inputs and also
 * reads the outputs back to check their content.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.pelveno.reader.pdfviewer.pdftooffice.activities.FileExploreActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.TextViewerActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import conversion.Converter;

import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.waitFor;
import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a conversion, the conversions list, the ten conversions and the rating dialog. */
@RunWith(TestSupport.Runner.class)
public class ConversionsTest {
    /**
     * Fake external storage root from TestSupport.storage; inputs are written under it so that the
     * explorer lists them.
     */
    private File storage;
    private HomeActivity home;
    private DatabaseHandler database;

    @Before
    public void setUp() throws Exception {
        // useServer and storage run before home(), so the Home activity is created with both
        // already in place.
        TestSupport.useServer();
        storage = TestSupport.storage();
        home = TestSupport.home();
        // A second handle on the app's database, read directly to see the records as Home writes
        // them.
        database = new DatabaseHandler(home);
    }

    /** Picks file in the explorer that Home's select_file opens, then the dialog's choice. */
    private void choose(File file, int choice) throws Exception {
        // select_file only records a started intent; the explorer is built here from that intent
        // because Robolectric does not launch started activities by itself.
        home.findViewById(R.id.select_file).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        final FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class, intent).setup().get();
        final ListView list = explorer.findViewById(R.id.list_view);
        // The explorer fills its list asynchronously, so the test waits for the adapter before it
        // reads any rows.
        waitFor(() -> list.getAdapter() != null);
        // Every row whose name matches gets clicked, not just the first; the test files all have
        // distinct names, so exactly one row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.<android.widget.TextView>findViewById(R.id.filename).getText().toString().equals(file.getName())) {
                row.findViewById(R.id.row_file_rl).performClick();
            }
        }
        // choice is one of the dialog's toRl ids; after the pick the explorer has to finish, which
        // the assertion checks.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        assertTrue(explorer.isFinishing());
    }

    /** Waits until the newest conversion has ended, in status 4 or 0. */
    private ConversionsModelClass ended() throws Exception {
        // get(0) is the newest record because getAllConversions returns rows newest first; the
        // substring test accepts status "4" or "0".
        waitFor(() -> "40".contains(database.getAllConversions().get(0).getStatus()));
        return database.getAllConversions().get(0);
    }

    /**
     * Reads a whole output file as UTF-8 text for the content checks.
     */
    private static String text(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aChosenPdfBecomesAListedRecordWithAFreeNameAndIsConvertedToText() throws Exception {
        RecyclerView recycler = home.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainInfoLL).getVisibility());
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // The third argument of write is the file's modified time, here 1000 ms.
        File pdf = write(new File(storage, "Docs/report.pdf"), Converter.textToPdf("Quarterly report\nAll is well"), 1000);
        // Takes report.txt in the output folder ahead of time, so the conversion must pick another
        // name; the later assertion shows the existing file is left untouched.
        write(new File(Constants.MY_DIR, "report.txt"), "taken".getBytes(), 1000);

        // toRl4 on a PDF makes a pdf-to-txt record.
        choose(pdf, R.id.toRl4);

        // Choosing moves the pager back to the Conversions tab and hides the empty-list info.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, home.findViewById(R.id.mainInfoLL).getVisibility());
        assertEquals(1, database.getConversionCount());
        ConversionsModelClass record = ended();
        assertEquals("pdf", record.getFrom());
        assertEquals("txt", record.getTo());
        assertEquals(pdf.getPath(), record.getFromPath());
        // This flow resolves a name clash by putting (1) before the extension, while Word to PDF
        // in the next test adds _1.
        assertEquals(Constants.MY_DIR + "report(1).txt", record.getToPath());
        assertEquals("4", record.getStatus());
        assertTrue(text(record.getToPath()).contains("Quarterly report"));
        assertEquals("taken", text(Constants.MY_DIR + "report.txt"));
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void theNineServiceConversionsEndInFilesHoldingTheSourcesContent() throws Exception {
        // One PDF source, then DOCX, XLSX and PPTX files built from it, so every output should
        // contain its first line.
        byte[] pdf = Converter.textToPdf("Alpha beta gamma\nDelta epsilon");
        File pdfFile = write(new File(storage, "source.pdf"), pdf, 1000);
        File docx = write(new File(storage, "letter.docx"), Converter.pdfToDocx(pdf), 2000);
        File xlsx = write(new File(storage, "sheet.xlsx"), Converter.pdfToXlsx(pdf), 3000);
        File pptx = write(new File(storage, "slides.pptx"), Converter.pdfToPptx(pdf), 4000);
        // Each case holds a source file, a dialog choice id and the expected output extension; the
        // toRl ids mean different targets for each source type, so toRl1 is DOCX for the PDF but
        // PDF for the DOCX.
        Object[][] cases = {
                {pdfFile, R.id.toRl1, ".docx"}, {pdfFile, R.id.toRl2, ".xlsx"}, {pdfFile, R.id.toRl3, ".pptx"},
                {docx, R.id.toRl1, ".pdf"}, {docx, R.id.toRl2, ".txt"},
                {xlsx, R.id.toRl1, ".pdf"}, {xlsx, R.id.toRl2, ".txt"},
                {pptx, R.id.toRl1, ".pdf"}, {pptx, R.id.toRl2, ".txt"},
        };
        for (Object[] each : cases) {
            // Cases run one after another and ended() always reads the newest record, so each case
            // waits on its own conversion.
            choose((File) each[0], (Integer) each[1]);
            ConversionsModelClass record = ended();
            String output = record.getToPath();
            assertEquals(output, "4", record.getStatus());
            assertTrue(output, output.endsWith((String) each[2]));
            byte[] content = Files.readAllBytes(new File(output).toPath());
            // Text outputs are read directly, PDFs by joining their page texts, and office files
            // through Converter.officeToText.
            String converted = output.endsWith(".txt") ? new String(content, StandardCharsets.UTF_8)
                    : output.endsWith(".pdf") ? String.join("", Converter.pdfPages(content)) : Converter.officeToText(content);
            assertTrue(output + ": " + converted, converted.contains("Alpha beta gamma"));
            // Dismisses the dialog shown after a finished conversion, so the next choose can click
            // on Home.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        }
        // Nine records, one per case, because finished records stay in the database.
        assertEquals(9, database.getConversionCount());

        // A target taken while Word to PDF runs: the result goes to a free name, and the record follows.
        choose(docx, R.id.toRl1);
        // Writes into the record's target path right after choosing, before the conversion has
        // finished, to force a clash.
        File taken = write(new File(database.getAllConversions().get(0).getToPath()), "taken".getBytes(), 1000);
        ConversionsModelClass record = ended();
        // The result moves to the same name with _1 before .pdf, and the record's toPath is
        // updated to match.
        assertEquals(taken.getPath().replace(".pdf", "_1.pdf"), record.getToPath());
        assertTrue(String.join("", Converter.pdfPages(Files.readAllBytes(new File(record.getToPath()).toPath()))).contains("Alpha beta gamma"));
        assertEquals("taken", text(taken.getPath()));
    }

    @Test
    public void anUnreadableFileFailsRetryRequeuesItAndAVanishedSourceDropsIt() throws Exception {
        // Content that no workbook reader accepts makes the XLSX to text conversion end with
        // status 0.
        File broken = write(new File(storage, "broken.xlsx"), "not a workbook".getBytes(), 1000);
        choose(broken, R.id.toRl2);
        assertEquals("0", ended().getStatus());
        final RecyclerView recycler = home.findViewById(R.id.recycler_view);
        // A failed row shows retry_iv; waiting for the bound view holder keeps the test from
        // clicking before the row is laid out.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(0) != null
                && recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.retry_iv).getVisibility() == View.VISIBLE);

        // Replaces the file in place with a valid workbook, so the retry converts the same source
        // again and this time succeeds.
        write(broken, Converter.pdfToXlsx(Converter.textToPdf("Mended")), 2000);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.retry_iv).performClick();
        ConversionsModelClass record = ended();
        assertEquals("4", record.getStatus());
        assertTrue(text(record.getToPath()).contains("Mended"));

        File unreadable = write(new File(storage, "broken.pdf"), "not a PDF".getBytes(), 3000);
        choose(unreadable, R.id.toRl4);
        assertEquals("0", ended().getStatus());
        // Removing the source before the retry makes retry show file_not_found and drop that
        // record, which leaves only the mended one.
        assertTrue(unreadable.delete());
        // Waits for layout to settle so that position 0 holds the failed PDF row, the newest one.
        waitFor(() -> !recycler.isLayoutRequested() && recycler.findViewHolderForAdapterPosition(0) != null);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.retry_iv).performClick();
        assertEquals(home.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, database.getConversionCount());
    }

    @Test
    public void theRatingDialogAfterAConversionOpensTheResultOrTheStorePage() throws Exception {
        File pdf = write(new File(storage, "memo.pdf"), Converter.textToPdf("Memo"), 1000);
        choose(pdf, R.id.toRl4);
        assertEquals("4", ended().getStatus());
        Dialog rating = ShadowDialog.getLatestDialog();
        // btnOpen closes the dialog and opens the result in TextViewerActivity, with its path in
        // the filepath extra.
        rating.findViewById(R.id.btnOpen).performClick();
        assertFalse(rating.isShowing());
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Constants.MY_DIR + "memo.txt", opened.getStringExtra("filepath"));

        // A second run of the same PDF finds memo.txt taken and writes memo(1).txt.
        choose(pdf, R.id.toRl4);
        assertEquals(Constants.MY_DIR + "memo(1).txt", ended().getToPath());
        // btnRateNow starts a view intent for the app's store page, built from its package name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateNow).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSourceGoneBeforeItsRowIsBoundDropsTheRow() throws Exception {
        File source = write(new File(storage, "gone.docx"), Converter.pdfToDocx(Converter.textToPdf("Gone")), 1000);
        choose(source, R.id.toRl1);
        // Deleting the source right after choosing means the row is bound with no file behind it,
        // so the row is removed, a toast appears and the empty-list info shows again.
        assertTrue(source.delete());
        waitFor(() -> database.getConversionCount() == 0);
        assertEquals("File not found  !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainInfoLL).getVisibility());
    }

    @Test
    public void aPdfNotReadyYetIsAskedForThreeTimesMoreTenSecondsApartAndAgainOnRetry() throws Exception {
        // A DOCX that holds no valid document never yields a PDF, so the app keeps asking for the
        // result until it ends with status 0.
        choose(write(new File(storage, "broken.docx"), "not a document".getBytes(), 1000), R.id.toRl1);
        RecyclerView recycler = home.findViewById(R.id.recycler_view);
        for (int attempt = 0; attempt < 2; attempt++) {
            if (attempt == 1) {
                waitFor(() -> recycler.findViewHolderForAdapterPosition(0) != null
                        && recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.retry_iv).getVisibility() == View.VISIBLE);
                recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.retry_iv).performClick();
            }
            // Time is read on Robolectric's main-looper clock, which idleFor moves forward 500 ms
            // per step; Thread.sleep gives the background tasks real time to deliver their
            // answers.
            long clock = SystemClock.uptimeMillis();
            for (int step = 0; !"0".equals(database.getAllConversions().get(0).getStatus()); step++) {
                // 200 steps cap the simulated wait at 100 s (200 x 500 ms), so a conversion that
                // never fails ends the test.
                assertTrue(step < 200);
                shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            // Three further requests ten seconds apart need at least 30 s of simulated time; this
            // is checked for the first run and again after the retry.
            assertTrue(SystemClock.uptimeMillis() - clock >= 30000);
        }
    }

    @Test
    public void twoUnreadableSheetsConvertedToPdfAtOnceBothFailEachInItsOwnRow() throws Exception {
        File first = write(new File(storage, "first.xlsx"), "not a workbook".getBytes(), 1000);
        // Adds a record straight into the database with status "1", next to one started through
        // the dialog, so two xls-to-pdf rows exist at the same time.
        ConversionsModelClass queued = new ConversionsModelClass();
        queued.setFrom("xls");
        queued.setTo("pdf");
        queued.setFromPath(first.getPath());
        queued.setToPath(Constants.MY_DIR + "first.pdf");
        queued.setStatus("1");
        queued.setUrl("");
        database.addConversion(queued);
        choose(write(new File(storage, "second.xlsx"), "not a workbook".getBytes(), 2000), R.id.toRl1);
        // Both rows are bound and both uploads answer before the app reads either answer.
        shadowOf(Looper.getMainLooper()).idle();
        // The real-time pause is needed because the uploads run off the main looper, and idle()
        // alone does not wait for them.
        Thread.sleep(1000);
        // Both rows must reach "0", so each failure has to land on its own row.
        waitFor(() -> "0".equals(database.getAllConversions().get(0).getStatus()) && "0".equals(database.getAllConversions().get(1).getStatus()));
    }
}

/*
 * Seeds an emptied storage folder with a two-page PDF, a text file and a docx, records three
 * finished conversions pointing at them, and opens the home screen's conversions list. The first
 * test opens each row: the PDF goes to the page viewer, the text to the text viewer and the docx
 * out through a file-provider URI, and a row whose file was deleted is dropped. The second test
 * works through the info dialog's share, details, rename, remove and delete actions. Rows are
 * looked up by adapter position once layout has settled.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.pdftooffice.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.PdfViewActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.TextViewerActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import conversion.Converter;

import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.waitFor;
import static com.pelveno.reader.pdfviewer.pdftooffice.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a finished conversion, and its info dialog. */
@RunWith(TestSupport.Runner.class)
public class ResultsTest {
    /**
     * Output files of the three seeded conversions; the tests check whether each still exists
     * after delete, rename and remove.
     */
    private File pdf, text, docx;
    private HomeActivity home;
    private RecyclerView recycler;
    private DatabaseHandler database;

    @Before
    public void setUp() throws Exception {
        TestSupport.storage();
        // Sixty short lines spill the PDF onto a second page, which the viewer's [0 / 2] counter
        // and the swipe to [1 / 2] depend on.
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            lines.append("Line ").append(i).append('\n');
        }
        pdf = write(new File(Constants.MY_DIR, "letter.pdf"), Converter.textToPdf(lines.toString()), 1000);
        text = write(new File(Constants.MY_DIR, "notes.txt"), "First words\nLast words".getBytes(), 2000);
        docx = write(new File(Constants.MY_DIR, "report.docx"), Converter.pdfToDocx(Converter.textToPdf("Report")), 3000);
        // The records are written before HomeActivity starts, so they are already in the database
        // when the list first loads.
        database = new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication());
        record("doc", "pdf", pdf);
        record("pdf", "txt", text);
        record("pdf", "doc", docx);
        home = TestSupport.home();
        recycler = home.findViewById(R.id.recycler_view);
        // All three records must be bound as rows before any test clicks them.
        waitFor(() -> recycler.getChildCount() == 3);
    }

    /**
     * Stores a conversion whose output is the given file. Only from, to and the output path are
     * read back by these tests; every seeded record gets status "4".
     */
    private void record(String from, String to, File output) {
        ConversionsModelClass record = new ConversionsModelClass();
        record.setFrom(from);
        record.setTo(to);
        record.setFromPath("/source");
        record.setToPath(output.getPath());
        record.setStatus("4");
        record.setUrl("");
        database.addConversion(record);
    }

    /** Row 0 is the newest record, the docx; row 1 the text; row 2 the PDF. */
    private View row(int position, int id) throws InterruptedException {
        // Waits until no layout pass is pending and a holder is bound at the position, since right
        // after a delete or rename the lookup can still return null.
        waitFor(() -> !recycler.isLayoutRequested() && recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Opens the row's info dialog and returns it, relying on it being the dialog shown most
     * recently.
     */
    private Dialog info(int position) throws InterruptedException {
        row(position, R.id.info_iv).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sends one synthetic touch at height 100 with down time 0; callers pass increasing event
     * times so the gesture detector can work out a velocity.
     */
    private static void touch(View view, int action, long time, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
    }

    @Test
    public void resultsOpenInTheirViewersOrThroughTheFileProvider() throws Exception {
        row(2, R.id.filenameLL).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The captured intent is replayed into a real PdfViewActivity so its screen can be
        // inspected.
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, opened).setup().get();
        assertEquals("letter.pdf", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        TextView pageNo = viewer.findViewById(R.id.page_no);
        assertEquals("[0 / 2]", pageNo.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View pages = viewer.findViewById(R.id.pdfView);
        long now = SystemClock.uptimeMillis();
        // A drag from x 300 to x 50 over 20 ms gives a fling with negative x velocity, which turns
        // to the next page, so the counter goes from 0 to 1 of 2.
        touch(pages, MotionEvent.ACTION_DOWN, now, 300);
        touch(pages, MotionEvent.ACTION_MOVE, now + 10, 200);
        touch(pages, MotionEvent.ACTION_UP, now + 20, 50);
        assertEquals("[1 / 2]", pageNo.getText().toString());

        row(1, R.id.leftLayout).performClick();
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView words = reader.findViewById(R.id.text_view);
        waitFor(() -> words.getText().length() > 0);
        // The viewer ends every line it reads with a newline, so the text ends with one even
        // though the file does not.
        assertEquals("First words\nLast words\n", words.getText().toString());

        // A path with no file behind it must produce the error toast rather than crash the
        // activity.
        Intent missing = new Intent(home, TextViewerActivity.class).putExtra("filepath", "/nowhere.txt");
        Robolectric.buildActivity(TextViewerActivity.class, missing).setup();
        waitFor(() -> "Can't open /nowhere.txt".equals(ShadowToast.getTextOfLatestToast()));

        row(0, R.id.filenameLL).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The docx is not opened in the app; it is handed out as a content URI under the app's
        // file-provider authority, with the output folder under the external root.
        assertEquals("content://" + home.getString(R.string.file_provider_authority) + "/external/PDFToOffice/report.docx", view.getData().toString());

        // With the output gone, tapping the row shows a toast and drops the record, leaving two
        // records in the database and two rows.
        docx.delete();
        row(0, R.id.filenameLL).performClick();
        assertEquals("File does not exist !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, database.getConversionCount());
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    @Test
    public void theInfoDialogSharesDetailsRenamesRemovesAndDeletes() throws Exception {
        info(0).findViewById(R.id.share_file_rl).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The subject matches the record's from and to values, pdf and doc, in upper case.
        assertEquals("PDF To DOC", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://" + home.getString(R.string.file_provider_authority) + "/external/PDFToOffice/report.docx",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        info(0).findViewById(R.id.detail_iv_file_rl).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("report.docx", ((TextView) details.findViewById(R.id.name_tv)).getText().toString());
        // Size and date are compared with Utility's own formatting, so the test does not depend on
        // the exact bytes of the docx or on the clock.
        assertEquals(Utility.getFileSize(docx), ((TextView) details.findViewById(R.id.size_tv)).getText().toString());
        assertEquals(docx.getPath(), ((TextView) details.findViewById(R.id.location_tv)).getText().toString());
        assertEquals(Utility.lastModified(docx), ((TextView) details.findViewById(R.id.modified_tv)).getText().toString());

        ((android.support.v4.view.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ListView pdfList = home.findViewById(R.id.list_view);
        waitFor(() -> pdfList.getAdapter() != null);
        info(2).findViewById(R.id.rename_file_rl).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editTextRename);
        // An empty name is refused with an error on the field, and nothing is renamed.
        rename.findViewById(R.id.btnRename).performClick();
        assertEquals("Please input file name", name.getError().toString());
        // Surrounding spaces are trimmed and the old extension is kept, giving final.pdf.
        name.setText(" final ");
        rename.findViewById(R.id.btnRename).performClick();
        File renamed = new File(Constants.MY_DIR, "final.pdf");
        assertTrue(renamed.exists());
        assertFalse(pdf.exists());
        // getAllConversions lists records in the same newest-first order as the rows, so index 2
        // is the letter's record, which now points at the new path.
        assertEquals(renamed.getPath(), database.getAllConversions().get(2).getToPath());
        assertEquals("final.pdf", ((TextView) pdfList.getAdapter().getView(0, null, pdfList).findViewById(R.id.filename)).getText().toString());

        // Remove drops only the record and leaves the text file on disk. Because the removed
        // record was row 1, row 0 is still the docx afterwards.
        info(1).findViewById(R.id.remove_file_rl).performClick();
        assertTrue(text.exists());
        assertEquals(home.getString(R.string.file_remove), ShadowToast.getTextOfLatestToast());
        info(0).findViewById(R.id.delete_file_rl).performClick();
        assertFalse(docx.exists());
        List<ConversionsModelClass> left = database.getAllConversions();
        // After the remove and the delete, only the renamed PDF's record is left.
        assertEquals(1, left.size());
        assertEquals(renamed.getPath(), left.get(0).getToPath());
    }
}

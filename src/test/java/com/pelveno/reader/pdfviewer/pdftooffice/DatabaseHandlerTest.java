/*
 * Checks DatabaseHandler on Robolectric's application context: three inserts read back newest
 * first, an update of the middle row, deletes of a real id and an unknown one, and counts by
 * target path. The test builds a fresh handler, and record() makes rows that differ only in
 * toPath.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The conversion records that the list and the conversions rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private static ConversionsModelClass record(String toPath) {
        ConversionsModelClass record = new ConversionsModelClass();
        record.setFrom("pdf");
        record.setTo("txt");
        record.setFromPath("/in.pdf");
        record.setToPath(toPath);
        record.setStatus("1");
        record.setUrl("");
        return record;
    }

    @Test
    public void recordsComeNewestFirstAndAreUpdatedDeletedAndCountedById() {
        DatabaseHandler database = new DatabaseHandler(RuntimeEnvironment.getApplication());
        database.addConversion(record("/out/a.txt"));
        database.addConversion(record("/out/b.txt"));
        database.addConversion(record("/out/c.txt"));
        List<ConversionsModelClass> all = database.getAllConversions();
        assertEquals("/out/c.txt", all.get(0).getToPath());
        assertEquals("/out/a.txt", all.get(2).getToPath());

        ConversionsModelClass middle = all.get(1);
        middle.setStatus("4");
        middle.setUrl("http://x/b");
        // The update is matched by the record's id, so only the middle row changes, as the status
        // checks on rows 0 and 2 show.
        database.updateConversion(middle);
        all = database.getAllConversions();
        assertEquals("4", all.get(1).getStatus());
        assertEquals("http://x/b", all.get(1).getUrl());
        assertEquals("1", all.get(0).getStatus());
        assertEquals("1", all.get(2).getStatus());

        database.deleteConversion(all.get(0).getId());
        // Deleting an id that does not exist leaves the count at 2 and throws nothing.
        database.deleteConversion(12345);
        assertEquals(2, database.getConversionCount());
        database.addConversion(record("/out/b.txt"));
        // The new row gets the deleted newest id plus one, so ids are not reused after a delete.
        assertEquals(all.get(0).getId() + 1, database.getAllConversions().get(0).getId());
        // Two rows now share /out/b.txt, while the deleted c path counts 0.
        assertEquals(2, database.getCountToPath("/out/b.txt"));
        assertEquals(0, database.getCountToPath("/out/c.txt"));
    }
}

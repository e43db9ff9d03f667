/*
 * Extracts text from a PDF with PDFBox on a background thread and writes it as UTF-8 to the
 * conversion's target path. Progress and the final message reach the caller's handler on the main
 * thread. The conversion only supplies the two paths; the task never changes the conversion
 * itself.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.webapis;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.ResponseCodes;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Converts the conversion's PDF to text on the device, a page at a time. After each page the
 * handler gets what CONVERTINGTEXT with "pages,pagesDone", and at the end what DONE. An unreadable
 * PDF leaves no output file.
 */
public class PDFToTxtTask extends AsyncTask<Void, String, Void> {
    private final ConversionsModelClass conversion;
    private final Handler handler;

    public PDFToTxtTask(ConversionsModelClass conversion, Handler handler) {
        this.conversion = conversion;
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File output = new File(conversion.getToPath());
        try {
            // The target folder is created first because FileOutputStream fails when the parent
            // folder is missing; a path with no parent makes this line throw, which lands in the
            // catch.
            output.getParentFile().mkdirs();
            PDDocument document = PDDocument.load(new File(conversion.getFromPath()));
            Writer writer = new OutputStreamWriter(new FileOutputStream(output), "UTF-8");
            try {
                PDFTextStripper stripper = new PDFTextStripper();
                int pages = document.getNumberOfPages();
                // PDFTextStripper pages are 1-based, and setting the start and end to the same
                // page extracts just that page, so a 3-page file posts "3,1", "3,2" and "3,3" in
                // turn.
                for (int page = 1; page <= pages; page++) {
                    stripper.setStartPage(page);
                    stripper.setEndPage(page);
                    writer.write(stripper.getText(document));
                    publishProgress(pages + "," + page);
                }
            } finally {
                writer.close();
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            output.delete();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        handler.sendMessage(Message.obtain(handler, ResponseCodes.CONVERTINGTEXT, progress[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs after failures as well as after success, so DONE alone does not mean the text
        // was written; the handler has to check whether the output file exists.
        handler.sendMessage(Message.obtain(handler, ResponseCodes.DONE, "done"));
    }
}

package com.pelveno.reader.pdfviewer.pdftooffice.webapis;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelveno.reader.pdfviewer.pdftooffice.utility.ResponseCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the url into path. Progress goes to the handler as what DOWNLOADING with
 * "total,downloaded" in bytes, only while the total is known; the end as what DONE with "done".
 * A failed download leaves no file behind, and the handler decides by the file.
 */
public class DownLoadGetTask extends AsyncTask<String, String, Void> {
    private final Handler handler;
    private final String path;

    public DownLoadGetTask(Handler handler, String path) {
        this.handler = handler;
        this.path = path;
    }

    @Override
    protected Void doInBackground(String... urls) {
        File file = new File(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            long total = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloaded += read;
                if (total > 0) {
                    publishProgress(total + "," + downloaded);
                }
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        handler.sendMessage(Message.obtain(handler, ResponseCodes.DOWNLOADING, progress[0]));
    }

    @Override
    protected void onPostExecute(Void result) {
        handler.sendMessage(Message.obtain(handler, ResponseCodes.DONE, "done"));
    }
}

package com.pelveno.reader.pdfviewer.pdftooffice.webapis;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelveno.reader.pdfviewer.pdftooffice.utility.ResponseCodes;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the url and hands the body to the handler as msg.obj. On an error obj holds the error's
 * text, which the caller's JSON parse rejects.
 */
public class SendGetRequest extends AsyncTask<String, Void, String> {
    private final Handler handler;

    public SendGetRequest(Activity activity, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            return Utility.convertStreamToString(connection.getInputStream());
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        handler.sendMessage(Message.obtain(handler, ResponseCodes.DONE, response));
    }
}

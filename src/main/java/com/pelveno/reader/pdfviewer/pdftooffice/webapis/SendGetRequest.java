package com.pelveno.reader.pdfviewer.pdftooffice.webapis;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelveno.reader.pdfviewer.pdftooffice.utility.ResponseCodes;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import java.io.IOException;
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
            return Utility.convertStreamToString(open(urls[0]).getInputStream());
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** Opens the request to url; SendPostJSONRequest sends its body here. */
    protected HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Override
    protected void onPostExecute(String response) {
        handler.sendMessage(Message.obtain(handler, ResponseCodes.DONE, response));
    }
}

package com.pelveno.reader.pdfviewer.pdftooffice.webapis;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelveno.reader.pdfviewer.pdftooffice.utility.ResponseCodes;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the JSON body to the url and hands the reply body to the handler as msg.obj, or the
 * error's text on an error.
 */
public class SendPostJSONRequest extends AsyncTask<String, Void, String> {
    private final Handler handler;
    private final JSONObject body;

    public SendPostJSONRequest(Handler handler, JSONObject body) {
        this.handler = handler;
        this.body = body;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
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

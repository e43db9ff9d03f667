package com.pelveno.reader.pdfviewer.pdftooffice.webapis;

import android.os.Handler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * POSTs the JSON body to the url and hands the reply body to the handler as msg.obj, or the
 * error's text on an error, as SendGetRequest does.
 */
public class SendPostJSONRequest extends SendGetRequest {
    private final JSONObject body;

    public SendPostJSONRequest(Handler handler, JSONObject body) {
        super(null, handler);
        this.body = body;
    }

    @Override
    protected HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = super.open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return connection;
    }
}

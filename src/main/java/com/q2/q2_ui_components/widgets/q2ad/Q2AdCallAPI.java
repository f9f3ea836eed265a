/*
 * Sends one JSON body to a URL as an HTTP POST on a background thread. The URL and body are fixed
 * at construction, and doInBackground ignores its varargs. It rewrites the body's quotes, writes
 * it as UTF-8 and reads only the response status for the log. Failures are logged and reported to
 * Bugsnag instead of being thrown, and the task's result is always null.
 */
package com.q2.q2_ui_components.widgets.q2ad;

import android.os.AsyncTask;

import com.bugsnag.android.Bugsnag;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import logging.LogHolder;

public class Q2AdCallAPI extends AsyncTask<String , String, String> {
    private static final String TAG = "Q2AdCallAPI";

    private String apiUrl;
    private String dataParams;

    /**
     * Instantiates a new Q2 ad call api.
     *
     * @param apiUrl     the api url
     * @param dataParams the data params
     */
    Q2AdCallAPI(String apiUrl, String dataParams)
    {
        this.apiUrl = apiUrl;
        this.dataParams = dataParams;
    }

    @Override
    protected String doInBackground(String... params) {

        String urlString = apiUrl;

        // normalize all quote characters in the request body to double quotes
        String dataString = dataParams.replaceAll("\"", "\'");
        // The first pass turned each double quote into a single one, so this pass leaves only
        // double quotes. For example, {'id':'7'} and {"id":"7"} both go out as {"id":"7"}.
        dataString = dataString.replaceAll("\'", "\"");

        OutputStream out = null;

        try
        {
            URL urlObject = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("content-type", "application/json");
            // A URLConnection refuses getOutputStream() unless it was opened for output.
            urlConnection.setDoOutput(true);

            out = new BufferedOutputStream(urlConnection.getOutputStream());

            OutputStreamWriter outStreamWriter = new OutputStreamWriter(out, "UTF-8");
            BufferedWriter writer = new BufferedWriter(outStreamWriter);
            writer.write(dataString);
            writer.flush();
            writer.close();
            out.close();

            urlConnection.connect();

            // getResponseCode waits for the server's reply, so the logged status belongs to the
            // finished request; the response body is never read.
            LogHolder.forTag(TAG).log("Q2Ad :: finished with HTTP Status: " + urlConnection.getResponseCode());

        } catch (MalformedURLException e) {
            LogHolder.forTag(TAG).log("Q2Ad Exception :: url issue: " + e.getMessage());
            Bugsnag.notify(e);
        } catch (ProtocolException e) {
            LogHolder.forTag(TAG).log("Q2Ad Exception :: Protocol issue: " + e.getMessage());
            Bugsnag.notify(e);
        } catch (IOException e) {
            LogHolder.forTag(TAG).log("Q2Ad Exception :: IO issue: " + e.getMessage());
            Bugsnag.notify(e);
        }

        return null;

    }

}

/*
 * Reports a file name to a remote endpoint with a single HTTP POST on a background thread,
 * ignoring the response.
 */
package com.talnenor.skullbackgrounds.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PostAnalyticsDataTask extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... params) {
        // Only the first parameter is used, and it must be present.
        final String fileName = params[0];

        final List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("file", fileName));

        // Encodes the pair as UTF-8 form data, so "a b.zip" becomes file=a+b.zip in the query
        // string; the POST body stays empty.
        final String paramsString = URLEncodedUtils.format(data, "utf-8");

        final HttpClient httpclient = new DefaultHttpClient();
        final HttpPost httppost = new HttpPost("http://report.example/?" + paramsString);

        try {
            // Network failures are only logged; nothing is retried or reported back to the caller.
            httpclient.execute(httppost);
        } catch (IOException e) {
            Log.e("Skull_Backgrounds", e.getMessage());
        } finally {
            // Closes the connection, whose response is not read.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }
}

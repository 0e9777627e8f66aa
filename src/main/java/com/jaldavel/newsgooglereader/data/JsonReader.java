/*
 * Opens a plain HttpURLConnection and copies the whole response body into memory in 4 KB chunks.
 * It then decodes the body as UTF-8 and parses it as one JSON object. The connection is released
 * whether parsing succeeds or throws.
 */
package com.jaldavel.newsgooglereader.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a JSON object from an address, for the widgets that fetch outside Volley.
 */
public class JsonReader {

    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            // A body that is not a single JSON object makes the constructor throw JSONException,
            // which reaches the caller after the disconnect.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}

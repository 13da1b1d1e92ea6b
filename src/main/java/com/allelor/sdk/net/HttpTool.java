/*
 * doGet builds the query string from the params and opens the connection with 30 s timeouts. It
 * reads the whole body into memory before decoding it.
 */
package com.allelor.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class HttpTool {
    private static final int TIME_OUT = 30000;

    /**
     * GETs the URL, with the params (may be null) added to its query, and returns the body as UTF-8
     * text, or null on any failure or a status other than 200.
     */
    public static String doGet(String url, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder sb = new StringBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    // The first param starts the query with ? unless the URL already has one, and
                    // each later one adds &; e.g. url "a" with {k: "x y"} gives "a?k=x+y".
                    sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
            con = (HttpURLConnection) new URL(sb.toString()).openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setReadTimeout(TIME_OUT);
            // Asking for the status is what sends the request.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The whole body is decoded at once, so a multi-byte character split across reads
            // stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }
}

/*
 * Volley calls parseNetworkResponse on its worker thread, where the body becomes a pull parser.
 * deliverResponse then hands that parser to the listener through Volley's delivery.
 */
package com.allelor.sdk.net.request;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Volley GET request that hands the listener a pull parser over the XML body, at its start.
 */
public class XMLRequest extends com.android.volley.Request<XmlPullParser> {
    private Listener<XmlPullParser> listener;

    public XMLRequest(String url, Listener<XmlPullParser> listener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the headers; without one, UTF-8.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The response's cache headers let Volley's cache reuse the body under its rules.
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // An unknown charset name or a parser set-up error reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        listener.onResponse(response);
    }
}

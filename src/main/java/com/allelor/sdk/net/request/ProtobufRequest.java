/*
 * Volley request that posts a prebuilt byte array with a protobuf content type and returns the raw
 * response bytes without decoding them. A session cookie lives in a static field shared by every
 * instance: a Set-Cookie header on any response replaces it, and each later request sends it back
 * as its Cookie header.
 */
package com.allelor.sdk.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProtobufRequest<T> extends com.android.volley.Request<byte[]> {
    private static final String CONTENT_TYPE = "application/x-protobuf;charset=UTF-8";
    /**
     * Milliseconds; the default for the constructors that take no timeout.
     */
    private static final int TIME_OUT = 60000;
    private static String cookie;
    private byte[] data;
    private Listener<byte[]> listener;

    public ProtobufRequest(int method, String url, byte[] data, Listener<byte[]> listener, ErrorListener errorListener) {
        this(method, url, data, true, TIME_OUT, listener, errorListener);
    }

    public ProtobufRequest(int method, String url, byte[] data, boolean shouldCache, Listener<byte[]> listener, ErrorListener errorListener) {
        this(method, url, data, shouldCache, TIME_OUT, listener, errorListener);
    }

    public ProtobufRequest(int method, String url, byte[] data, int timeout, Listener<byte[]> listener, ErrorListener errorListener) {
        this(method, url, data, true, timeout, listener, errorListener);
    }

    public ProtobufRequest(int method, String url, byte[] data, boolean shouldCache, int timeout, Listener<byte[]> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.data = data;
        this.listener = listener;
        this.setShouldCache(shouldCache);
        // Zero retries with a backoff multiplier of 1.0, so each request makes a single attempt
        // bounded by the timeout.
        this.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0f));
    }

    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> m = response.headers;
        Iterator<String> iterator = m.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Matches only the exact key Set-Cookie; when no such header arrives, the previous
            // cookie is kept.
            if (key.equals("Set-Cookie")) {
                cookie = m.get(key);
                break;
            }
        }
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverResponse(byte[] response) {
        if(listener != null) listener.onResponse(response);
    }
    @Override
    protected void onFinish() {
        super.onFinish();
        // Drops the success callback once Volley finishes the request, so any deliverResponse
        // after that point does nothing.
        listener = null;
    }
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> m = new HashMap<String, String>();
        // Only the Cookie header is sent, and only after some response has supplied a non-empty
        // value.
        if(cookie != null && cookie.length() > 0) m.put("Cookie", cookie);
        return m;
    }

    /**
     * The older Volley hooks delegate to the current ones, so both paths send the same body and
     * content type.
     */
    public String getPostBodyContentType() {
        return this.getBodyContentType();
    }
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    public byte[] getPostBody() throws AuthFailureError {
        return this.getBody();
    }
    public byte[] getBody() throws AuthFailureError {
        return this.data;
    }

    public static String getSessionID() {
        return ProtobufRequest.cookie;
    }
}

/*
 * Sends a protobuf transaction and decodes the reply into a message class that the caller
 * supplies. post wraps the caller's body in a RequestReq envelope carrying the transaction ID, app
 * version and session token, queues it on a per-Context Volley queue at BaseSysConfig.URL plus the
 * ID, and unwraps the RequestRes reply. A type 1 reply is decoded into resClazz and goes to
 * onSuccess; any other type carries an ExceptionRes that goes to onFailed. An optional global
 * FilterResListener sees either outcome first, along with a RePostListener that can resend the
 * same request.
 */
package com.allelor.sdk.net.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.exception.BaseExceptionType;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestProtos.RequestReq;
import com.allelor.sdk.net.request.RequestProtos.RequestRes;
import com.allelor.sdk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Request  {
    /**
     * When set, it decides for each reply whether the caller's listener runs: returning true lets
     * it run and returning false suppresses it.
     */
    private static FilterResListener fileterListener;
    /**
     * Caches each response class's static newBuilder method, so reflection looks it up only once
     * per class.
     */
    private static final ConcurrentHashMap<Class<?>, Method> methodCache = new ConcurrentHashMap<Class<?>, Method>();
    private static Map<Context, RequestQueue> requestQueues = new HashMap<Context, RequestQueue>();
    /**
     * Replaced by the token of every type 1 reply, even an empty one, and sent on later posts only
     * when it is non-empty.
     */
    private static String token;
    /**
     * Read from the app info on first use; a null result is looked up again on the next post.
     */
    private static String versionCode;
    private static String versionName;

    private ExtensionRegistry extensionRegistry;

    public Request() {
        super();
        this.extensionRegistry = ExtensionRegistry.newInstance();
    }

    private static RequestQueue init(Context context) {
        RequestQueue queue = requestQueues.get(context);
        if(queue == null) {
            queue = Volley.newRequestQueue(context);
            requestQueues.put(context, queue);
        }
        return queue;
    }

    /**
     * transID is used twice: as a decimal string inside the envelope and at the end of the URL, so
     * 42 gives BaseSysConfig.URL + "42".
     */
    public static <T> void post(final Context context, final int transID, ByteString body, final Class<? extends GeneratedMessage> resClazz, final RequestListener<T> listener) {
        RequestQueue requestQueue = init(context);
        RequestReq.Builder builder = RequestReq.newBuilder();
        builder.setTransID(transID + "");
        builder.setChannel(4);
        if(Request.versionCode == null) Request.versionCode = Utils.getAppInfo(context, Utils.AppInfoType.versionCode);
        if(Request.versionName == null) Request.versionName = Utils.getAppInfo(context, Utils.AppInfoType.versionName);
        if(Request.versionCode != null)builder.setVersionCode(Request.versionCode);
        if(Request.versionName != null)builder.setVersionName(Request.versionName);

        if(Request.token != null && Request.token.length() > 0) builder.setToken(Request.token);

        if(builder != null) {
            builder.setBody(body);
        }

        String url = BaseSysConfig.URL + transID;
        // Captures the original arguments; its post call builds a fresh envelope, so a resend
        // picks up any token received in the meantime.
        final RePostListener<T> rePostListener = new RePostListener<T>(context, transID, body, resClazz, listener);
        ProtobufRequest<T> request = new ProtobufRequest<T>(com.android.volley.Request.Method.POST, url, builder.build().toByteArray(), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] res) {
                try {
                    RequestRes qres = RequestRes.parseFrom(new ByteArrayInputStream(res));
                    // Type 1 marks success; any other type means the body holds an ExceptionRes.
                    if(qres.getType() == 1) {
                        Request.token = qres.getToken();
                        Message.Builder data = Request.getMessageBuilder(resClazz);
                        T t = (T)data.mergeFrom(qres.getBody()).build();
                        if (Request.fileterListener == null || Request.fileterListener.onFilterSuccess(transID, t, rePostListener))
                            listener.onSuccess(transID, t);
                        return;
                    }
                    ExceptionRes eRes = ExceptionRes.parseFrom(new ByteArrayInputStream(qres.getBody().toByteArray()));
                    if (Request.fileterListener == null || Request.fileterListener.onFilterFailed(transID, eRes, rePostListener))
                        listener.onFailed(transID, eRes);
                } catch (Exception e) {
                    ExceptionRes exceptionRes = ExceptionRes.newBuilder().setId(10002).setMsg(BaseExceptionType.getName(10002)).build();
                    listener.onFailed(transID, exceptionRes);
                }
            }
        }, new Response.ErrorListener(){
            // Every Volley error, such as a timeout or a failed connection, becomes code 10007;
            // the error details are dropped and the filter is not consulted.
            @Override
            public void onErrorResponse(VolleyError error) {
                ExceptionRes.Builder builder = ExceptionRes.newBuilder();
                builder.setId(10007);
                builder.setMsg(BaseExceptionType.getName(10007));
                listener.onFailed(transID, builder.build());
            }
        });
        requestQueue.add(request);
    }

    /**
     * newBuilder is static, so the clazz passed to invoke serves as no receiver. A class without a
     * public newBuilder method throws here, and post turns that into code 10002.
     */
    private static Message.Builder getMessageBuilder(Class<? extends Message> clazz) throws Exception {
        Method method = Request.methodCache.get(clazz);
        if (method == null) {
            method = clazz.getMethod("newBuilder");
            Request.methodCache.put(clazz, method);
        }
        return  (Message.Builder) method.invoke(clazz);
    }

    /**
     * Stops this Context's queue and forgets it, so the next post for that Context creates a new
     * queue.
     */
    public static void stop(Context context) {
        RequestQueue queue = requestQueues.get(context);
        if(queue == null) return;
        queue.stop();
        requestQueues.remove(context);
    }

    public static String getSession() {
        return ProtobufRequest.getSessionID();
    }

    public static void setFileterListener(FilterResListener listener) {
        Request.fileterListener = listener;
    }

    /**
     * Returning true from either method lets the caller's listener run; returning false leaves the
     * result to the filter, which may call rePostListener.post.
     */
    public static interface FilterResListener {
        public <T> boolean onFilterFailed(int transID, ExceptionRes res, RePostListener<T> rePostListener);
        public <T> boolean onFilterSuccess(int transID, T t, RePostListener<T> rePostListener);
    }

    public static class RePostListener<T> {
        private Context context;
        private int transID;
        private ByteString data;
        RequestListener<T> requestListener;
        Class<? extends GeneratedMessage> resClazz;
        public RePostListener(Context context, int transID, ByteString data, Class<? extends GeneratedMessage> resClazz, RequestListener<T> requestListener) {
            super();
            this.context = context;
            this.transID = transID;
            this.data = data;
            this.resClazz = resClazz;
            this.requestListener = requestListener;
        }

        public Context getContext() {
            return context;
        }
        /**
         * Each resend creates a new RePostListener, so a filter can retry again on the next reply.
         */
        public void post() {
            Request.post(this.context, this.transID, this.data, resClazz, requestListener);
        }

    }
}

/*
 * Exercises the real request path from the models through Request and Volley. A business error and
 * an unreachable server each have to arrive at onFailed. Result records whichever callback fires,
 * and waitFor idles the main looper until it has one.
 */
package com.jalneto.cbs.model;

import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.config.ExceptionType;
import com.jalneto.cbs.model.content.Content;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.ContentProtos;
import com.jalneto.cbs.proto.MemberProtos;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The network path: a model posts through Request and Volley to the backend stand-in. */
public class NetworkTest extends AppTest {
    /** Collects what a RequestListener is handed. */
    static class Result<T> implements RequestListener<T> {
        T res;
        ExceptionProtos.ExceptionRes error;
        public void onSuccess(int transID, T res) { this.res = res; }
        public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) { error = eRes; }
        /**
         * Done as soon as either callback has stored something.
         */
        boolean done() { return res != null || error != null; }
    }

    @Test
    public void aBusinessErrorReachesOnFailedWithItsMessage() {
        Result<MemberProtos.LoginRes> result = new Result<>();
        // A wrong password should come back as an exception reply, not as a network failure.
        new Member().login(RuntimeEnvironment.getApplication(), "13800138000", "wrong1", null, true, result);
        waitFor(result::done);
        assertEquals(ExceptionType.BIZ_VALUE, result.error.getId());
        assertTrue(result.error.getMsg().length() > 0);
    }

    @Test
    public void noServerGivesANetworkError() {
        String url = BaseSysConfig.URL;
        // Nothing listens on port 1, so the request fails at connection time.
        BaseSysConfig.URL = "http://localhost:1/ProtoSvr/";
        try {
            Result<ContentProtos.LoadAdRes> result = new Result<>();
            new Content().load(RuntimeEnvironment.getApplication(), 1, result);
            waitFor(result::done);
            assertEquals(10007, result.error.getId());
        } finally {
            // BaseSysConfig.URL is static, so it is restored even when an assertion fails, keeping
            // later tests on the local backend.
            BaseSysConfig.URL = url;
        }
    }
}

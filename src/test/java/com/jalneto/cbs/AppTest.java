/*
 * Base class for the app's Robolectric tests. It starts the local backend once per test class and
 * resets its data and the logged-in member before each test. Helpers let tests log in, search view
 * trees, and idle the main looper until a condition holds, since replies arrive on other threads
 * and are delivered through that looper.
 */
package com.jalneto.cbs;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.MemberProtos;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs on this machine, and the main looper is idled
 *  while Volley's replies come in on its own threads. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    /** Keeps the backend (and the protocol classes it shares) out of Robolectric's sandboxes, so that
     *  one server serves every sandbox of the run. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The proto and protobuf packages are kept out along with the backend, so the message
            // classes the backend and the app exchange are the same classes on both sides.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend").doNotAcquirePackage("com.jalneto.cbs.proto")
                    .doNotAcquirePackage("com.google.protobuf").build();
        }
    }

    /**
     * This runs once per test class, before any test in it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** Each test starts from the stand-in's seed data, logged out. */
    @Before
    public void resetBackend() throws Exception {
        Backend.reset();
        // Clearing the static member logs the app out, so a login from an earlier test cannot leak
        // in.
        Member.member = null;
        // Native graphics, where a test has them, set up their buffer class references on this thread: copying
        // pixels into a buffer is that first use, which aborts the JVM when picture-loading threads make it at once.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Logs the seed member in through the app's own Member.login, as the login screen does. */
    public static void login() {
        final boolean[] done = {false};
        // This goes through Member.login exactly as the login screen does, so it exercises the
        // real request path.
        new Member().login(RuntimeEnvironment.getApplication(), "13800138000", "123456", null, true,
                new RequestListener<MemberProtos.LoginRes>() {
                    public void onSuccess(int transID, MemberProtos.LoginRes res) { done[0] = true; }
                    // A failed login throws from the callback, which runs while waitFor idles the
                    // looper, so the test fails there instead of timing out.
                    public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) { throw new AssertionError(eRes.getMsg()); }
                });
        waitFor(() -> done[0]);
    }

    /** The first view of a type in a tree. */
    public static <V> V find(View v, Class<V> type) {
        // This is a depth-first search that checks the given view itself first and returns null
        // when nothing in the tree matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so even a condition that is already true
            // drains pending main-thread work once. StartApp relies on this with () -> true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after the condition fails, so a condition that becomes
            // true on the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the latest toast says the text. */
    public static void toast(String text) {
        // Comparing from the expected text keeps a null latest toast from throwing; it simply
        // waits.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

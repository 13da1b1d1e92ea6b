/*
 * Drives the home screen end to end under Robolectric: each test builds MainActivity, lets its
 * requests reach Backend, and then checks what the screen shows or which activity it starts next.
 * Backend is seeded before the screen is built (publishVersion, sendMessage) because the home
 * screen loads its data when it is created. The helpers form a chain: next() polls until the
 * application records a started activity, loadedPage() builds that WebViewActivity from the
 * intent, and webView() walks the view tree to find the WebView whose last loaded URL is read.
 * Static app state such as Push.channelId, MainActivity.tipUpdate and
 * Content.newActivityRequestCnt is reset inside the tests that depend on it.
 */
package com.jalneto.cbs.view;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelor.sdk.push.Push;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.config.MyApp;
import com.jalneto.cbs.model.content.Content;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.view.member.LoginActivity;
import com.jalneto.cbs.view.store.CarWashDetailActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the home screen offers, from the app's start against the backend stand-in. */
public class HomeTest extends AppTest {
    /**
     * The member's mobile by which Backend's channel and message calls are keyed in these tests.
     */
    static final String MOBILE = "13800138000";

    static MainActivity home() {
        // setup() takes the activity through create, start and resume with an empty intent, so the
        // screen's start-up loading begins before the caller gets it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next screen the app starts, once the stand-in has answered. */
    static Intent next() {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found intent back out.
        Intent[] next = {null};
        // Polls the application's shadow rather than an activity's, so starts made from broadcasts
        // or from any activity are seen; getNextStartedActivity removes what it returns, so
        // successive calls yield successive starts.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens a WebViewActivity as its caller asked, and gives the page address it loads. */
    static String loadedPage(Intent intent) {
        // Fails at once if the intent targets another screen, since the lookup below assumes a
        // WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The title extra is optional; only when it is present must it become the activity title.
        if (intent.hasExtra("title")) assertEquals(intent.getStringExtra("title"), page.getTitle().toString());
        // The WebView is found by walking down from the decor view rather than by an id.
        return shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first search returning the first WebView in pre-order, or null when none lies under v;
     * for a view that is not a ViewGroup, the instanceof test in the loop condition ends the loop
     * at once.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * Checks that the package's launcher intent resolves to MainActivity, that the Application is
     * MyApp, and that home built from that very intent shows its title and the msg view.
     */
    @Test
    public void startsFromTheLauncherToHome() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("车巴适", home.getTitle().toString());
        assertTrue(home.findViewById(1).isShown() && home.msg.isShown());
    }

    @Test
    public void aPushBindOnceLoggedInSendsTheChannel() {
        waitFor(() -> true);
        // Clearing the channel before login makes login run with no channel to send.
        Push.channelId = null;                       // the push service has not answered yet
        login();
        // With no channel known at login, the member's stored channel is still empty.
        assertEquals("", Backend.channel(MOBILE));
        Push.init(RuntimeEnvironment.getApplication());
        // Once Push.init yields a channel, it must reach Backend for MOBILE without another login,
        // so the bind is sent whenever the channel arrives after login.
        waitFor(() -> Push.channelId != null && Push.channelId.equals(Backend.channel(MOBILE)));
    }

    @Test
    public void aNotificationClickOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        // The package restriction makes the broadcast reach only this app's receivers.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.TITLE, "新活动上线"));
        Intent next = next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context such as a receiver.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void homeOffersANewVersionAndDownloadsIt() throws Exception {
        // tipUpdate is a private static field, so it is reached by reflection and passed null as
        // its instance.
        Field tipUpdate = MainActivity.class.getDeclaredField("tipUpdate");
        tipUpdate.setAccessible(true);
        tipUpdate.setInt(null, 0);                   // as in a new process
        // The notes are published joined by "##"; the dialog must show them split onto separate
        // lines, as the next assertion checks.
        Backend.publishVersion(2, "1.1", false, "更快##更稳");
        home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更快\n更稳", shadowOf(dialog).getMessage().toString());
        // The positive button starts the download; the install intent must carry the APK MIME type
        // and point to a non-empty file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void backTwiceExits() {
        MainActivity home = home();
        // The same ACTION_DOWN event is dispatched twice: the first shows the toast and leaves the
        // activity open, and the second exits.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {   // keeps System.exit from ending the test run
            // Allowing every other permission keeps the manager from blocking normal work for the
            // rest of the run.
            public void checkPermission(Permission p) { }
            // Turns System.exit into an exception that carries the status, so the assertion below
            // can read it.
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            home.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run under the previous manager even when the
            // assertions fail.
            System.setSecurityManager(before);
        }
        // The activity is already finishing after the exit attempt, so finish is called before
        // System.exit.
        assertTrue(home.isFinishing());
    }

    @Test
    public void theBannerShowsTheAdsAndOpensAnAdsPage() {
        MainActivity home = home();
        // The ViewPager is the first child of the banner container; the test waits until it holds
        // three pages.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() == 3);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pager.getChildAt(i).performClick();
            // Returns null when a click started nothing, so only ads that open a page are
            // collected.
            Intent page = shadowOf(home).getNextStartedActivity();
            if (page != null) opened.add(loadedPage(page));
        }
        // Sorting makes the assertions independent of page order; with natural ordering, "ad1"
        // sorts before "ad2".
        opened.sort(null);                            // the third ad (view type 1) opens nothing
        assertEquals(2, opened.size());
        // memberID=0 appears here without login, whereas after login() the URLs carry
        // Member.member.getMemberId(), as in opensTheLotteryPage.
        assertTrue(opened.get(0).startsWith("http://www.app.example:81/page/ad1.html?memberID=0&cookie="));
        assertTrue(opened.get(1).startsWith("http://www.app.example:81/page/ad2.html?memberID=0&cookie="));
    }

    @Test
    public void showsTheNearestCarWashAndOpensIt() {
        MainActivity home = home();
        TextView addr = home.findViewById(R.id.addr_tv);
        // The address is filled only once the nearest store has loaded, so its text serves as the
        // signal for the other fields.
        waitFor(() -> addr.getText().length() > 0);
        assertEquals("洗车助手洗车(天府广场店)", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("791m", ((TextView) home.findViewById(R.id.far_tv)).getText().toString());
        LinearLayout rows = home.findViewById(R.id.svr_content);
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("标准洗车(轿车)", ((TextView) row.findViewById(R.id.sername_tv)).getText().toString());
        assertEquals("25", ((TextView) row.findViewById(R.id.money_tv)).getText().toString());
        assertEquals("支付", ((TextView) row.findViewById(R.id.pay_btn)).getText().toString());
        home.findViewById(R.id.car_wash_rl).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(CarWashDetailActivity.class.getName(), store.getComponent().getClassName());
        // A default of 0 makes a missing store_id or svr_type extra fail the check against 1.
        assertEquals(1, store.getIntExtra("store_id", 0));
        assertEquals(1, store.getIntExtra("svr_type", 0));
    }

    @Test
    public void showsTheUnreadMessageCount() {
        login();
        // The messages are sent before home is built, so the screen's first load already sees
        // both.
        Backend.sendMessage(MOBILE, "洗车券到账", "<p>1</p>");
        Backend.sendMessage(MOBILE, "订单完成", "<p>2</p>");
        MainActivity home = home();
        // The count view is added as a third child only after loading, so the child count is the
        // ready signal.
        waitFor(() -> home.msg.getChildCount() == 3);  // icon, text, count
        TextView count = (TextView) home.msg.getChildAt(2);
        assertEquals("2", count.getText().toString());
        assertTrue(count.isShown());
    }

    @Test
    public void showsTheNewActivityInThePopupBrowser() {
        Content.newActivityRequestCnt = 0;           // as in a new process
        // This first activity is left before its popup is due; its controller is kept so it can be
        // driven through destroy.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> Content.newActivityRequestCnt == 1);
        // Destroying the activity before the one-second delay passes must suppress its popup.
        left.pause().stop().destroy();               // gone before the popup's second: no popup for it
        // idleFor advances the main looper's clock by a second and runs the posts delayed within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Reset again so the wait below counts only the second home's request.
        Content.newActivityRequestCnt = 0;
        home();
        waitFor(() -> Content.newActivityRequestCnt == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("http://www.app.example:81/page/new.html", shadowOf(webView(popup.getContentView())).getLastLoadedUrl());
    }

    @Test
    public void opensTheLotteryPage() {
        login();
        MainActivity home = home();
        home.findViewById(R.id.lotteryBtn).performClick();
        Intent page = next();
        assertEquals("抽奖", page.getStringExtra("title"));
        // After login(), the member's id replaces the memberID=0 that a logged-out page carries.
        assertTrue(loadedPage(page).startsWith("http://www.app.example:81/page/lottery.html?memberID="
                + Member.member.getMemberId() + "&cookie="));
    }

    @Test
    public void opensTheDesignatedDriverPage() {
        // No login here, yet the page opens with memberID=0, unlike the shortcuts that demand a
        // login.
        MainActivity home = home();
        home.findViewById(R.id.daijia).performClick();
        Intent page = next();
        assertEquals("代驾", page.getStringExtra("title"));
        assertTrue(loadedPage(page).startsWith("http://www.app.example:81/page/drive.html?memberID=0&cookie="));
    }

    @Test
    public void shortcutsThatNeedALoginOpenLoginWhenLoggedOut() {
        MainActivity home = home();
        // Ids 1 and 2 sit alongside the resource ids; every tap while logged out must start
        // LoginActivity.
        for (int id : new int[] {R.id.xiche, R.id.baoyang, R.id.youqi, R.id.fuwu, R.id.activeBtn, R.id.rechargeBtn,
                R.id.conventBtn, R.id.lotteryBtn, 1, 2}) {
            home.findViewById(id).performClick();
            // getNextStartedActivity removes each start it returns, so every iteration sees only
            // its own tap.
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

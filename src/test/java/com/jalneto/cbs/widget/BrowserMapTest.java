/*
 * Exercises the app's in-app browser and its window.android JavaScript bridge, the popup note
 * browser, phone calls, city detection and the store map under Robolectric, reaching each screen
 * the way a user would. Static helpers build each activity from the intent its launching screen
 * really started, so a test chains screens in the order a user taps through them. Location fixes
 * follow the "baidu.location" system property, read as latitude, longitude and an optional city
 * name. The detected city lives in the static LocationUtil.city, which both setup and teardown
 * clear so no fix leaks between tests. Asynchronous results are awaited with waitFor rather than
 * assumed finished.
 */
package com.jalneto.cbs.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelor.sdk.lbs.BaiduGeocoder;
import com.allelor.sdk.lbs.BaiduLocation;
import com.allelor.sdk.net.request.Request;
import com.baidu.mapapi.map.MapView;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.view.coin.UnionPayActivity;
import com.jalneto.cbs.view.member.LoginActivity;
import com.jalneto.cbs.view.member.MemberActivity;
import com.jalneto.cbs.view.store.CarWashDetailActivity;
import com.jalneto.cbs.view.store.MaintainActivity;
import com.jalneto.cbs.view.store.StoreActivity;
import com.jalneto.cbs.widget.browser.JSInterface;
import com.jalneto.cbs.widget.browser.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser and its JavaScript bridge, the popup browser, calls, city detection, the store map. */
public class BrowserMapTest extends AppTest {
    /**
     * Base of the app's own pages; URLs under it get memberID and cookie appended by the browser,
     * while URLs on other hosts are loaded untouched.
     */
    static final String PAGES = "http://www.app.example:81/page/";

    @Before
    public void firstRun() {
        // With no city known, the first fix after MainActivity starts is stored without a prompt,
        // as on a first run.
        LocationUtil.city = null;
    }

    @After
    public void backToChengdu() {
        // Clearing the property makes later fixes come from the default location rather than the
        // last test's.
        System.clearProperty("baidu.location");
        LocationUtil.city = null;
    }


    static WebView web(Activity a) {
        // The browser and payment screens each hold a single WebView somewhere in their window's
        // view tree.
        return find(a.getWindow().getDecorView(), WebView.class);
    }

    /** The object the page reaches as window.android. */
    static JSInterface android(WebView web) {
        // The shadow records every addJavascriptInterface call by name; the cast fails if the
        // activity registered another type under "android".
        return (JSInterface) shadowOf(web).getJavascriptInterface("android");
    }

    static Intent next(Activity a) {
        // Some screens start the next activity only after asynchronous work, so this polls first.
        // getNextStartedActivity then consumes the intent, so two calls return two successive
        // starts.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** A page in the browser, opened as home's 代驾 button opens it. */
    static WebViewActivity drivePage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.daijia).performClick();
        // The controller stops after create so the page-load callbacks reach the WebViewClient
        // installed there, before the activity starts and resumes.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, next(home)).create();
        shadowOf(web(c.get())).performSuccessfulPageLoadClientCallbacks();   // pages report their start, as on a phone
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Store 1's detail, opened as home's store card opens it. */
    static CarWashDetailActivity storeDetail() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CarWashDetailActivity.class)
                .putExtra("svr_type", 1).putExtra("store_id", 1).putExtra("store_type", 2);
        CarWashDetailActivity d = Robolectric.buildActivity(CarWashDetailActivity.class, i).setup().get();
        // Buttons such as call and location need the loaded store, so callers get the activity
        // only once the name is shown.
        waitFor(() -> ((TextView) d.findViewById(R.id.name_tv)).length() > 0);
        return d;
    }

    static BaiduMapActivity storeMap() {
        CarWashDetailActivity d = storeDetail();
        // The map gets the store's position and label only through the intent the detail's
        // location button starts.
        d.findViewById(R.id.location_btn).performClick();
        return Robolectric.buildActivity(BaiduMapActivity.class, next(d)).setup().get();
    }

    // ------------------------------------------------------------------ what a user does

    @Test
    public void browserShowsAPageWithMemberAndSessionAndGoesBack() {
        login();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.lotteryBtn).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next(home)).setup().get();
        WebView web = web(page);
        assertEquals("抽奖", page.getTitle().toString());
        // For a logged-in member the URL becomes base + "lottery.html?memberID=" + id + "&cookie="
        // + session.
        assertEquals(PAGES + "lottery.html?memberID=" + Member.member.getMemberId() + "&cookie=" + Request.getSession(),
                shadowOf(web).getLastLoadedUrl());
        // Two history entries make canGoBack true, so the back key is consumed and goes back one
        // page instead of closing.
        shadowOf(web).pushEntryToHistory(PAGES + "lottery.html");
        shadowOf(web).pushEntryToHistory(PAGES + "qa.html");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The title bar's back button has id 0.
        page.findViewById(0).performClick(); // the bar's back on the first page closes the browser
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageDrivesTheAppThroughItsBridge() {
        login();
        WebViewActivity page = drivePage();
        JSInterface js = android(web(page));
        // The bridge's session values appear only once an app page has loaded.
        waitFor(() -> js.getCookie() != null);
        assertTrue(js.isLogin());
        assertEquals(Member.member.getMemberId(), js.getMemberID());
        assertTrue(js.getMember().contains("13800138000"));
        assertEquals(Request.getSession(), js.getCookie());
        web(page).loadUrl("http://www.share-host.example/x.html");   // a link to another site
        // Leaving the app's host clears the bridge: the cookie becomes null and the member JSON an
        // empty string.
        waitFor(() -> js.getCookie() == null);
        assertEquals("", js.getMember());
        js.dial("4000000000");
        assertEquals(Intent.ACTION_DIAL, next(page).getAction());
        js.call("4000000000");
        Intent call = next(page);
        // Action and data are joined so one assertion checks both, e.g.
        // "android.intent.action.CALL tel:4000000000".
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
        // Arguments are title, text, image, link and the name of the page function to call back;
        // choosing item 0 ends in "javascript:shared(4, 200)".
        js.share("洗车券", "送你一张洗车券", "", PAGES + "ad1.html", "shared");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "javascript:shared(4, 200)".equals(shadowOf(web(page)).getLastLoadedUrl()));
        js.toast("已收藏", 0);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        js.loadingShow("加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        js.loadingClose();
        assertFalse(loading.isShowing());
        js.login();
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
        // The installed build is version code 1, name "1.0"; publishing code 2 makes js.update
        // find a newer version and show the "版本更新" dialog.
        assertEquals("1", js.getVersionCode());
        assertEquals("1.0", js.getVersionName());
        Backend.publishVersion(2, "1.1", false, "修复问题");
        js.update();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        js.webViewForUrl(PAGES + "qa.html");
        assertEquals(PAGES + "qa.html", next(page).getStringExtra(WebViewActivity.REQ_URL));
        js.webViewForData("<p>你好</p>");
        assertEquals("<p>你好</p>", next(page).getStringExtra(WebViewActivity.REQ_DATA));
        // the payment page: paid, failed, closed
        String[] calls = {"paySusses", "payFailed", "closeWindow"};
        // Paired by index with calls: paySusses returns RES_TYPE 1, payFailed 0, closeWindow 2; -1
        // would mean no result extra at all.
        int[] types = {1, 0, 2};
        for (int k = 0; k < 3; k++) {
            ActivityController<UnionPayActivity> pay = Robolectric.buildActivity(UnionPayActivity.class,
                    new Intent().putExtra(UnionPayActivity.REQ_URL, "<form>银联</form>")).setup();
            JSInterface p = android(web(pay.get()));
            if (k == 0) p.paySusses(); else if (k == 1) p.payFailed("余额不足"); else p.closeWindow();
            waitFor(() -> pay.get().isFinishing());
            // The message names the failing call, so a mismatch reports which path broke.
            assertEquals(calls[k], types[k], shadowOf(pay.get()).getResultIntent().getIntExtra(UnionPayActivity.RES_TYPE, -1));
        }
    }

    @Test
    public void aNoteInThePopupBrowserAndItsClosing() {
        // svr_type 2 and store_id 3 select the maintenance store whose check16 button opens the
        // note.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MaintainActivity.class).putExtra("svr_type", 2).putExtra("store_id", 3);
        MaintainActivity m = Robolectric.buildActivity(MaintainActivity.class, i).setup().get();
        waitFor(() -> ((TextView) m.findViewById(R.id.name_tv)).length() > 0);
        // Two rounds check the popup reopens after each way of closing: round 0 uses the close
        // button, round 1 the page's closeWindow.
        for (int k = 0; k < 2; k++) {
            m.findViewById(R.id.check16_btn).performClick();
            // In round 1 the latest popup is still round 0's, now hidden, so requiring isShowing
            // waits for the new one.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                    && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            WebView web = find(popup.getContentView(), WebView.class);
            assertEquals(PAGES + "check_note.html", shadowOf(web).getLastLoadedUrl());
            if (k == 0) popup.getContentView().findViewById(R.id.close).performClick();
            else android(web).closeWindow(); // the page's own close
            waitFor(() -> !popup.isShowing());
        }
    }

    @Test
    public void aFixInAnotherCityOffersToSwitchAndStoresFollow() {
        login();
        // Set before home starts, so its first fix is in 重庆市 at 29.563, 106.551 and differs from
        // the current city, which triggers the prompt.
        System.setProperty("baidu.location", "29.563,106.551,重庆市");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位城市：重庆市, 是否切换?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fix(); // the next fix, now in the city switched to, asks nothing and refreshes home
        assertEquals("重庆市", LocationUtil.city.getCity());
        home.findViewById(R.id.xiche).performClick();
        StoreActivity stores = Robolectric.buildActivity(StoreActivity.class, next(home)).setup().get();
        ListView list = (ListView) stores.findViewById(R.id.listView);
        // A Robolectric ListView creates no child rows until measured and laid out, so each poll
        // repeats the layout; more than two entries means store rows have arrived.
        waitFor(() -> { list.measure(480, 800); list.layout(0, 0, 480, 800); return list.getCount() > 2; });
        // The first store row comes right after any header views.
        String far = ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.far_tv)).getText().toString();
        // Distances are measured from the Chongqing fix, so a store far from it reads over 200 km,
        // written as "<n>km"; the label itself is the failure message.
        assertTrue(far, far.endsWith("km") && Double.parseDouble(far.replace("km", "")) > 200);
    }

    @Test
    public void aStoreOnTheMapAndNavigationToIt() {
        BaiduMapActivity map = storeMap();
        MapView view = find(map.getWindow().getDecorView(), MapView.class);
        // Exactly one marker, for store 1, and the camera centred on its latitude 30.66.
        assertEquals(1, view.getMap().getMarkers().size());
        assertEquals(30.66, view.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals("洗车助手洗车(天府广场店)\n成都市青羊区人民南路一段86号", ((TextView) map.findViewById(R.id.addr)).getText().toString());
        map.findViewById(R.id.locationBtn).performClick();
        // The navigation intent is "geo:lat,lng?q=" plus the label encoded by Uri.encode, which
        // escapes the newline and parentheses.
        assertEquals("geo:30.66,104.065?q=" + Uri.encode("洗车助手洗车(天府广场店)\n成都市青羊区人民南路一段86号"), next(map).getDataString());
        // With checkActivities on, starting an intent no installed activity resolves throws, so
        // the same click falls back to a toast instead of recording an intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no map app on the phone
        map.findViewById(R.id.locationBtn).performClick();
        assertEquals("请先下载三方地图进行导航！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locateMeOnTheMap() {
        BaiduMapActivity map = storeMap();
        MapView view = find(map.getWindow().getDecorView(), MapView.class);
        // Set after the map opens so only the locate button's request sees this fix.
        System.setProperty("baidu.location", "30.6001,104.0002,成都市");
        ViewGroup parent = (ViewGroup) map.findViewById(R.id.baiduParent);
        // The locate button is the map parent's last child.
        parent.getChildAt(parent.getChildCount() - 1).performClick(); // 定位
        // Exact equality holds because the latitude is parsed straight from the property string.
        waitFor(() -> view.getMap().getMapStatus().target.latitude == 30.6001);
        assertEquals(104.0002, view.getMap().getMapStatus().target.longitude, 1e-9);
        // closed before the first fix: the client stops, and no fix reaches the closed map
        ActivityController<BaiduMapActivity> closed = Robolectric.buildActivity(BaiduMapActivity.class, map.getIntent()).setup();
        parent = (ViewGroup) closed.get().findViewById(R.id.baiduParent);
        parent.getChildAt(parent.getChildCount() - 1).performClick();
        closed.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A null location shows the destroyed map applied no fix.
        assertNull(closed.get().map.getLocation());
    }

    @Test
    public void callAStoreOrTheHotline() {
        CarWashDetailActivity d = storeDetail();
        d.findViewById(R.id.call_btn).performClick();
        Intent dial = next(d);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Store 1's own number is dialled, not the hotline.
        assertEquals("tel:028-86120001", dial.getDataString());
        // The member screen needs a logged-in member; its call button dials the same hotline the
        // bridge dials.
        login();
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        member.findViewById(R.id.call_btn).performClick();
        assertEquals("tel:4000000000", next(member).getDataString());
    }

    @Test
    public void sdkReverseGeocoderAnswersTheNearestAddressAndPlaces() {
        // an SMS countdown (a 60 s AsyncTask) left by another test may still hold AsyncTask's serial executor
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A one-element array lets the lambda store the result, since captured locals must be
        // effectively final.
        BaiduGeocoder.GeoInfo[] got = {null};
        // Arguments are context, latitude, longitude and a callback that receives the decoded
        // answer.
        new BaiduGeocoder().reverse(RuntimeEnvironment.getApplication(), 30.6601, 104.0651, info -> got[0] = info);
        waitFor(() -> got[0] != null);
        assertEquals("成都市青羊区人民南路一段86号", got[0].getAddr());
        // The answer echoes the queried latitude, while the first place carries its own position,
        // 104.065, rather than the query's 104.0651.
        assertEquals(30.6601, got[0].getLat(), 1e-9);
        assertEquals("洗车助手洗车(天府广场店)", got[0].getPois().get(0).getName());
        assertEquals(104.065, got[0].getPois().get(0).getLng(), 1e-9);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void theBrowserAddsMemberAndSessionToTheUrlAndReloadsAfterALogin() {
        // With no session yet the browser writes an empty cookie value, so null is compared as "".
        String session = Request.getSession() == null ? "" : Request.getSession();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebViewActivity plain = Robolectric.buildActivity(WebViewActivity.class, new Intent(i).putExtra("url", PAGES + "qa.html")).setup().get();
        // With nobody logged in the member id is written as 0.
        assertEquals(PAGES + "qa.html?memberID=0&cookie=" + session, shadowOf(web(plain)).getLastLoadedUrl());
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, new Intent(i).putExtra("url", "http://www.share-host.example/x.html")).setup().get();
        assertEquals("http://www.share-host.example/x.html", shadowOf(web(other)).getLastLoadedUrl());   // another site gets neither
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(i).putExtra("url", PAGES + "lottery.html?day=1").putExtra("ck_login", true)).setup();
        // The URL already has a query, so the parameters are joined with "&" instead of "?".
        assertEquals(PAGES + "lottery.html?day=1&memberID=0&cookie=" + session, shadowOf(web(c.get())).getLastLoadedUrl());
        login(); // from the page's login screen, then back
        // Returning through restart makes a page opened with ck_login reload with the member id
        // and session that now exist.
        c.pause().stop().restart().resume();
        assertEquals(PAGES + "lottery.html?day=1&memberID=" + Member.member.getMemberId() + "&cookie=" + Request.getSession(),
                shadowOf(web(c.get())).getLastLoadedUrl());
        // HTML without a URL goes in the page wrapper
        WebViewActivity html = Robolectric.buildActivity(WebViewActivity.class, new Intent(i).putExtra("data", "<b>x</b>")).setup().get();
        // The HTML goes through loadDataWithBaseURL inside a div 94% wide with a 3% left margin,
        // so no URL is recorded as loaded.
        assertTrue(shadowOf(web(html)).getLastLoadDataWithBaseURL().data.contains("<div style=\"width:94%;margin-left:3%;\"><b>x</b></div>"));
        assertNull(shadowOf(web(html)).getLastLoadedUrl());
    }

    @Test
    public void shareTellsThePageWhereItWentAndWhetherItWorked() {
        WebViewActivity page = drivePage();
        WebView web = web(page);
        // Share items 0 to 3 report targets 4, 5, 6 and 3 in that order; 200 means the share was
        // sent.
        String[] expected = {"javascript:cb(4, 200)", "javascript:cb(5, 200)", "javascript:cb(6, 200)", "javascript:cb(3, 200)"};
        for (int k = 0; k < 4; k++) {
            android(web).share("t", "c", null, PAGES, "cb");
            // The previous round's dialog is still the latest, so the wait also needs it showing,
            // which only a new dialog is.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(k);
            String want = expected[k];
            waitFor(() -> want.equals(shadowOf(web).getLastLoadedUrl()));
        }
        // Share intents now fail to resolve, so item 0 reports -1 to the callback and shows a
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // WeChat not installed
        android(web).share("t", "c", null, PAGES, "cb");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "javascript:cb(4, -1)".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // no callback named: the page is not called
        android(web).share("t", "c", null, PAGES, "");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("未安装QQ"));
        assertEquals("javascript:cb(4, -1)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCityPromptComesOnlyForAFixInAnotherCity() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first fix is stored with no prompt, because no city was known.
        waitFor(() -> LocationUtil.city != null);
        // Kept to prove that later same-city fixes open no new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        System.setProperty("baidu.location", "30.7,104.1,成都市"); // same city: kept quietly, at the new fix
        fix();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // A fix in the same city replaces the stored position, here latitude 30.7.
        assertEquals(30.7, LocationUtil.city.getLat(), 1e-9);
        System.setProperty("baidu.location", "29.563,106.551,重庆市");
        fix();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Refusing keeps the current city, but only for that fix.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("成都市", LocationUtil.city.getCity());
        fix();
        // A later fix in the refused city asks again with a new dialog.
        assertTrue(ask != ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("重庆市", LocationUtil.city.getCity());
        ask = ShadowAlertDialog.getLatestAlertDialog();
        // After switching, a fix in 重庆市 matches the stored city and is kept quietly.
        fix(); // switched: the same city no longer asks
        System.setProperty("baidu.location", "30.1,104.1"); // a fix without a city name never asks
        fix();
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        // The nameless fix is dropped entirely, so the latitude stays 29.563 from the Chongqing
        // fix.
        assertEquals(29.563, LocationUtil.city.getLat(), 1e-9);
    }

    /** One fix, as at the next start. */
    static void fix() {
        // start requests one fix; the idle then runs its delivery posted to the main looper, so
        // LocationUtil.city and any prompt are up to date on return.
        BaiduLocation.getInstence().start();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

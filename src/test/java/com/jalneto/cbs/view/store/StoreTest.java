/*
 * Drives the app's store screens under Robolectric by building real activities, clicking their
 * views and waiting on asynchronous server answers before asserting on what the views show. Shared
 * static helpers do the navigation: open follows a click to the activity it started and builds
 * that activity, stores opens the store list from a home-screen button, names reads row names back
 * through the adapter, and pickCar returns a chosen car to the screen that asked for it. Every
 * test starts from the session made by login() and a cleared CarModel.carList. Tests that change
 * shared static state, such as BaseSysConfig.URL or the lock on Backend, restore it before
 * asserting.
 */
package com.jalneto.cbs.view.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.button.ImageTextButton;
import com.allelor.sdk.widget.photoview.PhotoViewActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.svr.Coin;
import com.jalneto.cbs.proto.StoreProtos.GetStoreListReq;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.view.member.MyCarActivity;
import com.jalneto.cbs.view.member.PwdUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding stores, their details and photos, and confirming a car-wash order. */
public class StoreTest extends AppTest {
    @Before
    public void loggedIn() {
        // Clearing the static car cache means each screen fetches the member's cars again, instead
        // of reusing a list left behind by an earlier test.
        CarModel.carList = null;
        login();
    }

    /** Adds a car to the member through the app's own car model call. */
    static void addCar(String plate, int series, int brand, int model) {
        // A one-element array lets the listener and the waitFor lambda share a flag that both can
        // change; Done sets it on success.
        final boolean[] done = {false};
        new CarModel().upd(RuntimeEnvironment.getApplication(), 0, plate, 12000, series, brand, model, new Done<>(done));
        waitFor(() -> done[0]);
        // The cache is reset again after the update, so the next screen built loads a list that
        // includes the new car.
        CarModel.carList = null;
    }

    /**
     * Listener that only flips a shared flag. Success sets done[0]; failure throws AssertionError
     * with the server's message, so a failed setup call fails loudly and does not sit silently
     * until waitFor gives up.
     */
    static class Done<T> implements RequestListener<T> {
        final boolean[] done;
        Done(boolean[] done) { this.done = done; }
        public void onSuccess(int transID, T res) { done[0] = true; }
        public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) { throw new AssertionError(eRes.getMsg()); }
    }

    /** Clicks a view of the previous screen and builds the screen it started. */
    static <T extends Activity> T open(Activity from, View click, Class<T> type) {
        // The click only queues the start. peekNextStartedActivity checks for it without consuming
        // it, so getNextStartedActivity then pops exactly that intent. The class-name check fails
        // the test if the click opened a different screen. The activity is built from the same
        // intent, so its extras reach onCreate.
        click.performClick();
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Builds the home screen, clicks the given button and returns only once the first page of
     * stores shows at least one named row.
     */
    static StoreActivity stores(int button) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StoreActivity s = open(home, home.findViewById(button), StoreActivity.class);
        waitFor(() -> names(s).length() > 0);
        return s;
    }

    static ListView list(StoreActivity s) {
        return (ListView) s.findViewById(R.id.listView);
    }

    /** Store names shown by the list's rows. */
    static String names(StoreActivity s) {
        // Each row is built fresh from the adapter with a null convertView, so rows that are off
        // screen count too, and rows with no name_tv are skipped. For example, two stores give
        // "A;B;", and split(";") drops the trailing empty string, which gives a length of 2.
        ListView l = list(s);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            if (row.findViewById(R.id.name_tv) != null) b.append(((TextView) row.findViewById(R.id.name_tv)).getText()).append(';');
        }
        return b.toString();
    }


    /** Clicks a row of a list as a finger would (header rows counted). */
    static void clickRow(ListView l, int position) {
        // The fresh adapter view is passed as the clicked row, and the position doubles as the row
        // id.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    /** Opens the full-screen viewer from a click and returns the picture addresses it shows. */
    static String[] photos(Activity from, View click) {
        // The viewer receives its addresses in the "image_urls" extra. Its pager must offer one
        // page per address, and the helper waits until some ImageView in the pager has a drawable,
        // which means a picture has actually loaded.
        PhotoViewActivity p = open(from, click, PhotoViewActivity.class);
        String[] urls = p.getIntent().getStringArrayExtra("image_urls");
        ViewPager pager = find(p.getWindow().getDecorView(), ViewPager.class);
        assertEquals(urls.length, pager.getAdapter().getCount());
        waitFor(() -> find(pager, ImageView.class) != null && find(pager, ImageView.class).getDrawable() != null);
        return urls;
    }

    /** A finger drawn down the list from one height to another, in steps. */
    static void drag(View v, int fromY, int toY) {
        // All events share the down time t. The ten MOVE events are 10 ms apart and step linearly:
        // from 360 to 10, step 5 is at 360 + (-350)*5/10 = 185, with the integer division done
        // after the multiply. The UP event lands at toY.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Matches a substring, so surrounding label text in the view does not matter.
     */
    static void waitText(Activity a, int id, String part) {
        waitFor(() -> text(a, id).contains(part));
    }

    @Test
    public void findsWashStoresBySearchPullToRefreshAndLoadMore() {
        // Besides the page count, the title must follow the button that opened the screen.
        StoreActivity s = stores(R.id.xiche);
        assertEquals("洗车", s.getTitle().toString());
        // The stand-in pages by 4 from the nearest; scrolling to the list's end loads the fifth store.
        assertEquals(4, names(s).split(";").length);
        // Three long upward drags are used to reach the end of the list, which triggers loading
        // the next page.
        for (int k = 0; k < 3; k++) drag(list(s), 360, 10);
        // Five names joined by ';' split into exactly five parts.
        waitFor(() -> names(s).split(";").length == 5);
        assertTrue(names(s).startsWith("洗车助手洗车(天府广场店);"));

        // The search field is revealed by clicking search_ll. IME_ACTION_SEARCH then fires the
        // query the way the keyboard's search key would.
        s.findViewById(R.id.search_ll).performClick();
        EditText et = (EditText) s.findViewById(R.id.searsh_et);
        et.setText("春熙");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names(s).equals("春熙路汽车美容洗车;"));

        et.setText("没有这家");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // tag_tv becoming visible marks an empty result.
        waitFor(() -> s.findViewById(R.id.tag_tv).getVisibility() == View.VISIBLE);
        assertEquals("", names(s));

        // A search that fails (server out of reach) leaves the list empty; pulling it down past its trigger reloads it.
        String url = BaseSysConfig.URL;
        // Pointing the base URL at an unreachable port makes the next request fail and raise a
        // toast. The finally block restores the URL even if the wait times out, so later requests
        // and tests reach the server again.
        BaseSysConfig.URL = "http://localhost:1/ProtoSvr/";
        try {
            et.setText("");
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            BaseSysConfig.URL = url;
        }
        assertEquals("", names(s));
        // Dragging downward from near the top pulls to refresh. The list reloads its first page of
        // four stores and hides the empty marker.
        drag(list(s), 10, 300);
        waitFor(() -> names(s).split(";").length == 4 && s.findViewById(R.id.tag_tv).getVisibility() == View.GONE);
    }

    @Test
    public void aSearchMadeBeforeTheLastOneIsAnsweredShowsOnlyItsOwnStores() throws Exception {
        StoreActivity s = stores(R.id.xiche);
        String all = names(s);
        s.findViewById(R.id.search_ll).performClick();
        EditText et = (EditText) s.findViewById(R.id.searsh_et);
        et.setText("春熙");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first search is answered, but not yet shown, when the second one starts.
        long end = System.currentTimeMillis() + 10000;
        // Polls the last store-list request the backend received until its keyword is the first
        // search's, giving up after 10 s.
        while (Backend.lastRequest(TransID.STORE_LIST_VALUE) == null || !GetStoreListReq.parseFrom(Backend.lastRequest(TransID.STORE_LIST_VALUE)).getKeyWord().equals("春熙")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(500);
        et.setText("");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first child of adapter row 0 is the refresh indicator. Waiting for it to hide and
        // for the full list to return shows that the late answer to the first search did not
        // replace the second search's stores.
        View refreshing = ((ViewGroup) list(s).getAdapter().getView(0, null, list(s))).getChildAt(0);
        waitFor(() -> refreshing.getVisibility() == View.GONE && names(s).equals(all));
    }

    @Test
    public void listsMaintenanceStoresForAMemberWithNoCar() {
        // Builds the list screen directly with svr_type 2, bypassing the home screen. After the
        // reset in loggedIn the member has no car, so the screen must load an empty car list,
        // prompt for a car and raise no error toast.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class).putExtra("svr_type", 2);
        StoreActivity s = Robolectric.buildActivity(StoreActivity.class, i).setup().get();
        waitFor(() -> CarModel.carList != null && names(s).equals("一汽-大众成都蜀都4S店;四川申蓉广汽丰田4S店;"));
        assertEquals("请选择爱车 >", text(s, R.id.carinfo_tv));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesBetween4SAndRepairShops() {
        // The car is added before the screen opens so that the screen can use it.
        addCar("川A10001", 101, 1, 10101);
        StoreActivity s = stores(R.id.baoyang);
        assertEquals("保养", s.getTitle().toString());
        waitFor(() -> names(s).equals("一汽-大众成都蜀都4S店;四川申蓉广汽丰田4S店;"));
        // The view with id 20 is an ImageTextButton. Each click toggles its label between the two
        // shop kinds and reloads the list for that kind.
        TextView storeBtn = ((ImageTextButton) s.findViewById(20)).getTextView();
        assertEquals("4S店", storeBtn.getText().toString());
        s.findViewById(20).performClick();
        assertEquals("汽修", storeBtn.getText().toString());
        waitFor(() -> names(s).equals("高新区老王汽修;"));
        s.findViewById(20).performClick();
        waitFor(() -> names(s).equals("一汽-大众成都蜀都4S店;四川申蓉广汽丰田4S店;"));
    }

    /** Picks the member's car at a row of the car list opened for a result, and hands it back. */
    static void pickCar(Activity from, View click, int row) {
        // The car list must be opened for a result with MyCarActivity.REQ_CODE and the "check"
        // extra set. It is built from that same intent, the given adapter row is clicked once
        // enough rows load, and the screen must finish. Its result code and intent are then
        // delivered back to the opener through receiveResult, which triggers the opener's
        // onActivityResult.
        click.performClick();
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(MyCarActivity.REQ_CODE, req.requestCode);
        assertTrue(req.intent.getBooleanExtra("check", false));
        MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class, req.intent).setup().get();
        ListView l = (ListView) cars.findViewById(R.id.listview);
        waitFor(() -> l.getAdapter().getCount() > row);
        clickRow(l, row);
        assertTrue(cars.isFinishing());
        shadowOf(from).receiveResult(req.intent, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
    }

    @Test
    public void choosesWhichCarTheSearchAndTheQuoteAreFor() {
        // With two cars, the first one added is the default shown. Row 1 of the car list picks the
        // second.
        addCar("川A10001", 101, 1, 10101);
        addCar("川A20002", 401, 4, 40101);
        StoreActivity s = stores(R.id.youqi);
        assertEquals("油漆", s.getTitle().toString());
        waitText(s, R.id.carinfo_tv, "川A10001");
        pickCar(s, s.findViewById(R.id.carinfo_tv), 1);
        waitText(s, R.id.carinfo_tv, "川A20002");
        waitFor(() -> names(s).equals("一汽-大众成都蜀都4S店;四川申蓉广汽丰田4S店;"));

        // The paint quote follows the car: 12.99万 costs one paint credit at a 4S shop, 32.18万 adds 200 coins.
        View row = list(s).getAdapter().getView(1, null, list(s));
        // Adapter position 1 is the first store row. Its pay button opens the quote screen for the
        // car chosen on the list.
        PaintOrderDetailActivity q = open(s, row.findViewById(R.id.pay_btn), PaintOrderDetailActivity.class);
        waitText(q, R.id.carinfo_tv, "川A20002");
        waitFor(() -> text(q, R.id.money_tv).equals("200"));
        // Switching cars on the quote screen itself triggers a new quote.
        pickCar(q, q.findViewById(R.id.carinfo_tv), 0);
        waitText(q, R.id.carinfo_tv, "川A10001");
        waitFor(() -> text(q, R.id.money_tv).equals("0"));
    }

    @Test
    public void showsWashStoresOnTheMapAndOpensOneFromItsMarker() {
        StoreActivity s = stores(R.id.xiche);
        // The views with ids 3 and 4 switch the screen between map and list.
        s.findViewById(3).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.list).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.map).getVisibility());
        MapView map = find(s.findViewById(R.id.map), MapView.class);
        List<Marker> markers = map.getMap().getMarkers();
        // One marker per store: two adapter rows are not stores, so the marker count is two less
        // than the row count.
        assertEquals(list(s).getAdapter().getCount() - 2, markers.size());
        // Clicking a marker opens the detail screen directly, and the intent carries that store's
        // svr_type and store_id.
        map.getMap().performMarkerClick(markers.get(1));
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(CarWashDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("svr_type", 0));
        assertEquals(8, i.getIntExtra("store_id", 0));
        s.findViewById(4).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void showsAWashStoreAndItsPhotosFullScreen() {
        StoreActivity s = stores(R.id.xiche);
        // Position 1 is the first store because row 0 is not a store; its intent carries store_id
        // 1.
        clickRow(list(s), 1);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(1, i.getIntExtra("store_id", 0));
        CarWashDetailActivity d = Robolectric.buildActivity(CarWashDetailActivity.class, i).setup().get();
        waitText(d, R.id.name_tv, "洗车助手洗车(天府广场店)");
        assertEquals("营业时间  08:30-20:00", text(d, R.id.worktime_tv));
        assertEquals("成都市青羊区人民南路一段86号", text(d, R.id.addr_tv));
        // One child of svr_content per service the store offers.
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.svr_content)).getChildCount());
        String[] urls = photos(d, d.findViewById(R.id.img_iv));
        assertEquals(2, urls.length);
        assertTrue(urls[1].endsWith("/img/store1b.png"));
    }

    @Test
    public void showsAPaintStoreAndItsPaintProfilePicture() {
        addCar("川A10001", 101, 1, 10101);
        StoreActivity s = stores(R.id.youqi);
        clickRow(list(s), 1);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(PaintDetailActivity.class.getName(), i.getComponent().getClassName());
        PaintDetailActivity d = Robolectric.buildActivity(PaintDetailActivity.class, i).setup().get();
        waitText(d, R.id.name_tv, "一汽-大众成都蜀都4S店");
        // Each photos call consumes the intent its own click started, so two viewers can be opened
        // in a row from the same screen.
        assertEquals(2, photos(d, d.findViewById(R.id.img_iv)).length);
        assertTrue(photos(d, d.findViewById(R.id.car_detail))[0].endsWith("/img/oil_profile.png"));
    }

    @Test
    public void theCallButtonWaitsForTheStoreToLoad() {
        // Each entry holds the activity class, svr_type, store_id and the phone number the call
        // button should dial.
        Object[][] pages = {{CarWashDetailActivity.class, 1, 1, "028-86120001"}, {MaintainActivity.class, 2, 3, "028-87650003"},
                {PaintDetailActivity.class, 3, 3, "028-87650003"}};
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) p[0];
            Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("svr_type", (int) p[1]).putExtra("store_id", (int) p[2]);
            Activity d;
            // The tap happens before the store has loaded, so it must start nothing. Only after
            // the name appears does a second tap start an intent whose data is the "tel:" number.
            synchronized (Backend.class) { // the stand-in answers once the button has been tapped
                d = Robolectric.buildActivity(type, i).setup().get();
                d.findViewById(R.id.call_btn).performClick();
            }
            assertNull(shadowOf(d).getNextStartedActivity());
            waitFor(() -> text(d, R.id.name_tv).length() > 0);
            d.findViewById(R.id.call_btn).performClick();
            assertEquals("tel:" + p[3], shadowOf(d).getNextStartedActivity().getDataString());
        }
    }

    /** The home screen's nearest car-wash store, once shown. */
    static MainActivity home() {
        // Returns the home screen only after at least one nearby service row has been added to
        // svr_content.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.svr_content)).getChildCount() > 0);
        return home;
    }

    @Test
    public void ordersACarWashFromAServiceRow() {
        MainActivity home = home();
        View row = ((ViewGroup) home.findViewById(R.id.svr_content)).getChildAt(0);
        OrderDetailActivity o = open(home, row.findViewById(R.id.pay_btn), OrderDetailActivity.class);
        assertEquals("洗车订单", o.getTitle().toString());
        assertEquals("洗车助手洗车(天府广场店)", text(o, R.id.order_name_tv));
        assertEquals("标准洗车(轿车)", text(o, R.id.order_sername_tv));
        // The submit label includes the amount before any coupon.
        assertEquals("需支付 25巴适币，立即支付", text(o, R.id.submit_btn));
        o.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(o, R.id.order_num_tv).length() > 0);
        assertEquals(" 25", text(o, R.id.order_money_tv));
        assertEquals("立即付款", text(o, R.id.submit_btn));
        // The most recent popup of the whole application is taken to be the payment window that
        // the submitted order opened.
        PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pay.isShowing());

        // A service row of the store list opens the same order screen for its own store and service.
        StoreActivity s = stores(R.id.xiche);
        // Adapter position 3 is a store row. The second child of its service list starts the order
        // screen, and the store name and price travel in the intent's extras.
        ViewGroup services = (ViewGroup) list(s).getAdapter().getView(3, null, list(s)).findViewById(R.id.svr_content);
        services.getChildAt(1).findViewById(R.id.pay_btn).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("锦江快洁洗车中心", i.getStringExtra("store_name"));
        assertEquals(80, i.getIntExtra("money", 0));
    }

    /** Rows of the coupon popup the order screen shows. */
    static ListView coupons(OrderDetailActivity o) {
        // Each call taps the coupon row again and takes the ListView from the newest popup, so
        // every call returns a fresh list.
        o.findViewById(R.id.order_coupon_ll).performClick();
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    }

    static String rowName(ListView l, int position) {
        return ((TextView) l.getAdapter().getView(position, null, l).findViewById(R.id.name_tv)).getText().toString();
    }

    @Test
    public void confirmsAWashOrderWithACoupon() {
        final boolean[] done = {false};
        // Runs Coin.convert with a code and password first; after it, the order screen reports two
        // usable coupons.
        new Coin().convert(RuntimeEnvironment.getApplication(), "CB20250002", "1234", new Done<>(done));
        waitFor(() -> done[0]);
        MainActivity home = home();
        CarWashDetailActivity d = open(home, home.findViewById(R.id.car_wash_rl), CarWashDetailActivity.class);
        ViewGroup svr = (ViewGroup) d.findViewById(R.id.svr_content);
        // Waits until both service rows of the store exist before picking the second.
        waitFor(() -> svr.getChildCount() == 2);
        OrderDetailActivity o = open(d, svr.getChildAt(1).findViewById(R.id.pay_btn), OrderDetailActivity.class);
        assertEquals("精致洗车(SUV)", text(o, R.id.order_sername_tv));
        waitText(o, R.id.order_coupon_name_tv, "2 张优惠券可用");
        ListView cards = coupons(o);
        // Three rows: the "不使用" row at position 0 plus the two coupons.
        assertEquals(3, cards.getAdapter().getCount());
        assertEquals("不使用", rowName(cards, 0));
        assertEquals("免费洗车券", rowName(cards, 1));
        clickRow(cards, 1);
        assertEquals("免费洗车券", text(o, R.id.order_coupon_name_tv));
        assertEquals(" 免费", text(o, R.id.order_coupon_money_tv));
        // The free coupon brings the amount due down to 0.
        assertEquals("需支付 0巴适币，立即支付", text(o, R.id.submit_btn));
        o.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(o, R.id.order_num_tv).length() > 0);
        assertEquals("免费洗车券", text(o, R.id.order_coupon_name_tv));
        assertEquals(" 0", text(o, R.id.order_money_tv));
    }

    @Test
    public void washOrderRules() {
        // No usable coupon: tapping the coupon row only says so.
        MainActivity home = home();
        // Before the new member registers, the logged-in member has no usable coupon for this
        // service, so tapping the coupon row only raises a toast.
        OrderDetailActivity o = open(home, ((ViewGroup) home.findViewById(R.id.svr_content)).getChildAt(0).findViewById(R.id.pay_btn), OrderDetailActivity.class);
        waitText(o, R.id.order_coupon_name_tv, "0 张优惠券可用");
        o.findViewById(R.id.order_coupon_ll).performClick();
        toast("没有可以用优惠券！");

        // A new member has a money-off card and a free card, and no pay password yet.
        final boolean[] done = {false, false};
        // getCode asks for an SMS code, Backend.lastSmsCode reads back the code that was issued,
        // and reg uses it. The wait ends when Member.member belongs to the new number, which means
        // later screens act for the new member.
        new Member().getCode(RuntimeEnvironment.getApplication(), "13900139000", 1, new Done<>(done));
        waitFor(() -> done[0]);
        new Member().reg(RuntimeEnvironment.getApplication(), "13900139000", "123456", Backend.lastSmsCode("13900139000"), new Done<>(new boolean[1]));
        waitFor(() -> Member.member != null && Member.member.getMobileNum().equals("13900139000"));
        OrderDetailActivity n = open(home, ((ViewGroup) home.findViewById(R.id.svr_content)).getChildAt(0).findViewById(R.id.pay_btn), OrderDetailActivity.class);
        waitText(n, R.id.order_coupon_name_tv, "2 张优惠券可用");
        ListView cards = coupons(n);
        assertEquals("洗车10元抵用券", rowName(cards, 2));
        clickRow(cards, 2);
        // A 25-coin wash minus the 10-coin card gives 15 due.
        assertEquals(" -10", text(n, R.id.order_coupon_money_tv));
        assertEquals("需支付 15巴适币，立即支付", text(n, R.id.submit_btn));
        // Choosing row 0 ("不使用") drops the card, so the label and the full 25 come back.
        clickRow(coupons(n), 0);
        assertEquals("2 张优惠券可用", text(n, R.id.order_coupon_name_tv));
        assertEquals("需支付 25巴适币，立即支付", text(n, R.id.submit_btn));
        // Without a pay password, submitting shows a dialog instead of paying. Its positive button
        // opens PwdUpdateActivity with type 2.
        n.findViewById(R.id.submit_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有设置支付密码，现在去设置！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(n).peekNextStartedActivity() != null);
        Intent set = shadowOf(n).getNextStartedActivity();
        assertEquals(PwdUpdateActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(2, set.getIntExtra("type", 0));

        // A store that cannot be loaded closes its screen with the server's word.
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), CarWashDetailActivity.class).putExtra("svr_type", 1).putExtra("store_id", 99);
        CarWashDetailActivity d = Robolectric.buildActivity(CarWashDetailActivity.class, bad).setup().get();
        waitFor(d::isFinishing);
        assertEquals("商家不存在", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests for store pages and orders: booking maintenance, entering pick-up and return
 * details, requesting paint jobs with photos, paying, cancelling and listing my orders. Before
 * each test, loggedInWithACar logs in, registers a car and keeps the car Backend returns in car.
 * Model calls go through call, which waits for either a listener answer or a toast and then
 * returns the answer or null. Many tests build a screen from the intent the previous screen
 * started (start with next) and read its result or the request Backend last received (parse). The
 * rules section checks the checks and fields Order sends when adding and paying orders.
 */
package com.jalneto.cbs.view.store;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.photo.PhotoHandler;
import com.allelor.sdk.widget.popupwindow.WheelPopupWindow;
import com.allelor.sdk.widget.wheel.WheelView;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.model.order.Order;
import com.jalneto.cbs.proto.AddrProtos.AreaBuf;
import com.jalneto.cbs.proto.CarModelProtos.CarModelBuf;
import com.jalneto.cbs.proto.CarModelProtos.GetCarModelListRes;
import com.jalneto.cbs.proto.CarModelProtos.UpdateCarModelRes;
import com.jalneto.cbs.proto.OrderProtos.AddOrderReq;
import com.jalneto.cbs.proto.OrderProtos.AddOrderRes;
import com.jalneto.cbs.proto.OrderProtos.CancelOrderRes;
import com.jalneto.cbs.proto.OrderProtos.OrderDetailBuf;
import com.jalneto.cbs.proto.OrderProtos.PayOrderRes;
import com.jalneto.cbs.proto.TransProtos.TransID;
import com.jalneto.cbs.view.coin.CoinActivity;
import com.jalneto.cbs.view.member.OrderActivity;
import com.jalneto.cbs.view.member.OrderListFragment;
import com.jalneto.cbs.widget.CalendarActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import backend.Backend;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stores and orders: maintenance, pick-up details, paint jobs, paying, and my orders. */
public class OrderTest extends AppTest {
    /**
     * The seed member's account, used to read balances back from Backend.
     */
    static final String ME = "13800138000";
    /**
     * A province, city and district chained by pId: each area's pId is the id of the one above it.
     */
    static final AreaBuf PRO = area(510000, 0, "四川省"), CITY = area(510100, 510000, "成都市"), DIST = area(510104, 510100, "锦江区");
    /**
     * Set before each test from the car list Backend returns, so tests use a car it already knows.
     */
    CarModelBuf car;

    @Before
    public void loggedInWithACar() {
        login();
        // Adds the car through the model, then sets the static CarModel.carList to null before
        // loadCarModel runs; the first car returned is kept.
        OrderTest.<UpdateCarModelRes>call(l -> new CarModel().upd(app(), 0, "川A12345", 8000, 101, 1, 10101, l));
        CarModel.carList = null;
        car = OrderTest.<GetCarModelListRes>call(l -> new CarModel().loadCarModel(app(), l)).getCarModels(0);
    }

    /** A model's call, waited for: its answer, or null when it failed or a toast refused it. */
    static <T> T call(Consumer<RequestListener<T>> c) {
        // r[0] holds a success answer, while r[1] is set on success or failure and acts as the
        // done flag; on failure only r[1] is set, so the method returns null.
        Object[] r = new Object[2];
        // Reset first so that a toast left by an earlier step cannot end the wait at once.
        ShadowToast.reset();
        c.accept(new RequestListener<T>() {
            public void onSuccess(int transID, T res) { r[0] = res; r[1] = res; }
            public void onFailed(int transID, ExceptionRes eRes) { r[1] = eRes; }
        });
        // A model that refuses input with a toast never calls the listener, so a toast also ends
        // the wait and the result is null.
        waitFor(() -> r[1] != null || toast() != null);
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    static AreaBuf area(int id, int pId, String name) {
        // Builds an area with the given id, parent id and name.
        return AreaBuf.newBuilder().setAreaId(id).setPId(pId).setAreaName(name).build();
    }

    /**
     * An order detail carrying only the store service id.
     */
    static OrderDetailBuf service(int id) { return OrderDetailBuf.newBuilder().setStoreServiceId(id).build(); }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    static String text(Object in, int id) {
        // Accepts either an Activity or a View; anything else throws ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The popup shown last: its whole view, or its panel when it slides up from the bottom. */
    static ViewGroup popup(boolean panel) {
        // Reads the latest popup from the application's shadow; this throws if no popup has been
        // shown.
        ViewGroup v = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // For a sliding panel, the panel is child 1 of the popup's content view.
        return panel ? (ViewGroup) v.getChildAt(1) : v;
    }

    /** Answers the dialog shown last. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs whatever the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void dialog(String message) {
        // Waits for the latest dialog to carry exactly this message, so an earlier dialog with
        // different text does not satisfy it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /** The store's page as the maintenance store list opens it. */
    static MaintainActivity maintain(CarModelBuf car) {
        // Store 3 with svr_type 2 is the maintenance case; a null car is passed through unchanged.
        Intent i = new Intent(app(), MaintainActivity.class).putExtra("svr_type", 2).putExtra("store_id", 3).putExtra("my_car", car);
        MaintainActivity m = start(MaintainActivity.class, i);
        // The store name appears once its data has loaded, so the page is ready after that.
        waitFor(() -> text(m, R.id.name_tv).length() > 0);
        return m;
    }

    /** The confirm screen MaintainActivity opened: its order is added and shown. */
    static OrderDetailActivity confirm(MaintainActivity m) {
        // The page is built from the intent the maintenance page started, which carries the
        // booking choices.
        OrderDetailActivity d = start(OrderDetailActivity.class, next(m));
        d.findViewById(R.id.submit_btn).performClick();
        // The order number is filled in only after the add request succeeds.
        waitFor(() -> text(d, R.id.order_num_tv).length() > 0);
        return d;
    }

    @Test
    public void booksMaintenance() throws Exception {
        MaintainActivity m = maintain(car);
        assertEquals("小保养(机油+机滤)", text(m, R.id.svr_name_tv));
        assertEquals("380", text(m, R.id.money_tv));
        m.findViewById(R.id.change_btn).performClick();
        ((ListView) popup(true)).performItemClick(null, 1, 1);
        assertEquals("780", text(m, R.id.money_tv));
        m.findViewById(R.id.time_btn).performClick();
        // Child 1 of the slot panel picks a slot; reopening the panel and tapping child 3 cancels
        // and keeps that choice.
        popup(true).getChildAt(1).performClick();
        m.findViewById(R.id.time_btn).performClick();
        popup(true).getChildAt(3).performClick();
        assertEquals("12:00--14:00", text(m, R.id.time_btn));
        m.findViewById(R.id.submit_btn).performClick();
        OrderDetailActivity d = confirm(m);
        assertEquals("大保养(机油+三滤)", text(d, R.id.order_sername_tv));
        assertEquals(" 780", text(d, R.id.order_money_tv));
        // The slot chosen in the panel reaches the order request as shop period 2.
        assertEquals(2, parse().getShopPeriod());
    }

    @Test
    public void booksMaintenanceWithNoCarGiven() {
        MaintainActivity m = maintain(null);
        m.findViewById(R.id.submit_btn).performClick();
        Intent i = next(m);
        assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
        // With no car given, the booking intent carries carmodel_id 0.
        assertEquals(0, i.getIntExtra("carmodel_id", -1));
    }

    @Test
    public void aStoreWithNoMaintenanceServiceTakesNoOrder() {
        Intent i = new Intent(app(), MaintainActivity.class).putExtra("svr_type", 2).putExtra("store_id", 1).putExtra("my_car", car);
        MaintainActivity m = start(MaintainActivity.class, i);
        waitFor(() -> text(m, R.id.name_tv).length() > 0);
        m.findViewById(R.id.submit_btn).performClick();
        // Store 1 offers no maintenance, so submit only toasts and starts nothing.
        assertEquals("该商家暂不提供保养服务", toast());
        assertNull(next(m));
        m.findViewById(R.id.addr_ck).performClick();
        // Turning on pick-up still shows its fee even with no service price.
        assertEquals("20", text(m, R.id.money_tv)); // the pick-up fee alone
    }

    @Test
    public void picksADate() {
        MaintainActivity m = maintain(car);
        m.findViewById(R.id.date_btn).performClick();
        Intent open = next(m);
        CalendarActivity c = start(CalendarActivity.class, open);
        Calendar day = Calendar.getInstance();
        // A day two days ahead is chosen.
        day.add(Calendar.DAY_OF_MONTH, 2);
        // Clicks the matching day cell anywhere in the calendar view tree.
        clickDay(c.calendar, day);
        // View id 2 on the calendar confirms the chosen day.
        c.findViewById(2).performClick();
        // The calendar's result is handed back to the maintenance page against the same request
        // intent.
        shadowOf(m).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        String want = CalendarActivity.TF_YYYYMMDD.format(day.getTime());
        assertEquals(want, text(m, R.id.date_btn));
        m.findViewById(R.id.submit_btn).performClick();
        // The chosen day travels to the next screen as appoint_time in the same format.
        assertEquals(want, next(m).getStringExtra("appoint_time"));
    }

    /**
     * Walks the tree depth first and clicks every leaf whose tag is a Date on the same day. Both
     * sides are formatted with TF_YYYYMMDD, so the time of day is ignored.
     */
    static void clickDay(ViewGroup v, Calendar day) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof ViewGroup) clickDay((ViewGroup) c, day);
            else if (c.getTag() instanceof Date && CalendarActivity.TF_YYYYMMDD.format((Date) c.getTag())
                    .equals(CalendarActivity.TF_YYYYMMDD.format(day.getTime()))) c.performClick();
        }
    }

    @Test
    public void entersPickUpAndReturnDetails() {
        MaintainActivity m = maintain(car);
        m.findViewById(R.id.addr_ck).performClick();
        // Turning on pick-up adds a 30 fee: 380 + 30 = 410.
        assertEquals("410", text(m, R.id.money_tv));
        m.findViewById(R.id.addr_btn).performClick();
        Intent open = next(m);
        PaintOrderAddrActivity a = start(PaintOrderAddrActivity.class, open);
        assertEquals("30", text(a, R.id.fre_money_tv));
        a.findViewById(R.id.time_btn).performClick();
        ViewGroup wheels = (ViewGroup) popup(true).getChildAt(1);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(9);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(5);
        ((ViewGroup) popup(true).getChildAt(0)).getChildAt(2).performClick();
        assertEquals("09:05", text(a, R.id.time_btn));
        a.findViewById(R.id.convent_btn).performClick();
        // Confirming without an area is refused with a toast, before the address is checked.
        assertEquals("请设置取车地区", toast());
        a.findViewById(R.id.addr_btn).performClick();
        // The area popup opens only after its data is ready, and until then the time popup is
        // still the latest, so the test waits for a WheelPopupWindow.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof WheelPopupWindow);
        // Confirming without turning the wheels takes the entries that are already selected.
        popup(false).findViewById(R.id.submit_btn).performClick();
        assertEquals("四川省 成都市 锦江区", text(a, R.id.addr_btn));
        ((EditText) a.findViewById(R.id.addr_et)).setText("红星路一段5号");
        // Tapping this row turns on a separate return address, which needs its own field.
        a.findViewById(R.id.other_addr_ll).performClick();
        ((EditText) a.findViewById(R.id.otheraddr_Et)).setText("天府大道中段500号");
        a.findViewById(R.id.convent_btn).performClick();
        // The address screen's result is forwarded to the maintenance page as its activity result.
        shadowOf(m).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        m.findViewById(R.id.submit_btn).performClick();
        OrderDetailActivity d = start(OrderDetailActivity.class, next(m));
        assertEquals(" 410", text(d, R.id.order_money_tv));    // the fee is stated before the order is added
        d.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(d, R.id.order_num_tv).length() > 0);
        // The confirm page lists pick-up time, area, pick-up address and return address on
        // separate lines.
        assertEquals("取车时间  09:05\n取车地区  四川省 成都市 锦江区\n取车地址  红星路一段5号\n还车地址  天府大道中段500号",
                text(d, R.id.get_give_tv));
        assertEquals(" 410", text(d, R.id.order_money_tv));
    }

    /** The paint order page as a paint store's page opens it (store 3 is a 4S shop). */
    static PaintOrderDetailActivity paintPage(CarModelBuf car) {
        // store_type 2 and the fee extras are passed with the key spellings the page reads.
        Intent i = new Intent(app(), PaintOrderDetailActivity.class).putExtra("id", 3).putExtra("store_type", 2)
                .putExtra("frieghtmonehy", 30).putExtra("old_fremoney", 50).putExtra("mycar", car);
        PaintOrderDetailActivity p = start(PaintOrderDetailActivity.class, i);
        waitFor(() -> text(p, R.id.paintcnt_tv).length() > 0);
        return p;
    }

    /** The device's media scanner, which a camera request with a file address passes (target SDK 22). */
    public static class MediaScanner extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picture file as the camera, the album or the cropper leaves it. */
    static Uri picture(String path, int w, int h) throws Exception {
        File f = new File(path);
        // The parent directories are created first, because the camera and crop paths point into
        // directories that may not exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour fill, written as JPEG at quality 90.
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** Picks the slot's photo from the camera (0) or the album (1); the device answers and crops as asked. */
    static void takePhoto(Activity a, int slot, int option) throws Exception {
        // Option 0 is the camera and option 1 the album, as children of the popup's panel.
        a.findViewById(slot).performClick();
        popup(true).getChildAt(option).performClick();
        PhotoHandler h = start(PhotoHandler.class, next(a));
        // device is the request PhotoHandler made; picked stays null for the camera, whose picture
        // is read from the file named in EXTRA_OUTPUT.
        Intent device = next(h), picked = null;
        if (option == 0) picture(((Uri) device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 800, 600);
        else picked = new Intent().setData(picture(app().getCacheDir() + "/album.jpg", 800, 600));
        shadowOf(h).receiveResult(device, Activity.RESULT_OK, picked);
        Intent crop = next(h);
        // The cropped picture is written at the size the crop request asks for, with 0 used when
        // an extra is missing.
        picture(((Uri) crop.getParcelableExtra("output")).getPath(), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        shadowOf(h).receiveResult(crop, Activity.RESULT_OK, null);
        // The handler finishes once the cropped picture has been returned.
        assertTrue(h.isFinishing());
    }

    @Test
    public void requestsAPaintJob() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PaintOrderDetailActivity p = paintPage(car);
        // Before any photo is given the price reads 0 and one paint credit is offered.
        assertEquals("0", text(p, R.id.money_tv));
        assertEquals("1", text(p, R.id.paintcnt_tv));
        p.findViewById(R.id.submit_btn).performClick();
        // All three damage photos are required before a paint job can be submitted.
        assertEquals("请上传三张受损部位照片", toast());
        takePhoto(p, R.id.img1_iv, 1);
        takePhoto(p, R.id.img2_iv, 1);
        takePhoto(p, R.id.img3_iv, 1);
        p.findViewById(R.id.submit_btn).performClick();
        // A successful submit shows a dialog; confirming it opens my orders on the paint type, 2.
        dialog("提交成功，去个人中心查看订单!");
        press(BUTTON_POSITIVE);
        Intent list = next(p);
        assertEquals(OrderActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("type", 0));
        // After the submit, Backend reports a paint balance of 1 for the member.
        assertEquals(1, Backend.member(ME).getPaintBalance());
    }

    @Test
    public void picksATimeSlotAfterAPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PaintOrderDetailActivity p = paintPage(car);
        takePhoto(p, R.id.img1_iv, 1);
        p.findViewById(R.id.time_btn).performClick();
        popup(true).getChildAt(1).performClick();
        assertEquals("12:00--14:00", text(p, R.id.time_btn));
        // Choosing a slot opens no other screen.
        assertNull(next(p));
        p.findViewById(R.id.time_btn).performClick();
        // Child 3 cancels the panel, so the slot chosen before stays.
        popup(true).getChildAt(3).performClick(); // 取消
        assertEquals("12:00--14:00", text(p, R.id.time_btn));
    }

    @Test
    public void takesOrChoosesAPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner so the camera path can resolve its call to the media store.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PaintOrderDetailActivity p = paintPage(car);
        takePhoto(p, R.id.img2_iv, 0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.img2_iv)).getDrawable()).getBitmap();
        // The picture shown is the 400 by 400 crop, not the 800 by 600 original.
        assertEquals("400x400", shown.getWidth() + "x" + shown.getHeight());
        // The empty slot's drawable is kept so that it can be checked for identity after the
        // cancel.
        Drawable empty = ((ImageView) p.findViewById(R.id.img3_iv)).getDrawable();
        p.findViewById(R.id.img3_iv).performClick();
        popup(true).getChildAt(1).performClick();
        PhotoHandler h = start(PhotoHandler.class, next(p));
        // A cancelled album pick finishes the handler and leaves the slot's drawable the same
        // object.
        shadowOf(h).receiveResult(next(h), Activity.RESULT_CANCELED, null);
        assertTrue(h.isFinishing());
        assertSame(empty, ((ImageView) p.findViewById(R.id.img3_iv)).getDrawable());
    }

    static int washOrder() {
        // A wash order at store 1 for service 101 with no card; getOrderId throws if call returned
        // null.
        return OrderTest.<AddOrderRes>call(l -> new Order().addWashOrder(app(), 1, 1, service(101), null, l)).getOrderId();
    }

    static AddOrderRes paintOrder(CarModelBuf car) {
        // One 400 by 400 bitmap is sent as all three damage photos.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        return call(l -> new Order().addPaintOrder(app(), 3, 3, car.getCarModelId(), null, 1, false, null, null, null, null, null,
                true, null, 1, b, b, b, l));
    }

    static void pay(int id) {
        OrderTest.<PayOrderRes>call(l -> new Order().payOrder(app(), id, "888888", l));
    }

    static void cancel(int id) {
        OrderTest.<CancelOrderRes>call(l -> new Order().cancelOrder(app(), id, l));
    }

    /** An order's page as its row in my orders opens it. */
    static OrderDetailActivity detail(int id) {
        // These extras mirror what a row in my orders passes when it opens an order.
        Intent i = new Intent(app(), OrderDetailActivity.class).putExtra("order_state", 2).putExtra("order_id", id).putExtra("with_return", true);
        OrderDetailActivity d = start(OrderDetailActivity.class, i);
        waitFor(() -> text(d, R.id.order_num_tv).length() > 0);
        return d;
    }

    @Test
    public void paysAnOrderWithThePayPassword() {
        OrderDetailActivity d = detail(washOrder());
        d.findViewById(R.id.submit_btn).performClick();
        ((EditText) popup(false).findViewById(R.id.edit)).append("888888");
        popup(false).findViewById(R.id.sub_btn).performClick();
        waitFor(d::isFinishing);
        assertEquals("支付成功！", toast());
        // Paying the 25 wash order takes the balance from 500 to 475.
        assertEquals(475, Backend.member(ME).getScoreBalance());
    }

    @Test
    public void sentToRechargeWhenCoinsAreShort() {
        // Service 302 costs more than the member's coins, so paying leads to the recharge dialog.
        AddOrderRes o = call(l -> new Order().addMainOrder(app(), 2, 3, service(302), null, car.getCarModelId(), null, 1, false,
                null, null, null, null, null, true, null, l));
        OrderDetailActivity d = detail(o.getOrderId());
        d.findViewById(R.id.submit_btn).performClick();
        dialog("巴适币不足，去充值");
        press(BUTTON_POSITIVE);
        assertEquals(CoinActivity.class.getName(), next(d).getComponent().getClassName());
    }

    @Test
    public void viewsAnOrder() {
        int id = washOrder();
        pay(id);
        OrderDetailActivity d = detail(id);
        assertEquals("洗车助手洗车(天府广场店)", text(d, R.id.order_name_tv));
        assertEquals("标准洗车(轿车)", text(d, R.id.order_sername_tv));
        // The service code is checked only for its length of 6.
        assertEquals(6, text(d, R.id.order_code_tv).length());
        assertEquals(" 25", text(d, R.id.order_money_tv));
    }

    @Test
    public void cancelsAnOrder() {
        OrderDetailActivity d = detail(washOrder());
        d.findViewById(R.id.channel_btn).performClick();
        press(BUTTON_POSITIVE);
        waitFor(d::isFinishing);
        // The cancel toast quotes the store and service names.
        assertEquals("您已经成功取消 “洗车助手洗车(天府广场店) 标准洗车(轿车)“ 订单。", toast());
        // The order list's static refresh flag is set, so the list reloads when shown again.
        assertTrue(OrderListFragment.toResresh);
    }

    /** My orders of a type (0 wash, 1 maintenance, 2 paint), on the first tab. */
    static OrderActivity orders(int type) {
        OrderActivity a = start(OrderActivity.class, new Intent(app(), OrderActivity.class).putExtra("type", type));
        // Waits until the first page of rows has loaded.
        waitFor(() -> rows(a) > 0);
        return a;
    }

    static ListView list(OrderActivity a) {
        View page = a.getSupportFragmentManager().findFragmentById(R.id.fragmet_content).getView();
        // The list is the first child of the fragment view's second child; a layout change there
        // breaks this lookup.
        return (ListView) ((ViewGroup) ((ViewGroup) page).getChildAt(1)).getChildAt(0);
    }

    /** Row i as the list's adapter makes it. */
    static View row(OrderActivity a, int i) {
        ListView l = list(a);
        // Asks the adapter for a new view with no convertView, so the row is built afresh whatever
        // is scrolled into view; i is offset by the header count.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    /**
     * Assumes the list has exactly one header and one footer.
     */
    static int rows(OrderActivity a) { return list(a).getCount() - 2; } // less the list's header and footer

    @Test
    public void returnsAPaidOrder() {
        pay(washOrder());
        OrderActivity a = orders(0);
        // A paid wash order shows as waiting for service.
        assertEquals("待服务", text(row(a, 0), R.id.order_state_tv));
        row(a, 0).findViewById(R.id.cannel_btn).performClick();
        press(BUTTON_POSITIVE);
        waitFor(() -> "已退单".equals(text(row(a, 0), R.id.order_state_tv)));
        // Returning the paid order refunds its 25, bringing the balance back to 500.
        assertEquals(500, Backend.member(ME).getScoreBalance());
    }

    @Test
    public void submitsAPriceAdjustedPaintOrder() {
        // Three paint orders are added; the third comes back with pay state 3, and the first is
        // cancelled before the third is submitted.
        int first = paintOrder(car).getOrderId();
        paintOrder(car);
        AddOrderRes saved = paintOrder(car);
        assertEquals(3, saved.getPayState());
        cancel(first);
        OrderDetailActivity d = detail(saved.getOrderId());
        d.findViewById(R.id.submit_btn).performClick();
        press(BUTTON_POSITIVE);
        waitFor(d::isFinishing);
        // Submitting the paint order leaves a paint balance of 0.
        assertEquals(0, Backend.member(ME).getPaintBalance());
        // Backend adds a store quote of 50 with a reason, which the reopened page shows next to
        // the paint credit.
        Backend.storeQuote(saved.getOrderId(), 50, "划痕较深");
        OrderDetailActivity quoted = detail(saved.getOrderId());
        assertEquals(" 50(加价理由:划痕较深)", text(quoted, R.id.paint_tv));
        assertEquals(" 50 + 油漆宝1", text(quoted, R.id.order_money_tv));
        // Once quoted, the submit button turns into pay now.
        assertEquals("立即付款", text(quoted, R.id.submit_btn));
    }

    @Test
    public void listsMyOrdersByTypeAndStatus() {
        for (int i = 0; i < 5; i++) washOrder();
        pay(washOrder());
        OrderActivity a = orders(0);
        // Six orders exist but the first page holds only four rows.
        assertEquals(4, rows(a));
        // Selecting row 4 brings the last row into view, which loads the next page and gives all
        // six.
        list(a).setSelection(4); // the last row in view: the next page comes
        waitFor(() -> rows(a) == 6);
        ((ViewGroup) a.findViewById(R.id.tabbar)).getChildAt(2).performClick(); // 待服务
        waitFor(() -> rows(a) == 1);
        // Only a paid order shows its service code in the row.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.code_tv).getVisibility());
        list(a).performItemClick(row(a, 0), list(a).getHeaderViewsCount(), 0);
        assertEquals(OrderDetailActivity.class.getName(), next(a).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- rules

    /** A maintenance order with pick-up on: the toast of the first check that fails, or null once sent. */
    String pickUp(String time, AreaBuf pro, String addr, boolean same, String back) {
        // Maintenance at store 3 for service 301 with pick-up turned on; the listener result is
        // ignored and the toast is returned.
        OrderTest.<AddOrderRes>call(l -> new Order().addMainOrder(app(), 2, 3, service(301), null, car.getCarModelId(), null, 1, true,
                time, pro, null, null, addr, same, back, l));
        return toast();
    }

    @Test
    public void addOrderChecksThePickUpTimeAreaAddressAndReturnAddressInTurn() throws Exception {
        // Each call fills one more field, so each toast proves the checks run in this order: time,
        // area, address, return address.
        assertEquals("请设置取车时间", pickUp("", null, null, false, null));
        assertEquals("请设置取车地区", pickUp("10:00", null, null, false, null));
        assertEquals("请输入您的取车地址", pickUp("10:00", PRO, "", false, null));
        assertEquals("请输入您的还车地址", pickUp("10:00", PRO, "红星路一段5号", false, ""));
        // No add request reached Backend while a check was failing.
        assertNull(Backend.lastRequest(TransID.ORDER_ADD_VALUE));
        // With same set to true, no return address is needed and the order is sent.
        assertNull(pickUp("10:00", PRO, "红星路一段5号", true, null));
        AddOrderReq q = parse();
        // The area id is the province's, since only the province was given.
        assertEquals(510000, q.getAreaId());
        // The request has pick-up on, the time as given and no return address, because it is the
        // same as the pick-up address.
        assertTrue(q.getIsTakeCar() && q.getTakeTime().equals("10:00") && !q.hasGiveAddr());
    }

    /**
     * Parses the last order-add request Backend received; it fails if none was sent.
     */
    static AddOrderReq parse() throws Exception { return AddOrderReq.parseFrom(Backend.lastRequest(TransID.ORDER_ADD_VALUE)); }

    @Test
    public void eachOrderTypeSendsItsOwnFields() throws Exception {
        Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // Type 1 (wash) sends the detail and card only; type 2 (maintenance) adds the car, slot
        // and pick-up fields; type 3 (paint) drops the detail and card and sends the paint count
        // and three pictures.
        for (int type = 1; type <= 3; type++) {
            int t = type;
            OrderTest.<AddOrderRes>call(l -> new Order().AddOrder(app(), t, 3, service(301), 7, car.getCarModelId(), "2030-01-01", 2, true, "10:00",
                    PRO, CITY, DIST, "红星路一段5号", false, "天府大道中段500号", 1, b, b, b, l));
            AddOrderReq q = parse();
            assertEquals(type, q.getOrderType());
            assertEquals(type != 3, q.hasOrderDetail() && q.getCardId() == 7);
            // The most specific area given is sent: the district, 510104.
            assertEquals(type != 1, q.hasCarModelId() && q.hasShopTime() && q.hasShopPeriod() && q.hasIsTakeCar() && q.hasTakeTime()
                    && q.getAreaId() == 510104 && q.hasGetAddr() && q.hasGiveAddr());
            assertEquals(type == 3, q.getPaintCnt() == 1 && !q.getCarPic1().isEmpty() && !q.getCarPic2().isEmpty() && !q.getCarPic3().isEmpty());
        }
        // With no district, the city's id 510100 is sent; a card id of 0 leaves the card field
        // unset.
        OrderTest.<AddOrderRes>call(l -> new Order().AddOrder(app(), 2, 3, service(301), 0, car.getCarModelId(), null, 1, true, "10:00",
                PRO, CITY, null, "红星路一段5号", true, null, null, null, null, null, l));
        assertEquals(510100, parse().getAreaId());
        assertTrue(!parse().hasCardId());
    }

    @Test
    public void thePayPasswordNeedsSixCharacters() {
        OrderDetailActivity d = detail(washOrder());
        d.findViewById(R.id.submit_btn).performClick();
        EditText edit = (EditText) popup(false).findViewById(R.id.edit);
        // Five characters are refused with a toast and no pay request is sent.
        edit.append("88888");
        popup(false).findViewById(R.id.sub_btn).performClick();
        assertEquals("密码不符合要求", toast());
        assertNull(Backend.lastRequest(TransID.ORDER_PAY_VALUE));
        // After this the field holds seven characters; the six kept are 888888, so the payment
        // goes through.
        edit.append("89"); // more than six: the first six are kept
        popup(false).findViewById(R.id.sub_btn).performClick();
        waitFor(d::isFinishing);
        // 500 − 25 = 475 after the wash order is paid.
        assertEquals(475, Backend.member(ME).getScoreBalance());
    }

    /** The buttons a row or page shows, e.g. "取消订单|立即付款". */
    static String buttons(View v) {
        // Joins the text of the visible buttons with '|' in the fixed order cancel, cancel,
        // submit; a button counts only if it and its parent are both visible.
        String s = "";
        for (int id : new int[] {R.id.cannel_btn, R.id.channel_btn, R.id.submit_btn}) {
            View b = v.findViewById(id);
            if (b != null && b.getVisibility() == View.VISIBLE && ((View) b.getParent()).getVisibility() == View.VISIBLE)
                s += (s.isEmpty() ? "" : "|") + ((TextView) b).getText();
        }
        return s;
    }

    @Test
    public void theOrderButtonsFollowTheOrderState() {
        // Orders are listed newest first, so the rows show unpaid, paid, finished, cancelled.
        int cancelled = washOrder(), done = washOrder(), paid = washOrder();
        cancel(cancelled);
        pay(done);
        Backend.storeFinish(done);
        pay(paid);
        washOrder();
        OrderActivity wash = orders(0);
        waitFor(() -> rows(wash) == 4);
        // An unpaid order can be cancelled or paid, and a paid one can only be returned.
        assertEquals("取消订单|立即付款", buttons(row(wash, 0)));
        assertEquals("退单", buttons(row(wash, 1)));
        // Finished and cancelled orders show no buttons.
        assertEquals("", buttons(row(wash, 2)));
        assertEquals("", buttons(row(wash, 3)));
        int assessed = paintOrder(car).getOrderId();
        paintOrder(car);
        paintOrder(car);
        OrderActivity paint = orders(2);
        waitFor(() -> rows(paint) == 3);
        // Only the newest paint order offers submit; the other two offer cancel alone.
        assertEquals("取消订单|提交订单", buttons(row(paint, 0)));
        assertEquals("取消订单", buttons(row(paint, 1)));
        assertEquals("取消订单", buttons(detail(assessed).getWindow().getDecorView()));
        // The detail pages show the same buttons as the rows for those states.
        assertEquals("退单", buttons(detail(paid).getWindow().getDecorView()));
    }
}

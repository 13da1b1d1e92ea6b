package com.jalneto.cbs.view.store;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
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

import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.photo.PhotoHandler;
import com.allelor.sdk.widget.popupwindow.WheelPopupWindow;
import com.allelor.sdk.widget.wheel.WheelView;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.proto.CarModelProtos.CarModelBuf;
import com.jalneto.cbs.proto.CarModelProtos.GetCarModelListRes;
import com.jalneto.cbs.proto.CarModelProtos.UpdateCarModelRes;
import com.jalneto.cbs.model.order.Order;
import com.jalneto.cbs.proto.OrderProtos.AddOrderRes;
import com.jalneto.cbs.proto.OrderProtos.CancelOrderRes;
import com.jalneto.cbs.proto.OrderProtos.OrderDetailBuf;
import com.jalneto.cbs.proto.OrderProtos.PayOrderRes;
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
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stores and orders: maintenance booking, pick-up details, paint jobs, paying and my orders (issue 7). */
public class OrderTest extends AppTest {
    /** What a model's listener is handed. */
    static class Result<T> implements RequestListener<T> {
        T res;
        ExceptionProtos.ExceptionRes error;
        public void onSuccess(int transID, T res) { this.res = res; }
        public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) { error = eRes; }
        T get() { waitFor(() -> res != null || error != null); return res; }
    }

    CarModelBuf car;

    @Before
    public void loggedInWithACar() {
        login();
        Result<UpdateCarModelRes> added = new Result<>();
        new CarModel().upd(app(), 0, "川A12345", 8000, 101, 1, 10101, added);
        added.get();
        CarModel.carList = null;
        Result<GetCarModelListRes> cars = new Result<>();
        new CarModel().loadCarModel(app(), cars);
        car = cars.get().getCarModels(0);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The content of the popup shown last. */
    static ViewGroup popup() {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ViewGroup) root.getChildAt(1);
    }

    static MaintainActivity maintain(CarModelBuf car) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MaintainActivity.class);
        i.putExtra("svr_type", 2);
        i.putExtra("store_id", 3);
        i.putExtra("my_car", car);
        MaintainActivity m = start(MaintainActivity.class, i);
        waitFor(() -> text(m, R.id.name_tv).length() > 0);
        return m;
    }

    @Test
    public void booksMaintenance() {
        MaintainActivity m = maintain(car);
        assertEquals("小保养(机油+机滤)", text(m, R.id.svr_name_tv));
        assertEquals("380", text(m, R.id.money_tv));
        m.findViewById(R.id.change_btn).performClick();
        ListView services = (ListView) popup();
        services.performItemClick(null, 1, 1);
        assertEquals("780", text(m, R.id.money_tv));
        m.findViewById(R.id.time_btn).performClick();
        popup().getChildAt(1).performClick();
        assertEquals("12:00--14:00", text(m, R.id.time_btn));
        m.findViewById(R.id.submit_btn).performClick();
        Intent confirm = next(m);
        assertEquals(2, confirm.getIntExtra("appoint_interind", 0));
        OrderDetailActivity d = start(OrderDetailActivity.class, confirm);
        d.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(d, R.id.order_num_tv).length() > 0);
        assertEquals("大保养(机油+三滤)", text(d, R.id.order_sername_tv));
    }

    @Test
    public void picksADate() {
        MaintainActivity m = maintain(car);
        m.findViewById(R.id.date_btn).performClick();
        Intent open = next(m);
        CalendarActivity c = start(CalendarActivity.class, open);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        String want = CalendarActivity.TF_YYYYMMDD.format(day.getTime());
        clickDay(c.calendar, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        c.findViewById(2).performClick();
        shadowOf(m).receiveResult(open, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals(want, text(m, R.id.date_btn));
        m.findViewById(R.id.submit_btn).performClick();
        assertEquals(want, next(m).getStringExtra("appoint_time"));
    }

    @Test
    public void entersPickUpAndReturnDetails() {
        MaintainActivity m = maintain(car);
        m.findViewById(R.id.addr_ck).performClick();
        assertEquals("410", text(m, R.id.money_tv));
        m.findViewById(R.id.addr_btn).performClick();
        Intent open = next(m);
        PaintOrderAddrActivity a = start(PaintOrderAddrActivity.class, open);
        assertEquals("30", text(a, R.id.fre_money_tv));
        a.findViewById(R.id.time_btn).performClick();
        ViewGroup time = popup();
        ((WheelView) ((ViewGroup) time.getChildAt(1)).getChildAt(0)).setCurrentItem(9);
        ((WheelView) ((ViewGroup) time.getChildAt(1)).getChildAt(1)).setCurrentItem(5);
        ((ViewGroup) time.getChildAt(0)).getChildAt(2).performClick();
        assertEquals("09:05", text(a, R.id.time_btn));
        a.findViewById(R.id.convent_btn).performClick();
        assertEquals("请设置取车地区", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.addr_btn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof WheelPopupWindow);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.submit_btn).performClick();
        assertEquals("四川省 成都市 锦江区", text(a, R.id.addr_btn));
        ((EditText) a.findViewById(R.id.addr_et)).setText("红星路一段5号");
        a.findViewById(R.id.other_addr_ll).performClick();
        a.findViewById(R.id.convent_btn).performClick();
        assertEquals("请输入您的还车地址", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.otheraddr_Et)).setText("天府大道中段500号");
        a.findViewById(R.id.convent_btn).performClick();
        shadowOf(m).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        m.findViewById(R.id.submit_btn).performClick();
        OrderDetailActivity d = start(OrderDetailActivity.class, next(m));
        d.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(d, R.id.order_num_tv).length() > 0);
        assertEquals("取车时间  09:05\n取车地区  四川省 成都市 锦江区\n取车地址  红星路一段5号\n还车地址  天府大道中段500号",
                text(d, R.id.get_give_tv));
        assertEquals(" 410", text(d, R.id.order_money_tv));
    }

    static PaintOrderDetailActivity paintOrder(CarModelBuf car) {
        Intent i = new Intent(app(), PaintOrderDetailActivity.class);
        i.putExtra("id", 3);
        i.putExtra("store_type", 2);
        i.putExtra("frieghtmonehy", 30);
        i.putExtra("old_fremoney", 50);
        i.putExtra("mycar", car);
        PaintOrderDetailActivity p = start(PaintOrderDetailActivity.class, i);
        waitFor(() -> text(p, R.id.paintcnt_tv).length() > 0);
        return p;
    }

    /** Answers a button of the dialog shown last. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media scanner: a camera request with a file address goes through it (target SDK 22). */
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

    /** A picture file as the camera or the album leaves it. */
    static File picture(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Chooses item `option` (0 camera, 1 album) for the photo slot and lets the device answer. */
    static void takePhoto(Activity a, int slot, int option) throws Exception {
        a.findViewById(slot).performClick();
        popup().getChildAt(option).performClick();
        PhotoHandler h = start(PhotoHandler.class, next(a));
        Intent device = next(h);
        Intent picked = null;
        if (option == 0) picture(new File(((Uri) device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
        else picked = new Intent().setData(Uri.fromFile(picture(new File(app().getCacheDir(), "album.jpg"), 800, 600)));
        shadowOf(h).receiveResult(device, Activity.RESULT_OK, picked);
        Intent crop = next(h);
        picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        shadowOf(h).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(h.isFinishing());
    }

    @Test
    public void requestsAPaintJob() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PaintOrderDetailActivity p = paintOrder(car);
        assertEquals("0", text(p, R.id.money_tv));
        assertEquals("1", text(p, R.id.paintcnt_tv));
        p.findViewById(R.id.submit_btn).performClick();
        assertEquals("请上传三张受损部位照片", ShadowToast.getTextOfLatestToast());
        takePhoto(p, R.id.img1_iv, 1);
        takePhoto(p, R.id.img2_iv, 1);
        takePhoto(p, R.id.img3_iv, 1);
        p.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent list = next(p);
        assertEquals(OrderActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("type", 0));
        assertEquals(1, Backend.member("13800138000").getPaintBalance());
    }

    @Test
    public void takesOrChoosesAPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PaintOrderDetailActivity p = paintOrder(car);
        takePhoto(p, R.id.img2_iv, 0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.img2_iv)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(400, shown.getHeight());
    }

    static final String ME = "13800138000";

    static int washOrder() {
        Result<AddOrderRes> r = new Result<>();
        new Order().addWashOrder(app(), 1, 1, OrderDetailBuf.newBuilder().setStoreServiceId(101).build(), null, r);
        return r.get().getOrderId();
    }

    static AddOrderRes mainOrder(CarModelBuf car, int service) {
        Result<AddOrderRes> r = new Result<>();
        new Order().addMainOrder(app(), 2, 3, OrderDetailBuf.newBuilder().setStoreServiceId(service).build(), null, car.getCarModelId(),
                null, 1, false, null, null, null, null, null, true, null, r);
        return r.get();
    }

    static AddOrderRes paintOrder(CarModelBuf car, int store) {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Result<AddOrderRes> r = new Result<>();
        new Order().addPaintOrder(app(), 3, store, car.getCarModelId(), null, 1, false, null, null, null, null, null, true, null, 1, b, b, b, r);
        return r.get();
    }

    static void pay(int id) {
        Result<PayOrderRes> r = new Result<>();
        new Order().payOrder(app(), id, "888888", r);
        r.get();
    }

    /** An order's screen as a row of my orders opens it. */
    static OrderDetailActivity detail(int id) {
        Intent i = new Intent(app(), OrderDetailActivity.class);
        i.putExtra("order_state", 2);
        i.putExtra("order_id", id);
        i.putExtra("with_return", true);
        OrderDetailActivity d = start(OrderDetailActivity.class, i);
        waitFor(() -> text(d, R.id.order_num_tv).length() > 0);
        return d;
    }

    /** Waits for the dialog with this message. */
    static void dialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void paysAnOrderWithThePayPassword() {
        OrderDetailActivity d = detail(washOrder());
        d.findViewById(R.id.submit_btn).performClick();
        ((EditText) popupView(R.id.edit)).setText("888888");
        popupView(R.id.sub_btn).performClick();
        waitFor(d::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(475, Backend.member(ME).getScoreBalance());
    }

    @Test
    public void sentToRechargeWhenCoinsAreShort() {
        OrderDetailActivity d = detail(mainOrder(car, 302).getOrderId());
        d.findViewById(R.id.submit_btn).performClick();
        dialog("巴适币不足，去充值");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CoinActivity.class.getName(), next(d).getComponent().getClassName());
    }

    @Test
    public void viewsAnOrder() {
        int id = washOrder();
        pay(id);
        OrderDetailActivity d = detail(id);
        assertEquals("订单支付", d.getTitle().toString());
        assertEquals("洗车助手洗车(天府广场店)", text(d, R.id.order_name_tv));
        assertEquals("标准洗车(轿车)", text(d, R.id.order_sername_tv));
        assertEquals(6, text(d, R.id.order_code_tv).length());
        assertEquals(" 25", text(d, R.id.order_money_tv));
        assertEquals("退单", text(d, R.id.channel_btn));
        assertEquals(View.GONE, d.findViewById(R.id.submit_btn).getVisibility());
    }

    @Test
    public void cancelsAnOrder() {
        OrderDetailActivity d = detail(washOrder());
        assertEquals("取消订单", text(d, R.id.channel_btn));
        d.findViewById(R.id.channel_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(d::isFinishing);
        assertEquals("您已经成功取消 “洗车助手洗车(天府广场店) 标准洗车(轿车)“ 订单。", ShadowToast.getTextOfLatestToast());
        assertTrue(OrderListFragment.toResresh);
        OrderListFragment.toResresh = false;
    }

    /** My orders of a type (0 wash, 1 maintenance, 2 paint), on the tab shown first. */
    static OrderActivity orders(int type) {
        OrderActivity a = start(OrderActivity.class, new Intent(app(), OrderActivity.class).putExtra("type", type));
        waitFor(() -> list(a).getCount() > 2);
        return a;
    }

    static ListView list(OrderActivity a) {
        return (ListView) ((ViewGroup) ((ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.fragmet_content).getView()).getChildAt(1)).getChildAt(0);
    }

    /** The rows of the list, as its adapter makes them. */
    static View row(OrderActivity a, int i) {
        ListView l = list(a);
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    static int rows(OrderActivity a) {
        return list(a).getCount() - 2;
    }

    @Test
    public void returnsAPaidOrder() {
        int id = washOrder();
        pay(id);
        OrderActivity a = orders(0);
        View r = row(a, 0);
        assertEquals("待服务", ((TextView) r.findViewById(R.id.order_state_tv)).getText().toString());
        r.findViewById(R.id.cannel_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "已退单".equals(((TextView) row(a, 0).findViewById(R.id.order_state_tv)).getText().toString()));
        assertEquals(500, Backend.member(ME).getScoreBalance());
    }

    @Test
    public void submitsAPriceAdjustedPaintOrder() {
        int first = paintOrder(car, 3).getOrderId();
        paintOrder(car, 3);
        AddOrderRes saved = paintOrder(car, 3);
        assertEquals(3, saved.getPayState());
        Result<CancelOrderRes> cancelled = new Result<>();
        new Order().cancelOrder(app(), first, cancelled);
        cancelled.get();
        OrderDetailActivity d = detail(saved.getOrderId());
        assertEquals("提交订单", text(d, R.id.submit_btn));
        d.findViewById(R.id.submit_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(d::isFinishing);
        assertEquals(0, Backend.member(ME).getPaintBalance());
        Backend.storeQuote(saved.getOrderId(), 50, "划痕较深");
        OrderDetailActivity quoted = detail(saved.getOrderId());
        assertEquals(" 50(加价理由:划痕较深)", text(quoted, R.id.paint_tv));
        assertEquals(" 50 + 油漆宝1", text(quoted, R.id.order_money_tv));
        assertEquals("立即付款", text(quoted, R.id.submit_btn));
    }

    @Test
    public void listsMyOrdersByTypeAndStatus() {
        for (int i = 0; i < 5; i++) washOrder();
        pay(washOrder());
        OrderActivity a = orders(0);
        assertEquals(4, rows(a));
        list(a).setSelection(list(a).getCount() - 1);
        for (int i = 0; i < 10 && rows(a) != 6; i++) { waitFor(() -> true); try { Thread.sleep(100); } catch (Exception e) { } ListView l = list(a); System.out.println("ROWS " + rows(a) + " first=" + l.getFirstVisiblePosition() + " last=" + l.getLastVisiblePosition() + " child=" + l.getChildCount() + " lr=" + l.isLayoutRequested() + " att=" + l.isAttachedToWindow()); }
        waitFor(() -> rows(a) == 6);
        ViewGroup tabs = a.findViewById(R.id.tabbar);
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        waitFor(() -> rows(a) == 1);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.code_tv).getVisibility());
        ListView l = list(a);
        l.performItemClick(row(a, 0), l.getHeaderViewsCount(), 0);
        Intent open = next(a);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("order_state", 0));
    }

    /** Clicks the cell of that day in that month's grid. */
    static void clickDay(ViewGroup v, int month, int day) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof ViewGroup) clickDay((ViewGroup) c, month, day);
            else if (c.getTag() instanceof java.util.Date) {
                Calendar d = Calendar.getInstance();
                d.setTime((java.util.Date) c.getTag());
                if (d.get(Calendar.MONTH) == month && d.get(Calendar.DAY_OF_MONTH) == day) c.performClick();
            }
        }
    }
}

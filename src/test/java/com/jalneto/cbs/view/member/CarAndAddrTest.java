/*
 * Exercises the car and address lists, their detail and edit forms, and the pickers: the plate
 * grids, the brand, series and model lists, and the area wheel popup. Each test logs in and
 * empties the static CarModel.carList and Addr.list, so rows come from the backend rather than
 * from an earlier test. Data is seeded through the app's own models, screens are reached through
 * home and the member centre in listed, and each next screen is built from the intent its
 * predecessor started. Picker results are handed back with back, and after a save reopened builds
 * the list again to show the backend's state.
 */
package com.jalneto.cbs.view.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.model.Province;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.model.member.Addr;
import com.jalneto.cbs.proto.CarModelProtos;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.view.car.BrandActivity;
import com.jalneto.cbs.view.car.CarModelActivity;
import com.jalneto.cbs.view.store.StoreActivity;
import com.jalneto.cbs.widget.CusGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cars and my addresses with their pickers, from the member centre through the real screens. */
public class CarAndAddrTest extends AppTest {
    /**
     * Without clearing the caches, a list could show rows kept from an earlier test instead of
     * loading them.
     */
    @Before
    public void logIn() {
        login();
        CarModel.carList = null;
        Addr.list = null;
    }

    // ---------------------------------------------------------------- what a user does

    @Test
    public void listsMyCarsAndPicksOneForAStoreSearch() {
        // The first seeded car is the default, so only row 0 shows the default mark.
        seedCar("川A12345");
        seedCar("川B54321");
        MyCarActivity list = listed(R.id.car_btn, MyCarActivity.class, 2);
        View first = row(listOf(list), 0);
        assertEquals("川A12345", text(first, R.id.license_tv));
        assertEquals("速腾", text(first, R.id.car_type_tv));
        assertEquals(View.VISIBLE, first.findViewById(R.id.default_iv).getVisibility());
        assertEquals(View.GONE, row(listOf(list), 1).findViewById(R.id.default_iv).getVisibility());

        // In the plain list the edit link is hidden; it appears only when the list is opened for
        // picking, as below.
        assertEquals(View.GONE, first.findViewById(R.id.edit_tv).getVisibility());

        // Picking for a maintenance store search: the row returns the car, its edit link opens it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.baoyang).performClick();
        // The store screen is started only after the click's work completes, hence the wait before
        // it is taken from the queue.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        StoreActivity store = next(home, StoreActivity.class);
        MyCarActivity pick = shown(next(click(store, R.id.carinfo_tv), MyCarActivity.class), 2);
        View second = row(listOf(pick), 1);
        second.findViewById(R.id.edit_tv).performClick();
        // The edit link opens the detail, which shows the plate without its province character and
        // letter.
        assertEquals("54321", text(next(pick, MyCarDetailActivity.class).getView(), R.id.license_tv));
        // In picking mode, tapping a row sets RES_CODE with the chosen car as the car_model extra
        // and finishes the list.
        tap(listOf(pick), 1);
        assertEquals(MyCarActivity.RES_CODE, shadowOf(pick).getResultCode());
        assertEquals("川B54321", ((CarModelProtos.CarModelBuf) shadowOf(pick).getResultIntent().getSerializableExtra("car_model")).getCarNum());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void addsACarWithItsPickersThenEditsIt() {
        MyCarActivity list = listed(R.id.car_btn, MyCarActivity.class, 0);
        // View id 11 on the list screen opens a blank detail form.
        MyCarDetailActivity d = next(click(list, 11), MyCarDetailActivity.class);
        // The province character, the letter and the typed digits together make the plate 渝B12345
        // that the reopened list shows.
        grid(d, R.id.dis_tv, "渝");
        grid(d, R.id.tag_tv, "B");
        type(d, R.id.license_tv, "12345");

        BrandActivity brands = next(click(d, R.id.brand_ll), BrandActivity.class);
        // The sorted brand list is the first child of the listview container. With 5 brands
        // loaded, row 0 carries letter A, and row 3 is the brand chosen.
        ListView sorted = (ListView) ((ViewGroup) brands.findViewById(R.id.listview)).getChildAt(0);
        waitFor(() -> sorted.getAdapter().getCount() == 5);
        assertEquals("奥迪", text(row(sorted, 0), R.id.name_tv));
        assertEquals("A", text(row(sorted, 0), R.id.cata_log));
        assertEquals("大众", text(row(sorted, 3), R.id.name_tv));
        tap(sorted, 3);
        ListView series = brands.findViewById(R.id.menu_listview);
        // Choosing a brand loads its series into the side list, 3 of them; the series tap is what
        // ends the picker with a result.
        waitFor(() -> series.getAdapter().getCount() == 3);
        assertEquals("迈腾", text(row(series, 1), R.id.name_tv));
        tap(series, 1);
        back(d, brands);
        assertEquals("大众 迈腾", text(d.getView(), R.id.brand_tv));

        CarModelActivity models = next(click(d, R.id.cartype_ll), CarModelActivity.class);
        // The model list sits in the second child of the screen's root view, as that child's first
        // view.
        ListView ml = (ListView) ((ViewGroup) ((ViewGroup) models.getView()).getChildAt(1)).getChildAt(0);
        waitFor(() -> ml.getAdapter().getCount() == 1);
        assertEquals("21.99万", text(row(ml, 0), R.id.money_tv));
        tap(ml, 0);
        back(d, models);
        assertEquals("2024款 迈腾 330TSI DSG豪华型", text(d.getView(), R.id.cartype_tv));
        // A decimal mileage is refused with the toast asking for mileage; a whole number is
        // accepted.
        type(d, R.id.xc_et, "12.5");
        click(d, R.id.save_btn);
        assertEquals("请输入行程公里数", ShadowToast.getTextOfLatestToast());
        type(d, R.id.xc_et, "12000");
        // toastAfter waits until the saved detail finishes, so the toast it reads belongs to the
        // save.
        assertEquals("提交成功", toastAfter(click(d, R.id.save_btn)));

        list = reopened(list, 1);
        assertEquals("渝B12345", text(row(listOf(list), 0), R.id.license_tv));
        tap(listOf(list), 0);
        MyCarDetailActivity edit = next(list, MyCarDetailActivity.class);
        assertEquals("大众 迈腾", text(edit.getView(), R.id.brand_tv));
        // Reopening the saved car fills the form with its brand, series and mileage from the
        // backend.
        assertEquals("12000", text(edit.getView(), R.id.xc_et));
        type(edit, R.id.license_tv, "99999");
        assertEquals("提交成功", toastAfter(click(edit, R.id.save_btn)));
        assertEquals("渝B99999", text(row(listOf(reopened(list, 1)), 0), R.id.license_tv));
    }

    @Test
    public void setsADefaultCar() {
        seedCar("川A12345");
        seedCar("川B54321");
        MyCarActivity list = listed(R.id.car_btn, MyCarActivity.class, 2);
        tap(listOf(list), 1);
        MyCarDetailActivity d = next(list, MyCarDetailActivity.class);
        // Once made default, the car moves the default mark to row 1, and its detail no longer
        // shows the default button.
        assertEquals("提交成功", toastAfter(click(d, R.id.default_btn)));
        list = reopened(list, 2);
        assertEquals(View.GONE, row(listOf(list), 0).findViewById(R.id.default_iv).getVisibility());
        assertEquals(View.VISIBLE, row(listOf(list), 1).findViewById(R.id.default_iv).getVisibility());
        tap(listOf(list), 1);
        assertEquals(View.GONE, next(list, MyCarDetailActivity.class).findViewById(R.id.default_btn).getVisibility());
    }

    @Test
    public void deletesACar() {
        seedCar("川A12345");
        MyCarActivity list = listed(R.id.car_btn, MyCarActivity.class, 1);
        tap(listOf(list), 0);
        // View id 12 on the detail screen deletes the car.
        assertEquals("删除成功", toastAfter(click(next(list, MyCarDetailActivity.class), 12)));
        reopened(list, 0);
    }

    @Test
    public void listsMyAddresses() {
        seedAddr("张三");
        View r = row(listOf(listed(R.id.place_btn, AddrActivity.class, 1)), 0);
        assertEquals("张三", text(r, R.id.name_tv));
        assertEquals("13900000000", text(r, R.id.mobile_tv));
        assertEquals("四川省 成都市 武侯区 人民南路4段1号", text(r, R.id.addr_tv));
    }

    @Test
    public void addsAnAddressWithTheAreaWheelThenEditsIt() {
        AddrActivity list = listed(R.id.place_btn, AddrActivity.class, 0);
        // View id 10 on the address list opens a blank edit form.
        AddrEditActivity e = next(click(list, 10), AddrEditActivity.class);
        type(e, R.id.name_et, "李四");
        type(e, R.id.mobile_et, "13911112222");
        // Zero rows leaves a wheel alone; 3 turns the district wheel three rows down from the
        // first.
        area(e, 0, 0, 3);
        assertEquals("四川省 成都市 武侯区", text(e.getView(), R.id.area_tv));
        type(e, R.id.addr_et, "科华北路1号");
        assertEquals("提交成功", toastAfter(click(e, R.id.save_btn)));

        list = reopened(list, 1);
        row(listOf(list), 0).findViewById(R.id.edit_iv).performClick();
        AddrEditActivity edit = next(list, AddrEditActivity.class);
        assertEquals("李四", text(edit.getView(), R.id.name_et));
        assertEquals("四川省 成都市 武侯区", text(edit.getView(), R.id.area_tv));
        // Turning the city wheel one row gives the next city, and the district falls back to that
        // city's first one, so the reopened row shows a changed city and district with the same
        // street.
        area(edit, 0, 1, 0);
        assertEquals("提交成功", toastAfter(click(edit, R.id.save_btn)));
        assertEquals("四川省 绵阳市 涪城区 科华北路1号", text(row(listOf(reopened(list, 1)), 0), R.id.addr_tv));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAreaWheelDrawsTheNameOfItsChosenRow() {
        // NATIVE graphics mode makes the Canvas draw real pixels, which the scan below depends on.
        AddrEditActivity e = next(click(listed(R.id.place_btn, AddrActivity.class, 0), 10), AddrEditActivity.class);
        click(e, R.id.area_tv);
        waitFor(() -> wheels(e) != null);
        View w = wheels(e).findViewById(R.id.province_wv);
        waitFor(() -> w.getHeight() > 0);
        Bitmap picture = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(picture));
        // One row is 40 dp tall, scaled by density. Only the middle band of that height is
        // scanned, where the chosen row sits.
        int dark = 0, row = (int) (40 * w.getResources().getDisplayMetrics().density);
        for (int x = 0; x < picture.getWidth(); x++) {
            // A pixel counts as dark when both red and green are under 0x80; more than 20 such
            // pixels means text was drawn in the band.
            for (int y = (picture.getHeight() - row) / 2; y < (picture.getHeight() + row) / 2; y++) {
                if (Color.red(picture.getPixel(x, y)) < 0x80 && Color.green(picture.getPixel(x, y)) < 0x80) dark++;
            }
        }
        assertTrue("the chosen row's name is drawn", dark > 20);
    }

    @Test
    public void deletesAnAddress() {
        seedAddr("张三");
        AddrActivity list = listed(R.id.place_btn, AddrActivity.class, 1);
        row(listOf(list), 0).findViewById(R.id.edit_iv).performClick();
        // On the edit screen, view id 10 deletes the address; success still shows the submit
        // toast.
        assertEquals("提交成功", toastAfter(click(next(list, AddrEditActivity.class), 10)));
        reopened(list, 0);
    }

    @Test
    public void picksAProvinceAndAJurisdictionFromTheGrid() {
        MyCarDetailActivity d = next(click(listed(R.id.car_btn, MyCarActivity.class, 0), 11), MyCarDetailActivity.class);
        CusGridActivity g = next(click(d, R.id.dis_tv), CusGridActivity.class);
        assertEquals("地区选择", g.getTitle().toString());
        GridView gv = g.findViewById(R.id.gridview);
        // The province grid shows one cell per Province.LIST entry.
        assertEquals(Province.LIST.size(), gv.getCount());
        click(g, 0);
        back(d, g);
        assertEquals("川", text(d.getView(), R.id.dis_tv));
        // Grid entries begin with the character, and only that character goes into the field.
        grid(d, R.id.dis_tv, "京 (北京)");
        assertEquals("京", text(d.getView(), R.id.dis_tv));

        g = next(click(d, R.id.tag_tv), CusGridActivity.class);
        assertEquals("管辖地区选择", g.getTitle().toString());
        // The jurisdiction grid holds 24 letters.
        assertEquals(24, ((GridView) g.findViewById(R.id.gridview)).getCount());
        tapGrid(g, "Z");
        back(d, g);
        assertEquals("Z", text(d.getView(), R.id.tag_tv));
    }

    // ---------------------------------------------------------------- form checks

    @Test
    public void theCarFormWantsAPlateThenABrandAndModel() {
        MyCarDetailActivity d = next(click(listed(R.id.car_btn, MyCarActivity.class, 0), 11), MyCarDetailActivity.class);
        // The checks run in order: plate first, and the model picker refuses to open until a brand
        // is chosen.
        click(d, R.id.save_btn);
        assertEquals("请设置车牌号", ShadowToast.getTextOfLatestToast());
        click(d, R.id.cartype_ll);
        assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
        type(d, R.id.license_tv, "12345");
        click(d, R.id.save_btn);
        assertEquals("请设置品牌及车型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddressFormWantsNameMobileAreaAndDetail() {
        AddrEditActivity e = next(click(listed(R.id.place_btn, AddrActivity.class, 0), 10), AddrEditActivity.class);
        // Each pass fills in one more field before saving, so every toast asks for the next
        // missing field.
        String[] asks = {"请输入您的真实姓名", "请输入手机号码", "请输入地区", "请输入详细地址"};
        for (int i = 0; i < asks.length; i++) {
            if (i == 1) type(e, R.id.name_et, "李四");
            if (i == 2) type(e, R.id.mobile_et, "13911112222");
            if (i == 3) area(e, 0, 0, 0);
            click(e, R.id.save_btn);
            assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
        }
    }

    /** Re-picking an area whose district level is empty sends the city, not the earlier district. */
    @Test
    public void rePickingAnAreaWithoutDistrictsDropsTheEarlierDistrict() {
        AddrActivity list = listed(R.id.place_btn, AddrActivity.class, 0);
        AddrEditActivity e = next(click(list, 10), AddrEditActivity.class);
        type(e, R.id.name_et, "李四");
        type(e, R.id.mobile_et, "13911112222");
        type(e, R.id.addr_et, "东城大道1号");
        area(e, 0, 0, 0);
        // The second pick moves the province wheel two rows while the previous district is still
        // set; the shown area and the saved address must both end at the city.
        area(e, 2, 0, 0);
        assertEquals("广东省 东莞市", text(e.getView(), R.id.area_tv));
        assertEquals("提交成功", toastAfter(click(e, R.id.save_btn)));
        assertEquals("广东省 东莞市 东城大道1号", text(row(listOf(reopened(list, 1)), 0), R.id.addr_tv));
    }

    // ---------------------------------------------------------------- helpers

    /** Home's member button opens the member centre; one of its buttons opens a list screen, which shows its rows. */
    static <T extends Activity> T listed(int button, Class<T> c, int rows) {
        // View id 1 on home is the member button here, since login has already run in @Before.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(1).performClick();
        return shown(next(click(next(home, MemberActivity.class), button), c), rows);
    }

    /** Waits until a list screen shows the given number of rows, or its empty label when none. */
    static <T extends Activity> T shown(T list, int rows) {
        // tag_tv is the empty label. Waiting on both the count and the label ensures the loaded
        // rows have been shown, not just fetched.
        waitFor(() -> listOf(list).getAdapter().getCount() == rows
                && list.findViewById(R.id.tag_tv).getVisibility() == (rows == 0 ? View.VISIBLE : View.GONE));
        return list;
    }

    /** The list screen as it shows again when the user comes back to it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T reopened(T list, int rows) {
        // The list's own intent is reused, so a list opened for picking reopens in picking mode
        // too.
        return shown(Robolectric.buildActivity((Class<T>) list.getClass(), list.getIntent()).setup().get(), rows);
    }

    static <T extends Activity> T click(T a, int id) {
        a.findViewById(id).performClick();
        return a;
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Builds the screen the caller started, from the caller's own Intent. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // Unlike AccountTest.open, screens built here are not tracked and are never destroyed by
        // the test.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Hands a finished picker's result back to the screen that started it. */
    static void back(Activity caller, Activity picker) {
        // The picker must already be finishing, or its result code and intent may not be final.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static ListView listOf(Activity a) {
        return a.findViewById(R.id.listview);
    }

    static View row(ListView lv, int p) {
        return lv.getAdapter().getView(p, null, lv);
    }

    static void tap(ListView lv, int p) {
        // The row's position is also passed as its id.
        lv.performItemClick(row(lv, p), p, p);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String toastAfter(Activity a) {
        // Screens that save finish when the request succeeds, so the wait ensures the toast is the
        // outcome of the save.
        waitFor(a::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    static void tapGrid(CusGridActivity g, String entry) {
        GridView gv = g.findViewById(R.id.gridview);
        // Linear search for the first entry whose text starts with the given prefix; a prefix that
        // matches nothing runs past the end of the adapter.
        int p = 0;
        while (!gv.getAdapter().getItem(p).toString().startsWith(entry)) p++;
        gv.performItemClick(gv.getAdapter().getView(p, null, gv), p, p);
    }

    /** Picks the grid entry starting with the given text for the plate field that opens the grid. */
    static void grid(MyCarDetailActivity d, int field, String entry) {
        CusGridActivity g = next(click(d, field), CusGridActivity.class);
        tapGrid(g, entry);
        back(d, g);
    }

    /** Opens the area popup, turns its wheels by some rows, as a finger drag does, and confirms. */
    static void area(AddrEditActivity e, int pro, int city, int dist) {
        click(e, R.id.area_tv);
        waitFor(() -> wheels(e) != null);
        View pop = wheels(e);
        int[] wheels = {R.id.province_wv, R.id.city_wv, R.id.dist_wv}, rows = {pro, city, dist};
        for (int k = 0; k < 3; k++) {
            if (rows[k] == 0) continue;
            View w = pop.findViewById(wheels[k]);
            // The drag starts at y 300 and moves up by rows × 40 dp, so a positive row count moves
            // the wheel toward later rows.
            float y = 300, to = y - rows[k] * 40 * w.getResources().getDisplayMetrics().density;
            long t = SystemClock.uptimeMillis();
            w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            // A quick move to the target, then a second move at the same place 850 ms later,
            // leaves no velocity at release, so the wheel settles on the dragged row.
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, to, 0));
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_MOVE, 10, to, 0));
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, to, 0));
        }
        pop.findViewById(R.id.submit_btn).performClick();
    }

    /** The shown popup that holds the area wheels. */
    static View wheels(Activity a) {
        View found = null;
        // The window manager lists every root view shown, popups included; the last one holding a
        // province wheel is kept.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            if (v.findViewById(R.id.province_wv) != null) found = v;
        }
        return found;
    }

    /** Saves a car through the app's own model, as the detail screen does. */
    static void seedCar(String plate) {
        Done<Object> done = new Done<>();
        // The application context is used because no screen is open yet; the waitFor below ends on
        // success, and a failure throws from Done.
        new CarModel().upd(RuntimeEnvironment.getApplication(), 0, plate, 100, 101, 1, 10101, done.as());
        waitFor(() -> done.ok);
    }

    /** Saves an address through the app's own model, as the edit screen does. */
    static void seedAddr(String name) {
        Done<Object> done = new Done<>();
        new Addr().edit(RuntimeEnvironment.getApplication(), 0, 510107, "人民南路4段1号", name, "13900000000", done.as());
        waitFor(() -> done.ok);
    }

    /**
     * The listener used by seedCar and seedAddr: success sets ok, and failure throws an
     * AssertionError from wherever the reply is delivered.
     */
    static class Done<T> implements RequestListener<T> {
        boolean ok;
        public void onSuccess(int transID, T res) { ok = true; }
        public void onFailed(int transID, ExceptionProtos.ExceptionRes e) { throw new AssertionError(e.getMsg()); }
        /**
         * An unchecked cast lets one Done serve calls whose listeners expect different reply
         * types; it only records that a reply came, so the type is never used.
         */
        @SuppressWarnings("unchecked") <R> RequestListener<R> as() { return (RequestListener<R>) this; }
    }
}

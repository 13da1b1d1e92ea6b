/*
 * Drives the car-rental, insurance, self-drive-tour, appointment and activity-zone flows from the
 * home screen through the real activities under Robolectric. Navigation chains click() and next():
 * click taps a view and returns its activity, and next takes the intent that activity started,
 * checks the target class and builds it. Pickers that return results (calendar, grid, album, crop)
 * are played by hand: a helper builds the picker from the recorded request, taps inside it and
 * feeds its result back through receiveResult. Bookings are checked against Backend by reading the
 * logged-in member's appointments through Member.loadAppoint, and the form-check tests expect
 * toasts in the order the forms validate their fields.
 */
package com.jalneto.cbs.view.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.photo.PhotoHandler;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.model.biz.Biz;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.BizProtos;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.view.activ.ActivActivity;
import com.jalneto.cbs.view.member.HandlerActivity;
import com.jalneto.cbs.view.member.MemberActivity;
import com.jalneto.cbs.widget.CalendarActivity;
import com.jalneto.cbs.widget.CusGridActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car rental, insurance, self-drive tours, appointments and the activity zone, from home through the real screens. */
public class BizTest extends AppTest {

    @Test
    public void browsesAndSearchesRentalCars() {
        // click returns the fresh home activity, so next reads the start caused by that tap.
        CarRentalActivity rental = next(click(home(), R.id.zhuche), CarRentalActivity.class);
        ListView list = rental.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 3);
        assertEquals("车型：大众", text(row(list, 0), R.id.name_tv));
        click(rental, R.id.search_ll);
        EditText key = rental.findViewById(R.id.searsh_et);
        key.setText("凯美瑞");
        // Fires the keyboard's search action directly on the field; the list then reloads with the
        // search key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 1);
        assertEquals("颜色：黑色 / 5", text(row(list, 0), R.id.color_tv));
    }

    @Test
    public void booksARentalCarForCalendarDays() {
        login();
        CarRentalDetailActivity detail = rentalDetail();
        // pickDay returns the field's text, which must equal day(n) in the calendar's own format,
        // e.g. two days after today.
        assertEquals(day(2), pickDay(detail, R.id.begin_tv, 2));
        assertEquals(day(4), pickDay(detail, R.id.end_tv, 4));
        type(detail, R.id.mobile_et, "13800138000");
        click(detail, R.id.submit_btn);
        AlertDialog tip = tip();
        assertEquals("预约成功", shadowOf(tip).getTitle());
        // The negative button closes the screen; idling the main looper runs the work the click
        // posted before isFinishing is read.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // The stored content begins with the car followed by the begin and end days as picked.
        assertTrue(appointments().get(0).getItemContent().startsWith("大众 速腾 2024款  " + day(2) + " 至 " + day(4)));
    }

    @Test
    public void requestsAnInsuranceQuoteWithBothPhotos() throws Exception {
        login();
        CarInsActivity ins = insurance();
        // pickGrid indexes into the picker's grid; the field then shows the item picked there.
        assertEquals("浙", pickGrid(ins, R.id.dis_tv, 31));
        assertEquals("B", pickGrid(ins, R.id.tag_tv, 1));
        type(ins, R.id.license_tv, "12345");
        click(ins, R.id.toubao_tv);
        ListView companies = (ListView) popupPanel();
        // The company list is the popup's panel; position 1 is tapped through the adapter's own
        // row view.
        companies.performItemClick(companies.getAdapter().getView(1, null, companies), 1, 1);
        assertEquals("中国平安财险", ((TextView) ins.findViewById(R.id.toubao_tv)).getText().toString());
        option(ins, R.id.guofu_tv, 0);
        option(ins, R.id.daikuan_tv, 0);
        option(ins, R.id.sex_tv, 1);
        assertEquals("女士", ((TextView) ins.findViewById(R.id.sex_tv)).getText().toString());
        // Each photo goes through the full album and crop path, after which the field reads "已上传".
        assertEquals("已上传", photo(ins, R.id.xinshi_tv, true));
        assertEquals("已上传", photo(ins, R.id.idcard_tv, true));
        type(ins, R.id.name_et, "李四");
        type(ins, R.id.mobile_et, "13800138000");
        click(ins, R.id.submit_btn);
        tip();
        // The content joins plate, company, name with salutation, the two chosen options and the
        // photo count, in that order.
        assertTrue(appointments().get(0).getItemContent().startsWith("浙B12345  中国平安财险  李四女士  过户  贷款  照片2张"));
    }

    @Test
    public void opensTheInsurancePromoPage() {
        CarInsActivity ins = insurance();
        WebViewActivity page = next(click(ins, R.id.ad_iv), WebViewActivity.class);
        assertEquals("车险优惠说明", page.getTitle().toString());
        // Logged out, the promo page's URL carries memberID=0.
        assertTrue(shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl().contains("/page/insure.html?memberID=0"));
    }

    @Test
    public void browsesAndSearchesTours() {
        TourActivity tours = tours();
        ListView list = tours.findViewById(R.id.listView);
        // The first row shows its distance straight from the list that tours() waited for.
        assertEquals("公里数 1100km", text(row(list, 0), R.id.far_tv));
        click(tours, R.id.search_ll);
        EditText key = tours.findViewById(R.id.searsh_et);
        key.setText("稻城");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(list) == 1);
        assertEquals("2680元/人", text(row(list, 0), R.id.money_tv));
    }

    @Test
    public void readsATourInTheBrowser() {
        TourActivity tours = tours();
        ListView list = tours.findViewById(R.id.listView);
        // ListView positions count header views, so the data index 2 is offset before the click.
        list.performItemClick(row(list, 2), 2 + list.getHeaderViewsCount(), 0);
        TourDetailActivity detail = next(tours, TourDetailActivity.class);
        assertEquals("成都-青城山-都江堰 2日自驾", detail.getTitle().toString());
        WebView web = find(detail.findViewById(R.id.webview), WebView.class);
        // The detail loads its HTML through loadDataWithBaseURL rather than a URL, so the test
        // waits for that call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>D2 都江堰景区—成都</p>"));
        // The appoint screen must receive the same serializable "data" extra as the detail,
        // compared with equals.
        assertEquals(detail.getIntent().getSerializableExtra("data"),
                next(click(detail, R.id.yy_btn), TourAppointActivity.class).getIntent().getSerializableExtra("data"));
    }

    @Test
    public void signsUpForATour() {
        login();
        TourAppointActivity appoint = tourAppoint();
        click(appoint, R.id.add_btn);
        click(appoint, R.id.add1_btn);
        click(appoint, R.id.sub1_btn);
        // Typing replaces whatever add1/sub1 left in the car field, so the car count comes from
        // this trimmed text.
        type(appoint, R.id.num1_et, " 1 ");          // spaces around a count are read as the checks read them
        type(appoint, R.id.mobile_et, "13800138000");
        click(appoint, R.id.submit_btn);
        tip();
        // The content begins with the route, then the people and car counts taken from the form.
        assertTrue(appointments().get(0).getItemContent().startsWith("成都-九寨沟-黄龙 5日自驾  2人 1车"));
    }

    @Test
    public void theBookingTipLeadsToMyAppointments() {
        login();
        CarRentalDetailActivity detail = rentalDetail();
        type(detail, R.id.mobile_et, "13800138000");
        click(detail, R.id.submit_btn);
        // The positive button opens the member's appointments instead of closing the screen.
        tip().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(next(detail, HandlerActivity.class).getView(), ListView.class);
        waitFor(() -> rows(list) == 1);
        assertEquals("租车预约", text(row(list, 0), R.id.name_tv));
        // Unlike the negative button, the positive one leaves the booking screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void listsMyAppointmentsFromTheMemberCentre() {
        login();
        final boolean[] done = {false};
        // Creates the sign-up directly through Biz, so the member centre has one entry to list;
        // the arguments 4 and 2 show up below as "4人 2车".
        new Biz().addDriveApply(RuntimeEnvironment.getApplication(), 3, 4, 2, "13800138000",
                new RequestListener<BizProtos.AddDriveApplyRes>() {
                    public void onSuccess(int t, BizProtos.AddDriveApplyRes r) { done[0] = true; }
                    // Throwing here makes a refused request fail the test instead of leaving
                    // waitFor to time out.
                    public void onFailed(int t, ExceptionProtos.ExceptionRes e) { throw new AssertionError(e.getMsg()); }
                });
        waitFor(() -> done[0]);
        // Id 1 is below 100, so click looks it up inside BaseActivity.getView().
        MemberActivity centre = next(click(home(), 1), MemberActivity.class);
        HandlerActivity mine = next(click(centre, R.id.yuyue_order_btn), HandlerActivity.class);
        ListView list = find(mine.getView(), ListView.class);
        waitFor(() -> rows(list) == 1);
        View r = row(list, 0);
        assertEquals("自驾游报名", text(r, R.id.name_tv));
        assertEquals("成都-青城山-都江堰 2日自驾  4人 2车  13800138000", text(r, R.id.type_tv));
        assertEquals("待确认", text(r, R.id.states_tv));
    }

    @Test
    public void opensAnActivityFromTheActivityZone() {
        login();
        ActivActivity zone = next(click(home(), R.id.activeBtn), ActivActivity.class);
        ListView list = find(zone.getView(), ListView.class);
        waitFor(() -> rows(list) == 2);
        assertEquals("充值500送80巴适币", text(row(list, 1), R.id.title_tv));
        // The second row, offset by the header views, opens its activity page titled like the row.
        list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
        WebViewActivity page = next(zone, WebViewActivity.class);
        assertEquals("充值500送80巴适币", page.getTitle().toString());
        assertTrue(shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl().contains("/page/act2.html?memberID=" + Member.member.getMemberId()));
    }

    // ------------------------------------------------------------------ the forms' checks

    @Test
    public void rentalChecksMobileAndDates() {
        // Toasts follow the form's order of checks: mobile first, then the mobile's format, then
        // the dates.
        CarRentalDetailActivity detail = rentalDetail();
        click(detail, R.id.submit_btn);
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.mobile_et, "1380013");
        click(detail, R.id.submit_btn);
        // The format toast is awaited with waitFor, unlike the empty-field toast that is checked
        // at once.
        waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        type(detail, R.id.mobile_et, "13800138000");
        pickDay(detail, R.id.begin_tv, 3);
        click(detail, R.id.submit_btn);
        // With only a begin day three days ahead, the end is not later than the begin, so the date
        // check refuses the booking.
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        // the calendar in multiple mode with its one day taken back confirms an empty choice
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, new Intent().putExtra(CalendarActivity.REQ_SELECTIONMODE, 1)).setup().get();
        assertTrue(dayCell(cal, 0).performClick());
        // Id 2 is below 100 and found inside the calendar's getView(); it is the confirm that
        // pickDay also taps.
        click(cal, 2);
        assertEquals("", shadowOf(cal).getResultIntent().getStringExtra(CalendarActivity.RES_TIME));
    }

    @Test
    public void insuranceChecksPlateNameMobileAndPhotos() throws Exception {
        CarInsActivity ins = insurance();
        // Checks run plate, then contact name, then mobile; each toast appears only once the
        // earlier fields are filled.
        click(ins, R.id.submit_btn);
        assertEquals("请输入您的车牌号", ShadowToast.getTextOfLatestToast());
        type(ins, R.id.license_tv, "12345");
        click(ins, R.id.submit_btn);
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        type(ins, R.id.name_et, "李四");
        click(ins, R.id.submit_btn);
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        // Position 2 leaves a field as it was: sex keeps its default, and guofu keeps the choice
        // made at position 0.
        option(ins, R.id.sex_tv, 2);
        option(ins, R.id.guofu_tv, 0);
        option(ins, R.id.guofu_tv, 2);
        assertEquals("先生", ((TextView) ins.findViewById(R.id.sex_tv)).getText().toString());
        assertEquals("是", ((TextView) ins.findViewById(R.id.guofu_tv)).getText().toString());
        // A cancelled album leaves the photo field at its prompt text.
        assertEquals("点击上传", photo(ins, R.id.xinshi_tv, false));
        type(ins, R.id.license_tv, "1234");
        type(ins, R.id.mobile_et, "13800138000");
        click(ins, R.id.submit_btn);
        // A four-character plate passes the empty check but is refused, with a toast that arrives
        // asynchronously.
        waitFor(() -> "车牌号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tourSignUpChecksMobileAndCounts() {
        TourAppointActivity appoint = tourAppoint();
        click(appoint, R.id.submit_btn);
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        type(appoint, R.id.mobile_et, "13800138000");
        click(appoint, R.id.sub_btn);
        click(appoint, R.id.sub_btn);
        // Two decrements bring the people count to "0", which the count check then refuses.
        assertEquals("0", ((EditText) appoint.findViewById(R.id.num_et)).getText().toString());
        click(appoint, R.id.submit_btn);
        assertEquals("请输入参团人数", ShadowToast.getTextOfLatestToast());
        click(appoint, R.id.add_btn);
        // A blank car count is refused even after the people count has been raised.
        type(appoint, R.id.num1_et, " ");
        click(appoint, R.id.submit_btn);
        assertEquals("请输入参团车辆", ShadowToast.getTextOfLatestToast());
        // opened without a route: the server refuses the sign-up
        TourAppointActivity bare = Robolectric.buildActivity(TourAppointActivity.class).setup().get();
        type(bare, R.id.mobile_et, "13800138000");
        click(bare, R.id.submit_btn);
        // Without a route in its intent, the request still goes out and the refusal arrives as a
        // toast.
        waitFor(() -> "路线不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ steps

    static MainActivity home() {
        // Builds a fresh home screen through resume, as HomeTest.home() does.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity that from started last, checked and built from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The start is taken from from's own shadow and removed there; if nothing was started, i
        // is null and the test fails on getComponent.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static Activity click(Activity a, int id) {
        // Ids below 100 are looked up in BaseActivity.getView() and other ids in the window, so
        // small ids need a BaseActivity; the assertion fails if the view has no click listener.
        View v = id < 100 ? ((BaseActivity) a).getView().findViewById(id) : a.findViewById(id);
        assertTrue(v.performClick());
        return a;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static int rows(ListView l) {
        // Counts only the data rows, leaving out header and footer views.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static View row(ListView l, int p) {
        // Builds a new row view from the adapter at the data position plus the header count; with
        // a null convertView, each call makes a new view.
        return l.getAdapter().getView(p + l.getHeaderViewsCount(), null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String day(int fromToday) {
        // Today plus fromToday days, formatted with the calendar's TF_YYYYMMDD so it can match the
        // field's text.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return CalendarActivity.TF_YYYYMMDD.format(c.getTime());
    }

    static CarRentalDetailActivity rentalDetail() {
        CarRentalActivity rental = next(click(home(), R.id.zhuche), CarRentalActivity.class);
        ListView list = rental.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 3);
        // Taps the first data row; position 0 plus the header count is the list position.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        return next(rental, CarRentalDetailActivity.class);
    }

    static CarInsActivity insurance() {
        CarInsActivity ins = next(click(home(), R.id.chexian), CarInsActivity.class);
        // The company field fills only once the insurance options have loaded, so its text serves
        // as the ready signal.
        waitFor(() -> ((TextView) ins.findViewById(R.id.toubao_tv)).getText().length() > 0);
        return ins;
    }

    static TourActivity tours() {
        TourActivity tours = next(click(home(), R.id.zijiayou), TourActivity.class);
        ListView list = tours.findViewById(R.id.listView);
        waitFor(() -> rows(list) == 3);
        return tours;
    }

    static TourAppointActivity tourAppoint() {
        TourActivity tours = tours();
        ListView list = tours.findViewById(R.id.listView);
        // The first row's pay button opens the sign-up directly, skipping the detail screen.
        assertTrue(row(list, 0).findViewById(R.id.pay_btn).performClick());
        return next(tours, TourAppointActivity.class);
    }

    /** Opens the calendar from the field, taps the day so many days from today, confirms; returns the field's text. */
    static String pickDay(Activity form, int field, int fromToday) {
        click(form, field);
        // Reads the request the field made, so the calendar is built with the same extras the form
        // sent.
        ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, req.intent).setup().get();
        assertTrue(dayCell(cal, fromToday).performClick());
        click(cal, 2);
        // Passing the request intent back lets the shadow match the original request code when
        // delivering the result.
        shadowOf(form).receiveResult(req.intent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    /** The calendar's cell for the day so many days from today. */
    static View dayCell(CalendarActivity cal, int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // The calendar tags its cells with midnight Dates, and findViewWithTag compares by equals,
        // so the time fields must be zeroed; a day the calendar does not show gives null.
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return cal.calendar.findViewWithTag(c.getTime());
    }

    /** Opens the grid picker from the field, taps the item at index; returns the field's text. */
    static String pickGrid(Activity form, int field, int index) {
        click(form, field);
        ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        CusGridActivity grid = Robolectric.buildActivity(CusGridActivity.class, req.intent).setup().get();
        AdapterView<?> g = grid.findViewById(R.id.gridview);
        // The index doubles as position and id, and the row view comes from the grid's own
        // adapter.
        g.performItemClick(g.getAdapter().getView(index, null, g), index, index);
        shadowOf(form).receiveResult(req.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    static View popupPanel() {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 1 of the latest popup's content view holds its entries, which serves both the
        // company list and the option rows.
        return root.getChildAt(1);
    }

    /** Taps the field, then the option popup's item at position. */
    static void option(Activity form, int field, int position) {
        click(form, field);
        // performClick must report a listener on the entry, or the option was never handled.
        assertTrue(((ViewGroup) popupPanel()).getChildAt(position).performClick());
    }

    /**
     * Takes a photo for the field from the album: the test plays the album (a picture file it makes) and the crop
     * screen (it writes the picture where PhotoHandler asked), or cancels the album. Returns the field's text.
     */
    static String photo(Activity form, int field, boolean chosen) throws Exception {
        // Option 1 chooses the album; PhotoHandler is then the activity the form started.
        option(form, field, 1);
        PhotoHandler handler = next(form, PhotoHandler.class);
        ShadowActivity.IntentForResult album = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        if (!chosen) {
            // A cancelled album ends the handler with no crop request.
            shadowOf(handler).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        } else {
            File picture = new File(form.getCacheDir(), "picture.png");
            writePicture(picture);
            shadowOf(handler).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            ShadowActivity.IntentForResult crop = shadowOf(handler).getNextStartedActivityForResult();
            // The crop request must work on the picture the album returned.
            assertEquals(Uri.fromFile(picture), crop.intent.getData());
            // The crop's output extra names the file the handler reads back, so a picture is
            // written there before the result is sent.
            writePicture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
            shadowOf(handler).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        }
        // On both paths the handler must have finished itself.
        assertTrue(handler.isFinishing());
        return ((TextView) form.findViewById(field)).getText().toString();
    }

    static void writePicture(File f) throws Exception {
        // A 40×40 solid-colour image gives a small, valid PNG; PNG is lossless, so the quality
        // argument is ignored.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }


    /** The booking-success dialog, once the reply is in. */
    static AlertDialog tip() {
        // A ProgressDialog is an AlertDialog too, so a loading dialog shown during the request is
        // skipped until the real tip appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the stand-in keeps for the logged-in member, read through the app's own 40010 call. */
    static List<MemberProtos.AppointBuf> appointments() {
        final List<MemberProtos.AppointBuf> list = new ArrayList<>();
        final boolean[] done = {false};
        new Member().loadAppoint(RuntimeEnvironment.getApplication(), new RequestListener<MemberProtos.GetMyAppointRes>() {
            // The list is filled before done is set, so waitFor releases only with the rows in
            // place.
            public void onSuccess(int t, MemberProtos.GetMyAppointRes r) { list.addAll(r.getAppointsList()); done[0] = true; }
            // Failures are raised rather than swallowed, so a refused call fails the test at once.
            public void onFailed(int t, ExceptionProtos.ExceptionRes e) { throw new AssertionError(e.getMsg()); }
        });
        waitFor(() -> done[0]);
        return list;
    }
}

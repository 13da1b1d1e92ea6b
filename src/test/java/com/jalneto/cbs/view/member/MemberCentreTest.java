/*
 * Robolectric tests for the member centre and the screens it opens, checking what each screen
 * shows, which activity a tap starts and what Backend records afterwards. Before each test,
 * openCentre builds the centre through the statically imported centre() and keeps its controller,
 * so tests can replay the lifecycle to make the centre load again. After each test, closeScreens
 * hands cleanup to AccountTest.closeAll. Work that finishes asynchronously is awaited with await
 * or waitFor before anything is asserted. A started intent becomes a real screen through open, and
 * page, middle and write are local helpers for browser URLs and bitmap pixels.
 */
package com.jalneto.cbs.view.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.photo.PhotoHandler;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.order.Order;
import com.jalneto.cbs.model.svr.Coin;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.OrderProtos;
import com.jalneto.cbs.view.store.MaintainActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static com.jalneto.cbs.view.member.AccountTest.*;
import static com.jalneto.cbs.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member centre and the screens it opens. */
public class MemberCentreTest extends AppTest {
    /**
     * Kept beside the activity so tests can drive pause, stop and start, which makes the centre
     * request its balances again.
     */
    ActivityController<MemberActivity> ctl;
    MemberActivity centre;

    @Before
    public void openCentre() {
        // centre() comes from the static import of AccountTest and returns the controller whose
        // activity every test here starts from.
        ctl = centre();
        centre = ctl.get();
    }

    @After
    public void closeScreens() {
        // Runs after every test, so screens one test opened are handed to AccountTest.closeAll
        // instead of carrying into the next test.
        AccountTest.closeAll();
    }

    /** What the browser on this screen last loaded. */
    static String page(Activity a) {
        // Takes the first WebView found under the window's decor view and returns the URL its
        // shadow recorded from the last loadUrl; this is null until something has been loaded,
        // which is why callers wait for a non-null value.
        return shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void showsTheMemberAndOpensEachEntry() {
        assertEquals("张先生", text(centre, name_tv));
        // The mobile number is expected masked, with only its first three and last three digits
        // shown.
        assertEquals("138*****000", text(centre, mobile_tv));
        assertEquals("500", text(centre, coin_tv));
        assertEquals("2", text(centre, paint_tv));
        // The progress bar's maximum is fixed by the member data: 800 here.
        assertEquals(800, ((ProgressBar) centre.findViewById(progress)).getMax());
        // ids and to are parallel arrays: tapping ids[k] must start to[k], so an entry added to
        // one array needs its partner at the same index in the other. name_tv is included because
        // tapping the name opens the info editor.
        int[] ids = {coin_btn, ticket_btn, paint_btn, car_btn, place_btn, wash_order_btn,
                yuyue_order_btn, question_btn, share_btn, paypassword_btn, set_btn, name_tv};
        Class<?>[] to = {MyCoinActivity.class, CouponActivity.class, PaintActivity.class, MyCarActivity.class, AddrActivity.class,
                OrderActivity.class, HandlerActivity.class, QuestionActivity.class, InvitationActivity.class,
                PwdUpdateActivity.class, SetActivity.class, MemberInfoUpdActivity.class};
        // started checks the activity the centre last launched, so each click is asserted before
        // the next one replaces it.
        for (int k = 0; k < ids.length; k++) {
            click(centre, ids[k]);
            started(centre, to[k]);
        }
        // the balances come fresh from the stand-in (90004) each time the centre shows
        await((RequestListener<CardProtos.ConvertRes> l) -> new Coin().convert(centre, "CB20250002", "1234", l));
        // Redeeming the card happens off screen, so the centre is paused, stopped and started
        // again to make it reload; the ticket count only becomes 2 after that reload's answer
        // arrives.
        ctl.pause().stop().start();
        waitFor(() -> text(centre, ticket_tv).equals("2"));
    }

    @Test
    public void opensTheAgreementRulesAndNotesPages() {
        click(centre, about_btn);
        // The about page is not started at the moment of the click, so the test waits until an
        // activity has actually been queued.
        waitFor(() -> shadowOf(centre).peekNextStartedActivity() != null);
        WebViewActivity about = open(centre, WebViewActivity.class);
        assertEquals("关于我们", about.getTitle().toString());
        // startsWith is used so that anything appended after the page path still passes.
        assertTrue(page(about).startsWith("http://www.app.example:81/page/about.html"));
        // Each row holds the screen to build, the view id to tap on it and a path the opened
        // browser must have loaded; 10 is a plain view id used on three screens and is tapped as
        // it stands.
        Object[][] pages = {{LoginActivity.class, reg_pro_btn, "/page/register.html"}, {CouponActivity.class, 10, "/page/card_rule.html"},
                {MyCoinActivity.class, 10, "/page/coin_rule.html"}, {PaintActivity.class, 10, "/page/paint_rule.html"}};
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) p[0]).setup().get();
            click(a, (Integer) p[1]);
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertTrue(page(open(a, WebViewActivity.class)).contains((String) p[2]));
        }
        // the popup browser: a maintenance shop's "16项检测" note
        MaintainActivity shop = Robolectric.buildActivity(MaintainActivity.class, new Intent().putExtra("svr_type", 2).putExtra("store_id", 3)).setup().get();
        // This note opens in a popup window, not a new activity, so it is read back from the
        // application's latest popup.
        click(shop, check16_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(shadowOf(find(popup.getContentView(), WebView.class)).getLastLoadedUrl().endsWith("/page/check_note.html"));
    }

    /**
     * NATIVE graphics mode makes bitmaps hold real pixels; the colour checks on the head picture
     * depend on it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesTheHeadPicture() throws Exception {
        ImageView head = centre.findViewById(head_iv);
        // The head picture loads asynchronously, so nothing is sampled until the drawable is a
        // BitmapDrawable.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        // Magenta has full blue (255), so a blue value under 100 shows the first picture is not
        // the one this test uploads later.
        assertTrue(Color.blue(middle(head)) < 100);   // the stand-in's first picture is not magenta
        click(centre, head_iv);
        // The popup's second entry inside its first LinearLayout is the album choice; a change in
        // the popup's layout breaks this index.
        TextView album = (TextView) find(centre.opw.getContentView(), LinearLayout.class).getChildAt(1);
        assertEquals("相册", album.getText().toString());
        album.performClick();
        PhotoHandler handler = open(centre, PhotoHandler.class);
        // The pick intent is kept because the answer must later be delivered against this exact
        // request.
        Intent pick = shadowOf(handler).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Cleared so that the null check after the rotation sees only what the recreated handler
        // starts.
        shadowOf(handler).clearNextStartedActivities();
        // turned while the album is open: the new screen only waits for the album's answer
        @SuppressWarnings("unchecked")
        ActivityController<PhotoHandler> turned = (ActivityController<PhotoHandler>) opened.get(opened.size() - 1);
        // recreate destroys the handler and builds a new one from saved state, as a screen
        // rotation does.
        handler = turned.recreate().get();
        ShadowActivity photo = shadowOf(handler);
        // The recreated handler must not launch the picker a second time; it only waits for the
        // result.
        assertNull(photo.getNextStartedActivityForResult());
        File picked = new File(handler.getCacheDir(), "picked.png");
        // A 600 by 450 magenta PNG stands in for the chosen album picture.
        write(picked, 600, 450);
        photo.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = photo.getNextStartedActivityForResult().intent;
        // The crop request's data must be the picked file's URI, which shows the handler passes on
        // what the album returned.
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The cropped result is written to the path named by the crop request's output extra, at
        // 400 by 400, as a crop app would leave it.
        write(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 400, 400);
        // A null result intent is enough because the handler reads the cropped file from the
        // output path it chose itself.
        photo.receiveResult(crop, Activity.RESULT_OK, null);
        toast("修改成功");
        // A positive update time shows Backend stored the member change, not only the screen.
        assertTrue(Backend.member(ME).getUpdateTime() > 0);
        // the old picture is dropped from the image cache, and the uploaded one is shown
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable && Color.blue(middle(head)) > 200 && Color.red(middle(head)) > 200 && Color.green(middle(head)) < 60);
    }

    /**
     * Samples the bitmap's centre pixel, for example (200, 200) in a 400 by 400 picture. It throws
     * ClassCastException if the drawable is not a BitmapDrawable, so callers check that first.
     */
    static int middle(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A picture as the album or the crop app hands it back: solid magenta. */
    static void write(File f, int w, int h) throws Exception {
        // ARGB_8888 is the bitmap format; eraseColor fills every pixel, so any pixel sampled reads
        // as magenta.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        // PNG is lossless, so the quality argument of 100 has no effect and the colour survives
        // exactly.
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void editsTheRealName() {
        click(centre, name_tv);
        MemberInfoUpdActivity upd = open(centre, MemberInfoUpdActivity.class);
        // type comes from the test base and puts the new real name into the edit field before
        // submitting.
        type(upd, truename_et, "李四");
        click(upd, upd_btn);
        toast("修改成功");
        // A successful update closes the editor.
        assertTrue(upd.isFinishing());
        // The centre only shows the new name after it reloads on restart.
        ctl.pause().stop().start();
        assertEquals("李四", text(centre, name_tv));
        assertEquals("李四", Backend.member(ME).getTrueName());
    }

    @Test
    public void listsCouponsByGroupWithUsedOnesGreyed() {
        // two free-wash cards redeemed, one of them spent on a wash order
        await((RequestListener<CardProtos.ConvertRes> l) -> new Coin().convert(centre, "CB20250002", "1234", l));
        MemberProtos.GetMyCardRes cards = await(l -> new Member().loadCoupon(centre, null, l));
        OrderProtos.OrderDetailBuf wash = OrderProtos.OrderDetailBuf.newBuilder().setStoreServiceId(101).build();
        // cards.getWashCards(0) supplies the card id, so this order uses one of the two redeemed
        // cards.
        OrderProtos.AddOrderRes order = await(l -> new Order().addWashOrder(centre, 1, 1, wash, cards.getWashCards(0).getCardId(), l));
        // Paying the order marks the card as used, which moves it into the last coupon group.
        await((RequestListener<OrderProtos.PayOrderRes> l) -> new Order().payOrder(centre, order.getOrderId(), "888888", l));
        click(centre, ticket_btn);
        CouponActivity coupons = open(centre, CouponActivity.class);
        ExpandableListView list = coupons.findViewById(list_view);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Group 4 holds used cards; the list loads asynchronously, so the test waits for its
        // single child before reading anything.
        waitFor(() -> groups.getChildrenCount(4) == 1);
        // Group 0 still holds the other, unused card.
        assertEquals(1, groups.getChildrenCount(0));
        // the used card is in the last group, greyed
        assertEquals(0xffdddddd, ((ColorDrawable) groups.getChildView(4, 0, true, null, list).findViewById(bg_ll).getBackground()).getColor());
        // The group header's count reads one card.
        assertEquals("1张", ((TextView) groups.getGroupView(4, false, null, list).findViewById(icon_tv)).getText());
    }

    @Test
    public void showsThePaintCreditAndTheCoinBalance() {
        click(centre, paint_btn);
        PaintActivity paint = open(centre, PaintActivity.class);
        // The paint credit shown matches the centre's count of 2.
        assertEquals("可用2个", text(paint, paint_tv));
        // Only the start of the expiry text is checked, so the exact date is free to vary.
        assertTrue(text(paint, time_tv).startsWith("使用期限：20"));
        click(centre, coin_btn);
        MyCoinActivity coin = open(centre, MyCoinActivity.class);
        assertEquals("500", text(coin, coin_tv));
    }

    @Test
    public void sharesTheInviteCode() {
        click(centre, share_btn);
        InvitationActivity invite = open(centre, InvitationActivity.class);
        // The code shown must be the one held in the static Member.member.
        assertEquals(Member.member.getInviteCode(), text(invite, invitation_tv));
        click(invite, invitation_btn);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // clickOnItem(0) picks the first share target in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 微信好友
        assertEquals(Intent.ACTION_SEND, shadowOf(invite).getNextStartedActivity().getAction());
        // The reward dialog's message arrives after the share is reported, so the test waits until
        // it is non-empty.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        assertEquals("分享成功，获得10巴适币（每天一次）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The share reward of 10 coins raises the member's balance from 500 to 510.
        assertEquals(510, Backend.member(ME).getScoreBalance());
    }

    @Test
    public void readsTheFaqAndGoesBackThroughItsHistory() {
        click(centre, question_btn);
        QuestionActivity qa = open(centre, QuestionActivity.class);
        // The FAQ page loads asynchronously, so the URL is read only once one exists.
        waitFor(() -> page(qa) != null);
        assertTrue(page(qa).endsWith("/page/qa.html"));
        WebView web = find(qa.getWindow().getDecorView(), WebView.class);
        // the page is shown, then a link on it is followed
        shadowOf(web).pushEntryToHistory(page(qa));
        // With two history entries pushed, the web view can go back, so the back key goes back in
        // the page instead of closing the screen.
        shadowOf(web).pushEntryToHistory("http://www.app.example:81/page/coin_rule.html");
        // onKeyDown returning true means the back key was consumed by the page history.
        assertTrue(qa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // View id 0 is the screen's own close control, and it finishes the activity even while
        // page history remains.
        qa.findViewById(0).performClick();
        assertTrue(qa.isFinishing());
    }

    @Test
    public void sendsFeedback() {
        click(centre, question_btn);
        QuestionActivity qa = open(centre, QuestionActivity.class);
        // View id 15 on the FAQ screen opens the feedback form.
        qa.findViewById(15).performClick();
        QuestionSubmitActivity submit = open(qa, QuestionSubmitActivity.class);
        type(submit, questtion_et, "希望增加夜间洗车服务");
        click(submit, submit_btn);
        toast("提交成功");
        assertTrue(submit.isFinishing());
    }

    @Test
    public void callsCustomerService() {
        click(centre, call_btn);
        Intent dial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the service number as a tel: URI and only opens the dialler; it
        // does not place the call.
        assertEquals("tel:4000000000", dial.getDataString());
    }
}

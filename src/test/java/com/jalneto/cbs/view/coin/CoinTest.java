/*
 * Drives the recharge, service-pack, payment and exchange-code screens under Robolectric, building
 * each next screen from the Intent the previous one started. The helpers build on one another:
 * homeClick logs in and taps a home shortcut, open walks the started-activity queue to the wanted
 * class, coinScreen feeds payScreen, and pay notes the backend's last recharge number before
 * tapping so it can wait for a new one. Static answerPaid flags on WXAPIFactory, PayTask and
 * UPPayAssistEx decide whether a payment reports paid; tests set them and the @After method clears
 * them. Dialog clicks, activity results and JavaScript-interface calls are passed back by helpers,
 * because nothing in the test delivers them otherwise.
 */
package com.jalneto.cbs.view.coin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.allelor.sdk.pay.Pay;
import com.allelor.sdk.pay.PayType;
import com.allelor.sdk.pay.uppay.UPPay;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.view.member.MemberActivity;
import com.jalneto.cbs.widget.browser.JSInterface;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.jalneto.cbs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coins, service packs and payments, from home through the pay screens to the stand-ins. */
public class CoinTest extends AppTest {
    /**
     * The flags are static and outlive a test, so a test that set one to true would otherwise
     * leave later tests in the same JVM seeing paid results.
     */
    @After
    public void unpaid() {
        WXAPIFactory.answerPaid = false;
        PayTask.answerPaid = false;
        UPPayAssistEx.answerPaid = false;
    }

    /** Builds the activity of cls that from started last (skipping others it started). */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Each getNextStartedActivity call removes an intent from the queue, so intents skipped
        // here are gone for any later open on the same activity.
        Intent i;
        // Intents with no component (implicit ones) and intents for other classes are passed over;
        // when the queue runs out, the assertion names the class that was expected rather than
        // failing on null.
        do {
            i = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + cls.getSimpleName() + " started", i);
        } while (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()));
        // setup() takes the new activity through create, start and resume, so its views are ready
        // when it is returned.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Logs in and taps a home shortcut. */
    static MainActivity homeClick(int id) {
        login();
        // MainActivity is built only after login(), so the shortcut click below starts from a
        // logged-in home screen; callers then take the started screen with open(home, ...).
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(id).performClick();
        return home;
    }

    /** The recharge screen as home's shortcut opens it, with its recharge packs in. */
    static CoinActivity coinScreen() {
        CoinActivity coin = open(homeClick(R.id.rechargeBtn), CoinActivity.class);
        // The packs arrive after the screen is built. The tests later tap child 0 (the 100-yuan
        // pack) and child 1 (the 500 pack), so both must be present before anything is clicked.
        waitFor(() -> ((LinearLayout) coin.findViewById(R.id.coin_ll)).getChildCount() == 2);
        return coin;
    }

    /** The pay screen for the recharge screen's default: 50 coins. */
    static PayActivity payScreen() {
        CoinActivity coin = coinScreen();
        // pay_btn is tapped with the count and pack left untouched, which is what gives the
        // 50-coin default.
        coin.findViewById(R.id.pay_btn).performClick();
        return open(coin, PayActivity.class);
    }

    /** Picks a way to pay and waits for 90003's recharge. */
    static void pay(PayActivity pay, int channelRow) {
        // Keeping the previous number means the wait below ends only on a recharge created by this
        // tap; the null check covers the case where no recharge has been made yet.
        String before = Backend.lastRechargeNo();
        // Tapping the row selects the channel, and pay_btn then submits with it; the order matters
        // because the submit reads whichever channel is selected at that moment.
        pay.findViewById(channelRow).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        waitFor(() -> Backend.lastRechargeNo() != null && !Backend.lastRechargeNo().equals(before));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown dialog of that title, once it is there. */
    static AlertDialog dialogTitled(String title) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. The loop keeps the last match if several shown dialogs share the title.
        AlertDialog[] found = {null};
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // String.valueOf turns a missing title into the text "null" instead of throwing,
                // so dialogs without a title are simply skipped.
                if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Without idling, assertions made after press would run before the listener has started
        // anything, for example the MemberActivity that paidResultLeadsToTheMemberCentre opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Hands the result of a screen opened for a result back to the screen that opened it. */
    static void answer(Activity from, Activity page) {
        // The result code and intent are settled only once the page has called finish, so the wait
        // comes before they are read. The page's own intent is passed as the request being
        // answered.
        waitFor(page::isFinishing);
        shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    static JSInterface js(Activity a) {
        // "android" is the name the page's script uses, as the UnionPay HTML's
        // android.closeWindow() call shows.
        return (JSInterface) shadowOf(web(a)).getJavascriptInterface("android");
    }

    /** The WebView of a screen's in-app browser. */
    static WebView web(View v) {
        // Depth-first search: the loop condition also checks instanceof ViewGroup, so a leaf view
        // ends at once, and the first WebView found in child order wins.
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        // Null when the tree holds no WebView, which makes callers such as js fail on the cast or
        // call.
        return null;
    }

    static WebView web(Activity a) {
        return web(a.getWindow().getDecorView());
    }

    // ---------------------------------------------------------------- what a user does

    @Test
    public void rechargeByQuantityOrPackage() {
        CoinActivity coin = coinScreen();
        assertEquals("张先生", text(coin, R.id.name_tv));
        assertEquals("138*****000", text(coin, R.id.mobile_tv));
        // add_btn raises the default count of 50 to 51. The started intent is read without
        // building PayActivity: type 1 carries a count and a unit price, while the pack path below
        // carries a serialized setmeal instead.
        coin.findViewById(R.id.add_btn).performClick();
        coin.findViewById(R.id.pay_btn).performClick();
        Intent i = shadowOf(coin).getNextStartedActivity();
        assertEquals(1, i.getIntExtra("type", 0));
        assertEquals(51, i.getIntExtra("coin_cnt", 0));
        assertEquals("1", i.getStringExtra("coin_price"));

        LinearLayout packs = coin.findViewById(R.id.coin_ll);
        // Child 1 is the second pack. Tapping it selects that pack, so the next pay_btn sends the
        // pack rather than the count.
        assertEquals("充500送80", ((TextView) packs.getChildAt(1).findViewById(R.id.title_tv)).getText().toString());
        packs.getChildAt(1).performClick();
        coin.findViewById(R.id.pay_btn).performClick();
        PayActivity pay = open(coin, PayActivity.class);
        assertEquals("支付详情：充500送80", text(pay, R.id.name_tv));
        // The pack itself reaches PayActivity as the setmeal extra, a CardProtos.PackBatchBuf
        // whose batch id must come through unchanged.
        assertEquals(4, ((CardProtos.PackBatchBuf) pay.getIntent().getSerializableExtra("setmeal")).getBatchId());
    }

    @Test
    public void weChatPayIsSignedAndCancelledWhileUnpaid() {
        // answerPaid is false here, so the WeChat entry screen reports a cancel and the balance
        // stays at the starting 500. The paid test's 550 is that 500 plus the 50 coins.
        PayActivity pay = payScreen();
        pay(pay, R.id.wx_ll);
        // The entry screen is started only after the recharge reply arrives, so peek waits for it
        // without removing it from the queue for open.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        open(pay, WXPayEntryActivity.class);
        assertEquals("已取消支付！", ShadowToast.getTextOfLatestToast());
        assertEquals(500, Backend.member("13800138000").getScoreBalance());
    }

    @Test
    public void unionPayPageClosedIsAFailure() {
        PayActivity pay = payScreen();
        pay(pay, R.id.yl_ll);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The page is opened for a result under UnionPayActivity.REQ_CODE, which is how its
        // outcome gets back to PayActivity through answer below.
        assertEquals(UnionPayActivity.REQ_CODE, shadowOf(pay).peekNextStartedActivityForResult().requestCode);
        UnionPayActivity page = open(pay, UnionPayActivity.class);
        String html = shadowOf(web(page)).getLastLoadDataWithBaseURL().data;
        // The HTML loaded into the page must hold this recharge's number and the closeWindow hook;
        // calling that hook from the script side, with no payment made, is treated as a failure.
        assertTrue(html.contains(Backend.lastRechargeNo()) && html.contains("android.closeWindow()"));
        js(page).closeWindow();
        answer(pay, page);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(500, Backend.member("13800138000").getScoreBalance());
    }

    @Test
    public void paidResultLeadsToTheMemberCentre() {
        // Set before paying, so the WeChat entry screen reports success for this recharge.
        WXAPIFactory.answerPaid = true;
        PayActivity pay = payScreen();
        pay(pay, R.id.wx_ll);
        // confirmPaid must accept the new recharge number; the member centre is then expected to
        // show 550, the starting 500 plus 50.
        assertTrue(Backend.confirmPaid(Backend.lastRechargeNo()));
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        open(pay, WXPayEntryActivity.class);
        AlertDialog done = dialogTitled("充值成功");
        assertEquals("成功充值巴适币50个!\n去个人中心查看！", message(done));
        press(done, AlertDialog.BUTTON_POSITIVE);
        // The positive button both starts the member centre from the pay screen and finishes the
        // pay screen, as the last assertion checks.
        MemberActivity member = open(pay, MemberActivity.class);
        waitFor(() -> "550".equals(text(member, R.id.coin_tv)));
        assertTrue(pay.isFinishing());
    }

    /** The service-pack list as home's shortcut opens it, once its packs are in. */
    static SvrActivity svrScreen() {
        SvrActivity svr = open(homeClick(R.id.fuwu), SvrActivity.class);
        ListView list = svr.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 4); // the two packs between the list's header and footer
        return svr;
    }

    @Test
    public void browseServicePacks() {
        SvrActivity svr = svrScreen();
        ListView list = svr.findViewById(R.id.listView);
        // Position 1 is the first pack, right after the header. Passing null as convertView makes
        // the adapter inflate a fresh row that can be inspected and clicked.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("洗车月卡", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("￥79", ((TextView) row.findViewById(R.id.money_tv)).getText().toString());
        row.findViewById(R.id.pay_btn).performClick();
        PayActivity pay = open(svr, PayActivity.class);
        assertEquals("支付详情：洗车月卡", text(pay, R.id.name_tv));
    }

    @Test
    public void packDetailsAndBuyingIt() {
        SvrActivity svr = svrScreen();
        ListView list = svr.findViewById(R.id.listView);
        // Position 2 is the second pack; the id argument of 0 is not what selects the row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        SvrDetailActivity detail = open(svr, SvrDetailActivity.class);
        waitFor(() -> shadowOf(web(detail)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web(detail)).getLastLoadDataWithBaseURL().data.contains("<p>购买后获得3张保养50元抵用券"));
        detail.findViewById(R.id.buy_btn).performClick();
        PayActivity pay = open(detail, PayActivity.class);
        // The coupon count is read before paying, so the check below is +3 whatever earlier tests
        // left on the card.
        int coupons = Backend.member("13800138000").getCardBalance();
        // Set only after the pay screen is open; the @After method clears it again for the next
        // test.
        PayTask.answerPaid = true;
        pay(pay, R.id.ali_ll);
        assertTrue(Backend.confirmPaid(Backend.lastRechargeNo()));
        assertEquals("成功购买3张保养50元抵用券!\n去个人中心查看", message(dialogTitled("购买成功")));
        assertEquals(coupons + 3, Backend.member("13800138000").getCardBalance());
    }

    @Test
    public void redeemAnExchangeCode() {
        ConventActivity convent = open(homeClick(R.id.conventBtn), ConventActivity.class);
        // Each missing field has its own toast, checked in order: the exchange code first, then
        // the verification code.
        convent.findViewById(R.id.convent_btn).performClick();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        ((EditText) convent.findViewById(R.id.convent_tv)).setText("CB20250001");
        convent.findViewById(R.id.convent_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) convent.findViewById(R.id.code_tv)).setText("8866");
        convent.findViewById(R.id.convent_btn).performClick();
        AlertDialog done = dialogTitled("兑换成功");
        assertEquals("50巴适币\n请到个人中心查看", message(done));
        // 550 is the starting 500 plus the 50 coins granted by the code.
        assertEquals(550, Backend.member("13800138000").getScoreBalance());
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(convent.isFinishing());
    }

    // ---------------------------------------------------------------- rules

    /** The drawable resource an icon shows. */
    static int shown(ImageView icon) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource rather than by pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void amountShownIsPriceTimesCountOrThePacksMoney() {
        CoinActivity coin = coinScreen();
        EditText num = coin.findViewById(R.id.num_et);
        num.setText("1");
        // A count of 1 does not drop lower when the minus button is pressed.
        coin.findViewById(R.id.sub_btn).performClick();
        assertEquals("1", num.getText().toString());
        // The spaces around 7 are accepted, so the count is trimmed before it is parsed; 7 coins ×
        // a unit price of 1 gives the 7.0 shown.
        num.setText(" 7 ");
        coin.findViewById(R.id.pay_btn).performClick();
        PayActivity pay = open(coin, PayActivity.class);
        assertEquals("支付详情：充值巴适币7个", text(pay, R.id.name_tv));
        assertEquals("支付金额：￥7.0", text(pay, R.id.money_tv));
        ((LinearLayout) coin.findViewById(R.id.coin_ll)).getChildAt(0).performClick();
        coin.findViewById(R.id.pay_btn).performClick();
        assertEquals("支付金额：￥100.0", text(open(coin, PayActivity.class), R.id.money_tv));

        Member.member = null; // nothing loaded: no price, no pay screen
        CoinActivity empty = Robolectric.buildActivity(CoinActivity.class).setup().get();
        empty.findViewById(R.id.pay_btn).performClick();
        assertEquals("充值信息获取失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void theChosenChannelDecidesHowToPay() {
        PayActivity pay = payScreen();
        ImageView wx = pay.findViewById(R.id.wx_ico), ali = pay.findViewById(R.id.ali_ico);
        // The WeChat icon starts out showing the checked drawable. After choosing Alipay, that
        // drawable moves to the Alipay icon and leaves WeChat's.
        int checked = shown(wx);
        pay(pay, R.id.ali_ll);
        assertEquals(checked, shown(ali));
        assertTrue(shown(wx) != checked);
        // PayTask answers unpaid, and Alipay pays without starting a screen, so a cancel toast
        // appears and no activity is started.
        toast("已取消支付！");
        assertNull(shadowOf(pay).getNextStartedActivity());

        pay(pay, R.id.yl_ll);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(UnionPayActivity.REQ_CODE, shadowOf(pay).peekNextStartedActivityForResult().requestCode);
        // The UnionPay route opens UnionPayActivity for a result, with a url extra holding the
        // online-pay page.
        assertTrue(open(pay, UnionPayActivity.class).getIntent().getStringExtra("url").contains("银联在线支付"));
    }

    @Test
    public void eachPayOutcomeShowsItsMessage() {
        PayActivity pay = payScreen();
        pay.pay = Pay.newInstance(pay, UPPay.class); // the UnionPay plug-in, as UPPay's own note sets it up
        // The pay screen is made the listener so the plug-in's outcomes reach its own handlers,
        // the same ones the real channels use.
        pay.pay.setPayListener(pay);
        // The first pass is unpaid and the second paid; each one opens the plug-in's screen, and
        // answer hands its result back before the next pass starts.
        for (boolean paid : new boolean[] {false, true}) {
            UPPayAssistEx.answerPaid = paid;
            pay.pay.pay("tn" + paid);
            answer(pay, open(pay, com.unionpay.uppay.PayActivity.class));
        }
        // The paid pass shows dialogs rather than a toast, so the latest toast is still the cancel
        // from the unpaid pass.
        assertEquals("已取消支付！", ShadowToast.getTextOfLatestToast());
        dialogTitled("充值成功");
        assertEquals("支付成功！", message(dialogTitled("支付结果通知")));

        // Pay.listener is static and holds the screen registered above, so its failure, pending
        // and no-network branches can be called directly without a payment.
        Pay.listener.failed(PayType.WxPay, "签名错误");
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        Pay.listener.confirm(PayType.AliPay, "支付结果确认中");
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        Pay.listener.noNetwork(PayType.AliPay);
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPagePayChecksItsArguments() {
        login();
        // The page is built with inline HTML in the data extra, and js() finds the interface its
        // WebView exposes.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("data", "<p>充值</p>")).setup().get();
        JSInterface js = js(page);
        // The arguments are type, count, unit price, batch id, money and name. Type 3 is rejected,
        // as is a zero count or price for type 1, and a zero batch id for type 2.
        js.pay(3, 5, 2, 0, 0, null);
        assertEquals("支付类型错误！", ShadowToast.getTextOfLatestToast());
        js.pay(1, 0, 2, 0, 0, null);
        assertEquals("巴适币数量必须大于0！", ShadowToast.getTextOfLatestToast());
        js.pay(1, 5, 0, 0, 0, null);
        assertEquals("巴适币单价必须大于0！", ShadowToast.getTextOfLatestToast());
        js.pay(2, 0, 0, 0, 100, "充100送10");
        assertEquals("套餐参数错误！", ShadowToast.getTextOfLatestToast());
        // None of the rejected calls started a screen.
        assertNull(shadowOf(page).getNextStartedActivity());

        // 5 coins at 2 each gives the 10.0 shown; the pack call with batch 3 shows its own name
        // and the 100 passed in.
        js.pay(1, 5, 2, 0, 0, null);
        assertEquals("支付金额：￥10.0", text(open(page, PayActivity.class), R.id.money_tv));
        js.pay(2, 0, 0, 3, 100, "充100送10");
        PayActivity pack = open(page, PayActivity.class);
        assertEquals("支付详情：充100送10", text(pack, R.id.name_tv));
        assertEquals("支付金额：￥100.0", text(pack, R.id.money_tv));
    }
}

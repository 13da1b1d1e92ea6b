/*
 * Checks SDK behavior the app depends on: the stored default login, pinyin list ordering, reply
 * filtering in Request, and the Version update check. Each test runs against the local backend
 * through AppTest and waits on the main looper with waitFor. The version test drives the real
 * dialogs through Robolectric's shadow. It publishes new versions between checks to walk the
 * current, optional, forced and failed-download paths.
 */
package com.allelor.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import com.allelor.sdk.config.BaseMember;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.version.BackLisener;
import com.allelor.sdk.version.Version;
import com.allelor.sdk.widget.listview.sortlistview.PinyinComparator;
import com.allelor.sdk.widget.listview.sortlistview.SortModel;
import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.proto.ContentProtos;
import com.jalneto.cbs.proto.TransProtos.TransID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's own rules that the app rests on. */
public class SdkRulesTest extends AppTest {

    @Test
    public void theDefaultLoginKeepsThePasswordOnlyForAutoLogin() {
        // The last autoLoginSet flag decides the stored password: when it is true the password
        // reads back, and when it is false it reads back empty.
        new BaseMember() {{ autoLoginSet("13800138000", "e10adc", true, true); }};
        assertEquals("13800138000", BaseMember.getDefaultLogin().getUserName());
        assertEquals("e10adc", BaseMember.getDefaultLogin().getPassWord());
        new BaseMember() {{ autoLoginSet("13800138000", "e10adc", true, false); }};
        assertEquals("", BaseMember.getDefaultLogin().getPassWord());
        new BaseMember() {{ autoLoginSet("13800138001", "", false, false); }};
        assertEquals("13800138001", BaseMember.getDefaultLogin().getUserName());
        assertEquals("", BaseMember.getDefaultLogin().getPassWord());
    }

    @Test
    public void pinyinOrderPutsAtFirstAndHashLast() {
        List<SortModel<Void>> list = new ArrayList<>();
        // Mixed case and the symbols "@" and "#" are used; the expected order also shows the keys
        // reading back in upper case.
        for (String key : new String[] {"f", "#", "A", "@", "b"}) list.add(new SortModel<Void>(key, null, null));
        list.sort(new PinyinComparator<Void>());
        List<String> keys = new ArrayList<>();
        for (SortModel<Void> m : list) keys.add(m.getKey());
        assertEquals(Arrays.asList("@", "A", "B", "F", "#"), keys);
    }

    @Test
    public void aFilterCanHoldBackAReplyAndPostTheRequestAgain() {
        // A one-element array, so the anonymous filter can count its calls.
        int[] filtered = {0};
        List<ContentProtos.LoadAdRes> delivered = new ArrayList<>();
        Request.setFileterListener(new Request.FilterResListener() {
            public <T> boolean onFilterFailed(int transID, ExceptionProtos.ExceptionRes res, Request.RePostListener<T> again) { return true; }
            public <T> boolean onFilterSuccess(int transID, T t, Request.RePostListener<T> again) {
                // The first success is held back by returning false and posting again, and the
                // second is let through by returning true. So the listener gets one reply while
                // the filter runs twice.
                if (++filtered[0] > 1) return true;
                again.post();
                return false;
            }
        });
        Request.post(RuntimeEnvironment.getApplication(), TransID.AD_LOAD_VALUE, ContentProtos.LoadAdReq.newBuilder().setPlaceId(1).build().toByteString(),
                ContentProtos.LoadAdRes.class, new RequestListener<ContentProtos.LoadAdRes>() {
                    public void onSuccess(int transID, ContentProtos.LoadAdRes res) { delivered.add(res); }
                    public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) { throw new AssertionError(eRes.getMsg()); }
                });
        // Waiting for one delivery and then checking the count of 2 proves the held-back reply
        // never reached the listener.
        waitFor(() -> delivered.size() == 1);
        assertEquals(2, filtered[0]);
        assertTrue(delivered.get(0).getAdsCount() > 0);
    }

    /** What Version told its listener. */
    static class Choice implements BackLisener {
        String said;
        public void onVersion(long versionCode, String versionName) { said = "update " + versionCode + " " + versionName; }
        public void onFailed(Version.VersionType type) { said = type.name(); }
        public void onSuccess() { said = "current"; }
        public void onCancel() { said = "cancel"; }
    }

    /**
     * Version starts its check when it is constructed; this waits until the listener has been told
     * anything and returns what it heard.
     */
    static Choice check(Activity activity) {
        Choice choice = new Choice();
        // Only the listener is needed, so the new instance is not kept.
        new Version(activity, choice);
        waitFor(() -> choice.said != null);
        return choice;
    }

    @Test
    public void versionChoosesFromTheServedList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("current", check(activity).said);      // the stand-in lists only 1, this app's code
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Version 2, not forced, is offered with a "取消" button, and pressing it reports onCancel.
        Backend.publishVersion(2, "1.1", false, "更快##更稳");
        Choice offer = check(activity);
        assertEquals("update 2 1.1", offer.said);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> offer.said.equals("cancel"));

        // A forced update swaps the negative button for "退出"; pressing it reports
        // ILLEGALITY_CANCEL and finishes the activity.
        Backend.publishVersion(3, "2.0", true, "必须更新");
        Choice must = check(activity);
        assertEquals("update 3 2.0", must.said);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> must.said.equals("ILLEGALITY_CANCEL"));
        assertTrue(activity.isFinishing());

        // served out of order, the newest still decides
        Backend.publishVersion(5, "3.0", true, "必须更新");
        Backend.publishVersion(4, "2.5", false, "可选");
        // A fresh activity is built because the previous one is finishing after the forced-update
        // exit.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("update 5 3.0", check(activity).said);

        // a download that fails closes its progress dialog
        Choice failed = check(activity);
        // The reset comes after check has already offered version 5, so the dialog is still up
        // when its positive button starts a download that cannot succeed.
        Backend.reset();                                    // the package is gone from the server
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> failed.said.equals("DOWN_FAILED"));
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

}

/*
 * Robolectric tests for the message list reached from the home screen's message button.
 * openMessages has Backend send five messages, logs in, taps the button on MainActivity and builds
 * the MsgActivity from the intent home started, then waits for five rows. rows lays the list out
 * at a fixed size so that it creates child views, and title reads a row's title view from those
 * children. The tests check that the list is newest first with unread titles in bold, and that
 * reading one message in the browser leaves it unbolded when the list returns.
 */
package com.jalneto.cbs.view.msg;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.R;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the list behind the home screen's message button, paged, and one message read in the browser. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real Paint, so the bold title can be seen
public class MsgTest extends AppTest {

    /** Five messages for the seed member; the list opened as home's message button (action bar id 2) opens it. */
    private ActivityController<MsgActivity> openMessages() {
        // Messages are sent 1 to 5, so with newest first the list shows 5 at the top and 1 at the
        // bottom.
        for (int i = 1; i <= 5; i++) Backend.sendMessage("13800138000", "通知" + i, "<p>内容" + i + "</p>");
        login();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // View id 2 is the home action bar's message button.
        home.findViewById(2).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MsgActivity> c = Robolectric.buildActivity(MsgActivity.class, next).setup();
        // The list loads asynchronously; five rows means the whole first batch is in.
        waitFor(() -> rows(c.get()) == 5);
        return c;
    }

    /** Lays the list out (as a frame would) and counts the message rows. */
    static int rows(MsgActivity a) {
        ListView list = (ListView) a.findViewById(R.id.listview);
        // A ListView only creates child views when it is measured and laid out; 480 by 800 exactly
        // gives room for all five rows, so getChildAt in title can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Header and footer views are counted by getCount, so they are taken off to leave message
        // rows only.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static TextView title(MsgActivity a, int row) {
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Children are offset by the header count, and only rows created by the last layout exist,
        // so call rows first.
        return (TextView) list.getChildAt(list.getHeaderViewsCount() + row).findViewById(R.id.name_tv);
    }

    @Test
    public void browsesMessagesPagedNewestFirstUnreadBold() {
        MsgActivity msgs = openMessages().get();
        assertEquals("通知5", title(msgs, 0).getText().toString());
        assertEquals("通知1", title(msgs, 4).getText().toString());
        // A fake bold paint marks a message that has not been read.
        assertTrue(title(msgs, 0).getPaint().isFakeBoldText());
        assertEquals(View.GONE, msgs.findViewById(R.id.tag_tv).getVisibility());
    }

    @Test
    public void readsAMessageInTheBrowserThenItShowsRead() {
        ActivityController<MsgActivity> c = openMessages();
        MsgActivity msgs = c.get();
        ListView list = (ListView) msgs.findViewById(R.id.listview);
        // The item position passed includes the header offset, so it selects the first message
        // row.
        list.performItemClick(title(msgs, 0), list.getHeaderViewsCount(), 0);
        waitFor(() -> shadowOf(msgs).peekNextStartedActivity() != null);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(msgs).getNextStartedActivity()).setup().get();
        assertEquals("通知5", web.getTitle().toString());
        assertTrue(shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data.contains("<p>内容5</p>"));

        // Replays returning from the browser so the list reloads through onRestart and onStart.
        c.pause().stop().restart().resume(); // back from the message: onRestart, onStart
        waitFor(() -> rows(msgs) == 5 && !title(msgs, 0).getPaint().isFakeBoldText());
        // Only the message that was opened loses its bold; the next one is still unread.
        assertTrue(title(msgs, 1).getPaint().isFakeBoldText());
    }

}

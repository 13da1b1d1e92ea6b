package com.jalneto.cbs.view;

import com.jalneto.cbs.AppTest;
import com.jalneto.cbs.model.member.Member;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTest {
    @Test
    public void starts() {
        login();
        assertNotNull(Member.member);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(home);
    }
}

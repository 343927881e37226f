/*
 * Checks where SplashActivity goes on launch. next() reads the activity it started: the guide when
 * no token is stored, and MainActivity with loginStatue set to LOGIN_AUTO once saveToken has
 * stored one.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenlemex.im.EmoTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher leads to the guide, or with a saved token to the home screen's auto-login. */
public class StartTest extends EmoTestBase {

    @Test
    public void withoutTokenTheGuideOpens() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = next(c.get());
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        // Splash finishes itself once it has handed over to the guide.
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void withTokenMainActivityLogsInAutomatically() {
        // The test stops at the started intent, so this made-up token never reaches the server.
        saveToken("abc", "1");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = next(c.get());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.LOGIN_AUTO, intent.getStringExtra("loginStatue"));
    }
}

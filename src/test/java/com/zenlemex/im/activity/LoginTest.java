/*
 * Drives LoginActivity, opened through the guide's login button, with phone and password fields
 * and the login button. A right password starts MainActivity with a success extra and finishes the
 * login screen. It also stores uid, name, isLogined and the token in the "config" preferences, and
 * loads the user into UserInfoManager. An empty password sends no request and moves focus to the
 * password field. A wrong password shows the server's message in an OkDialog and keeps the screen
 * open.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.userinfo.UserInfoManager;
import com.zenlemex.im.volley.EmoVolley;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Login from the guide by phone and password. */
public class LoginTest extends EmoTestBase {

    /** The login screen as the guide's login button opens it. */
    private static LoginActivity open() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        guide.findViewById(R.id.btn_guide_login).performClick();
        // The screen is built from the very intent the guide started, not from a fresh one.
        return Robolectric.buildActivity(LoginActivity.class, next(guide)).setup().get();
    }

    private static void login(LoginActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.et_login_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
        a.findViewById(R.id.iv_login_login).performClick();
    }

    @Test
    public void rightPasswordOpensHomeAndKeepsTheSession() throws Exception {
        String uid = register("18808001001", "t8_login")[1];
        LoginActivity a = open();
        // "secret" is the password the account was registered with, so the server accepts it.
        login(a, "18808001001", "secret");
        // Login answers arrive asynchronously, so the test waits until an activity has been
        // started.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent intent = next(a);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("successLogin", intent.getStringExtra("loginStatue"));
        assertTrue(a.isFinishing());
        SharedPreferences prefs = app().getSharedPreferences("config", 0);
        assertEquals(uid, prefs.getString("uid", null));
        assertEquals("t8_login", prefs.getString("name", null));
        assertTrue(prefs.getBoolean("isLogined", false));
        String token = prefs.getString("X-Kata-Token", null);
        // The stored token is accepted by auto_login and maps back to the same uid.
        assertEquals(uid, call("/u/auto_login.php", token, "{}").getAsJsonObject("data")
                .getAsJsonObject("user_basic").get("id").getAsString());
        // The user is also loaded into UserInfoManager, so the name is available without another
        // request.
        assertEquals("t8_login", UserInfoManager.getInstance().getUserBasicInfo().name);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldSendsNothing() throws Exception {
        register("18808001002", "t8_login_wrong");
        LoginActivity a = open();

        int before = EmoVolley.getRequestQueue().getSequenceNumber();
        // An empty password must stop the login before any request is queued.
        login(a, "18808001002", "");
        // Reading the sequence number takes one itself: nothing else was queued in between.
        assertEquals(before + 1, EmoVolley.getRequestQueue().getSequenceNumber());
        assertTrue(a.findViewById(R.id.et_login_password).hasFocus());
        // No dialog is shown for the empty field, only the change of focus.
        assertNull(ShadowDialog.getLatestDialog());

        login(a, "18808001002", "wrong");
        // The test waits until the latest dialog is an OkDialog in particular, not just any
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OkDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("手机号或密码错误", ((TextView) dialog.findViewById(R.id.tv_okdialog_body)).getText().toString());
        // A refused login starts no activity and leaves the screen open.
        assertNull(next(a));
        assertFalse(a.isFinishing());
    }
}

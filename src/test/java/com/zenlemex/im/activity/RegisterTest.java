/*
 * Walks the register wizard, started from the guide screen, across its four pager pages. The pages
 * are head photo, user name, phone and password, and the verification code. The first test takes
 * the camera path through to one-key follow and checks the server account, the saved preferences
 * and the uploaded head photo. The second uses an album photo and covers a taken name and number,
 * empty fields, a wrong code, a failing image-parameter answer and stepping back to the guide.
 * Codes are read from the stub server, and after each test any resend countdown thread is stopped.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.fragment.RegisterFragment4;
import com.zenlemex.im.volley.EmoVolley;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.EmoStubServer;

/** The register wizard from the guide, head photo to one-key follow, and its error paths. */
public class RegisterTest extends EmoTestBase {

    private static RegisterActivity open() {
        // The wizard is opened with the exact intent the guide's register button starts.
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        guide.findViewById(R.id.btn_guide_register).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, next(guide)).setup().get();
    }

    /** Ends a resend countdown still running (its thread stops when interrupted) and lets its last ticks land here. */
    @After
    public void endCountdown() throws InterruptedException {
        // Scans the stack of every live thread; startsWith also matches nested and anonymous
        // classes of RegisterFragment4.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith(RegisterFragment4.class.getName())) {
                    t.interrupt();
                    // Join returns once the countdown thread has ended, so no tick arrives after
                    // the test.
                    t.join();
                    // One matching frame is enough for a thread, and the scan moves on to the next
                    // one.
                    break;
                }
            }
        }
        // Ticks already posted to the main looper run now, inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a small real JPEG, as the camera or the album leaves it; returns its path. */
    private static String jpeg(File file) throws Exception {
        // The media-store path may point into directories that don't exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Taps the head photo button and then the given source in the sheet it shows. */
    private static ShadowActivity.IntentForResult pickSource(RegisterActivity a, int source) {
        a.findViewById(R.id.iv_take_photo).performClick();
        // The source sheet is a PopupWindow, found through the application's shadow.
        PopupWindow sheet = shadowOf((Application) app()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(source).performClick();
        next(a); // the same start, taken off the plain list
        // Only the for-result record carries the request code the tests check.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static int page(RegisterActivity a) {
        return ((ViewPager) a.findViewById(R.id.fragment_pager)).getCurrentItem();
    }

    private static void ok(RegisterActivity a) {
        a.findViewById(R.id.ok).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a shown OkDialog with this text, then closes it with its button. */
    private static void okDialog(String text) throws InterruptedException {
        // Waits because the dialog follows a server answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OkDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_okdialog_body)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void cameraPhotoNamePhoneAndCodeRegisterAndOpenOneKeyFollow() throws Exception {
        RegisterActivity a = open();
        ShadowActivity.IntentForResult camera = pickSource(a, R.id.tv_take_photo);
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1, camera.intent.getIntExtra("from_source", 0));
        assertEquals(RegisterActivity.PHOTO_TAKE_PHOTO, camera.requestCode);
        String shot = jpeg(new File(app().getCacheDir(), "t8_photo.jpg"));
        // Answers as the camera screen would, with a photo_path extra.
        shadowOf(a).receiveResult(camera.intent, 100250, new Intent().putExtra("photo_path", shot));
        // Getting a photo closes the source sheet.
        assertFalse(shadowOf((Application) app()).getLatestPopupWindow().isShowing());
        File head = new File(AppConfig.THUMB_PATH + "emo_head.jpg");
        // The photo is kept at the fixed head path under THUMB_PATH, and that file is what the
        // server later serves as the head.
        assertEquals(head.getPath(), a.mHeaderPath);

        ok(a);
        // With a head photo set, OK moves from page 0 to the name page.
        assertEquals(1, page(a));
        type(a, R.id.et_frag2_username, "t8_new");
        ok(a);
        // The name is checked on the server before page 2 opens, hence the wait.
        waitFor(() -> page(a) == 2);
        // Page 2 shows the name typed on page 1.
        assertEquals("t8_new", ((TextView) a.findViewById(R.id.tv_frag3_username)).getText().toString());
        type(a, R.id.et_frag3_phone_number, "18808002001");
        type(a, R.id.et_frag3_password, "pw8");
        ok(a);
        // Page 3 comes once a code is sent for the phone, and the stub server keeps that code for
        // the test to read.
        waitFor(() -> page(a) == 3 && EmoStubServer.sentCode("18808002001") != null);
        assertEquals(3, page(a));
        // One countdown runs, its resend button disabled: "57s" comes once before "56s".
        TextView again = (TextView) a.findViewById(R.id.btn_frag4_sendagain);
        assertFalse(again.isEnabled());
        List<String> ticks = new ArrayList<>();
        again.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { ticks.add(s.toString()); }
            public void afterTextChanged(Editable s) {}
        });
        waitFor(() -> ticks.contains("56s 后重新发送"));
        assertEquals(Arrays.asList("57s 后重新发送", "56s 后重新发送"), ticks);
        type(a, R.id.et_frag4_identifying_code, EmoStubServer.sentCode("18808002001"));
        a.findViewById(R.id.iv_frag4_complete).performClick();
        // Completing goes through the server before the next screen starts, so the test waits for
        // that start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals(OneKeyFollowActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The token, uid and name left in the "config" preferences must match the account the
        // server made.
        SharedPreferences prefs = app().getSharedPreferences("config", 0);
        JsonObject user = call("/u/auto_login.php", prefs.getString("X-Kata-Token", null), "{}")
                .getAsJsonObject("data").getAsJsonObject("user_basic");
        assertEquals(user.get("id").getAsString(), prefs.getString("uid", null));
        assertEquals("t8_new", user.get("name").getAsString());
        assertEquals("t8_new", prefs.getString("name", null));
        // The phone and password typed on page 2 log in.
        assertEquals(0, call("/u/login.php", null, "{\"ph\":\"18808002001\",\"pw\":\"pw8\"}").get("errno").getAsInt());
        // The head photo served for the account is byte-for-byte the file at the head path.
        try (InputStream in = new URL(user.get("head").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(head.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void albumPhotoThenTakenNameAndPhoneEmptyFieldsWrongCodeAndBackSteps() throws Exception {
        // Takes the name and the phone number that this test tries later.
        register("18808002002", "t8_taken");
        RegisterActivity a = open();
        // Without a head photo, OK stays on page 0.
        ok(a);
        assertEquals(0, page(a));

        ShadowActivity.IntentForResult album = pickSource(a, R.id.tv_from_album);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(RegisterActivity.PHOTO_FROM_ALBUM, album.requestCode);
        // A pick whose provider gives no cursor is ignored.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://t8.none/1")));
        assertNull(a.mHeaderPath);
        // The photo in the device's media store, as the album hands it over.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "t8_album.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The DATA column of the new media-store row gives the file path the app reads for this
        // URI, and a JPEG is written at that path.
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File photo;
        try (Cursor c = a.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            photo = new File(c.getString(0));
        }
        jpeg(photo);
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The album photo goes to the same fixed head path as a camera photo.
        assertEquals(AppConfig.THUMB_PATH + "emo_head.jpg", a.mHeaderPath);
        ok(a);
        assertEquals(1, page(a));

        int before = EmoVolley.getRequestQueue().getSequenceNumber();
        // OK with the name still empty must send no name check.
        ok(a);
        // Reading the sequence number takes one itself: nothing else was queued in between.
        assertEquals(before + 1, EmoVolley.getRequestQueue().getSequenceNumber());
        type(a, R.id.et_frag2_username, "t8_taken");
        ok(a);
        // A taken name shows a dialog and the page stays.
        okDialog("用户名已存在");
        assertEquals(1, page(a));
        type(a, R.id.et_frag2_username, "t8_fresh");
        ok(a);
        waitFor(() -> page(a) == 2);
        assertEquals(2, page(a));

        // Both policy links open from page 2.
        a.findViewById(R.id.tv_service_policy).performClick();
        assertEquals(EmoUserPolicyActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.tv_privacy_policy).performClick();
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next(a)).setup().get();
        // innerText gathers all text under the content view, so the title and the policy string
        // are checked as shown.
        String shown = shadowOf((android.view.ViewGroup) policy.findViewById(android.R.id.content)).innerText();
        assertTrue(shown.contains("隐私政策") && shown.contains(policy.getString(R.string.emo_policy)));

        type(a, R.id.et_frag3_phone_number, "18808002002");
        type(a, R.id.et_frag3_password, "pw8");
        ok(a);
        // A registered number shows a dialog and keeps page 2.
        okDialog("手机号已注册");
        assertEquals(2, page(a));
        type(a, R.id.et_frag3_phone_number, "18808002003");
        ok(a);
        waitFor(() -> page(a) == 3 && EmoStubServer.sentCode("18808002003") != null);
        assertEquals(3, page(a));

        a.findViewById(R.id.iv_frag4_complete).performClick();
        // An empty code is caught on the device with a toast, and no loading dialog stays open.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Appending a digit makes the code wrong.
        type(a, R.id.et_frag4_identifying_code, EmoStubServer.sentCode("18808002003") + "9");
        a.findViewById(R.id.iv_frag4_complete).performClick();
        okDialog("注册失败");
        assertEquals(3, page(a));
        // A wrong code starts no screen, and the stub server still holds the code it sent.
        assertNull(next(a));
        assertNotNull(EmoStubServer.sentCode("18808002003"));
        // An error answer for the image params closes the loading dialog with a toast.
        redirect("strGetImageParam", 200, "{\"errno\":-6,\"error\":{\"errno\":-6,\"errmsg\":\"x\",\"usermsg\":\"x\"}}");
        a.findViewById(R.id.iv_frag4_complete).performClick();
        // The toast follows the server's answer, so it is awaited.
        waitFor(() -> "请求参数失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请求参数失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back goes from page 3 down through 2, 1 and 0, one page per tap.
        for (int expected = 2; expected >= 0; expected--) {
            a.findViewById(R.id.back_left).performClick();
            assertEquals(expected, page(a));
        }
        // On page 0, back leaves the wizard for the guide.
        a.findViewById(R.id.back_left).performClick();
        assertEquals(GuideActivity.class.getName(), next(a).getComponent().getClassName());
    }
}

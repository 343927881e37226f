/*
 * Exercises the camera screen TakePhotoActivity and the preview screen ShowTakePhotoActivity under
 * Robolectric's camera shadow. Each test registers a back and a front camera and builds the
 * activity with extras naming its from_source. It then fires surfaceCreated on the camera view's
 * fake holder so the preview is set up, and presses buttons. from_source decides where a shot
 * goes: 0 and 2 start the preview screen, 1 returns the path as an activity result, and a missing
 * bundle or source closes the screen. Timer tests advance the main looper by hand to step the
 * countdown.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.camera.CameraView;
import com.zenlemex.im.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The camera screen and the photo preview. Robolectric's camera delivers an empty
 * capture, which its bitmap decoder (legacy graphics) reads as a 100x100 picture.
 */
public class TakePhotoTest extends EmoTestBase {

    @Before
    public void setUp() {
        // Runs before every test so that opening id 0 and switching to id 1 find registered
        // cameras.
        addCameras();
    }

    /** The device's cameras: 0 at the back, 1 at the front. */
    static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // 90 and 270 are the usual sensor mountings of a back and a front camera in portrait.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Brings the preview surface up, as the window does. */
    static void preview(Activity a) {
        CameraView view = (CameraView) a.findViewById(R.id.cameraView);
        // Robolectric never creates a real surface, so the callbacks the view registered on the
        // fake holder are called by hand; without this loop they never run.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    /** The shot is a JPEG file in the app's photo folder. */
    static void assertJpeg(String path) throws Exception {
        // PHOTO_PATH is used as a prefix, so the shot may be any file below the app's photo
        // folder.
        assertTrue(path.startsWith(AppConfig.PHOTO_PATH));
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, which the saved file must begin with.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    static int iconOf(ImageView v) {
        // The shadow remembers which drawable resource a Drawable was created from, so icons are
        // compared by resource id instead of by pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static TakePhotoActivity open(Bundle extras) {
        Intent intent = new Intent(app(), TakePhotoActivity.class);
        // A null bundle leaves the intent without extras, which
        // withoutExtrasOrSourceTheScreenCloses needs.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
    }

    private static Bundle source(int fromSource) {
        Bundle b = new Bundle();
        b.putInt("from_source", fromSource);
        return b;
    }

    /** Opens the camera screen and presses the shutter. */
    private static TakePhotoActivity shoot(Bundle extras) {
        TakePhotoActivity a = open(extras);
        preview(a);
        a.findViewById(R.id.btn_take_photo).performClick();
        return a;
    }

    /** The extras of a feed's repost button (ListFeedAdapter). */
    private static Bundle repost() {
        // Source 2 plus the fields a repost carries; later tests check that repost_id,
        // feed_content and from_source survive to the preview and publish screens.
        Bundle b = source(2);
        b.putString("feed_content", "@t10friend ");
        b.putString("repost_id", "42");
        b.putString("image_url", BASE + "/photos/none.jpg");
        b.putInt("direction", 1);
        return b;
    }

    @Test
    public void theShotIsSavedAndGoesOnByItsSource() throws Exception {
        Intent show = next(shoot(source(0)));
        assertEquals(ShowTakePhotoActivity.class.getName(), show.getComponent().getClassName());
        assertJpeg(show.getStringExtra("photo_path"));

        TakePhotoActivity head = shoot(source(1));
        // Source 1 starts no screen. Instead it returns the fixed result code 100250 with the JPEG
        // path in the result intent, and the camera screen finishes.
        assertEquals(100250, shadowOf(head).getResultCode());
        assertJpeg(shadowOf(head).getResultIntent().getStringExtra("photo_path"));
        assertTrue(head.isFinishing());

        TakePhotoActivity repost = shoot(repost());
        // The repost source also makes the im_repost_feed view visible over the camera.
        assertEquals(View.VISIBLE, repost.findViewById(R.id.im_repost_feed).getVisibility());
        show = next(repost);
        assertEquals(ShowTakePhotoActivity.class.getName(), show.getComponent().getClassName());
        assertJpeg(show.getStringExtra("photo_path"));
        assertEquals("42", show.getStringExtra("repost_id"));
        assertEquals("@t10friend ", show.getStringExtra("feed_content"));
        assertEquals(2, show.getIntExtra("from_source", 0));
    }

    @Test
    public void flashTogglesWithItsIconTheCameraSwitchesAndCloseCloses() {
        TakePhotoActivity a = open(source(0));
        preview(a);
        ImageButton flash = (ImageButton) a.findViewById(R.id.btn_change_flash);
        assertEquals(R.drawable.flash_off, iconOf(flash));
        flash.performClick();
        assertEquals(R.drawable.flash_on, iconOf(flash));
        // The flash mode is read back through a camera opened by id 0, the back camera registered
        // in addCameras.
        assertEquals("on", Camera.open(0).getParameters().getFlashMode());
        flash.performClick();
        assertEquals(R.drawable.flash_off, iconOf(flash));
        assertEquals("off", Camera.open(0).getParameters().getFlashMode());

        a.findViewById(R.id.btn_change_camera).performClick();
        // The switch button reopens the camera with id 1, the front one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void timerCountsThreeTwoOneThenShootsAndItsButtonCancels() {
        TakePhotoActivity a = open(source(0));
        preview(a);
        ImageButton timer = (ImageButton) a.findViewById(R.id.btn_change_timer);
        View shutter = a.findViewById(R.id.btn_take_photo);
        TextView count = (TextView) a.findViewById(R.id.tv_takephoto_countdown);
        // The countdown runs on main-looper messages, so the test moves time itself: idle() runs
        // what is due now, and idleFor also advances the clock.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        timer.performClick();
        assertEquals(R.drawable.timer_on, iconOf(timer));
        shutter.performClick();
        looper.idle();
        // One idle right after the shutter shows 3 before any second has passed.
        assertEquals("3", count.getText().toString());
        shutter.performClick(); // ignored while counting
        looper.idle();
        assertEquals("3", count.getText().toString());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("2", count.getText().toString());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("1", count.getText().toString());
        // At 1 no shot has been taken yet; the third second fires the shutter and hides the count.
        assertNull(next(a));
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(ShowTakePhotoActivity.class.getName(), next(a).getComponent().getClassName());

        // Off and on again, then a count that the timer button stops.
        timer.performClick();
        timer.performClick();
        shutter.performClick();
        looper.idle();
        assertEquals("3", count.getText().toString());
        // Turning the timer off mid-count freezes it: five seconds later the count still reads 3
        // and is visible, and no screen was started.
        timer.performClick();
        assertEquals(R.drawable.timer_off, iconOf(timer));
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertNull(next(a));
    }

    @Test
    public void withoutExtrasOrSourceTheScreenCloses() {
        // A missing bundle, and a bundle without from_source, both make the screen finish during
        // setup.
        assertTrue(open(null).isFinishing());
        Bundle other = new Bundle();
        other.putString("image_url", "x");
        assertTrue(open(other).isFinishing());
    }

    @Test
    public void showPhotoRetakesOrContinuesToPublishWithTheExtras() {
        // The preview screen is built from the very intent the camera started, so it reads the
        // saved JPEG and the repost extras.
        Intent show = next(shoot(repost()));
        ShowTakePhotoActivity s = Robolectric.buildActivity(ShowTakePhotoActivity.class, show).setup().get();
        assertNotNull(((ImageView) s.findViewById(R.id.iv_showphoto_photo)).getDrawable());
        // Continue passes the photo path and all three repost extras on to PublishActivity and
        // finishes the preview.
        s.findViewById(R.id.iv_showphoto_continue).performClick();
        Intent publish = next(s);
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(show.getStringExtra("photo_path"), publish.getStringExtra("photo_path"));
        assertEquals("42", publish.getStringExtra("repost_id"));
        assertEquals("@t10friend ", publish.getStringExtra("feed_content"));
        assertEquals(2, publish.getIntExtra("from_source", 0));
        assertTrue(s.isFinishing());

        s = Robolectric.buildActivity(ShowTakePhotoActivity.class, show).setup().get();
        // Retake only finishes the preview and starts nothing.
        s.findViewById(R.id.iv_showphoto_retakephoto).performClick();
        assertTrue(s.isFinishing());
        assertNull(next(s));
    }
}

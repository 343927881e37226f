/*
 * Tests the two screens that deal with a head picture: TakeHeaderActivity and ShowHeaderActivity.
 * The camera test installs cameras with TakePhotoTest helpers, then checks the flash mode,
 * switches cameras and takes a shot. The shot returns result code 100250 with a JPEG path and
 * finishes the screen; cancel finishes with RESULT_CANCELED. ShowHeaderActivity is opened both
 * from a URL, as a profile does, and from the publish screen's photo, and a tap closes it either
 * way.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

/** The header camera, and a head shown full screen. */
public class HeaderScreensTest extends EmoTestBase {

    @Test
    public void headerCameraSetsAutoFlashSwitchesCancelsAndReturnsTheShot() throws Exception {
        TakePhotoTest.addCameras();
        TakeHeaderActivity a = Robolectric.buildActivity(TakeHeaderActivity.class).setup().get();
        // Starts the preview on the activity's surface, so that a camera is open before its
        // parameters are read.
        TakePhotoTest.preview(a);
        // Camera.open(0) reads back the parameters the activity set on camera 0: flash starts
        // "off" and the auto button sets "auto".
        assertEquals("off", Camera.open(0).getParameters().getFlashMode());
        a.findViewById(R.id.tv_takeheader_auto).performClick();
        assertEquals("auto", Camera.open(0).getParameters().getFlashMode());
        a.findViewById(R.id.btn_change_mode).performClick();
        // Switching mode opens camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        a.findViewById(R.id.btn_take_photo).performClick();
        // The shot finishes the screen with this result code, and the photo_path extra points at a
        // JPEG file.
        assertEquals(100250, shadowOf(a).getResultCode());
        TakePhotoTest.assertJpeg(shadowOf(a).getResultIntent().getStringExtra("photo_path"));
        assertTrue(a.isFinishing());

        // A new screen is needed because the first one finished with the shot.
        a = Robolectric.buildActivity(TakeHeaderActivity.class).setup().get();
        a.findViewById(R.id.tv_takeheader_cancel).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void headShowsFromAUrlOrAFileAndATapCloses() throws Exception {
        // A user's head, as PersonalFeedActivity opens it.
        Intent intent = new Intent(app(), ShowHeaderActivity.class).putExtra("imageUrl", BASE + "/photos/t10head.jpg")
                .putExtra("type", ShowHeaderActivity.FROM_NET);
        ShowHeaderActivity s = Robolectric.buildActivity(ShowHeaderActivity.class, intent).setup().get();
        // The tap on the root closes the screen whether or not the image from the URL has loaded.
        s.findViewById(R.id.rl_showheader_root).performClick();
        assertTrue(s.isFinishing());

        // The photo of the publish screen.
        PublishActivity p = PublishTest.openPublish(PublishTest.photo());
        p.findViewById(R.id.im_show_photo).performClick();
        intent = next(p);
        assertEquals(ShowHeaderActivity.class.getName(), intent.getComponent().getClassName());
        s = Robolectric.buildActivity(ShowHeaderActivity.class, intent).setup().get();
        ImageView head = (ImageView) s.findViewById(R.id.iv_showheader_header);
        // The image shown is a decoded bitmap of the published photo.
        assertTrue(((BitmapDrawable) head.getDrawable()).getBitmap() != null);
        head.performClick();
        assertTrue(s.isFinishing());
    }
}

/*
 * Tests the publish screen that follows taking a photo. It covers the text counter, labels chosen
 * in AddLabelActivity and appended as #label#, the emoji panel, and publishing a new feed or a
 * repost. Results are checked on the server through its publish and personal-feed calls. A
 * published feed must also reach the top of the home list that is already running. The failure
 * test swaps one service URL and later restores it, and deletes the photo before upload, expecting
 * a toast, a closed dialog and the screen left open.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.struct.FeedDataItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Writing the text of a photo and publishing or reposting it. */
public class PublishTest extends EmoTestBase {
    /**
     * Counts the users signIn has made in this class, so each gets its own phone number and name.
     */
    private static int users;

    /** A new signed-in user: {token, uid}. */
    private static String[] signIn() throws Exception {
        // The count goes into the phone as four digits: the first user gets 15910100001 and
        // t10pub1.
        users++;
        String[] user = register("1591010" + String.format("%04d", users), "t10pub" + users);
        saveToken(user[0], user[1]);
        return user;
    }

    /** A photo just taken, as a JPEG file. */
    static String photo() throws Exception {
        // Goes to the app's cache directory; a blank 60×80 bitmap compressed at quality 90 gives a
        // valid JPEG to publish and upload.
        File file = File.createTempFile("t10", ".jpg", app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Publish as ShowTakePhotoActivity opens it after a plain shot. */
    static PublishActivity openPublish(String photo) {
        // With no feed_content extra the text starts empty, so the counter shows the full 150.
        Intent intent = new Intent(app(), PublishActivity.class).putExtra("photo_path", photo).putExtra("from_source", 0);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    private static String feed(String token, String content) throws Exception {
        // Publishes straight through the server, not through the screen, and returns the new
        // feed's id; content is put into the JSON as is, so it must not hold quotes or
        // backslashes.
        return call("/f/publish.php", token, "{\"image_url\":\"" + BASE + "/photos/t10.jpg\",\"direction\":\"0\",\"content\":\""
                + content + "\",\"location\":{\"latlng\":\"39.9,116.3\",\"area\":\"北京市,海淀区\"}}")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** The newest feeds of a user, from the server. */
    private static JsonArray feedsOf(String[] user) throws Exception {
        // Element 0 is the newest feed, which the tests compare with what was just sent.
        return call("/u/personal_feed.php", user[0], "{\"uid\":\"" + user[1] + "\",\"last_fid\":\"0\"}")
                .getAsJsonObject("data").getAsJsonArray("feed_list");
    }

    private static TextView text(PublishActivity p) {
        return (TextView) p.findViewById(R.id.et_publish);
    }

    private static String counter(PublishActivity p) {
        return ((TextView) p.findViewById(R.id.tv_input_count)).getText().toString();
    }

    /** Taps publish and lets the three requests run until the screen closes or 10 s pass. */
    private static Intent publish(PublishActivity p) throws Exception {
        p.findViewById(R.id.tv_publish_publish).performClick();
        // The loading dialog shows as soon as publish is tapped, before any request answers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(p::isFinishing);
        // On success the screen finishes and starts the screen it returns to.
        return next(p);
    }

    /** Opens AddLabelActivity as the publish screen does and waits for its recommended labels. */
    private static AddLabelActivity addLabel(PublishActivity p) throws Exception {
        p.findViewById(R.id.im_add_label).performClick();
        // Takes the start that the label button made and checks its target, then builds that
        // screen from the same intent.
        Intent intent = next(p);
        assertEquals(AddLabelActivity.class.getName(), intent.getComponent().getClassName());
        AddLabelActivity a = Robolectric.buildActivity(AddLabelActivity.class, intent).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gv_addlabel_labels);
        // The grid gets an adapter once the recommended labels have come back, and an empty one
        // when they fail.
        waitFor(() -> grid.getAdapter() != null);
        return a;
    }

    private static void returnLabel(PublishActivity p, AddLabelActivity a) {
        // The label screen must have finished with a result before that result is handed back.
        assertTrue(a.isFinishing());
        // Robolectric passes no results between activities, so the label screen's result code and
        // intent go to the publish screen's onActivityResult here.
        shadowOf(p).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void countsTextAndAppendsLabelsFromTheGridOrTyped() throws Exception {
        String[] user = signIn();
        // A feed labeled t10sea makes that label appear among the recommended ones.
        feed(user[0], "海边 #t10sea#");
        PublishActivity p = openPublish(photo());
        // The photo is drawn as the blurred background.
        assertNotNull(((android.widget.ImageView) p.findViewById(R.id.im_blur_bg)).getDrawable());
        assertEquals("150", counter(p));
        text(p).setText("sunset");
        // Six characters leave 144 of the 150 allowed.
        assertEquals("144", counter(p));

        AddLabelActivity a = addLabel(p);
        GridView grid = (GridView) a.findViewById(R.id.gv_addlabel_labels);
        ListAdapter labels = grid.getAdapter();
        int at = 0;
        // Searches the grid for the label by value, because its position depends on the other
        // labels.
        while (!"t10sea".equals(labels.getItem(at))) {
            at++;
        }
        grid.performItemClick(null, at, at);
        returnLabel(p, a);
        // A label from the grid is appended wrapped in # and with no space.
        assertEquals("sunset#t10sea#", text(p).getText().toString());

        a = addLabel(p);
        ((TextView) a.findViewById(R.id.et_addlabel_label)).setText("t10typed");
        a.findViewById(R.id.tv_addlabel_complete).performClick();
        returnLabel(p, a);
        assertEquals("sunset#t10sea##t10typed#", text(p).getText().toString());
        // The text is now 24 characters (sunset 6, #t10sea# 8, #t10typed# 10), which leaves 126.
        assertEquals(String.valueOf(150 - 24), counter(p));

        // When the recommended labels fail, the grid stays empty and a label can still be typed.
        redirect("strGetRecommandLabel", 500, "");
        a = addLabel(p);
        assertEquals(0, ((GridView) a.findViewById(R.id.gv_addlabel_labels)).getAdapter().getCount());
        ((TextView) a.findViewById(R.id.et_addlabel_label)).setText("t10none");
        a.findViewById(R.id.tv_addlabel_complete).performClick();
        returnLabel(p, a);
        assertEquals("sunset#t10sea##t10typed##t10none#", text(p).getText().toString());
    }

    @Test
    public void publishSendsEmojiAsKeysAndPutsTheFeedOnTopOfHome() throws Exception {
        String[] user = signIn();
        // The older feed gives the home list something to show before publishing.
        String old = feed(user[0], "older");
        // The home screen as the launcher leaves it, with its list loaded.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("loginStatue", MainActivity.LOGIN_AUTO)).setup();
        // A one-element array lets the lambda hand the list it found out of waitFor.
        ListView[] home = new ListView[1];
        waitFor(() -> {
            Fragment f = main.get().homeFragment;
            // The fragment and its view both appear only after setup and loading, so each check
            // allows null.
            home[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_home_list_feed);
            return home[0] != null && topFeed(home[0]) != null;
        });
        assertEquals(old, topFeed(home[0]).id);

        String path = photo();
        PublishActivity p = openPublish(path);
        text(p).setText("hi ");
        ((EditText) text(p)).setSelection(3);
        p.findViewById(R.id.change_input_pan).performClick();
        // Runs the fragment transaction the toggle posted, so the panel's visibility can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment panel = p.getSupportFragmentManager().findFragmentById(R.id.rl_emoji);
        assertTrue(panel.isVisible());
        GridView emoji = (GridView) panel.getView().findViewById(R.id.Emoji_GridView);
        emoji.performItemClick(null, 0, 0);
        // The first emoji of the grid is inserted as a surrogate pair.
        assertEquals("hi \uD83D\uDE04", text(p).getText().toString());
        // Three characters plus the two UTF-16 units of the pair leave 150 − 5 = 145.
        assertEquals("145", counter(p));
        p.findViewById(R.id.change_input_pan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isVisible());

        Intent back = publish(p);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The loading dialog is closed once publishing ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        JsonObject sent = feedsOf(user).get(0).getAsJsonObject();
        // The emoji reaches the server as its :key:, not as the characters shown.
        assertEquals("hi :smile:", sent.get("content").getAsString());
        // The stored image is byte-for-byte the local file.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()),
                get(sent.getAsJsonObject("image").get("url").getAsString())));

        // MainActivity is singleTask: the intent reaches the running one.
        main.newIntent(back);
        // The home list then has the new feed at its top.
        assertEquals(sent.get("id").getAsString(), topFeed(home[0]).id);
    }

    @Test
    public void repostGoesToTheServersRepost() throws Exception {
        String[] owner = signIn();
        String fid = feed(owner[0], "原图");
        // The second sign-in saves the reposting user's token, so the screen runs as that user.
        String[] user = signIn();
        // The extras of the repost button, through the camera and the preview.
        Intent intent = new Intent(app(), PublishActivity.class).putExtra("photo_path", photo())
                .putExtra("feed_content", "@t10pub" + (users - 1) + " ").putExtra("repost_id", fid)
                .putExtra("image_url", BASE + "/photos/t10.jpg").putExtra("direction", 0).putExtra("from_source", 2);
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        // The feed_content extra, an @ of the owner (user number users − 1), fills the text in
        // advance.
        assertEquals("@t10pub" + (users - 1) + " ", text(p).getText().toString());

        // The screen hands back the new repost as a FeedDataItem under repost_data.
        FeedDataItem made = (FeedDataItem) publish(p).getSerializableExtra("repost_data");
        JsonObject sent = feedsOf(user).get(0).getAsJsonObject();
        assertEquals(made.id, sent.get("id").getAsString());
        // The server stores it as a repost that points at the owner's feed.
        assertTrue(sent.get("is_repost").getAsBoolean());
        assertEquals(fid, sent.getAsJsonObject("repost").get("repost_id").getAsString());
    }

    @Test
    public void aRefusedImageParameterCallOrUploadShowsAToastAndClosesTheDialog() throws Exception {
        String[] user = signIn();
        // The URL is a static field shared across the app, so the finally puts it back for later
        // tests.
        String params = AppConfig.ServiceUrl.strGetImageParam;
        AppConfig.ServiceUrl.strGetImageParam = BASE + "/t10/refused.php";
        try {
            refused(openPublish(photo()));
        } finally {
            AppConfig.ServiceUrl.strGetImageParam = params;
        }

        // The photo is gone before publishing: the store refuses an upload without it.
        String path = photo();
        PublishActivity p = openPublish(path);
        new File(path).delete();
        refused(p);
        // Neither failure left a feed on the server for this user.
        assertEquals(0, feedsOf(user).size());
    }

    private static void refused(PublishActivity p) throws Exception {
        // Counts toasts before the tap, so exactly one new toast must come from this failure.
        int toasts = ShadowToast.shownToastCount();
        p.findViewById(R.id.tv_publish_publish).performClick();
        // Right after the tap, the latest dialog is the loading dialog that publishing opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open for another try.
        assertFalse(p.isFinishing());
    }

    private static FeedDataItem topFeed(ListView list) {
        // The adapter is null until the home list has loaded, and then null is returned.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Returns the first item that is a FeedDataItem, skipping any other kind of row.
            if (adapter.getItem(i) instanceof FeedDataItem) {
                return (FeedDataItem) adapter.getItem(i);
            }
        }
        return null;
    }

    private static byte[] get(String url) throws Exception {
        // Downloads the whole body at the URL, to compare the stored photo with the local file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}

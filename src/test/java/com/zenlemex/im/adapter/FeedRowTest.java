/*
 * Drives the actions on a feed row: ListFeedAdapter on the home screen and LabelListFeedAdapter on
 * a label screen. Feeds, follows, likes and reposts are first created through the stub server.
 * Rows are reached through row(), taps go through tap() with a count, and opened() reads the
 * screen a tap started. Likes are checked on both sides: the row's heart, count and visibility,
 * and the like_count that get_feed.php reports, which is awaited because the like request is
 * asynchronous. The share board is the content of the latest popup window: four share targets,
 * plus a fifth entry on one's own feeds that deletes.
 */
package com.zenlemex.im.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zenlemex.im.FeedTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.activity.LabelActivity;
import com.zenlemex.im.activity.MainActivity;
import com.zenlemex.im.activity.MyLikedActivity;
import com.zenlemex.im.activity.PersonalFeedActivity;
import com.zenlemex.im.activity.ReplyImageActivity;
import com.zenlemex.im.activity.SingleFeedActivity;
import com.zenlemex.im.activity.TakePhotoActivity;
import com.zenlemex.im.struct.FeedDataItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The actions of a feed row (ListFeedAdapter on the home screen, LabelListFeedAdapter on a label's). */
public class FeedRowTest extends FeedTestBase {

    private static JsonObject feed(String token, String fid) {
        // Checked exceptions are wrapped so serverLikes can be called from inside the await
        // conditions.
        try {
            return call("/f/get_feed.php", token, "{\"fid\":\"" + fid + "\"}");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int serverLikes(String token, String fid) {
        return feed(token, fid).getAsJsonObject("data").get("like_count").getAsInt();
    }

    private static int heart(View row) {
        // The heart is compared by the drawable resource it was made from.
        return res(((ImageView) row.findViewById(R.id.iv_list_item_like)).getDrawable());
    }

    private static ViewGroup board() {
        // The board is looked up in the latest popup the application showed, so it has to be read
        // right after the more button is tapped.
        return (ViewGroup) shadowOf((Application) app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_grid);
    }

    /** Double tap on the photo likes once; the heart unlikes (and likes); the server counts along. */
    private void checkLikes(View row, String token, String fid, String unlikedCount) throws Exception {
        // The photo gesture likes the feed: the row shows count 1 and a red heart at once, while
        // the server's count is awaited.
        tap(row.findViewById(R.id.iv_list_item_photo), 3);
        assertEquals("1", text(row, R.id.tv_list_item_likecount));
        assertEquals(R.drawable.heart_red, heart(row));
        await(() -> serverLikes(token, fid) == 1);
        tap(row.findViewById(R.id.iv_list_item_like), 1);
        assertEquals(R.drawable.heart_white, heart(row));
        // unlikedCount differs by screen: the home row still reads "1" (its count view is hidden,
        // as the caller checks), while the label row reads "0".
        assertEquals(unlikedCount, text(row, R.id.tv_list_item_likecount));
        await(() -> serverLikes(token, fid) == 0);
    }

    /** "@name " opens the page by name, "#label#" the label feed, ":smile:" is an image. */
    private static void checkSpans(Activity a, View row, String name, String label) {
        TextView content = (TextView) row.findViewById(R.id.tv_list_item_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links, the @name first and the #label# second, matching their order in the
        // content.
        assertEquals(2, links.length);
        links[0].onClick(content);
        assertEquals(name, opened(a, PersonalFeedActivity.class).getStringExtra("name"));
        links[1].onClick(content);
        assertEquals(label, opened(a, LabelActivity.class).getStringExtra("label"));
        ImageSpan[] emoji = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, emoji.length);
        // The image span covers the ":smile:" code itself, so the text keeps the code beneath the
        // image.
        assertEquals(":smile:", text.subSequence(text.getSpanStart(emoji[0]), text.getSpanEnd(emoji[0])).toString());
    }

    @Test
    public void heartAndDoubleTapLikeWithTheServersCount() throws Exception {
        String[] me = register("19000900001", "r9_me");
        String[] friend = register("19000900002", "r9_friend");
        // The follow puts the friend's feed on my home list, where it is the only row.
        follow(me[0], friend[1]);
        String fid = publish(friend[0], "like me");
        View row = row((ListView) openHome(me).findViewById(R.id.lv_home_list_feed), 0);
        checkLikes(row, me[0], fid, "1");
        // After an unlike the home row hides the count view, which still holds the old text.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_list_item_likecount).getVisibility());
        tap(row.findViewById(R.id.iv_list_item_like), 1);
        assertEquals(R.drawable.heart_red, heart(row));
        await(() -> serverLikes(me[0], fid) == 1);
    }

    @Test
    public void rowPartsOpenTheirScreens() throws Exception {
        String[] me = register("19000900011", "r9_links_me");
        String[] friend = register("19000900012", "r9_links_friend");
        String[] other = register("19000900013", "r9_links_other");
        follow(me[0], friend[1]);
        String original = publish(other[0], "original");
        String url = BASE + "/repost.jpg";
        // friend reposts other's original with direction 1; other then reposts that repost and
        // likes it, giving the row one reply image and one like.
        String repost = call("/f/repost.php", friend[0], "{\"image_url\":\"" + url + "\",\"direction\":1,\"repost_id\":\""
                + original + "\"}").getAsJsonObject("data").get("id").getAsString();
        call("/f/repost.php", other[0], "{\"image_url\":\"" + url + "\",\"repost_id\":\"" + repost + "\"}");
        like(other[0], repost);
        MainActivity home = openHome(me);
        View row = row((ListView) home.findViewById(R.id.lv_home_list_feed), 0);

        tap(row.findViewById(R.id.rl_title), 1);
        assertEquals(friend[1], opened(home, PersonalFeedActivity.class).getStringExtra("uid"));
        // The reply photo opens the original feed, not the repost.
        tap(row.findViewById(R.id.iv_list_item_reply_photo), 1);
        assertEquals(original, opened(home, SingleFeedActivity.class).getStringExtra("fid"));
        tap(row.findViewById(R.id.tv_list_item_likecount), 1);
        assertEquals(repost, opened(home, MyLikedActivity.class).getStringExtra("fid"));
        // "x1" counts the single repost that other made of this repost.
        assertEquals("x1", text(row, R.id.tv_list_item_reply_photo_count));
        tap(row.findViewById(R.id.tv_list_item_reply_photo_count), 1);
        assertEquals(repost, opened(home, ReplyImageActivity.class).getStringExtra("fid"));
        tap(row.findViewById(R.id.iv_list_item_take_photo), 1);
        Intent camera = opened(home, TakePhotoActivity.class);
        // The camera gets the extras of a repost: "@author " as content, the repost's fid, its
        // image, its direction, and source 2.
        assertEquals("@r9_links_friend ", camera.getStringExtra("feed_content"));
        assertEquals(repost, camera.getStringExtra("repost_id"));
        assertEquals(url, camera.getStringExtra("image_url"));
        assertEquals(1, camera.getIntExtra("direction", -1));
        assertEquals(2, camera.getIntExtra("from_source", -1));
    }

    @Test
    public void aFeedWithoutAnImageShowsThePlaceholder() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson builds a feed with only an id and a user, leaving its image fields unset.
        FeedDataItem bare = new Gson().fromJson("{\"id\":\"1\",\"user\":{\"id\":\"1\",\"name\":\"r9\"}}", FeedDataItem.class);
        View row = new ListFeedAdapter(host, new ArrayList<FeedDataItem>(Arrays.asList(bare)), 1)
                .getView(0, null, new ListView(host));
        assertEquals(R.drawable.default_loading_h, res(((ImageView) row.findViewById(R.id.iv_list_item_photo)).getDrawable()));
    }

    @Test
    public void moreSharesAndDeletesOnlyOwnFeeds() throws Exception {
        String[] me = register("19000900021", "r9_more_me");
        String[] friend = register("19000900022", "r9_more_friend");
        follow(me[0], friend[1]);
        String theirs = publish(friend[0], "theirs");
        String mine = publish(me[0], "mine");
        MainActivity home = openHome(me);
        ListView list = (ListView) home.findViewById(R.id.lv_home_list_feed);

        // Row 1 is the friend's feed and row 0 my own, since mine was published later.
        tap(row(list, 1).findViewById(R.id.iv_list_item_more), 1);
        assertEquals(4, board().getChildCount());
        board().getChildAt(0).performClick();
        // The share result arrives through a posted message, so the main looper is idled before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The shared text begins with the feed's content followed by a space.
        assertTrue(UMServiceFactory.getUMSocialService("com.zenlemex.im").getShareContent().startsWith("theirs "));

        tap(row(list, 0).findViewById(R.id.iv_list_item_more), 1);
        // An own feed gets a fifth entry, and entry 4 deletes it.
        assertEquals(5, board().getChildCount());
        board().getChildAt(4).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(theirs, ((FeedDataItem) list.getAdapter().getItem(0)).id);
        // The server answers errno -6 for the deleted fid, so the feed was removed there too.
        assertEquals(-6, feed(me[0], mine).get("errno").getAsInt());
    }

    @Test
    public void textSpansLinkNamesAndLabelsAndShowEmoji() throws Exception {
        String[] me = register("19000900031", "r9_span_me");
        // One content string carries a name, a label and an emoji code for checkSpans.
        publish(me[0], "@r9_span_x 你好 #t9cat# :smile: ok");
        MainActivity home = openHome(me);
        checkSpans(home, row((ListView) home.findViewById(R.id.lv_home_list_feed), 0), "r9_span_x", "t9cat");
    }

    @Test
    public void labelListRowsLikeAndLink() throws Exception {
        String[] me = register("19000900041", "r9_label_me");
        String[] other = register("19000900042", "r9_label_other");
        // The content mentions me, so the name link below is expected to carry r9_label_me.
        String fid = publish(other[0], "@r9_label_me #t9label# :smile: hi");
        saveToken(me[0], me[1]);
        LabelActivity screen = start(LabelActivity.class, new Intent().putExtra("label", "t9label"));
        View row = row((ListView) screen.findViewById(R.id.lv_label_feedlist), 0);

        // On the label screen the count shows "0" after an unlike instead of being hidden.
        checkLikes(row, me[0], fid, "0");
        tap(row.findViewById(R.id.rl_title), 1);
        assertEquals(other[1], opened(screen, PersonalFeedActivity.class).getStringExtra("uid"));
        checkSpans(screen, row, "r9_label_me", "t9label");
        tap(row.findViewById(R.id.iv_list_item_more), 1);
        // Another user's feed gets the same four share targets here as on the home screen.
        assertEquals(4, board().getChildCount());
    }
}

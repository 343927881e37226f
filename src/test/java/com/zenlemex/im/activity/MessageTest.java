/*
 * Drives the message screen against the server as a user whose photos got 19 likes, one repost and
 * one follow, which makes 21 messages. The screen first shows 20 rows and keeps the server's
 * paging cursor under last_mid in the "config" preferences. Showing the last row loads the rest.
 * The test then checks which rows open a single feed, that a follow row opens nothing, and how the
 * close button leaves.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The messages a like, a repost and a follow leave, paged by last_mid; a row opens its feed. */
public class MessageTest extends EmoTestBase {

    /**
     * Builds the adapter's view for a position with no recycled view and reads one TextView from
     * it, so the row need not be on screen.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the server for the page after the given cursor and returns the last_mid it answers,
     * which is what the screen should have saved after loading that page.
     */
    private static String lastMid(String token, String after) throws Exception {
        return call("/m/message_list.php", token, "{\"last_mid\":\"" + after + "\"}").getAsJsonObject("data")
                .get("last_mid").getAsString();
    }

    @Test
    public void likesRepostAndFollowArePagedAndOpenTheirFeed() throws Exception {
        String[] me = register("13911000301", "t11_msg_me");
        String[] liker = register("13911000302", "t11_msg_liker");
        String[] reposter = register("13911000303", "t11_msg_reposter");
        String[] follower = register("13911000304", "t11_msg_follower");
        String first = null;
        // Nineteen liked photos plus the repost and the follow give 21 messages, one more than the
        // first page shows.
        for (int i = 0; i < 19; i++) {
            String fid = publish(me[0], "x", "");
            // Keeps the first photo's fid, which the repost below points at.
            first = first == null ? fid : first;
            like(liker[0], fid);
        }
        // The third argument is spliced into the publish JSON, here making the new feed a repost
        // of the first photo.
        String repost = publish(reposter[0], "x", ",\"repost_id\":\"" + first + "\",\"is_private\":\"0\"");
        follow(follower[0], me[1], 1);
        // Signs in as the photo owner only after the others have acted, so the screen lists the
        // owner's messages.
        saveToken(me[0], me[1]);

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final ListView list = (ListView) messages.findViewById(R.id.lv_message_msgs);
        // The list gets its adapter only once the first page has come back.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(20, list.getCount());
        // Rows follow the order the actions happened: the 19 likes fill rows 0 to 18, then come
        // the repost and the follow.
        assertEquals("t11_msg_liker", row(list, 0, R.id.tv_msg_listitem_name));
        assertEquals("赞了你的照片", row(list, 0, R.id.tv_msg_listitem_dothings));
        String page1 = lastMid(me[0], "0");
        assertEquals(page1, app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("last_mid", null));

        // The last row shown asks for the page after last_mid.
        list.setSelection(19);
        // Runs pending main-looper work so the selection takes effect and the next page is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getCount() == 21);
        assertEquals(21, list.getCount());
        assertEquals(lastMid(me[0], page1), app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("last_mid", null));
        assertEquals("t11_msg_reposter", row(list, 19, R.id.tv_msg_listitem_name));
        assertEquals("回复了你的照片", row(list, 19, R.id.tv_msg_listitem_dothings));
        assertEquals("t11_msg_follower", row(list, 20, R.id.tv_msg_listitem_name));
        assertEquals("关注了你", row(list, 20, R.id.tv_msg_listitem_dothings));

        // A repost row opens the single feed of the repost itself, not of the photo it reposts.
        list.performItemClick(null, 19, 19);
        Intent single = next(messages);
        assertEquals(SingleFeedActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(repost, single.getStringExtra("fid"));
        list.performItemClick(null, 20, 20);
        // A follow row starts no screen.
        assertNull(next(messages));

        messages.findViewById(R.id.iv_message_close).performClick();
        assertTrue(messages.isFinishing());
        assertEquals(R.anim.botton_out, shadowOf(messages).getPendingTransitionExitAnimationResourceId());
    }
}

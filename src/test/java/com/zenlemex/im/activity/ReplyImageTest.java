/*
 * Checks the reply-image screen, which lists the reposts of one feed. Three users are registered
 * and twelve reposts of one feed, plus one repost of another feed, are published through the stub
 * server. The screen is then opened as the owner with the feed's fid. A first page loads, and a
 * scroll to row 9 pulls the rest. The test expects newest-first order, with the repost of the
 * other feed left out.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.struct.FeedDataItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The reply images of a feed are its reposts, under "@name的回图". */
public class ReplyImageTest extends EmoTestBase {

    @Test
    public void repostsOfTheFeedAreListed() throws Exception {
        String[] owner = register("13911000401", "t11_reply_owner");
        String[] one = register("13911000402", "t11_reply_one");
        String[] two = register("13911000403", "t11_reply_two");
        String fid = publish(owner[0], "x", "");
        // This second feed exists only so that a repost of a different feed can be mixed in and
        // shown not to count.
        String other = publish(owner[0], "x", "");
        // Ten reposts here plus the two of fid below make twelve, two more than a page of 10, so a
        // count of 12 is only reached once the second page has loaded.
        for (int i = 0; i < 10; i++) {
            // The third argument is a JSON fragment spliced into the publish request; here it
            // makes each post a repost of fid.
            publish(two[0], "x", ",\"repost_id\":\"" + fid + "\"");
        }
        String first = publish(one[0], "x", ",\"repost_id\":\"" + fid + "\"");
        publish(one[0], "x", ",\"repost_id\":\"" + other + "\"");
        String second = publish(two[0], "x", ",\"repost_id\":\"" + fid + "\"");
        // Index 0 of a register result is used as the token and index 1 as the uid, so the screen
        // is opened as the owner.
        saveToken(owner[0], owner[1]);

        // The extras the feed list's reply count passes.
        Intent intent = new Intent(app(), ReplyImageActivity.class).putExtra("name", "t11_reply_owner").putExtra("fid", fid);
        ReplyImageActivity replies = Robolectric.buildActivity(ReplyImageActivity.class, intent).setup().get();
        final ListView list = (ListView) replies.findViewById(R.id.lv_replyimage_listview);
        waitFor(() -> list.getAdapter() != null);
        // Scrolled to its end, the list asks for the page after the first 10.
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
        assertEquals("@t11_reply_owner的回图",
                ((TextView) replies.findViewById(R.id.tv_replyimage_replytext)).getText().toString());
        assertEquals(12, list.getCount()); // every repost, beyond a page of 10
        // Newest first: second was published last, so it heads the list with first right after it.
        // The repost of other falls between them in time but is absent.
        assertEquals(second, ((FeedDataItem) list.getItemAtPosition(0)).id);
        assertEquals(first, ((FeedDataItem) list.getItemAtPosition(1)).id);
    }
}

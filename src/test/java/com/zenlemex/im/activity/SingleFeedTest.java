package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.zenlemex.im.FeedTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** One feed by fid (a message's feed, a repost's original), through the Retrofit API. */
public class SingleFeedTest extends FeedTestBase {

    private static ListView open(String fid) {
        return (ListView) start(SingleFeedActivity.class, new Intent().putExtra("fid", fid))
                .findViewById(R.id.lv_single_feed_listview);
    }

    @Test
    public void showsTheFeedAndNothingForAnUnknownFid() throws Exception {
        String[] me = register("19001100001", "s11_me");
        String fid = publish(me[0], "single");
        saveToken(me[0], me[1]);

        // The unknown fid is answered (Retrofit logs the answer) before the known one is asked for.
        ListView unknown = open("999999");
        await(() -> ShadowLog.getLogsForTag("Retrofit").stream().anyMatch(l -> l.msg.startsWith("<--- HTTP 200")));
        ListView known = open(fid);
        await(() -> known.getChildCount() == 1);
        assertEquals("single", text(known.getChildAt(0), R.id.tv_list_item_content));
        assertEquals(0, unknown.getAdapter().getCount());
    }
}

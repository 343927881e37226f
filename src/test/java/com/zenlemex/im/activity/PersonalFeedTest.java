/*
 * Checks a user's page, started with either a uid or a name extra, with fid "0". One test gives a
 * user two photos, a follower, a following and a like, then checks the counters in the list
 * header. It also toggles following on and off against the server and follows the header's links
 * to the follow lists and the head photo. The other tests check the own page's setting link, a
 * name the server doesn't know, and a rejected token that leads to the guide.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlemex.im.FeedTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A user's page, opened by uid (a feed's title) or by name (an @name in a text). */
public class PersonalFeedTest extends FeedTestBase {

    /**
     * Starts the page with a single key extra; fid "0" goes along in both cases.
     */
    private static PersonalFeedActivity open(String key, String value) {
        return start(PersonalFeedActivity.class, new Intent().putExtra(key, value).putExtra("fid", "0"));
    }

    /**
     * Maps the follow button's drawable back to its resource id so it can be compared with
     * R.drawable values.
     */
    private static int followIcon(PersonalFeedActivity page) {
        return res(((ImageView) page.findViewById(R.id.iv_follow)).getDrawable());
    }

    @Test
    public void pageByUidShowsCountsFollowsAndOpensLists() throws Exception {
        String[] me = register("19001000001", "p10_me");
        String[] user = register("19001000002", "p10_user");
        String[] fan = register("19001000003", "p10_fan");
        // The fan and the user follow each other, which gives the user one following and one
        // follower.
        follow(fan[0], user[1]);
        follow(user[0], fan[1]);
        // The fan likes the first of the user's two photos, the one like the header counts.
        like(fan[0], publish(user[0], "one"));
        publish(user[0], "two");
        saveToken(me[0], me[1]);

        PersonalFeedActivity page = open("uid", user[1]);
        ListView list = (ListView) page.findViewById(R.id.lv_personal_feed_feedlist);
        await(() -> list.getAdapter().getCount() == 3); // the header and 2 feeds
        // With the list unscrolled, the first child is the header row that holds the counters.
        View header = list.getChildAt(0);
        // The name sits in the page's own header view, not in the list header.
        assertEquals("p10_user", text(page.findViewById(R.id.rl_personal_header), R.id.tv_personal_feed_name));
        assertEquals("照片 2", text(header, R.id.section));
        assertEquals("关注 1", text(header, R.id.tv_list_item_header_followings));
        assertEquals("粉丝 1", text(header, R.id.tv_list_item_header_followers));
        assertEquals("喜欢 1", text(header, R.id.tv_list_item_header_like_count));
        // The setting button shows only on one's own page, and here the viewer is a third user.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_personal_feed_setting).getVisibility());
        assertEquals(R.drawable.follow_normal, followIcon(page));

        page.findViewById(R.id.iv_follow).performClick();
        // The icon switches on the tap itself; the await then checks the follow on the server.
        assertEquals(R.drawable.follow_already, followIcon(page));
        await(() -> relation(me[0], user[1]) == 2);
        // A newly opened page reads the follow state from the server, so its icon must come up
        // already followed.
        PersonalFeedActivity again = open("uid", user[1]);
        await(() -> followIcon(again) == R.drawable.follow_already);
        again.findViewById(R.id.iv_follow).performClick();
        // A second tap unfollows, again changing the icon before the server answers.
        assertEquals(R.drawable.follow_normal, followIcon(again));
        await(() -> relation(me[0], user[1]) == 0);

        // The first page still answers taps after the second one was opened.
        page.findViewById(R.id.tv_list_item_header_followings).performClick();
        Intent followings = opened(page, FollowActivity.class);
        assertEquals(user[1], followings.getStringExtra("uid"));
        assertEquals(FollowActivity.FOLLOWING_TYPE, followings.getIntExtra("followType", -1));
        page.findViewById(R.id.tv_list_item_header_followers).performClick();
        assertEquals(FollowActivity.FOLLOWER_TYPE, opened(page, FollowActivity.class).getIntExtra("followType", -1));
        page.findViewById(R.id.iv_header).performClick();
        opened(page, ShowHeaderActivity.class);
    }

    @Test
    public void ownPageByNameLeadsToSettings() throws Exception {
        String[] me = register("19001000011", "p10_self");
        saveToken(me[0], me[1]);
        PersonalFeedActivity page = open("name", "p10_self");
        await(() -> page.findViewById(R.id.iv_personal_feed_setting).getVisibility() == View.VISIBLE);
        // On one's own page the follow button is gone entirely, not just hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_follow).getVisibility());
        page.findViewById(R.id.iv_personal_feed_setting).performClick();
        Intent settings = opened(page, SettingActivity.class);
        assertEquals("p10_self", settings.getStringExtra("name"));
        // A new user has no head photo, so an empty header extra is passed.
        assertEquals("", settings.getStringExtra("header"));

        // A name the server doesn't know: the page stays empty and its head and setting taps do nothing.
        PersonalFeedActivity nobody = open("name", "没这个人");
        nobody.findViewById(R.id.iv_header).performClick();
        nobody.findViewById(R.id.iv_personal_feed_setting).performClick();
        // Neither tap starts a screen while no user has loaded.
        assertNull(next(nobody));
    }

    @Test
    public void refusedTokenLeadsToTheGuide() throws Exception {
        // The page shows a dialog when the server refuses the token, and its OK button leads to
        // the guide screen.
        saveToken("refused", "1");
        PersonalFeedActivity page = open("uid", "1");
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        opened(page, GuideActivity.class);
    }
}

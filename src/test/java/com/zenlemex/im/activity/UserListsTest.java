/*
 * Tests three screens that list users from the stub server. FollowActivity shows a user's
 * following and follower lists, MyLikedActivity shows the likers of a feed, and LikeListActivity
 * is handed a liker list already fetched as JSON. users() creates accounts in bulk, and follows
 * and likes are set up through the server before each screen is started with the token saved.
 * pages() expects a first page of 20 and a one-row second page, reached by showing row 19. Each
 * list is checked for newest-first order, for a follow button that toggles and reaches the server,
 * and for taps that open the tapped user's page.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenlemex.im.FeedTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Follow lists, likers of a feed, and likers handed over as JSON. */
public class UserListsTest extends FeedTestBase {

    /**
     * Phones are the prefix plus a two-digit index, so each prefix yields up to 100 eleven-digit
     * numbers; names get the plain index, e.g. u12_f0 to u12_f20.
     */
    private static String[][] users(String phonePrefix, String namePrefix, int n) throws Exception {
        String[][] out = new String[n][];
        for (int i = 0; i < n; i++) {
            out[i] = register(phonePrefix + String.format("%02d", i), namePrefix + i);
        }
        return out;
    }

    private static int icon(View row, int id) {
        // res() is given the follow button's background drawable, and its result is compared
        // against drawable resource ids.
        return res(row.findViewById(id).getBackground());
    }

    /** Taps the row and returns the uid of the page it opens. */
    private static String openedUid(Activity a, ListView list, int position) throws Exception {
        // performItemClick needs the row's view, so row() fetches it at that position; the
        // position also serves as the row id.
        list.performItemClick(row(list, position), position, position);
        return opened(a, PersonalFeedActivity.class).getStringExtra("uid");
    }

    /** The list shows 20 users, then the 21st once its last row shows. */
    private static void pages(ListView list) throws Exception {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Asking for row 19, the last of the first page, triggers the load of the next page.
        row(list, 19);
        await(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void followListsPageToggleAndOpenPages() throws Exception {
        String[] me = register("19001200001", "u12_me");
        String[][] followed = users("190012001", "u12_f", 21);
        for (String[] u : followed) {
            follow(me[0], u[1]);
        }
        // followed[3] follows back, which makes it the only follower of me.
        follow(followed[3][0], me[1]);
        saveToken(me[0], me[1]);

        // The same intent is reused for both screens; the later putExtra of followType overwrites
        // the value for the followers screen.
        Intent intent = new Intent().putExtra("uid", me[1]).putExtra("fid", "0");
        FollowActivity following = start(FollowActivity.class, intent.putExtra("followType", FollowActivity.FOLLOWING_TYPE));
        ListView list = (ListView) following.findViewById(R.id.lv_following_list);
        assertEquals("关注的用户", text(following.getWindow().getDecorView(), R.id.tv_follow_desc));
        // A load-more refused for the token (-3 dialog) leaves later scrolls loading.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // The token is swapped for this one request only and restored before pages(), which still
        // finds 20 rows and then gets the 21st.
        saveToken("u12_gone", me[1]);
        row(list, 19);
        await(() -> ShadowDialog.getLatestDialog() != null);
        saveToken(me[0], me[1]);
        pages(list);
        // Newest first: followed[20], followed last, is at row 0, and followed[0] is at row 20.
        assertEquals(followed[0][1], openedUid(following, list, 20));
        assertEquals(followed[20][1], openedUid(following, list, 0));
        View first = row(list, 0);
        assertEquals(R.drawable.follow_already, icon(first, R.id.iv_followfeed_follow));
        first.findViewById(R.id.iv_followfeed_follow).performClick();
        // The icon change is awaited here, and relation 0 afterwards shows the follow is gone on
        // the server.
        await(() -> icon(first, R.id.iv_followfeed_follow) == R.drawable.follow_normal);
        assertEquals(0, relation(me[0], followed[20][1]));

        FollowActivity followers = start(FollowActivity.class, intent.putExtra("followType", FollowActivity.FOLLOWER_TYPE));
        ListView fans = (ListView) followers.findViewById(R.id.lv_following_list);
        assertEquals("粉丝列表", text(followers.getWindow().getDecorView(), R.id.tv_follow_desc));
        await(() -> fans.getAdapter() != null);
        assertEquals(1, fans.getAdapter().getCount());
        assertEquals(followed[3][1], openedUid(followers, fans, 0));
    }

    @Test
    public void likersPageToggleAndOpenPages() throws Exception {
        String[] owner = register("19001200002", "u12_owner");
        String fid = publish(owner[0], "liked");
        String[][] likers = users("190012002", "u12_l", 21);
        for (String[] u : likers) {
            like(u[0], fid);
        }
        saveToken(owner[0], owner[1]);

        MyLikedActivity liked = start(MyLikedActivity.class, new Intent().putExtra("fid", fid).putExtra("uid", owner[1]));
        ListView list = (ListView) liked.findViewById(R.id.lv_liked_list);
        pages(list);
        assertEquals(likers[20][1], openedUid(liked, list, 0));
        assertEquals(likers[0][1], openedUid(liked, list, 20));
        View first = row(list, 0);
        first.findViewById(R.id.iv_followfeed_follow).performClick();
        // Following a liker flips the icon at once, before the server answers; the await then
        // waits for the relation to reach 2.
        assertEquals(R.drawable.follow_already, icon(first, R.id.iv_followfeed_follow));
        await(() -> relation(owner[0], likers[20][1]) == 2);
    }

    @Test
    public void likeListFromJsonPutsOwnEntryFirst() throws Exception {
        String[] me = register("19001200003", "u12_self");
        String[][] others = users("190012003", "u12_o", 2);
        String fid = publish(others[0][0], "liked");
        like(others[0][0], fid);
        like(me[0], fid);
        like(others[1][0], fid);
        follow(me[0], others[1][1]);
        // The liker list as the server returns it to me, fetched before the screen opens and
        // handed over whole as the like extra.
        String json = call("/f/liker_list.php", me[0], "{\"fid\":\"" + fid + "\",\"last_uid\":\"0\"}").toString();
        saveToken(me[0], me[1]);

        LikeListActivity likes = start(LikeListActivity.class, new Intent().putExtra("like", json));
        await(() -> likes.findViewById(R.id.lv_likelist_likes) != null);
        ListView list = (ListView) likes.findViewById(R.id.lv_likelist_likes);
        assertEquals(3, list.getAdapter().getCount());
        // Likes were given by others[0], me and others[1], in that order. The own entry is moved
        // to row 0, leaving others[1] (the newest) at 1 and others[0] at 2.
        View own = row(list, 0);
        assertEquals("u12_self", text(own, R.id.tv_name));
        // The own row has no follow button.
        assertEquals(View.GONE, own.findViewById(R.id.iv_follow).getVisibility());
        assertEquals(R.drawable.follow_already, icon(row(list, 1), R.id.iv_follow));
        View other = row(list, 2);
        assertEquals(R.drawable.follow_normal, icon(other, R.id.iv_follow));
        other.findViewById(R.id.iv_follow).performClick();
        assertEquals(R.drawable.follow_already, icon(other, R.id.iv_follow));
        await(() -> relation(me[0], others[0][1]) == 2);
        assertEquals(others[1][1], openedUid(likes, list, 1));

        // An error answer in place of a list, here errno -3, makes the screen finish.
        LikeListActivity refused = start(LikeListActivity.class, new Intent().putExtra("like", "{\"errno\":-3}"));
        await(refused::isFinishing);
    }
}

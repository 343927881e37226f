/*
 * Runs MainActivity's home tab after a login and checks the feed list, the new-message dot, the
 * header buttons, tab switching, an answer without data and a refused token. Users, follows, posts
 * and likes are made through the base class helpers before or during a test, so the list contents
 * follow from them. Two helpers keep the test in step with the app: settle waits until the loopj
 * client's pool has finished every task and then runs the main looper, and pullToRefresh feeds
 * touch events to the refresh layout and waits for its state label to return. contents reads the
 * adapter's FeedDataItem contents in order for the assertions.
 */
package com.zenlemex.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenlemex.im.FeedTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.activity.AddFriendActivity;
import com.zenlemex.im.activity.GuideActivity;
import com.zenlemex.im.activity.MainActivity;
import com.zenlemex.im.activity.MessageActivity;
import com.zenlemex.im.activity.PersonalFeedActivity;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.widget.EmoViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** The home feed of MainActivity after a login. */
public class HomeFeedTest extends FeedTestBase {

    /**
     * Returns an empty list while the ListView has no adapter, so await conditions can poll it
     * before the feed loads.
     */
    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<String>();
        // The null check sits in the loop condition, so a missing adapter ends the loop before
        // getCount is called.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((FeedDataItem) list.getAdapter().getItem(i)).content);
        }
        return out;
    }

    /** Lets every call of the app's loopj client answer. */
    private static void settle() throws InterruptedException {
        // The cast holds only while the loopj client's pool is a ThreadPoolExecutor; any other
        // executor throws ClassCastException here.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) EmoHttpRestClient.getInstance().getClient().getThreadPool();
        // getTaskCount counts every task ever submitted and getCompletedTaskCount the finished
        // ones, so equality means none is queued or running; both counts are approximate, which is
        // why this polls instead of checking once.
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        // Idling the main looper then runs the callbacks that the finished requests posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The finger pulls the list down by twice the refresh head's height and lets go; the feed reloads. */
    private static void pullToRefresh(MainActivity home) throws InterruptedException {
        View layout = home.findViewById(R.id.refresh_layout);
        // The refresh head is the parent of the state label; a 60-pixel head, for example, gives a
        // pull of 2 × 60 + 10 = 130 pixels, past the head's own height.
        float pull = 2 * ((View) layout.findViewById(R.id.state_tv).getParent()).getHeight() + 10;
        long t = SystemClock.uptimeMillis();
        // One gesture whose events all share the down time t: down at y 100, a small move to 110,
        // the long move to 110 plus the pull, then up at that same point.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 110, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 110 + pull, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 110 + pull, 0));
        // Right after release the label must already show the refreshing text; the await then
        // waits for the idle text, which marks the reload as done.
        assertEquals("正在刷新...", text(layout, R.id.state_tv));
        await(() -> "下拉刷新".equals(text(layout, R.id.state_tv)));
    }

    @Test
    public void homeListsFollowedAndOwnFeedsRefreshesAndLoadsMore() throws Exception {
        // me follows friend but not stranger, so stranger's post must never appear in the feed.
        String[] me = register("19000800001", "h8_me");
        String[] friend = register("19000800002", "h8_friend");
        String[] stranger = register("19000800003", "h8_stranger");
        follow(me[0], friend[1]);
        publish(stranger[0], "stranger");
        // The friend posts f0 to f9, with mine published just after f4; newest first that reads
        // f9, f8, f7, f6, f5, mine, f4, f3, f2, f1, f0, which puts mine at index 5 and f0 at index
        // 10.
        for (int i = 0; i < 10; i++) {
            publish(friend[0], "f" + i);
            if (i == 4) {
                publish(me[0], "mine");
            }
        }
        MainActivity home = openHome(me);
        ListView list = (ListView) home.findViewById(R.id.lv_home_list_feed);
        // The first page holds 10 rows, so of the 11 visible posts the oldest, f0, is left for the
        // second page.
        await(() -> contents(list).size() == 10);
        assertEquals("f9", contents(list).get(0));
        assertEquals("mine", contents(list).get(5));

        // The last row comes into view: the second page follows, the last one.
        list.setSelection(9);
        // The second page adds only f0, making 11 rows.
        await(() -> contents(list).size() == 11);
        assertEquals("f0", contents(list).get(10));
        assertFalse(contents(list).contains("stranger"));

        // This post is made after the feed has loaded, so it can appear only through the refresh.
        publish(friend[0], "new");
        list.setSelection(0);
        // The list is scrolled back to the top and settled before the pull starts.
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(home);
        assertEquals("new", contents(list).get(0));
        // After the refresh the list holds only the reloaded first page: 10 rows with new at index
        // 0, in place of the 11 rows loaded before.
        assertEquals(10, contents(list).size());
    }

    @Test
    public void redDotShowsOnlyWhenNewMessagesExist() throws Exception {
        String[] me = register("19000800011", "h8_dot_me");
        String[] other = register("19000800012", "h8_dot_other");
        // Rows enough that the last one stays out of view: showing it loads more, which asks for
        // messages again and hides the dot when none are newer.
        for (int i = 0; i < 4; i++) {
            publish(me[0], "row" + i);
        }
        // publish returns the new post's id, which the other user likes below to create a message
        // for me.
        String fid = publish(me[0], "dot");
        MainActivity home = openHome(me);
        View dot = home.findViewById(R.id.iv_home_new_notify_msg);
        // Five rows: row0 to row3 plus dot.
        await(() -> contents((ListView) home.findViewById(R.id.lv_home_list_feed)).size() == 5);
        // settle waits for every request the loopj client has started, whichever part of the
        // screen issued it, before the dot is read.
        settle();
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // This like is newer than anything read so far, so the refresh that follows must show the
        // dot.
        like(other[0], fid);
        pullToRefresh(home);
        settle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        dot.performClick();
        opened(home, MessageActivity.class);
        // Opening the messages through the dot hides it at once, without waiting for another
        // request.
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // Read up to the last message: a refresh shows no dot.
        pullToRefresh(home);
        settle();
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void headerButtonsAndTabs() throws Exception {
        String[] me = register("19000800021", "h8_btn_me");
        MainActivity home = openHome(me);

        home.findViewById(R.id.iv_home_float_title_header).performClick();
        // The header image opens the personal feed of the logged-in user, whose id is me[1].
        assertEquals(me[1], opened(home, PersonalFeedActivity.class).getStringExtra("uid"));
        home.findViewById(R.id.iv_home_float_add_friend).performClick();
        opened(home, AddFriendActivity.class);
        home.findViewById(R.id.iv_home_float_emo).performClick();
        opened(home, MessageActivity.class);

        EmoViewPager pager = (EmoViewPager) home.findViewById(R.id.vp_main_pager);
        home.findViewById(R.id.iv_main_discover).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.discover_selected_jihuo, res(home.findViewById(R.id.iv_main_discover).getBackground()));
        home.findViewById(R.id.iv_main_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.home_selected, res(home.findViewById(R.id.iv_main_home).getBackground()));
        // Returning home also puts the discover icon back to its normal drawable, so each tab
        // switch resets the other tab's icon.
        assertEquals(R.drawable.discover_normal, res(home.findViewById(R.id.iv_main_discover).getBackground()));
    }

    @Test
    public void anAnswerWithoutDataLetsTheNextRefreshLoad() throws Exception {
        String[] me = register("19000800031", "h8_nodata_me");
        publish(me[0], "later");
        // redirect replaces the static strGetFeedList field, which later code would also read, so
        // the real URL is kept here and put back by hand below.
        String real = AppConfig.ServiceUrl.strGetFeedList;
        // The redirected answer carries errno 0 and no data.
        redirect("strGetFeedList", 200, "{\"errno\":0}");
        MainActivity home = openHome(me);
        // A success errno without data leads to the no-network toast, not to an empty list.
        await(() -> "休息一下，木有网络啦".equals(ShadowToast.getTextOfLatestToast()));

        // The URL is restored before the pull, so the test passes only if the empty answer left
        // nothing that blocks a later load.
        AppConfig.ServiceUrl.strGetFeedList = real;
        pullToRefresh(home);
        // The list holds the single post, so its toString is [later].
        assertEquals("[later]", contents((ListView) home.findViewById(R.id.lv_home_list_feed)).toString());
    }

    @Test
    public void refusedTokenLeadsToTheGuide() throws Exception {
        // A made-up token with user id "1"; the server's refusal opens a dialog.
        MainActivity home = openHome(new String[]{"refused", "1"});
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Confirming the dialog leads to GuideActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        opened(home, GuideActivity.class);
    }
}

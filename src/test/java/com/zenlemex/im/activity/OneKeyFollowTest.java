/*
 * Checks the one-key follow screen shown after registration, which lists other users to follow. A
 * follow-all tap makes the signed-in user follow them on the server. A row tap opens that user's
 * page, and the complete button leaves without following anyone. Both finishing buttons open the
 * home screen with the "successLogin" status and finish this screen. The tests only check that
 * names are present or absent, not the full list or its order.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.struct.FollowFeedDataItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** One-key follow, opened as the register wizard opens it, with the new user's token saved. */
public class OneKeyFollowTest extends EmoTestBase {

    /**
     * Registers and signs in the user, then starts the screen and waits until its list has an
     * adapter, which comes after the server answers.
     */
    private static OneKeyFollowActivity open(String phone, String name) throws Exception {
        String[] me = register(phone, name);
        saveToken(me[0], me[1]);
        OneKeyFollowActivity a = Robolectric.setupActivity(OneKeyFollowActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_onekeyfollow_list);
        waitFor(() -> list.getAdapter() != null);
        return a;
    }

    /** Names of the listed users, in row order. */
    private static List<String> names(OneKeyFollowActivity a) {
        // Reads items from the adapter rather than visible rows, so rows off screen count too.
        ListAdapter adapter = ((ListView) a.findViewById(R.id.lv_onekeyfollow_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is a FollowFeedDataItem, and only its user's name is kept.
            names.add(((FollowFeedDataItem) adapter.getItem(i)).user.name);
        }
        return names;
    }

    /**
     * Both exits open MainActivity with this login status extra.
     */
    private static void assertHome(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("successLogin", intent.getStringExtra("loginStatue"));
    }

    @Test
    public void followAllFollowsTheListedUsersAndOpensHome() throws Exception {
        // The users to follow are registered before the fan, so they exist when the fan's list
        // loads.
        register("18808003001", "t8_star1");
        register("18808003002", "t8_star2");
        OneKeyFollowActivity a = open("18808003003", "t8_fan");
        assertTrue(names(a).contains("t8_star1"));
        assertTrue(names(a).contains("t8_star2"));
        // The signed-in user is not offered to itself.
        assertFalse(names(a).contains("t8_fan"));

        a.findViewById(R.id.tv_onekeyfollow_onekeyfollow).performClick();
        // Following all goes through the server before home opens, so the test waits for that
        // start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertHome(next(a));
        assertTrue(a.isFinishing());
        // Reads back the token and uid the screen runs with, to ask the server whom this user now
        // follows.
        String token = app().getSharedPreferences("config", 0).getString("X-Kata-Token", null);
        String uid = app().getSharedPreferences("config", 0).getString("uid", null);
        List<String> following = new ArrayList<String>();
        // One page from the start (last_uid 0) is enough to find the two followed users.
        for (JsonElement e : call("/u/following_list.php", token, "{\"uid\":\"" + uid + "\",\"last_uid\":\"0\"}")
                .getAsJsonObject("data").getAsJsonArray("list")) {
            following.add(e.getAsJsonObject().getAsJsonObject("user").get("name").getAsString());
        }
        assertTrue(following.contains("t8_star1"));
        assertTrue(following.contains("t8_star2"));
    }

    @Test
    public void aRowOpensThatUsersPageAndSkipOpensHome() throws Exception {
        String star = register("18808003004", "t8_star3")[1];
        OneKeyFollowActivity a = open("18808003005", "t8_skipper");
        // Finds the row by name, because its position depends on which other users are listed.
        int row = names(a).indexOf("t8_star3");
        ListView list = (ListView) a.findViewById(R.id.lv_onekeyfollow_list);
        list.performItemClick(null, row, row);
        Intent page = next(a);
        assertEquals(PersonalFeedActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(star, page.getStringExtra("uid"));

        a.findViewById(R.id.tv_onekeyfollow_complete).performClick();
        assertHome(next(a));
        assertTrue(a.isFinishing());
        String token = app().getSharedPreferences("config", 0).getString("X-Kata-Token", null);
        // The server counts zero followings for the skipper, so neither the row tap nor complete
        // followed anyone.
        assertEquals(0, call("/u/personal_feed.php", token, "{\"name\":\"t8_skipper\",\"last_fid\":\"0\"}")
                .getAsJsonObject("data").getAsJsonObject("user").get("followings").getAsInt());
    }
}

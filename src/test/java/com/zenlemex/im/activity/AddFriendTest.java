/*
 * Drives AddFriendActivity and the screens it opens against the stub server: the recommended list,
 * typing into search, the phone book and Weibo friends. Each test registers its own users, saves
 * one user's token as the signed-in session, and waits for network answers with waitFor. The phone
 * book is a ContentProvider registered for the contacts authority. Weibo friends come from the
 * static list in UMSocialService, which is emptied after every test. Server answers are replaced
 * with redirect, and the search test saves and restores the strSearchUser URL itself.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;
import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.LoadingDialog;
import com.zenlemex.im.struct.FollowFeedDataItem;
import com.zenlemex.im.struct.RecommendDataItem;
import com.zenlemex.im.struct.TelephoneBookDataItem;
import com.zenlemex.im.volley.EmoVolley;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Recommended users, search as one types, phone book and Weibo friends. */
public class AddFriendTest extends EmoTestBase {

    /** The host's phone book: answers the phone number query with the given numbers. */
    static class PhoneBook extends ContentProvider {
        /**
         * Kept in the order given; each becomes one cursor row.
         */
        private final String[] numbers;

        PhoneBook(String... numbers) {
            this.numbers = numbers;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection and order are all ignored: the cursor always has the
            // single NUMBER column and one row per number, so an empty PhoneBook gives an empty
            // cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : numbers) {
                cursor.addRow(new Object[]{number});
            }
            return cursor;
        }

        /**
         * The provider only needs to answer queries; every other operation is a no-op returning
         * null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void noFriends() {
        // The friend list is static and shared across tests, so it is cleared to keep one test's
        // Weibo friends out of the next.
        UMSocialService.setFriends(Collections.<UMFriend>emptyList());
    }

    private static AddFriendActivity open() throws Exception {
        // setup alone is not enough: the adapter is set only once the recommended list has been
        // answered, so open waits for it.
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        final ListView list = (ListView) add.findViewById(R.id.lv_addfriend_firendlist);
        waitFor(() -> list.getAdapter() != null);
        return add;
    }

    /** Position (header included) of the row of the user with this name, or -1. */
    private static int rowOf(ListView list, String name) {
        // Items that are not RecommendDataItem, such as a header, are passed over; the first
        // matching name wins.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof RecommendDataItem && name.equals(((RecommendDataItem) item).user.name)) {
                return i;
            }
        }
        return -1;
    }

    private static String followings(String token, String uid) throws Exception {
        // The "list" array is returned as its JSON text, so an empty following list reads "[]".
        JsonObject data = call("/u/following_list.php", token, "{\"uid\":\"" + uid + "\"}").getAsJsonObject("data");
        return data.getAsJsonArray("list").toString();
    }

    @Test
    public void recommendedRowsOpenThePageAndToggleFollow() throws Exception {
        String[] me = register("13911000501", "t11_af_me");
        String[] other = register("13911000502", "t11_af_other");
        String[] fan = register("13911000503", "t11_af_fan");
        follow(fan[0], me[1], 1);
        saveToken(me[0], me[1]);
        AddFriendActivity add = open();
        ListView list = (ListView) add.findViewById(R.id.lv_addfriend_firendlist);
        int row = rowOf(list, "t11_af_other");
        // The other user must be listed, and not at position 0.
        assertTrue(row > 0);
        // The signed-in user is never recommended to themself.
        assertEquals(-1, rowOf(list, "t11_af_me"));
        // A user who follows me but whom I do not follow shows the follow button.
        int fanRow = rowOf(list, "t11_af_fan");
        // A null convertView makes the adapter inflate a fresh row for that position.
        ImageView fanFollow = (ImageView) list.getAdapter().getView(fanRow, null, list).findViewById(R.id.iv_recommend_list_item_follow);
        assertEquals(R.drawable.follow_normal, shadowOf(fanFollow.getDrawable()).getCreatedFromResId());

        // The id passed is the position itself; what is checked is the intent the click starts.
        list.performItemClick(null, row, row);
        Intent page = next(add);
        assertEquals(PersonalFeedActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(other[1], page.getStringExtra("uid"));

        final RecommendDataItem item = (RecommendDataItem) list.getItemAtPosition(row);
        // Giving the item a head URL on the stub server makes the row built next start an avatar
        // load, which the reuse check below relies on.
        item.user.head = BASE + "/t11_af_head.jpg";
        View reused = list.getAdapter().getView(row, null, list);
        ImageView follow = (ImageView) reused.findViewById(R.id.iv_recommend_list_item_follow);
        follow.performClick();
        // The icon turns to follow_already at once, before the server answers; item.relation
        // changes only when the answer arrives.
        assertEquals(R.drawable.follow_already, shadowOf(follow.getDrawable()).getCreatedFromResId());
        waitFor(() -> item.relation == 2);
        assertTrue(followings(me[0], me[1]).contains("t11_af_other"));
        follow.performClick();
        assertEquals(R.drawable.follow_normal, shadowOf(follow.getDrawable()).getCreatedFromResId());
        waitFor(() -> item.relation == 0);
        // "[]" shows the unfollow reached the server; the fan following me has no effect on my own
        // following list.
        assertEquals("[]", followings(me[0], me[1]));

        // The row reused for a user without name or head: no old name, no old avatar still loading.
        RecommendDataItem blank = (RecommendDataItem) list.getItemAtPosition(fanRow);
        blank.user.name = "";
        blank.user.head = "";
        // The row that showed the other user, with its avatar load started, is rebound to the
        // blanked fan item.
        list.getAdapter().getView(fanRow, reused, list);
        assertEquals("", ((TextView) reused.findViewById(R.id.tv_recommend_list_item_name)).getText().toString());
        ImageView head = (ImageView) reused.findViewById(R.id.iv_recommend_list_item_header);
        assertEquals(R.drawable.default_loading_circle, shadowOf(head.getDrawable()).getCreatedFromResId());
        // No URI is left pending for the view, so the old avatar cannot arrive after the rebind.
        assertNull(ImageLoader.getInstance().getLoadingUriForView(head));
    }

    @Test
    public void aRecommendedListThatIsNotJsonShowsNoList() throws Exception {
        // The recommended list answers with status 200 but a body that is not JSON.
        redirect("strRecommandList", 200, "<html>oops");
        final boolean[] answered = {false};
        // The flag turns true once the request to that URL has finished, whatever its result; |=
        // keeps it true.
        EmoVolley.getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().endsWith("/strRecommandList"));
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        waitFor(() -> answered[0]);
        assertTrue(answered[0]);
        // After that answer, the list still has no adapter.
        assertNull(((ListView) add.findViewById(R.id.lv_addfriend_firendlist)).getAdapter());
    }

    @Test
    public void searchResultsFollowTheTyping() throws Exception {
        String[] me = register("13911000511", "t11_sr_me");
        register("13911000512", "t11_sr_anna");
        register("13911000513", "t11_sr_bob");
        saveToken(me[0], me[1]);
        AddFriendActivity add = open();
        final ListView results = (ListView) add.findViewById(R.id.lv_search);
        EditText search = (EditText) add.findViewById(R.id.et_research_content);

        // After a search answer without data the next keys are still sent; the user retypes
        // until one is answered.
        String url = AppConfig.ServiceUrl.strSearchUser;
        // Typing the prefix sends a search that is answered with errno 0 but no data; the real URL
        // is put back right after.
        redirect("strSearchUser", 200, "{\"errno\":0}");
        search.setText("t11_sr_");
        AppConfig.ServiceUrl.strSearchUser = url;
        // Setting the same text again on each poll sends another search, until one answer sets the
        // adapter.
        waitFor(() -> {
            search.setText("t11_sr_");
            return results.getAdapter() != null;
        });
        assertEquals(View.VISIBLE, results.getVisibility());
        // Three users carry the prefix, the searcher included, and all three are listed.
        assertEquals(3, results.getCount());
        search.setText("t11_sr_b");
        // A longer prefix sends a new search, and the list shrinks to the one match.
        waitFor(() -> results.getCount() == 1);
        assertEquals(1, results.getCount());
        assertEquals("t11_sr_bob", ((FollowFeedDataItem) results.getItemAtPosition(0)).user.name);
    }

    @Test
    public void phoneBookListsOnlyNumbersOfUsers() throws Exception {
        String[] me = register("13911000521", "t11_pb_me");
        register("13911000522", "t11_pb_friend");
        saveToken(me[0], me[1]);
        // Registering for ContactsContract.AUTHORITY makes the activity's contacts query reach
        // PhoneBook. The friend's number is written with +86 and dashes, and 13911000529 belongs
        // to no user, so exactly one row is expected.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new PhoneBook("+86 139-1100-0522", "13911000529"));
        AddFriendActivity add = open();
        add.findViewById(R.id.rl_addfriend_telephonebook).performClick();
        // The phone book screen is built from the intent that the phone book row started.
        TelephoneBookFriendActivity book = Robolectric.buildActivity(TelephoneBookFriendActivity.class, next(add)).setup().get();
        final ListView list = (ListView) book.findViewById(R.id.lv_add_telephone_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        assertEquals("t11_pb_friend", ((TelephoneBookDataItem) list.getItemAtPosition(0)).user.name);

        // A refused token: the loading dialog goes and the -3 dialog shows.
        saveToken("t11_pb_gone", me[1]);
        Robolectric.buildActivity(TelephoneBookFriendActivity.class).setup();
        // The answer may come while the screen is set up, so the loading dialog is found by type.
        final Dialog loading = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof LoadingDialog).reduce((a, b) -> b).get();
        waitFor(() -> !loading.isShowing());
        assertEquals("登录已失效，请重新登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_okdialog_body)).getText().toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void anEmptyPhoneBookClosesTheScreen() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
        // No waitFor here: with an empty phone book the dialog is already showing when setup
        // returns.
        TelephoneBookFriendActivity book = Robolectric.buildActivity(TelephoneBookFriendActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("通信录中没有联系人", ((TextView) dialog.findViewById(R.id.tv_okdialog_body)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // Pressing OK on that dialog finishes the screen.
        assertTrue(book.isFinishing());
    }

    @Test
    public void weiboFriendsWhoUseTheAppOrTheEmptyView() throws Exception {
        String[] me = register("13911000531", "t11_wb_me");
        register("13911000532", "t11_wb_friend");
        saveToken(me[0], me[1]);
        // Only the friend whose name is a registered user is expected in the list; t11_wb_none
        // matches no user.
        UMSocialService.setFriends(Arrays.asList(new UMFriend("t11_wb_friend", "w1", ""), new UMFriend("t11_wb_none", "w2", "")));
        AddFriendActivity add = open();
        add.findViewById(R.id.rl_addfriend_weibo).performClick();
        Intent weibo = next(add);
        // The same intent is reused below to open the screen twice more, each time with different
        // data.
        MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class, weibo).setup().get();
        final ListView list = (ListView) friends.findViewById(R.id.lv_friends);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        assertEquals("t11_wb_friend", ((RecommendDataItem) list.getItemAtPosition(0)).user.name);
        assertEquals(View.GONE, friends.findViewById(R.id.empty_view).getVisibility());

        // With no friends the adapter is still set, with zero rows, and the empty view is shown in
        // place of the list.
        UMSocialService.setFriends(new ArrayList<UMFriend>());
        MyFriendsActivity none = Robolectric.buildActivity(MyFriendsActivity.class, weibo).setup().get();
        final ListView empty = (ListView) none.findViewById(R.id.lv_friends);
        waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());

        // Another server error: the loading dialog goes and a toast tells.
        redirect("strWeiboFriendList", 200, "{\"errno\":-6}");
        Robolectric.buildActivity(MyFriendsActivity.class, weibo).setup();
        // The latest dialog right after setup is taken as that screen's loading dialog.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取微博好用失败", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
    }
}

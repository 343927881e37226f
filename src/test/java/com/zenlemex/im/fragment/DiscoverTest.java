/*
 * Drives the discover tab of MainActivity under Robolectric with a location fix set by hand, then
 * checks what the tab stores in the "location" preferences and what its list shows. The first test
 * publishes geotagged posts, opens the tab, reads the header and the first album, and then reopens
 * the tab with no fix to see the count grow before following clicks into LabelActivity intents.
 * The second test drives MainFragmentAdapter by hand to reach a primary page that has no view yet.
 * The fix lives in static state on LocationClient, so every test clears it afterwards.
 */
package com.zenlemex.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.activity.LabelActivity;
import com.zenlemex.im.activity.MainActivity;
import com.zenlemex.im.adapter.MainFragmentAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The discover tab locates, saves the place and lists the albums that open the label feed. */
public class DiscoverTest extends EmoTestBase {

    /**
     * Runs after each test, so a fix set by one test cannot reach the location request of the
     * next.
     */
    @After
    public void noFix() {
        LocationClient.setFix(null);
    }

    @Test
    public void aFixIsSavedAndAlbumsOpenTheLabelFeed() throws Exception {
        // register gives the token in me[0] and the user id in me[1]; saveToken stores both before
        // the activity starts.
        String[] me = register("13911000101", "t11_discover");
        saveToken(me[0], me[1]);
        // Both posts lie next to the point the fix reports later, so the first album counts
        // exactly these two.
        publish(me[0], "one", location("-33.8,151.2", "海边"));
        publish(me[0], "two", location("-33.81,151.21", "海边"));
        BDLocation fix = new BDLocation();
        fix.setLatitude(-33.8);
        fix.setLongitude(151.2);
        fix.setCity("悉尼");
        fix.setDistrict("中区");
        // The fix is set before MainActivity is built, so it is already in place when the tab asks
        // for a location.
        LocationClient.setFix(fix);

        Intent start = new Intent(app(), MainActivity.class).putExtra("loginStatue", MainActivity.LOGIN_AUTO);
        // setup() takes the activity through create, start and resume before get() returns it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        waitFor(() -> main.findViewById(R.id.iv_main_discover) != null);
        main.findViewById(R.id.iv_main_discover).performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_discover_find);
        // The adapter is set only once the discover data has arrived, and by then the location has
        // been saved as well.
        waitFor(() -> list.getAdapter() != null);

        SharedPreferences location = app().getSharedPreferences("location", Context.MODE_PRIVATE);
        // The stored strings follow the fix: latitude -33.8 is saved as "-33.8", and the city and
        // district are joined with a comma.
        assertEquals("-33.8", location.getString("lat", null));
        assertEquals("151.2", location.getString("lng", null));
        assertEquals("悉尼,中区", location.getString("location", null));
        // Row 0 is the header, and its greeting ends with the user's name, so only the suffix is
        // checked.
        assertTrue(text(list.findViewHolderForAdapterPosition(0), R.id.tv_discover_header_welcome).endsWith("好,t11_discover:)"));
        RecyclerView.ViewHolder album = list.findViewHolderForAdapterPosition(1);
        assertEquals("附近的照片", text(album, R.id.tv_discover_label));
        assertEquals("2张照片", text(album, R.id.tv_discover_label_desc));

        // Within the hour the saved point is asked again, without a fix.
        LocationClient.setFix(null);
        // With no fix, this third post can be counted only if the tab queries the point it saved
        // earlier.
        publish(me[0], "three", location("-33.79,151.2", "海边"));
        // The current adapter is kept so the wait below can tell when the second click installs a
        // new one.
        final RecyclerView.Adapter first = list.getAdapter();
        main.findViewById(R.id.iv_main_discover).performClick();
        // The comparison is by identity: the list counts as reloaded only once a different adapter
        // object is set.
        waitFor(() -> list.getAdapter() != first);
        album = list.findViewHolderForAdapterPosition(1);
        assertEquals("3张照片", text(album, R.id.tv_discover_label_desc));

        album.itemView.performClick();
        Intent label = next(main);
        assertEquals(LabelActivity.class.getName(), label.getComponent().getClassName());
        assertEquals("附近的照片", label.getStringExtra("label"));
        assertEquals("3张照片", label.getStringExtra("labelDesc"));
        // A click on the row itself sends position 0, and the default -1 would show that the extra
        // is missing.
        assertEquals(0, label.getIntExtra("position", -1));
        RecyclerView photos = (RecyclerView) album.itemView.findViewById(R.id.rv_horizontal_list_images);
        // The album's horizontal image list holds one item per post, which makes three now.
        assertEquals(3, photos.getAdapter().getItemCount());
        // Clicking the second image sends its index, 1, as the position.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        label = next(main);
        assertEquals("附近的照片", label.getStringExtra("label"));
        assertEquals(1, label.getIntExtra("position", -1));
    }

    @Test
    public void markedVisibleBeforeItsViewExistsTakesNoSnapshot() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(R.id.vp_main_pager);
        MainFragmentAdapter pages = new MainFragmentAdapter(host.getSupportFragmentManager(),
                Arrays.<Fragment>asList(new HomeFragment(), new DiscoverFragment()));
        // startUpdate comes before instantiateItem, the order a ViewPager uses; finishUpdate is
        // never called here.
        pages.startUpdate(pager);
        // Position 1 is the DiscoverFragment in the list given to the adapter.
        Fragment discover = (Fragment) pages.instantiateItem(pager, 1);
        // The pager makes it the primary page before the transaction that creates its view runs.
        pages.setPrimaryItem(pager, 1, discover);
        // The view is still null, and the test passes only if setPrimaryItem did not throw on that
        // missing view.
        assertNull(discover.getView());
    }

    /**
     * Reads the text of the TextView with the given id inside a list row; the cast fails if the id
     * names another kind of view.
     */
    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}

/*
 * Fetches one feed by id through the Retrofit API and shows it as the only row of a
 * ListFeedAdapter list. The request starts in onCreate. On success the feed is added only when
 * errno is 0 and data is present; on failure the error is only logged. deleteItem closes the
 * screen whatever fid it receives.
 */
package com.zenlemex.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.ListFeedAdapter;
import com.zenlemex.im.retrofit.EmoJsonBody;
import com.zenlemex.im.retrofit.RetrofitProvider;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.struct.SingleFeed;
import com.zenlemex.im.utils.WHLog;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One feed, by extra "fid" (a message's feed or a repost's original). A feed the server does not
 * know leaves the list empty.
 */
public class SingleFeedActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds zero or one feed.
	 */
	private ArrayList<FeedDataItem> feedList = new ArrayList<FeedDataItem>();
	private ListFeedAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_feed);
		findViewById(R.id.iv_single_feed_back).setOnClickListener(this);
		adapter = new ListFeedAdapter(this, feedList, 1);
		((ListView) findViewById(R.id.lv_single_feed_listview)).setAdapter(adapter);

		String fid = getIntent().getStringExtra("fid");
		RetrofitProvider.getAPI().getSingleFeed(new EmoJsonBody(fid), new Callback<SingleFeed>() {
			@Override
			public void success(SingleFeed singleFeed, Response response) {
				// A null answer, a nonzero errno or null data leaves the list empty, and no
				// message is shown.
				if (singleFeed != null && singleFeed.errno == 0 && singleFeed.data != null) {
					feedList.add(singleFeed.data);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				WHLog.e("get single feed failed", error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_single_feed_back) {
			finish();
		}
	}

	/**
	 * The only feed here was deleted, so the screen closes.
	 */
	@Override
	public void deleteItem(String fid) {
		finish();
	}
}

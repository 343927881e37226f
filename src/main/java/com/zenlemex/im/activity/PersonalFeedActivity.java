/*
 * Shows one user's profile header above a paged list of that user's feeds. onCreate reads the uid
 * or name extra, initView builds the header and list, and getPersonalFeed asks for the first page.
 * The scroll listener asks for later pages, and each answer updates lastFid, hasMore, relation and
 * user, redraws the header and appends feeds to the list the adapter shows. isLoading allows only
 * one page request at a time. The follow toggle posts through onFollow and redraws from the
 * relation the server returns.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlemex.im.R;
import com.zenlemex.im.adapter.ListFeedAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.struct.PersonalFeed;
import com.zenlemex.im.struct.PersonalFeedData;
import com.zenlemex.im.struct.UserDetailInfo;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's page: header (head, name, intro, counts, follow toggle) over the user's feeds, more
 * loaded at the bottom. Opened by extra "uid", or by "name" alone (an @name in a feed text).
 * On one's own page the follow toggle is hidden and the setting icon shown.
 */
public class PersonalFeedActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvFeeds;
	private TextView tvTitleName;
	private View ivSetting;
	private ImageView ivHead;
	private ImageView ivFollow;
	private TextView tvName;
	private TextView tvIntro;
	private TextView tvRecords;
	private TextView tvFollowings;
	private TextView tvFollowers;
	private TextView tvLikeCount;

	/**
	 * Handed to ListFeedAdapter in initView; pages reach the screen by appending here and calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<FeedDataItem> feedList = new ArrayList<FeedDataItem>();
	private ListFeedAdapter adapter;
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

	private String uid;
	private String name;
	private UserDetailInfo user;
	/** 0 none, 1 they follow me, 2 I follow them, 3 both. */
	private int relation;
	/**
	 * Cursor for the next page: it starts at "0" and is replaced by each answer's last_fid.
	 */
	private String lastFid = "0";
	private boolean hasMore;
	/**
	 * Set while a page request is open and cleared in success, error and failure, so the scroll
	 * listener cannot start a second request.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_feed);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; either uid or name may be absent.
		uid = bundle.getString("uid");
		name = bundle.getString("name");
		initView();
		getPersonalFeed();
	}

	private void initView() {
		tvTitleName = (TextView) findViewById(R.id.tv_personal_feed_name);
		ivSetting = findViewById(R.id.iv_personal_feed_setting);
		lvFeeds = (ListView) findViewById(R.id.lv_personal_feed_feedlist);
		View header = getLayoutInflater().inflate(R.layout.personal_feed_list_item_header, lvFeeds, false);
		ivHead = (ImageView) header.findViewById(R.id.iv_header);
		ivFollow = (ImageView) header.findViewById(R.id.iv_follow);
		tvName = (TextView) header.findViewById(R.id.tv_name);
		tvIntro = (TextView) header.findViewById(R.id.tv_list_item_content);
		tvRecords = (TextView) header.findViewById(R.id.section);
		tvFollowings = (TextView) header.findViewById(R.id.tv_list_item_header_followings);
		tvFollowers = (TextView) header.findViewById(R.id.tv_list_item_header_followers);
		tvLikeCount = (TextView) header.findViewById(R.id.tv_list_item_header_like_count);

		findViewById(R.id.iv_personal_feed_back).setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		ivFollow.setOnClickListener(this);
		tvFollowings.setOnClickListener(this);
		tvFollowers.setOnClickListener(this);

		// The header is added before setAdapter, because on older Android versions ListView
		// rejects headers added after an adapter is set.
		lvFeeds.addHeaderView(header);
		adapter = new ListFeedAdapter(this, feedList, 1);
		lvFeeds.setAdapter(adapter);
		lvFeeds.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row, counting the header, is on screen. For example, with 12
				// rows in total (the header plus 11 feeds), a first visible row of 5 and 7 visible
				// rows gives 5 + 7 = 12, so the next page is requested. hasMore is false until the
				// first answer, so scrolling cannot ask for page two early.
				if (hasMore && !isLoading && totalItemCount == firstVisibleItem + visibleItemCount) {
					getPersonalFeed();
				}
			}
		});
	}

	/**
	 * Asks for the page after lastFid ("0" = first page). Until the first answer the user is known
	 * only by name when opened so; afterwards by uid.
	 */
	private void getPersonalFeed() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		RequestParams params = new RequestParams();
		// An empty uid string counts as missing, the same as null.
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		} else {
			params.put("name", name);
		}
		params.put("last_fid", lastFid);
		// With the JSON streamer, the params are sent as a JSON body rather than as form fields.
		params.setUseJsonStreamer(true);
		client.post(this, AppConfig.ServiceUrl.strPersonalFeed, params,
				new EmoJsonResponseHandler<PersonalFeed>(PersonalFeed.class) {
					@Override
					public void success(int statusCode, PersonalFeed response, String rawJsonResponse) {
						isLoading = false;
						PersonalFeedData data = response.data;
						// Only has_more equal to 1 allows more pages to load.
						hasMore = data.has_more == 1;
						lastFid = data.last_fid;
						relation = data.relation;
						user = data.user;
						// From here on, the isMine check, the follow request and the follow lists
						// all use the server's id for this user.
						uid = user.id;
						showHeader();
						// A page without feed_list still updates the header and the cursor.
						if (data.feed_list != null) {
							feedList.addAll(data.feed_list);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void error(int statusCode, int errno, String errmsg, String usermsg) {
						isLoading = false;
						// -3: the login is no longer valid; back to the guide.
						if (errno == -3) {
							OkDialog dialog = new OkDialog(PersonalFeedActivity.this, R.style.dialog_no_frame, usermsg);
							dialog.setListener(new OkDialog.BtnClickListener() {
								@Override
								public void onBtnClick(Dialog dialog, int id) {
									// Every activity is closed before the guide opens, so back
									// cannot reach screens from the invalid login. Other errno
									// values only clear isLoading.
									AppManager.getAppManager().finishAllActivity();
									UIUtils.openActivity(PersonalFeedActivity.this, GuideActivity.class);
								}
							});
							dialog.show();
						}
					}

					@Override
					public void failure(int statusCode, Throwable e) {
						// Only isLoading is cleared. If hasMore was already true, the next scroll
						// to the bottom retries the same lastFid; a failed first page leaves
						// hasMore false, so it is not retried by scrolling.
						isLoading = false;
					}
				});
	}

	private void showHeader() {
		tvTitleName.setText(user.name);
		tvName.setText(user.name);
		tvIntro.setText(user.intro);
		tvRecords.setText("照片 " + user.records);
		tvFollowings.setText("关注 " + user.followings);
		tvFollowers.setText("粉丝 " + user.followers);
		tvLikeCount.setText("喜欢 " + user.like_count);
		ImageLoader.getInstance().displayImage(user.head, ivHead, EmoApplication.options_circle);

		// It is the viewer's own page when the shown uid equals the uid saved in "config" at
		// login.
		boolean isMine = TextUtils.equals(uid, getSharedPreferences("config", MODE_PRIVATE).getString("uid", null));
		// The setting icon is made INVISIBLE, which keeps its space, while the follow toggle is
		// made GONE.
		ivSetting.setVisibility(isMine ? View.VISIBLE : View.INVISIBLE);
		ivFollow.setVisibility(isMine ? View.GONE : View.VISIBLE);
		showFollow();
	}

	private void showFollow() {
		ivFollow.setImageResource(relation == 2 || relation == 3 ? R.drawable.follow_already : R.drawable.follow_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_personal_feed_back:
			finish();
			break;
		case R.id.iv_personal_feed_setting: {
			if (user == null) {
				break; // the page's user has not loaded
			}
			Bundle bundle = new Bundle();
			bundle.putString("name", user.name);
			bundle.putString("header", user.head);
			UIUtils.openActivity(this, SettingActivity.class, bundle);
		}
			break;
		case R.id.iv_header: {
			if (user == null) {
				break; // the page's user has not loaded
			}
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl", user.head);
			bundle.putInt("type", ShowHeaderActivity.FROM_NET);
			UIUtils.openActivity(this, ShowHeaderActivity.class, bundle);
		}
			break;
		case R.id.iv_follow:
			onFollow();
			break;
		case R.id.tv_list_item_header_followings:
			openFollowList(FollowActivity.FOLLOWING_TYPE);
			break;
		case R.id.tv_list_item_header_followers:
			openFollowList(FollowActivity.FOLLOWER_TYPE);
			break;
		default:
			break;
		}
	}

	private void openFollowList(int followType) {
		Bundle bundle = new Bundle();
		// This is the page's user id; on a page opened by name it is still null until the first
		// answer arrives.
		bundle.putString("uid", uid);
		bundle.putString("fid", "0");
		bundle.putInt("followType", followType);
		UIUtils.openActivity(this, FollowActivity.class, bundle);
	}

	/**
	 * Follows when I do not follow this user yet (relation 0 or 1), else stops following. The icon
	 * changes at once; the relation is taken from the answer.
	 */
	private void onFollow() {
		// Example: relation 1 (they follow me) gives isFollow 1, and the icon turns to
		// follow_already before the server answers; relation 3 gives 0 and follow_normal.
		int isFollow = (relation == 0 || relation == 1) ? 1 : 0;
		ivFollow.setImageResource(isFollow == 1 ? R.drawable.follow_already : R.drawable.follow_normal);
		RequestParams params = new RequestParams();
		params.put("is_follow", isFollow);
		params.put("uid", uid);
		params.setUseJsonStreamer(true);
		client.post(this, AppConfig.ServiceUrl.strFollowCancel, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// The server's relation replaces the local state. If data or relation is
					// missing, the old relation stays and showFollow redraws it, which undoes the
					// icon set above.
					relation = response.getJSONObject("data").getInt("relation");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showFollow();
			}
		});
	}

	@Override
	public void deleteItem(String fid) {
		// The feed row is removed through the adapter; the header is left as it is.
		adapter.deleteItem(fid);
	}
}

/*
 * Shows recommended users to follow and a live user search. onCreate binds the views, reads the
 * stored token and posts the recommendation request; its callback parses the JSON and sends
 * message 13 through uiHandler, which attaches the header and the RecommendAdapter on the main
 * thread. Each non-empty edit of the search box is queued, and getUserByKey sends the queued keys
 * one at a time, filling a second list. Taps on either list open PersonalFeedActivity for the
 * tapped user.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.FollowFeedAdapter;
import com.zenlemex.im.adapter.RecommendAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.struct.FollowFeed;
import com.zenlemex.im.struct.FollowFeedDataItem;
import com.zenlemex.im.struct.Recommend;
import com.zenlemex.im.struct.RecommendData;
import com.zenlemex.im.struct.RecommendDataItem;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AddFriendActivity extends BaseActivity implements
		View.OnClickListener {
	
	public static final String TAG = "AddFriendActivity";
	ListView lvFriends;
	View viewHeader;
	ImageView ivBack;
	RelativeLayout headerTelephonebook, headerWeiboFriend;
	EditText etResearchText;
	// 好友列表对象
	Recommend recommend;
	RecommendData recommendData;
	// 好友列表信息
	ArrayList<RecommendDataItem> list;
	String token;
	/**
	 * Search keys waiting to be sent, oldest first; fed by the text watcher and drained by
	 * getUserByKey.
	 */
	Queue<String> requestQueue = new LinkedList<String>();
	/**
	 * Paging values copied from each search response.
	 */
	private boolean has_more = true;
	private String last_uid = "0";
	/**
	 * True while a search request is in flight; it keeps at most one request open, and the queue
	 * holds keys typed meanwhile.
	 */
	private boolean isLoading = false;
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
	private ListView lvResearchList;
	private FollowFeedAdapter searchAdapter;
	private ArrayList<FollowFeedDataItem> searchList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		// initData must run before getRecommandFollow, because the request reads token.
		initView();
		initData();
		getRecommandFollow();
	}

	private void showListView() {
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set; it becomes row 0, shifting every list item down by
		// one.
		lvFriends.addHeaderView(viewHeader);
		lvFriends.setAdapter(new RecommendAdapter(this, recommend));
	}

	private void initView() {
		lvFriends = (ListView) findViewById(R.id.lv_addfriend_firendlist);
		viewHeader = LayoutInflater.from(this).inflate(
				R.layout.add_friend_list_item_header, lvFriends, false);
		ivBack = (ImageView) findViewById(R.id.iv_addfriend_back);
		headerTelephonebook = (RelativeLayout) viewHeader
				.findViewById(R.id.rl_addfriend_telephonebook);
		headerWeiboFriend = (RelativeLayout) viewHeader
				.findViewById(R.id.rl_addfriend_weibo);
		etResearchText = (EditText) viewHeader
				.findViewById(R.id.et_research_content);
		lvResearchList = (ListView) findView(R.id.lv_search);

		headerTelephonebook.setOnClickListener(this);
		headerWeiboFriend.setOnClickListener(this);
		etResearchText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the EditText, so focus and the keyboard
				// still work.
				return false;
			}
		});
		
		ivBack.setOnClickListener(this);

		lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0项是列表头
				if (list == null || list.size() <= 0 || position < 1)
					return;
				// Row positions count the header, so row 3 maps to list index 2.
				RecommendDataItem item = list.get(position - 1);
				if (item != null) {

					Intent intent = new Intent();
					intent.setClass(AddFriendActivity.this, PersonalFeedActivity.class);
					intent.putExtra("uid", item.user.id);
					// The friend list passes the token along with uid, while the search list below
					// passes only uid.
					intent.putExtra("X-Kata-Token", token);
					startActivity(intent);

				}

			}
		});
		lvResearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The search list has no header, so position indexes the adapter directly.
				FollowFeedDataItem followItem = (FollowFeedDataItem) searchAdapter
						.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("uid", followItem.user.id);
				UIUtils.openActivity(AddFriendActivity.this,
						PersonalFeedActivity.class, bundle);

			}
		});

		etResearchText.addTextChangedListener(new TextWatcher() {
			String strText;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				strText = s.toString();
				if (!TextUtils.isEmpty(strText)) {
				    // Every change is queued, not just the latest, so typing a, ab, abc quickly
				    // sends a first and then ab and abc in turn as each response returns.
				    requestQueue.offer(strText);
				    getUserByKey();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}
	
	private void getUserByKey(){
		// Returns at once while a request is pending; the success callback calls back here to send
		// the next key.
		if (!isLoading && !requestQueue.isEmpty()) {
			isLoading = true;
			final String key = requestQueue.poll();
			if (TextUtils.isEmpty(key)) {
				return;
			}
			RequestParams params = new RequestParams();
			params.put("key", key);
			// loopj then sends the params as a JSON body instead of form fields.
			params.setUseJsonStreamer(true);
			client.post(this,
					AppConfig.ServiceUrl.strSearchUser, params,
					new EmoJsonResponseHandler<FollowFeed>(FollowFeed.class) {

						@Override
						public void success(int code, FollowFeed followFeed, String result) {

							// An empty response clears the loading flag but does not start the
							// next queued key; that key goes out on the next text change.
							if (followFeed == null || followFeed.data == null) {
								isLoading = false;
								return;
							}
							if (followFeed.data != null) {
								has_more = followFeed.data.has_more;
								last_uid = followFeed.data.last_uid;
								// searchList is replaced only when the new list has entries, so an
								// empty result keeps the previous one, while the adapter below is
								// still refreshed with the new list.
								if (followFeed.data.list != null && followFeed.data.list.size() > 0) {
								     searchList = followFeed.data.list;
									
								}
								
								// The first result builds the adapter and shows the hidden list;
								// later results reuse it by clearing and refilling.
								if (searchAdapter == null) {
									if (lvResearchList.getVisibility() == View.GONE) {
										lvResearchList.setVisibility(View.VISIBLE);
									}
									searchAdapter = new FollowFeedAdapter(
											AddFriendActivity.this, followFeed);
									
									lvResearchList.setAdapter(searchAdapter);

								} else {
									searchAdapter.clearAll();
									searchAdapter.refreshListView(followFeed.data.list);
								}
								isLoading = false;
								// Draining happens only here, so after failure or error a queued
								// key waits for the next edit.
								if (!requestQueue.isEmpty()) {
									getUserByKey();
								}
							}

						}

						@Override
						public void failure(int code, Throwable e) {
							isLoading = false;
						}

						@Override
						public void error(int code, int errno, String errmsg,
								String usermsg) {
							// 服务器端错误
							isLoading = false;
							// 显示提示信息
							if (errno == -3)
								if (errno == -3) {
									OkDialog dialog = new OkDialog(AddFriendActivity.this, R.style.dialog_no_frame,
										usermsg);
								dialog.setListener(new OkDialog.BtnClickListener() {

									@Override
									public void onBtnClick(Dialog dialog, int id) {
										AppManager.getAppManager()
												.finishAllActivity();
										UIUtils.openActivity(
												AddFriendActivity.this,
												GuideActivity.class);
									}
								});
								dialog.show();
								}

						}
					});
			
		}

	}

	private void initData() {
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Null when no token was saved; the request then carries a null header value.
		token = sp.getString("X-Kata-Token", null);
	}

	// 获取推荐的follow关注
	private void getRecommandFollow() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("X-Kata-Token", token);

		EmoRequest request = new EmoStringRequest(
				AppConfig.ServiceUrl.strRecommandList, params, null,
				new IEmoHttpListener() {
					// 获取推荐关注列表成功
					@Override
					public void onSuccess(String tag, String requestUrl,
							String requestResult) {
						Log.i(TAG, "addfriend:result:"+requestResult);
						// Json解析
						Gson gson = new Gson();
						try {
							// Malformed JSON leaves recommend null, which takes the same path as
							// an error response.
							recommend = gson.fromJson(requestResult,
									Recommend.class);
						} catch (JsonSyntaxException e) {
							recommend = null;
						}
						Message msg = uiHandler.obtainMessage();
						if (recommend != null) {
							// Only errno 0 sends what 13 and fills list, which the item click
							// listener reads; other errno values and parse failures send 14, and
							// network failure sends 15.
							if (recommend.errno == 0) {
								msg.what = 13;
								
								
								recommendData = recommend.data;
								list = recommendData.list;
							} else {

								msg.what = 14;
								msg.obj = null;

							}
						} else {
							// 失败
							msg.what = 14;
							msg.obj = null;
						}
						uiHandler.sendMessage(msg);

					}

					// 获取推荐关注列表失败
					@Override
					public void onFailed(String tag, String requestUrl,
							int errorNo, String requestResult) {

						Message msg = uiHandler.obtainMessage();
						msg.what = 15;
						msg.obj = null;
						uiHandler.sendMessage(msg);
					}
				});

		EmoHttpClient.getInstance().doPost(request);
	}

	// 处理UI的消息
	private Handler uiHandler = new Handler() {
		// Created on the UI thread with the activity, so handleMessage runs there and may touch
		// views; it acts only on message 13.
		@Override
		public void handleMessage(Message msg) {
			// 成功获取推荐关注列表
			if (msg.what == 13) {

				// 调用适配器
				showListView();

				return;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_addfriend_back:
				onBackLeft();
				break;
			case R.id.et_research_content:
				lvResearchList.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_addfriend_telephonebook:
				onTelephoneBook();
				break;
			case R.id.rl_addfriend_weibo:
				onWeibo();
				break;

			default:
				break;
		}
		
	}
	private void onTelephoneBook() {
		UIUtils.openActivity(AddFriendActivity.this, TelephoneBookFriendActivity.class);
		
	}
	private void onWeibo() {
		UIUtils.openActivity(AddFriendActivity.this, MyFriendsActivity.class);
		
	}
	
	private void onBackLeft() {
		finish();
	}

}

/*
 * Runs the home feed: a pull-to-refresh list under a floating title bar, with a red dot that
 * signals new messages. onActivityCreated reads the token and uid from the "config" preferences,
 * binds ListFeedAdapter to the shared feedItemList, loads the avatar, checks messages and requests
 * the first page. getFeedList takes a state of 0 (first load), 1 (pull to refresh) or 2 (load
 * more); it sends uid and the last_fid cursor through Volley, and isloading keeps only one page
 * request in flight until handleSuccess or handleError clears it. Each successful page stores the
 * server's last_fid and has_more for the next load-more. Requests are tagged with the fragment so
 * onDestroy can cancel them.
 */
package com.zenlemex.im.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlemex.im.R;
import com.zenlemex.im.activity.AddFriendActivity;
import com.zenlemex.im.activity.GuideActivity;
import com.zenlemex.im.activity.MessageActivity;
import com.zenlemex.im.activity.PersonalFeedActivity;
import com.zenlemex.im.adapter.ListFeedAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.refresh.PullToRefreshLayout;
import com.zenlemex.im.refresh.PullableListView;
import com.zenlemex.im.scroll.QuickReturnHeaderHelper;
import com.zenlemex.im.struct.EmoMessage;
import com.zenlemex.im.struct.Feed;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.userinfo.UserInfoManager;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.volley.EmoVolley;
import com.zenlemex.im.volley.GsonRequest;
import com.zenlemex.im.volley.ParamsList;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @Description 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	public final String TAG = "HomeFragment";
	PullableListView mFeedList;
	RelativeLayout rlFloatLayout;
	ImageView ivListBackground,ivFloatHeader,ivFloatEmo,ivFloatNewNotify,ivFloatAddFriend;
	private String token,uid;
	private ListFeedAdapter listFeedAdapter;
	/**
	 * Pixel height of the floating title bar, passed to QuickReturnHeaderHelper.
	 */
	private int headerHeight;

	private View feedHeader;
	/**
	 * Tracks whether the red dot is showing; it is set in step with ivFloatNewNotify.
	 */
	private boolean hasNewMessage;
	ArrayList<FeedDataItem> feedItemList = new ArrayList<FeedDataItem>();
	/**
	 * Paging cursor: reset to "0" for states 0 and 1, then replaced by each successful response.
	 */
	String last_fid;
	private String last_mid = "0"; //当前的last_mid
	/**
	 * hasMore starts false, so load-more does nothing until the first page has succeeded.
	 */
	boolean hasMore, isloading; // 是否有更多，是否正在加载中
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
	private PullToRefreshLayout refreshLayout;


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		initView(view, inflater);
		initListView();
		return view;
	}
	
	
	private void initView(View view, LayoutInflater inflater){
		rlFloatLayout = (RelativeLayout) view.findViewById(R.id.rl_home_float_title);
		ivFloatHeader = (ImageView) view.findViewById(R.id.iv_home_float_title_header);
		ivFloatEmo = (ImageView) view.findViewById(R.id.iv_home_float_emo);
		ivFloatNewNotify = (ImageView) view.findViewById(R.id.iv_home_new_notify_msg);
		ivFloatAddFriend = (ImageView) view.findViewById(R.id.iv_home_float_add_friend);
		// Converts 54 dp to pixels: at a density of 2.0 this is 108 px.
		headerHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 54, getResources()
						.getDisplayMetrics());
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
		mFeedList = (PullableListView) refreshLayout.findViewById(R.id.lv_home_list_feed);
		// Inflated with the list as parent only for layout params; the refresh layout is the view
		// that shows it.
		feedHeader = inflater.inflate(R.layout.refresh_head, mFeedList, false);
		refreshLayout.setRefreshView(feedHeader);
		
		ivFloatHeader.setOnClickListener(this);
		ivFloatEmo.setOnClickListener(this);
		ivFloatNewNotify.setOnClickListener(this);
		ivFloatAddFriend.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both values are null when the keys are missing; uid is sent as-is with every feed
		// request.
		token = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("X-Kata-Token", null);
		uid = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("uid", null);
		getMainCacheData();
		// The adapter shares feedItemList, so each later change must be followed by
		// notifyDataSetChanged.
		listFeedAdapter = new ListFeedAdapter(getActivity(),feedItemList,1);
		mFeedList.setAdapter(listFeedAdapter);
		// Relies on UserInfoManager already holding the basic user info.
		String headerUrl = UserInfoManager.getInstance().getUserBasicInfo().head;
		ImageLoader.getInstance().displayImage(headerUrl, ivFloatHeader, EmoApplication.options_circle);
		getUserMessage();
		getFeedList(0);
	}
	
	
	
	private void getMainCacheData() {
		String strPath = AppConfig.MAIN_CACHE_PATH;
	}


	
	
	
	
	
	// ----------------------------------initList--------------------------------------------
	private void initListView() {
		//设置下拉刷新界面上下拉动
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){

			// A pull refresh re-checks messages and reloads the first page with state 1.
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getUserMessage();
				getFeedList(1);
			}
		});
		//设置Header动画
		QuickReturnHeaderHelper helper = new QuickReturnHeaderHelper(rlFloatLayout,
				 mFeedList, headerHeight, feedHeader) {
			@Override
			public void onLoadMore(ListView lv) {
				// Reaching the list end asks for the next page with state 2, which getFeedList
				// ignores when hasMore is false.
				getFeedList(2);
				getUserMessage();
			}
		};
		helper.setup();
	}
	
	
	
	/**
	 * @Description 添加一条动态到列表顶部
	 * 
	 */
	public void addOneFeed(FeedDataItem item){
		// Inserts at index 0 so the new item shows first.
		feedItemList.add(0, item);
		listFeedAdapter.notifyDataSetChanged();
	}
	
	/**
	 * @Description 从服务器端获取消息列表，假如有消息弹出红点
	 * 
	 */
	private void getUserMessage(){
		final SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		// The stored last_mid is sent each time; it starts at "0" when nothing is saved.
		last_mid = sp.getString("last_mid", "0");

		Log.i("lastMid", "lastMid="+last_mid);
		
		RequestParams params = new RequestParams();
		params.put("last_mid",last_mid);
		params.setUseJsonStreamer(true);
		client.post(getActivity(), AppConfig.ServiceUrl.strMessageList, params,
				new EmoJsonResponseHandler<EmoMessage>(EmoMessage.class) {
					@Override
					public void success(int code, EmoMessage t, String result) {
						// The dot appears only for a non-empty message_list; the server's last_mid
						// is then stored so the next check sends the newer value.
						if (t != null && t.errno == 0 && t.data != null
								&& t.data.message_list != null && t.data.message_list.size() > 0) {
							
							//说明未读消息列表>0
							last_mid = t.data.last_mid;
							ivFloatNewNotify.setVisibility(View.VISIBLE);
							hasNewMessage = true;
							sp.edit().putString("last_mid", last_mid).commit();

						} else {
							//说明未读消息列表==0
							ivFloatNewNotify.setVisibility(View.INVISIBLE);
							hasNewMessage = false;
						}
					}

					@Override
					public void failure(int code, Throwable e) {
						ivFloatNewNotify.setVisibility(View.INVISIBLE);
						hasNewMessage = false;
					}

					@Override
					public void error(int code, int errno, String errmsg,
							String usermsg) {
						ivFloatNewNotify.setVisibility(View.INVISIBLE);
						hasNewMessage = false;
					}
				});
	}


	

	/**
	 * 
	 * @param state
	 *            0：第一次进入界面,1:下拉刷新数据，2：上拉加载更多
	 * @desc 从服务器端获取数据
	 */
	private void getFeedList(final int state) {
		// A call made while a request is in flight is dropped outright.
		if (isloading)
			return;

		isloading = true;

		// States 0 and 1 both restart from cursor "0"; state 2 keeps the cursor from the last
		// success and stops early when hasMore is false, clearing the busy flag first.
		if (state == 0) {
			last_fid = "0";
		} else if (state == 1) { // 刷新第一页
			last_fid = "0";
		} else if (state == 2) {
			if (!hasMore)
				// 如果没有更多数据
				{
				isloading = false;
				return;
			}
		}
		
		ParamsList params = new ParamsList();
		params.add(new ParamsList.Params("uid", uid));
		params.add(new ParamsList.Params("last_fid", last_fid));
		
		Log.i("last_fid", "last_fid="+last_fid);

		Response.Listener<Feed> listener = new Response.Listener<Feed>() {

			@Override
			public void onResponse(Feed response) {
				
				// errno 0 loads the page, -1 shows the server's user message, -3 shows the
				// "Token失效" dialog, and anything else is treated as a failure.
				if(response!=null&&response.errno==0){
					handleSuccess(state,response);
				}else if(response!=null&&response.errno==-1){
					UIUtils.showShortToast(response.usermsg);
					handleError(state);
				}else if(response!=null&&response.errno==-3){
					OkDialog dialog = new OkDialog(
							getActivity(),
							R.style.dialog_no_frame, "Token失效");
			dialog.setListener(new OkDialog.BtnClickListener() {
				@Override
				public void onBtnClick(Dialog dialog, int id) {
					AppManager.getAppManager().finishAllActivity();
					UIUtils.openActivity(getActivity(),GuideActivity.class);
				}
			});
			dialog.show();
				}else{
					handleError(state);
				}
				
			}
		};

		// Network and parse failures from Volley go through the same handling as a bad errno.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(state);
			}
		};

		GsonRequest<Feed> request = new GsonRequest<Feed>(Request.Method.POST,
				AppConfig.ServiceUrl.strGetFeedList, params, Feed.class, listener,
				errorListener);
		// The tag lets onDestroy cancel this request through cancelAll(this).
		request.setTag(this);
		EmoVolley.getRequestQueue().add(request);
	}
	
	
	/**
	 * 
	 * @param state
	 *            0：第一次进入界面,1:下拉刷新数据，2：上拉加载更多
	 * @desc 从服务器端获取数据
	 */
	private void getFeedListEx(final int state) {
		// Follows the same state and cursor rules as getFeedList but sends through
		// EmoHttpRestClient; every error callback, whatever its errno, shows the dialog that leads
		// to GuideActivity.
		if (isloading)
			return;

		isloading = true;

		if (state == 0) {
			last_fid = "0";
		} else if (state == 1) { // 刷新第一页
			last_fid = "0";
		} else if (state == 2) {
			if (!hasMore)
				// 如果没有更多数据
				{
				isloading = false;
				return;
			}
		}
		
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("last_fid", last_fid);
		
		Log.i("last_fid", "last_fid="+last_fid);

		client.post(getActivity(), AppConfig.ServiceUrl.strGetFeedList, params,
				new EmoJsonResponseHandler<Feed>(Feed.class) {
					@Override
					public void success(int code, Feed t, String result) {
						handleSuccess(state,t);
					}

					@Override
					public void failure(int code, Throwable e) {
						handleError(state);
					}

					@Override
					public void error(int code, int errno, String errmsg,
							String usermsg) {
						OkDialog dialog = new OkDialog(
								getActivity(),
								R.style.dialog_no_frame, usermsg);
						dialog.setListener(new OkDialog.BtnClickListener() {
							@Override
							public void onBtnClick(Dialog dialog, int id) {
								AppManager.getAppManager().finishAllActivity();
								UIUtils.openActivity(getActivity(),GuideActivity.class);
							}
						});
						dialog.show();
					}
				});
	}

	//成功后对数据进行处理
	private void handleSuccess(int state, Feed response){
		// A null response or missing data leaves the list untouched and is handled as an error.
		if(response==null||response.data==null){
			// A null response or missing data takes the error path, which also clears isloading.
			handleError(state);
			return;
		}
		
		// Keeps only non-null items with a non-null id; for example, [a, null, b with null id]
		// becomes [a].
		ArrayList<FeedDataItem> list = new ArrayList<FeedDataItem>();
		ArrayList<FeedDataItem> received = response.data.feed_list;
		for(int i=0;i<received.size();i++){
			FeedDataItem dataItem = received.get(i);
			if(dataItem!=null&&dataItem.id!=null){
				list.add(dataItem);
			}
		}
		
		// Cases 0 and 1 fall through into case 2: a refresh first clears the list and ends the
		// refresh animation, then stores the cursor and has_more and appends the new items like a
		// load-more.
		switch (state) {
		case 0:
		case 1: // 刷新第一页
			feedItemList.clear();
			refreshLayout.refreshFinish();
		case 2:
			   last_fid = response.data.last_fid;
			   hasMore = response.data.has_more;
			   feedItemList.addAll(list);
			  listFeedAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Clearing the flag here lets the next getFeedList call proceed.
		isloading = false;
	}
	
	//失败后对数据进行处理
	private void handleError(int state){
		// A failed refresh only ends the refresh animation, while first loads and load-more show a
		// toast instead.
		if (state == 0) {
			UIUtils.showShortToast("休息一下，木有网络啦");
		} else if (state == 1) {
			refreshLayout.refreshFinish();
		} else if (state == 2) {
			UIUtils.showShortToast("休息一下，木有网络啦");
		}
		isloading = false;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_home_float_title_header:
			// Opens the user's own feed page starting from fid "0" and passes the stored token
			// along.
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("fid", "0");
			bundle.putString("X-Kata-Token", token);
			UIUtils.openActivity(getActivity(),PersonalFeedActivity.class,bundle);
			break;
		case R.id.iv_home_float_emo:  //跳转到消息列表
		case R.id.iv_home_new_notify_msg:
			UIUtils.openActivity(getActivity(), MessageActivity.class);
			// Must follow the start of MessageActivity so that the bottom_in animation applies to
			// that transition.
			getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.base_empty);
			// Opening messages clears the dot locally; last_mid in preferences is left unchanged.
			ivFloatNewNotify.setVisibility(View.INVISIBLE);
			hasNewMessage = false;
			break;
		case R.id.iv_home_float_add_friend:
			UIUtils.openActivity(getActivity(), AddFriendActivity.class);
			break;
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request still queued with this fragment as its tag.
		EmoVolley.getRequestQueue().cancelAll(this);
	}
	
	/**
	 * @Description 删除一条动态
	 * 
	 * @return void
	 */
	public void deleteItem(String fid){
		// The adapter exists only after onActivityCreated, so earlier calls do nothing.
		if(listFeedAdapter!=null){
			listFeedAdapter.deleteItem(fid);
		}
	}

	public void setSelection(int position) {
		// Jumps the list to the given position.
		mFeedList.setSelection(position);
	}

}

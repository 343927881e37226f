/*
 * Shows a list of recommended accounts after login and lets the user follow them all at once or
 * skip to the main screen. onCreate binds the views, shows the shared loading dialog, then posts
 * for the recommendation list. A reply with errno 0 builds the adapter that item clicks later read
 * from. Both buttons end in onComplete, which opens the main screen and closes this one. A single
 * LoadingDialog is reused for both requests and is retitled before each show.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.FollowFeedAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.LoadingDialog;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.FollowFeed;
import com.zenlemex.im.struct.FollowFeedDataItem;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 一键关注的Activity
 */
public class OneKeyFollowActivity extends BaseActivity implements View.OnClickListener{
	
	protected static final String TAG = "OneKeyFollowActivity";
	private TextView mComplete;
	private TextView mOneKeyFollow;
	private ListView mListView;
	
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
	private FollowFeed followFeed;
	private FollowFeedAdapter followAdapter;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey_follow);
		
		// initView must run first, because the callbacks started in initData dismiss loadingDialog
		// and set the adapter on mListView, and both are created in initView.
		initView();
		initData();
	}

	private void initView(){
		mListView =  (ListView) findView(R.id.lv_onekeyfollow_list);
		mComplete = (TextView) findView(R.id.tv_onekeyfollow_complete);
		mOneKeyFollow = (TextView) findView(R.id.tv_onekeyfollow_onekeyfollow);
		
		mComplete.setOnClickListener(this);
		mOneKeyFollow.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClick());
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("正在加载数据，请稍等");
		// Every callback of the list request dismisses this dialog, so it stays up only until the
		// first reply or failure arrives.
		loadingDialog.show();
	}
	
	private void initData(){
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		client.post(this, AppConfig.ServiceUrl.strRecommandList, params, new EmoJsonResponseHandler<FollowFeed>(FollowFeed.class){

			@Override
			public void success(int statusCode, FollowFeed feed, String result) {
				loadingDialog.dismiss();
				// A null feed or a nonzero errno leaves followFeed null and the list without an
				// adapter. The dialog is still dismissed, so the screen stays empty with no
				// message.
				if(feed!=null && feed.errno == 0){
					
					followFeed = feed;
					followAdapter = new FollowFeedAdapter(OneKeyFollowActivity.this, feed);
					mListView.setAdapter(followAdapter);
					
				}
			}

			@Override
			public void failure(int statusCode, Throwable throwable) {
				loadingDialog.dismiss();
				OkDialog dialog = new OkDialog(OneKeyFollowActivity.this,R.style.dialog_no_frame,"程序出错");
				dialog.show();
			}

			@Override
			public void error(int statusCode, int errno, String errmsg, String usermsg) {
				loadingDialog.dismiss();
				// The error callback always shows the same token-expired text, whatever errno or
				// message came back. Pressing its button closes every activity through AppManager
				// and starts over at GuideActivity.
				OkDialog dialog = new OkDialog(OneKeyFollowActivity.this,R.style.dialog_no_frame,"Token失效");
				dialog.setListener(new OkDialog.BtnClickListener() {
					
					@Override
					public void onBtnClick(Dialog dialog, int id) {
						AppManager.getAppManager().finishAllActivity();
						UIUtils.openActivity(OneKeyFollowActivity.this, GuideActivity.class);
					}
				});
				dialog.show();
			}
		});
	}
	
	/** 按钮点击监听事件.
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_onekeyfollow_complete:
			onComplete();
			break;

		case R.id.tv_onekeyfollow_onekeyfollow:
			onOnekeyFollow();
			break;
		default:
			break;
		}
	}
	
	/** 一键关注的按钮点击.
	 */
	private void onOnekeyFollow(){
		loadingDialog.setTitle("正在为您处理，请稍等");
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);
		// The request carries no parameters, and the reply body is not read by either callback.
		client.post(this, AppConfig.ServiceUrl.strDirectlyFollow, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				loadingDialog.dismiss();
				// onComplete runs on failure too, so the user reaches the main screen whether or
				// not the follow request succeeded.
				onComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				loadingDialog.dismiss();
				onComplete();
			}
		});
	}
	
	/** 打开主界面并关闭当前页面.
	 */
	private void onComplete(){
		Bundle bundle = new Bundle();
		// MainActivity receives the "loginStatue" key with the value "successLogin" in its extras.
		bundle.putString("loginStatue", "successLogin");
		UIUtils.openActivity(OneKeyFollowActivity.this, MainActivity.class, bundle);
		finish();
	}
	
	/** 重写ListView的item的点击事件.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// This relies on followAdapter having been set, which only the errno 0 branch does.
			// The list has no rows to tap before that, so the position indexes straight into the
			// adapter's items.
			FollowFeedDataItem followItem = (FollowFeedDataItem) followAdapter.getItem(position);
			
			Bundle bundle = new Bundle();
			// The tapped user's id is passed under "uid", and this screen is not finished, so back
			// returns here.
			bundle.putString("uid", followItem.user.id);
			UIUtils.openActivity(OneKeyFollowActivity.this, PersonalFeedActivity.class, bundle);
		}
		
	}
}

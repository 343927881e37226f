/*
 * Shows the users who liked something. The JSON from the "like" intent extra is parsed with Gson
 * on a worker thread, and the result is posted to uiHandler so all view work runs on the main
 * thread. On success the current user's entry is moved to the front before the layout and
 * LikeListAdapter are set up; on a nonzero errno the activity finishes without setting a layout.
 */
package com.zenlemex.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.LikeListAdapter;
import com.zenlemex.im.struct.Like;
import com.zenlemex.im.struct.LikeData;
import com.zenlemex.im.struct.LikeDataItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class LikeListActivity extends BaseActivity {
	
	ListView lvLikeList;
	ArrayList<LikeDataItem> items;

	LikeData likeData;
	Like like;
	
	ImageView ivBack;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String strLike = getIntent().getStringExtra("like");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Gson gson = new Gson();
				Like like = gson.fromJson(strLike, Like.class);
				
				Message msg = uiHandler.obtainMessage();
				// Code 10 carries the parsed Like in obj, while 11 carries nothing, so the handler
				// tests what before casting obj.
				if (like.errno == 0) {
					msg.what = 10;
					msg.obj = like;
				} else {
					msg.what = 11;
				}
				uiHandler.sendMessage(msg);
				
			}
		}).start();
		
	}
	
	protected void initView(boolean successed, Like like) {
		if (successed) {
			setContentView(R.layout.activity_likelist);
			lvLikeList = (ListView) findViewById(R.id.lv_likelist_likes);
			ivBack = (ImageView) findViewById(R.id.iv_likelist_back);
			
			lvLikeList.setAdapter(new LikeListAdapter(this, like));
			lvLikeList.setOnItemClickListener(new OnListItemClickListener());
		}else {
			finish();
		}
	}
	
	
	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * even though messages come from the worker thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			boolean successed = msg.what == 10;
			if (!successed) {
				LikeListActivity.this.initView(false, null);
				return;
			}

			String uid = getSharedPreferences("config", MODE_PRIVATE).getString("uid", null);
			Like li = (Like) msg.obj;
			LikeListActivity.this.like = li;
			LikeListActivity.this.likeData = li.data;
			
			// The list is reordered in place before the adapter is built, and items points at that
			// same list, so click positions index the reordered order.
			moveOwnDataToFirst(li.data.list, uid);
			
			LikeListActivity.this.items = li.data.list;
			LikeListActivity.this.initView(successed, (Like) msg.obj);
		};
	};
	/**
	 * 将自己的数据放到最前边
	 */
	private void moveOwnDataToFirst(ArrayList<LikeDataItem> itemList, String uid) {
		// Lists with fewer than two entries cannot change order. Only the first entry whose user
		// id equals uid moves, and a null uid matches none.
		if (itemList == null || itemList.size() == 0 || itemList.size() == 1) {
			return;
		}
		
		int size = itemList.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (itemList.get(i).user.id.equals(uid)) {
				index = i;
				break;
			}
		}
		// Example: [A, B, Me, C] finds index 2, and removing it and inserting at 0 gives [Me, A,
		// B, C].
		if (index != -1) {
			LikeDataItem ownItem = itemList.remove(index);
			itemList.add(0, ownItem);
		}
	}
	
	class OnListItemClickListener implements AdapterView.OnItemClickListener{
		
		/**
		 * 跳转到相应的发布点赞的用户的个人主页
		 * */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i("like", "listitem");
			String token = getSharedPreferences("config", MODE_PRIVATE).getString("X-Kata-Token", null);
			Intent intent = new Intent();
			intent.setClass(LikeListActivity.this, PersonalFeedActivity.class);
			intent.putExtra("uid", items.get(position).user.id);
			intent.putExtra("X-Kata-Token", token);
			startActivity(intent);
		}
		
	}
	
}

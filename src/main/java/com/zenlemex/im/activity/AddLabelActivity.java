/*
 * Lets the user pick or type a label and returns it to the caller. getLabels posts the
 * recommended-label request with the stored token, and its callback binds the views and fills the
 * grid. A grid tap returns the tapped label, and the complete button returns the typed text with
 * from_source 3; both set result code 1 on the launching intent and finish.
 */
package com.zenlemex.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.AddLabelAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.struct.RecommandLabelFeed;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddLabelActivity extends BaseActivity implements View.OnClickListener{
	
	private RecommandLabelFeed feed;
	
	private GridView gvLabelView;
	private EditText etLabel;
	private TextView tvComplete;
	private ArrayList<String> labelList;

	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_label);
		
		// The views are bound only after the label request ends, so onClick and the grid listener
		// cannot fire before initView.
		getLabels();
	}
	
	private void getLabels() {
		
		SharedPreferences sp = getSharedPreferences("config",Context.MODE_PRIVATE);
		String token = sp.getString("X-Kata-Token", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("X-Kata-Token", token);
		
		EmoRequest request = new EmoStringRequest(AppConfig.ServiceUrl.strGetRecommandLabel,params,null,new IEmoHttpListener(){
			// 获取标签列表信息成功
			@Override
			public void onSuccess(String tag, String requestUrl, String strResult) {
				// Json解析
				Gson gson = new Gson();
				feed = gson.fromJson(strResult, RecommandLabelFeed.class);
			
				if (null != feed && feed.errno == 0) {
				
					// This is the same list the grid listener indexes.
					labelList = feed.data.list;
					initView();

				}
			
			}

			// 获取标签列表信息失败
			@Override
			public void onFailed(String tag, String requestUrl, int errorNo, String errMsg) {
				//加载失败: no recommended labels, a label can still be typed
				initView();
			}
		});
		EmoHttpClient.getInstance().doPost(request);
}
	protected void initView() {
		
		gvLabelView = (GridView) findViewById(R.id.gv_addlabel_labels);
		etLabel = (EditText) findViewById(R.id.et_addlabel_label);
		tvComplete = (TextView) findViewById(R.id.tv_addlabel_complete);
		tvComplete.setOnClickListener(this);
		// After a failed request labelList is still null here, so the adapter is given null and
		// the grid listener's null check keeps taps from indexing it.
		gvLabelView.setAdapter(new AddLabelAdapter(AddLabelActivity.this, labelList));
		gvLabelView.setOnItemClickListener(new GridItemClickListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addlabel_complete:
			// Whatever is typed, including an empty string, is returned.
			String label = etLabel.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putString("label", label);
			bundle.putInt("from_source", 3);
			// The launching intent is reused, so its existing extras go back to the caller
			// together with the label.
			Intent intent = AddLabelActivity.this.getIntent();
			intent.putExtras(bundle);
			AddLabelActivity.this.setResult(1, intent);
			AddLabelActivity.this.finish();
			break;

		default:
			break;
		}
	}
	
	//标签列表选择事件
	class GridItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes labelList directly since the grid has no header; the null and empty
			// checks stop taps when no labels were loaded.
			if(labelList != null && !labelList.isEmpty()){
				Log.i("GridItemClickListener", labelList.get(position));
				String label = labelList.get(position);
				Bundle bundle = new Bundle();
				// No from_source extra is added on this path.
				bundle.putString("label", label);

                Intent intent = AddLabelActivity.this.getIntent();
                intent.putExtras(bundle);
                AddLabelActivity.this.setResult(1, intent);
                AddLabelActivity.this.finish();
			}
		}
	}
}

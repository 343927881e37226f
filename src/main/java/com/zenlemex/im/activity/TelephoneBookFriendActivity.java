/*
 * Collects phone numbers from the device contacts, normalised by PhoneUtils.FilterPhone, and posts
 * them to the contact-list service. Entries in the response that carry a user are shown in a list,
 * and tapping one opens PersonalFeedActivity for that user. If the contacts hold no usable
 * numbers, an OkDialog is shown instead and closes the screen when pressed. An errno of -3 from
 * the service leads back to GuideActivity, and requests tied to this screen are cancelled on
 * destroy.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.TelephoneBookFriendAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.LoadingDialog;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.TelephoneBookDataItem;
import com.zenlemex.im.struct.TelephoneBookFeed;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.PhoneUtils;
import com.zenlemex.im.utils.UIUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通信录好友界面
 */
public class TelephoneBookFriendActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "TelephoneBookFriendActivity";
	ImageView ivBackLeft;
	ListView lvTelephoneFriend;

	/**
	 * Taken from the first successful response only; the null check keeps later responses from
	 * replacing it. It is the same list passed to the adapter, so list positions index into it
	 * directly.
	 */
	private ArrayList<TelephoneBookDataItem> phoneDataItemList;

	/**
	 * Filled by getPhoneList inside onCreate, which must run before the empty check and before
	 * showData reads it.
	 */
	private ArrayList<String> phoneList = new ArrayList<String>();

	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

	private LoadingDialog loadingDialog;

	private OkDialog dialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_telephone_friend);
		ivBackLeft = (ImageView) findViewById(R.id.iv_add_telephone_backleft);
		lvTelephoneFriend = (ListView) findViewById(R.id.lv_add_telephone_list);

		ivBackLeft.setOnClickListener(this);
		lvTelephoneFriend.setOnItemClickListener(new OnItemClick());
		getPhoneList();
		if (phoneList.isEmpty()) {
			dialog = new OkDialog(this, R.style.dialog_no_frame, "通信录中没有联系人");
			dialog.setListener(new OkDialog.BtnClickListener() {
				@Override
				public void onBtnClick(Dialog dialog, int id) {
					finish();
				}
			});
			dialog.show();
		} else {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			showData();
		}
	}

	private void showData() {
		RequestParams params = new RequestParams();
		// Makes the client send the parameters as a JSON body, which the nested "list" array
		// depends on.
		params.setUseJsonStreamer(true);

		JSONArray jsArray = new JSONArray();
		try {
			for (int i = 0; i < phoneList.size(); i++) {
				String phoneNumber = phoneList.get(i);
				JSONObject jsonObj = new JSONObject();
				// Every entry is sent with an empty name; only the number identifies a contact.
				jsonObj.put("name", "");
				jsonObj.put("phone", phoneNumber);
				jsArray.put(jsonObj);
			}
			params.put("list", jsArray);

		} catch (Exception e) {
		}

		// loadingDialog is created before this call in onCreate, and each of the three callbacks
		// below dismisses it.
		client.post(this, AppConfig.ServiceUrl.strLinkmanList, params, new EmoJsonResponseHandler<TelephoneBookFeed>(
				TelephoneBookFeed.class) {
			@Override
			public void failure(int code, Throwable e) {
				UIUtils.showShortToast("请求好友失败");
				loadingDialog.dismiss();
			}

			@Override
			public void success(int code, TelephoneBookFeed phoneBookFeed, String result) {
				// A response with a non-zero errno or without data still reaches the dismiss
				// below, leaving the list without an adapter.
				if (phoneBookFeed != null && phoneBookFeed.errno == 0 && phoneBookFeed.data != null) {
					if (phoneDataItemList == null) {
						phoneDataItemList = phoneBookFeed.data.list;
					}
					// Filtering happens before the adapter is built, so displayed rows and
					// phoneDataItemList stay index-aligned for the click handler.
					filterFriend();
					TelephoneBookFriendAdapter adapter = new TelephoneBookFriendAdapter(
							TelephoneBookFriendActivity.this, phoneDataItemList);
					lvTelephoneFriend.setAdapter(adapter);
				}
				loadingDialog.dismiss();
			}

			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				loadingDialog.dismiss();
				// Only errno -3 shows a dialog. On OK every activity is finished and GuideActivity
				// opens.
				if (errno == -3) {
					OkDialog dialog = new OkDialog(TelephoneBookFriendActivity.this, R.style.dialog_no_frame, usermsg);
					dialog.setListener(new OkDialog.BtnClickListener() {
						@Override
						public void onBtnClick(Dialog dialog, int id) {
							AppManager.getAppManager().finishAllActivity();
							UIUtils.openActivity(TelephoneBookFriendActivity.this, GuideActivity.class);
						}
					});
					dialog.show();
				}
			}
		});
	}

	private void filterFriend() {
		// Removing through the iterator is what allows deletion while looping without a
		// ConcurrentModificationException.
		if (phoneDataItemList != null && !phoneDataItemList.isEmpty()) {
			Iterator<TelephoneBookDataItem> iterator = phoneDataItemList.iterator();
			while (iterator.hasNext()) {
				TelephoneBookDataItem data = iterator.next();
				if (data.user == null) {
					iterator.remove();
				}
			}
		}

	}

	private void getPhoneList() {
		String[] PHONES_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
		ContentResolver resolver = getContentResolver();
		// Each phone row is returned, so a contact with several numbers contributes several
		// entries, and repeated numbers are not merged.
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
				null, null, null);
		while (phoneCursor.moveToNext()) {
			String phoneNumber = phoneCursor.getString(0);
			if (!TextUtils.isEmpty(phoneNumber)) {
				Log.i("filterPhone", "过滤前:" + phoneNumber);
				// Numbers for which FilterPhone returns an empty string are left out of the
				// request.
				String phone = PhoneUtils.FilterPhone(phoneNumber);
				Log.i("filterPhone", "过滤后:" + phone);
				if (!TextUtils.isEmpty(phone)) {
					phoneList.add(phone);
				}
			}
		}
		phoneCursor.close();
	}

	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.iv_add_telephone_backleft:
			finish();
			break;
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// filterFriend has already removed entries without a user, so dataItem.user is
			// non-null here.
			TelephoneBookDataItem dataItem = phoneDataItemList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("uid", dataItem.user.id);
			// Always passes "0" as fid, together with the selected user's id as uid.
			bundle.putString("fid", "0");
			UIUtils.openActivity(TelephoneBookFriendActivity.this, PersonalFeedActivity.class, bundle);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests the client started with this activity as context, so the list
		// response is not handled after the screen is gone.
		client.cancleByContext(this, true);
	}
}

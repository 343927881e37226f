/*
 * Runs a four-step sign-up wizard. Four fragments sit in a pager, and the activity's single back
 * button and single OK button act on whichever step mCurItem says is showing. Step 1 needs a head
 * image, which onActivityResult takes from the album or the camera. Step 2 checks the user name
 * with the server and step 3 checks the phone number, and each moves on only when the server
 * reports the value free. Values gathered on the way are kept in fields and pushed into later
 * fragments before they show, and setCurrentItem is the one place that moves the pager, mCurItem
 * and the lit page dot together.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.RegisterPagerAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.fragment.RegisterFragment1;
import com.zenlemex.im.fragment.RegisterFragment2;
import com.zenlemex.im.fragment.RegisterFragment3;
import com.zenlemex.im.fragment.RegisterFragment4;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.widget.EmoViewPager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "RegisterActivity";
	/**
	 * Order matters: index i of this list is page i of the pager and the step number that
	 * mCurItem, onBackLeft and onOk switch on.
	 */
	List<Fragment> mFragmentList;
	private EmoViewPager mPager;
	ImageView mBackLeft;
	TextView mOK;
	private RegisterFragment1 fragment1 = new RegisterFragment1();
	private RegisterFragment2 fragment2 = new RegisterFragment2();
	private RegisterFragment3 fragment3 = new RegisterFragment3();
	private RegisterFragment4 fragment4 = new RegisterFragment4();

	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

	ImageView mIvRegisterDot0;
	ImageView mIvRegisterDot1;
	ImageView mIvRegisterDot2;
	ImageView mIvRegisterDot3;
	/**
	 * Dot currently drawn as selected; setCurrentItem switches it off before pointing this field
	 * at the new page's dot.
	 */
	ImageView mIvRegisterDotLight;

	/**
	 * Request codes that onActivityResult matches to tell which picker returned.
	 */
	public static int PHOTO_FROM_ALBUM = 14;

	public static int PHOTO_TAKE_PHOTO = 20;

	String fragmentData;
	/**
	 * Index 0 to 3 of the visible step. It changes only through setCurrentItem, so the button
	 * handlers and onBackPressed read it rather than asking the pager.
	 */
	int mCurItem;

	/**
	 * Gate for leaving step 1. It is set only when onActivityResult receives an image and cleared
	 * when backing out of step 1.
	 */
	boolean hasHeadImage;
	public String mHeaderPath;
	public String mLastUserName;
	public String mPhoneNumber;
	public String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(fragment1);
		mFragmentList.add(fragment2);
		mFragmentList.add(fragment3);
		mFragmentList.add(fragment4);

		mPager = (EmoViewPager) findViewById(R.id.fragment_pager);
		mPager.setAdapter(new RegisterPagerAdapter(getSupportFragmentManager(), mFragmentList));

		mBackLeft = (ImageView) findViewById(R.id.back_left);
		mOK = (TextView) findViewById(R.id.ok);
		mBackLeft.setOnClickListener(this);
		mOK.setOnClickListener(this);

		mIvRegisterDot0 = (ImageView) findViewById(R.id.register_dot_0);
		mIvRegisterDot1 = (ImageView) findViewById(R.id.register_dot_1);
		mIvRegisterDot2 = (ImageView) findViewById(R.id.register_dot_2);
		mIvRegisterDot3 = (ImageView) findViewById(R.id.register_dot_3);

		// Starts on page 0's dot so that the first setCurrentItem has a lit dot to switch off.
		mIvRegisterDotLight = mIvRegisterDot0;
		mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_selected);

		mCurItem = 0;

		hasHeadImage = false;
	}

	/**
	 * For example, going from step 2 to step 1 gives dot 2 dot_nonselected and dot 1 dot_selected.
	 * Values outside 0 to 3 still set mCurItem and the pager but leave the dots unchanged.
	 */
	public void setCurrentItem(int item) {
		mCurItem = item;
		mPager.setCurrentItem(item);

		switch (item) {
		case 0:
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_nonselected);
			mIvRegisterDotLight = mIvRegisterDot0;
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_selected);
			break;
		case 1:
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_nonselected);
			mIvRegisterDotLight = mIvRegisterDot1;
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_selected);
			break;
		case 2:
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_nonselected);
			mIvRegisterDotLight = mIvRegisterDot2;
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_selected);
			break;
		case 3:
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_nonselected);
			mIvRegisterDotLight = mIvRegisterDot3;
			mIvRegisterDotLight.setBackgroundResource(R.drawable.dot_selected);
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			onBackLeft();
			break;

		case R.id.ok:
			onOk();
			break;

		default:
			break;
		}
	}

	/**
	 * On step 1 the back button leaves for GuideActivity; on later steps it goes one page back.
	 */
	private void onBackLeft() {
		switch (mCurItem) {
		case 0:
			onFragment1_BackLeft();
			break;
		case 1:
			onFragment2_BackLeft();
			break;
		case 2:
			onFragment3_BackLeft();
			break;
		case 3:
			onFragment4_BackLeft();
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing the flag means step 1's OK does nothing until a new image arrives.
	 */
	private void onFragment1_BackLeft() {
		hasHeadImage = false;
		UIUtils.openActivity(this, GuideActivity.class);
	}

	private void onFragment2_BackLeft() {
		setCurrentItem(0);
	}

	private void onFragment3_BackLeft() {
		setCurrentItem(1);
	}

	private void onFragment4_BackLeft() {
		setCurrentItem(2);
	}

	/**
	 * Each step checks its own input before anything moves forward; steps 2 and 3 move on only
	 * from a server callback.
	 */
	private void onOk() {
		switch (mCurItem) {
		case 0:
			onFragment1_ok();
			break;
		case 1:
			onFragment2_ok();
			break;
		case 2:
			onFragment3_ok();
			break;
		case 3:
			onFragment4_ok();
			break;
		default:
			break;
		}
	}

	/**
	 * Without an image nothing happens. With one, step 2 receives the image and the last name
	 * entered, which is null on the first pass, before the page switches.
	 */
	private void onFragment1_ok() {
		if (hasHeadImage) {
			//向Fragment2传递数据.
			fragment2.setHeaderImage(mHeaderPath);
			fragment2.setUserName(mLastUserName);
			EmoApplication.popupKeyborad();
			setCurrentItem(1);
		}
	}

	/**
	 * The name is kept in mLastUserName so that checkUserName's callback can hand it to step 3. An
	 * empty name only brings up the keyboard.
	 */
	private void onFragment2_ok() {
		mLastUserName = fragment2.getUserName();
		if (!TextUtils.isEmpty(mLastUserName)) {
			checkUserName(mLastUserName);
		} else {
			EmoApplication.popupKeyborad();
		}
	}

	/**
	 * Both fields must be non-empty. The password is stored, but only the phone number is sent for
	 * checking.
	 */
	private void onFragment3_ok() {
		mPhoneNumber = fragment3.getPhoneNumber();
		mPassword = fragment3.getPassword();
		if (!TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(mPassword)) {
            checkPhoneNumber(mPhoneNumber);
		} else {
			EmoApplication.popupKeyborad();
		}
	}

	/**
	 * Step 4's completion is left entirely to its fragment.
	 */
	private void onFragment4_ok() {
		fragment4.ok();
	}

	/**
	 * Fills mHeaderPath, shows the image in step 1 and sets hasHeadImage. The path comes either
	 * from an album URI resolved through MediaStore or from the camera result's extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers return no data.
		if (data == null) {
			return;
		}

		if (requestCode == PHOTO_FROM_ALBUM) {
			Uri uri = data.getData();
			if (uri != null) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// The file path comes from the MediaStore DATA column of the first row the URI
				// returns. Without a cursor, a row or that column the pick is ignored.
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor == null) {
					return;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (!cursor.moveToFirst() || columnIndex < 0) {
					cursor.close();
					return;
				}
				mHeaderPath = cursor.getString(columnIndex);
				cursor.close();

				//图片选择后显示到头像上.
				fragment1.setHeadImage(mHeaderPath);
				hasHeadImage = true;
			}
		} else if (requestCode == PHOTO_TAKE_PHOTO) {
			// The camera branch takes the path straight from the "photo_path" extra, with no
			// content query.
			mHeaderPath = data.getStringExtra("photo_path");
			fragment1.setHeadImage(mHeaderPath);
			hasHeadImage = true;
		}
	}

	/**
	 * Posts {"name": name} as a JSON string to the name-exists service. With errno 0, the data.res
	 * flag decides the outcome: true shows a dialog and stays on step 2, and false moves to step 3
	 * and passes it the image and the name. A non-zero errno shows a toast, and a reply that fails
	 * to parse is only logged.
	 */
	private void checkUserName(final String name) {
		String url = AppConfig.ServiceUrl.strIsNameExist;
		if (!TextUtils.isEmpty(name)) {
			JSONObject json = new JSONObject();
			try {
				json.put("name", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			EmoRequest nameRequest = new EmoStringRequest(url, null, json.toString(),
					new IEmoHttpListener() {

						@Override
						public void onSuccess(String tag, String requestUrl, String requestResult) {
							try {
								JSONObject jsonRet = new JSONObject(requestResult);
								int errno = jsonRet.getInt("errno");
								if (errno == 0) {
									boolean isExist = jsonRet.getJSONObject("data").getBoolean("res");
									if (isExist) {
										String content = "用户名已存在";
										OkDialog dialog = new OkDialog(RegisterActivity.this, R.style.dialog_no_frame, content);
										dialog.setListener(new OkDialog.BtnClickListener() {
											@Override
											public void onBtnClick(Dialog dialog, int id) {
												dialog.dismiss();
											}
										});
										dialog.show();
									} else {
										// The page switches before step 3 receives its data.
										setCurrentItem(2);
										//向Fragment3传递数据.
										fragment3.setHeaderImage(mHeaderPath);
										fragment3.setUserName(mLastUserName);
									}
								} else {
									Toast.makeText(RegisterActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(String tag, String requestUrl, int errorNo, String requestResult) {
							Log.i(TAG, "网络请求失败");
							Toast.makeText(RegisterActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
						}
					});

			//使用EmoHttpClient执行网络请求.
			EmoHttpClient.getInstance().doPost(nameRequest);
		}

	}

	/**
	 * Follows the same flow as checkUserName, but sends {"ph": phoneNumber} to the
	 * phone-registered service. A free number opens step 4, passes it the image, starts its
	 * countdown, asks it to fetch the identifying code and raises the keyboard.
	 */
	private void checkPhoneNumber(final String phoneNumber) {
		String url = AppConfig.ServiceUrl.strPhoneIsRegistered;
		if (!TextUtils.isEmpty(phoneNumber)) {
			JSONObject json = new JSONObject();
			try {
				json.put("ph", phoneNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			EmoRequest phoneRequest = new EmoStringRequest(url, null, json.toString(),
					new IEmoHttpListener() {

						@Override
						public void onSuccess(String tag, String requestUrl, String requestResult) {
							try {
								JSONObject jsonRet = new JSONObject(requestResult);
								int errno = jsonRet.getInt("errno");
								if (errno == 0) {
									boolean isExist = jsonRet.getJSONObject("data").getBoolean("res");
									if (isExist) {
										String content = "手机号已注册";
										OkDialog dialog = new OkDialog(RegisterActivity.this, R.style.dialog_no_frame, content);
										dialog.setListener(new OkDialog.BtnClickListener() {
											@Override
											public void onBtnClick(Dialog dialog, int id) {
												dialog.dismiss();
											}
										});
										dialog.show();
									} else {
										setCurrentItem(3);
										//向Fragment4传递数据.
										fragment4.setHeaderImage(mHeaderPath);
										fragment4.countDown();
										fragment4.getIdentifyingCode();
										EmoApplication.popupKeyborad();
									}
								} else {
									Toast.makeText(RegisterActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(String tag, String requestUrl, int errorNo, String requestResult) {
							Toast.makeText(RegisterActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
						}
					});

			//使用EmoHttpClient执行网络请求.
			EmoHttpClient.getInstance().doPost(phoneRequest);
		}
	}

	/**
	 * Variant of the phone check that goes through the REST client and sends "ph" as a JSON body.
	 * A non-zero errno is silent here, a parse error shows the toast, and step 4 gets no countdown
	 * call.
	 */
	public void checkPhoneNumberEx(String phoneNumber) {
		RequestParams params = new RequestParams();
		params.put("ph", phoneNumber);
		params.setUseJsonStreamer(true);
		client.post(this, AppConfig.ServiceUrl.strPhoneIsRegistered, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(RegisterActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Replies without an errno field are ignored.
				if (response != null && response.has("errno")) {
					try {
						int errno = response.getInt("errno");
						if (errno == 0) {
							boolean isExist = response.getJSONObject("data").getBoolean("res");
							if (isExist) {
								String content = "手机号已注册";
								OkDialog dialog = new OkDialog(RegisterActivity.this, R.style.dialog_no_frame, content);
								dialog.setListener(new OkDialog.BtnClickListener() {
									@Override
									public void onBtnClick(Dialog dialog, int id) {
										dialog.dismiss();
									}
								});
								dialog.show();
							} else {
								setCurrentItem(3);
								//向Fragment4传递数据.
								fragment4.setHeaderImage(mHeaderPath);
								fragment4.getIdentifyingCode();
								EmoApplication.popupKeyborad();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(RegisterActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * System back steps one page back, and only on step 1 does it close the activity the default
	 * way.
	 */
	@Override
	public void onBackPressed() {
		if (mCurItem > 0) {
			setCurrentItem(mCurItem - 1);
		} else {
			super.onBackPressed();
		}
	}
}

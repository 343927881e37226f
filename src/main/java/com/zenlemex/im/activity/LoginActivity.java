/*
 * Logs a user in from two text fields and stores the session the server returns. onClick sends the
 * login button to onLogin, which checks the fields locally and posts them as a JSON body; the
 * listener calls loginSuccess when errno is 0 and showMessage otherwise. loginSuccess writes the
 * token, uid and name into the "config" preferences that other screens read, hands the user to
 * UserInfoManager, then opens MainActivity and closes this screen.
 */
package com.zenlemex.im.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zenlemex.im.R;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.userinfo.UserBasicInfo;
import com.zenlemex.im.userinfo.UserInfoManager;
import com.zenlemex.im.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login by phone number and password. On success the token, uid and user are kept as the
 * register flow keeps them, then the home screen opens.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhoneNumber;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etPhoneNumber = (EditText) findViewById(R.id.et_login_phone_number);
		etPassword = (EditText) findViewById(R.id.et_login_password);
		findViewById(R.id.iv_login_login).setOnClickListener(this);
		findViewById(R.id.iv_login_back_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_login:
			onLogin();
			break;
		case R.id.iv_login_back_left:
			UIUtils.openActivity(this, GuideActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty field takes the focus and brings up the keyboard; no request is sent then.
	 */
	private void onLogin() {
		String phone = etPhoneNumber.getText().toString();
		String password = etPassword.getText().toString();
		// When both fields are empty the phone field gets the focus, because the ternary tests
		// phone first.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			(TextUtils.isEmpty(phone) ? etPhoneNumber : etPassword).requestFocus();
			EmoApplication.popupKeyborad();
			return;
		}
		JSONObject body = new JSONObject();
		try {
			body.put("ph", phone);
			body.put("pw", password);
		} catch (JSONException e) {
		}
		EmoHttpClient.getInstance().doPost(new EmoStringRequest(AppConfig.ServiceUrl.strLogin, null,
				body.toString(), new IEmoHttpListener() {
					@Override
					public void onSuccess(String tag, String requestUrl, String requestResult) {
						try {
							JSONObject json = new JSONObject(requestResult);
							// errno 0 is the only success; if errno is missing, getInt throws
							// JSONException, which lands in the catch and shows the generic
							// failure text.
							if (json.getInt("errno") == 0) {
								loginSuccess(json.getJSONObject("data"));
							} else {
								// A nonzero errno shows the server's usermsg, or the fixed failure
								// text when the answer has none.
								showMessage(json.optString("usermsg", "登录失败"));
							}
						} catch (JSONException e) {
							showMessage("登录失败");
						}
					}

					@Override
					public void onFailed(String tag, String requestUrl, int errorNo, String requestResult) {
						// Transport failures show one fixed text; errorNo and the body are not
						// used.
						showMessage("网络有问题，请重试");
					}
				}));
	}

	private void loginSuccess(JSONObject data) throws JSONException {
		// A missing user_basic or token throws JSONException, which goes back to onSuccess's
		// catch, so nothing is stored and the failure dialog shows.
		UserBasicInfo user = new Gson().fromJson(data.getJSONObject("user_basic").toString(), UserBasicInfo.class);
		SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
		editor.putString("X-Kata-Token", data.getString("token"));
		editor.putString("uid", user.id);
		editor.putString("name", user.name);
		editor.putBoolean("isLogined", true);
		// commit writes synchronously, so the session is stored before MainActivity is opened.
		editor.commit();
		UserInfoManager.getInstance().setUserBasicInfo(user);

		Bundle bundle = new Bundle();
		// LOGIN_SUCCESS marks a fresh login, as opposed to SplashActivity's LOGIN_AUTO, which is
		// used for a saved token.
		bundle.putString("loginStatue", MainActivity.LOGIN_SUCCESS);
		UIUtils.openActivity(this, MainActivity.class, bundle);
		// Finishing here means pressing back from MainActivity does not return to the login form.
		finish();
	}

	private void showMessage(String message) {
		new OkDialog(this, R.style.dialog_no_frame, message).show();
	}
}

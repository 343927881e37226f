/*
 * Runs the last registration step: the user enters the SMS verification code, can ask for it again
 * behind a 58-second countdown on the resend button, and then taps complete. Completing starts a
 * chain of requests: fetch upload parameters, upload the header image with them, then post the
 * phone registration with the image URL, password, name, phone number and code. Phone number,
 * password, user name and header path are all read from the host RegisterActivity, so the fragment
 * only works inside that activity. On success the token and user basics are stored in the private
 * "config" preferences and OneKeyFollowActivity opens. The countdown runs on a background thread
 * and reaches the views only through uiHandler, with mbExit as the shared stop flag.
 */
package com.zenlemex.im.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlemex.im.R;
import com.zenlemex.im.activity.GuideActivity;
import com.zenlemex.im.activity.OneKeyFollowActivity;
import com.zenlemex.im.activity.RegisterActivity;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.dialog.LoadingDialog;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.struct.UpYunBean;
import com.zenlemex.im.userinfo.UserBasicInfo;
import com.zenlemex.im.userinfo.UserInfoManager;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment4 extends Fragment implements View.OnClickListener {

	public static final String TAG = "RegisterFragment4";

	private ImageView mIvHeader;
	/**
	 * Colour of the seconds part of the countdown label, as an ARGB int with full alpha.
	 */
	public static int COLOR_BLUE = 0xFF39C4E6;
	private TextView mTvName;
	private EditText mEtCode;
	private Button mBtnSendAgain;
	private ImageView mIvCompelete;

	private LoadingDialog loadingDialog;

	/**
	 * Attached to the code field in initView. All three callbacks are empty, so edits to the code
	 * trigger nothing until the complete button reads the field.
	 */
	class CodeTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Stop flag shared by the UI thread and the countdown thread. The loop in countDown runs while
	 * it is false, so setting it true from anywhere ends the countdown within about a second.
	 * onSendAgain also reads it to tell whether the last countdown has ended.
	 */
	private boolean mbExit = false;

	/**
	 * Message codes for uiHandler. PULSE_ONE carries a tick label, and PULSE_STOP carries the
	 * final label and re-enables the button.
	 */
	public static final int PULSE_STOP = 0;
	public static final int PULSE_ONE = 1;
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

	/** 用户输入的验证码* */
	public String identifyingCode;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. The countdown thread sends its messages here so the button is only
	 * changed on that thread.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PULSE_ONE) {
				String text = (String) msg.obj;
				// The span runs from 0 to index-1 exclusive, which drops the space before that
				// character. For "57s 后重新发送" the index is 4, so characters 0 to 2 ("57s") are
				// coloured; for a "9s" label only "9s" is.
				int index = text.indexOf("后");
				SpannableString ss = new SpannableString(text);
				ss.setSpan(new ForegroundColorSpan(COLOR_BLUE), 0, index - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mBtnSendAgain.setText(ss);
				Log.i(TAG, "ss=" + ss.toString());
			} else if (msg.what == PULSE_STOP) {
				// Re-enabling here matters because countDown uses the enabled state as its guard
				// against starting a second countdown.
				mBtnSendAgain.setEnabled(true);
				String text = (String) msg.obj;
                mBtnSendAgain.setText(text);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragment_4, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onComplete and the request callbacks show and dismiss this dialog, so they rely on this
		// step having run.
		loadingDialog = new LoadingDialog(getActivity());
	}

	public void setExit(boolean exit) {
		mbExit = exit;
	}

	/**
	 * Asks the server to send a code to RegisterActivity's phone number, using the RequestParams
	 * client with a JSON body. errno 0 in the reply starts the countdown. Any other errno, an
	 * unparsable reply or a transport failure shows the same retry dialog.
	 */
	public void getIdentifyingCodeEx() {
		RequestParams params = new RequestParams();
		params.put("ph",
				((RegisterActivity) getActivity()).mPhoneNumber);
		params.setUseJsonStreamer(true);
		client.post(getActivity(), AppConfig.ServiceUrl.strIdentifyCode, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int errno = response.getInt("errno");
							if (errno == 0) {
								countDown();
							} else {
								OkDialog dialog = new OkDialog(getActivity(),
										R.style.dialog_no_frame, "网络有问题，请重试");
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							OkDialog dialog = new OkDialog(getActivity(),
									R.style.dialog_no_frame, "网络有问题，请重试");
							dialog.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						OkDialog dialog = new OkDialog(getActivity(),
								R.style.dialog_no_frame, "网络有问题，请重试");
						dialog.show();
					}
				});
	}

	/**
	 * Same request as getIdentifyingCodeEx, but built as a JSON string and sent with
	 * EmoHttpClient; onSendAgain calls this variant. A reply without an integer errno is only
	 * logged here and shows no dialog.
	 */
	public void getIdentifyingCode() {
		JSONObject json = new JSONObject();
		try {
			json.put("ph", ((RegisterActivity) getActivity()).mPhoneNumber);
		} catch (JSONException e) {
            e.printStackTrace();
        }

		EmoRequest request = new EmoStringRequest(
				AppConfig.ServiceUrl.strIdentifyCode, null, json.toString(),
				new IEmoHttpListener() {

					@Override
					public void onSuccess(String tag, String requestUrl,
							String requestResult) {
						Log.i(TAG, "success code:" + requestResult);
						try {
							JSONObject obj = new JSONObject(requestResult);
							int errno = obj.getInt("errno");
							if (errno == 0) {
								countDown();
							} else {
								OkDialog dialog = new OkDialog(getActivity(),
										R.style.dialog_no_frame, "网络有问题，请重试");
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String tag, String requestUrl,
							int errorNo, String requestResult) {
						Log.i(TAG, "onFailed code:" + requestResult);
						OkDialog dialog = new OkDialog(getActivity(),
								R.style.dialog_no_frame, "网络有问题，请重试");
						dialog.show();
					}
				});
		EmoHttpClient.getInstance().doPost(request);
	}

	/**
	 * Clears mbExit first; otherwise the loop below would end at once. The resend button stays
	 * disabled while a countdown runs, and a call meanwhile starts no second one.
	 */
	public void countDown() {
		if (!mBtnSendAgain.isEnabled()) {
			return;
		}
		mBtnSendAgain.setEnabled(false);
		setExit(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass sleeps one second and then sends the decremented value, so the labels
				// run from 57 down to 0 over 58 seconds. The pass that finds seconds at 0 sets the
				// flag, and the loop ends.
				int seconds = 58;
				try {
					while (!mbExit) {
						if (seconds != 0) {
							Thread.sleep(1000);
							Message msg = uiHandler.obtainMessage();
							msg.what = PULSE_ONE;
							msg.obj = new StringBuilder().append(--seconds)
									.append("s 后重新发送").toString();
							uiHandler.sendMessage(msg);
						} else {
							setExit(true);
                        }
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					Message msg = uiHandler.obtainMessage();
					msg.what = PULSE_STOP;
					msg.obj = "重新发送";
					uiHandler.sendMessage(msg);
					setExit(true);
				}
				// Reached after a normal end or after an early stop through setExit(true). Either
				// way the button gets its plain label back and is enabled again.
				setExit(true);
				Message msg = uiHandler.obtainMessage();
				msg.what = PULSE_STOP;
				msg.obj = "重新发送";
				uiHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Looks up the views from register_fragment_4, wires both clickable views to onClick and shows
	 * the user name held by RegisterActivity. The cast fails if the fragment sits in another
	 * activity.
	 */
	private void initView(View view) {
		mIvHeader = (ImageView) view.findViewById(R.id.iv_frag4_user_header);
		mTvName = (TextView) view.findViewById(R.id.tv_frag4_username);
		mEtCode = (EditText) view.findViewById(R.id.et_frag4_identifying_code);
		mBtnSendAgain = (Button) view.findViewById(R.id.btn_frag4_sendagain);
		mIvCompelete = (ImageView) view.findViewById(R.id.iv_frag4_complete);

		mBtnSendAgain.setOnClickListener(this);
		mIvCompelete.setOnClickListener(this);
		mEtCode.addTextChangedListener(new CodeTextWatcher());

		//显示用户名
		mTvName.setText(((RegisterActivity) getActivity()).mLastUserName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_frag4_sendagain:
			Log.i(TAG, "重新发送");
			onSendAgain();
			break;
		case R.id.iv_frag4_complete:
			Log.i(TAG, "完成");
			onComplete();
			break;
		}

	}

	private void onSendAgain() {
		Log.i(TAG,"onSendAgain...");
		// mbExit is set once the last countdown has finished, so a new one starts right away only
		// in that case. The code request below is sent either way; its success starts no second
		// countdown.
		if (mbExit) {
			countDown();
		}
		getIdentifyingCode();
	}

	/**
	 * Public entry point that runs the same path as tapping the complete image.
	 */
	public void ok() {
		onComplete();
	}

	/**
	 * Stores the entered code in identifyingCode, where realRegister later picks it up. An empty
	 * field shows a toast and sends nothing.
	 */
	private void onComplete() {
		Log.i(TAG,"onComplete...");
		identifyingCode = mEtCode.getText().toString();
		if (!TextUtils.isEmpty(identifyingCode)) {
			loadingDialog.setTitle("玩命加载，为你注册... ^_^");
			loadingDialog.show();
			register();
		} else {
			Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
		}
	}

	private void register() {
		//获得又拍云的数据
		getUpYunParams();
	}

	//获取又拍云数据
	private void getUpYunParams() {
		// No parameters are added to this post. The reply's data holds the upload URL, policy and
		// signature that uploadPhoto needs.
		RequestParams params = new RequestParams();
		params.setUseJsonStreamer(true);

		client.post(getActivity(), AppConfig.ServiceUrl.strGetImageParam, params, new EmoJsonResponseHandler<UpYunBean>(UpYunBean.class) {
			@Override
			public void failure(int code, Throwable e) {
				loadingDialog.dismiss();
			}

			@Override
			public void success(int code, UpYunBean t, String result) {
				// On an errno other than 0, only a toast is shown and the chain stops here.
				if(t.errno == 0) {
					uploadPhoto(t.data);
				}else{
					UIUtils.showShortToast("请求参数失败");
				}
			}

			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				// Ends any running countdown; the countdown thread's stop message then re-enables
				// the resend button.
				setExit(true);
				loadingDialog.dismiss();
				// errno -3 shows the server's user message. Its button closes every activity and
				// goes back to GuideActivity. Other errors show a toast.
				if(errno == -3){
					OkDialog dialog = new OkDialog(getActivity(),
							R.style.dialog_no_frame,
							usermsg);
					dialog.setListener(new OkDialog.BtnClickListener() {
						@Override
						public void onBtnClick(Dialog dialog, int id) {
							setExit(true);
							AppManager.getAppManager().finishAllActivity();
							UIUtils.openActivity(getActivity(), GuideActivity.class);
						}
					});
					dialog.show();
				} else {
					UIUtils.showShortToast("请求参数失败");
				}
			}
		});
	}

	/**
	 * Posts the image file at RegisterActivity's mHeaderPath, with the policy and signature from
	 * getUpYunParams, to data.upload_url. If the file cannot be added, the loading dialog is
	 * closed and an upload-failed dialog is shown before any request goes out.
	 */
	private void uploadPhoto(final UpYunBean.UpYunData data) {
		RequestParams params = new RequestParams();
		try {
			params.put("file",new File(((RegisterActivity) getActivity()).mHeaderPath));
			params.put("policy", data.policy);
			params.put("signature", data.signature);
		} catch (Exception e) {
			WHLog.e("上传头像出错", e);
			loadingDialog.dismiss();
			new OkDialog(getActivity(), R.style.dialog_no_frame, "上传头像失败").show();
			return;
		}

		client.post(getActivity(), data.upload_url, params, new EmoJsonResponseHandler<UploadResponse>(UploadResponse.class) {
			@Override
			public void failure(int code, Throwable e) {
				UIUtils.showShortToast("网络错误,请重试");

				loadingDialog.dismiss();
			}

			@Override
			public void success(int code, UploadResponse t, String result) {
				// Only a reply whose message equals "ok" goes on to registration. data is passed
				// along so realRegister can send data.url as the head.
				if (TextUtils.equals(t.message, "ok")) {
					realRegister(data);
				} else {
					loadingDialog.dismiss();
					OkDialog dialog = new OkDialog(getActivity(), R.style.dialog_no_frame, "上传头像失败");
					dialog.show();
				}
			}

			@Override
			public void error(int code, int errno, String errmsg, String usermsg) {
				// Handled like the error case in getUpYunParams, except that errors other than -3
				// show an upload-failed dialog instead of a toast.
				setExit(true);
				loadingDialog.dismiss();
				if(errno == -3){
					OkDialog dialog = new OkDialog(getActivity(),
							R.style.dialog_no_frame,
							usermsg);
					dialog.setListener(new OkDialog.BtnClickListener() {
						@Override
						public void onBtnClick(Dialog dialog, int id) {
							setExit(true);
							AppManager.getAppManager().finishAllActivity();
							UIUtils.openActivity(getActivity(), GuideActivity.class);
						}
					});
					dialog.show();
				} else {
					new OkDialog(getActivity(), R.style.dialog_no_frame, "上传头像失败").show();
				}
			}
		});
	}

	/**
	 * Posts the password, the entered code as "svc", the uploaded image URL as "head", the user
	 * name and the phone number to the phone-registration URL. The reply is handled in the
	 * listener below.
	 */
	protected void realRegister(UpYunBean.UpYunData data) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pw",
					((RegisterActivity) getActivity()).mPassword);

			jsonObject.put("svc", identifyingCode);
			jsonObject.put("head", data.url);
			jsonObject.put("name",
					((RegisterActivity) getActivity()).mLastUserName);
			jsonObject.put("ph",
					((RegisterActivity) getActivity()).mPhoneNumber);
		} catch (JSONException e1) {
		}

		EmoRequest request = new EmoStringRequest(
				AppConfig.ServiceUrl.strPhoneRegister, null,
				jsonObject.toString(), new IEmoHttpListener() {
					@Override
					public void onSuccess(String tag, String requestUrl,
							String requestResult) {
						Log.i(TAG, "register:success:" + requestResult);
						try {
							JSONObject json = new JSONObject(requestResult);
							int errno = json.getInt("errno");
							// errno 0 means the user is registered. The flag is set to end any
							// running countdown, and then user_basic and the token are read from
							// data. A missing field throws JSONException, which the catch below
							// reports as a registration failure.
							if (errno == 0) {
								setExit(true);

								loadingDialog.dismiss();
								//解析数据
								JSONObject userObject = json.getJSONObject("data").getJSONObject("user_basic");
								UserBasicInfo info = new UserBasicInfo();
								info.head = userObject.getString("head");
								info.name = userObject.getString("name");
								info.id = userObject.getString("id");
								info.intro = userObject.getString("intro");
								info.records = userObject.getInt("records");
								info.followings = userObject.getInt("followings");
								info.followers = userObject.getInt("followers");
								info.like_count = userObject.getInt("like_count");

								//解析token
								final String token = json.getJSONObject("data").getString("token");
								//保存用户信息和token
								UserInfoManager.getInstance().setUserBasicInfo(info);
								// The token, user id and name go into the private "config"
								// preferences under the keys shown. commit writes them
								// synchronously, before the next screen opens.
								SharedPreferences sharedPreferences = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
								SharedPreferences.Editor edit = sharedPreferences.edit();
								edit.putString("X-Kata-Token", token);
								edit.putString("uid", info.id);
								edit.putString("name", info.name);
								edit.commit();
								//跳转到一键关注
								UIUtils.openActivity(getActivity(), OneKeyFollowActivity.class);
								// The next activity is opened before this one finishes, so
								// getActivity() is still attached when openActivity runs.
								getActivity().finish();
							} else {
								loadingDialog.dismiss();
								OkDialog dialog = new OkDialog(getActivity(),
										R.style.dialog_no_frame, "注册失败");
								dialog.setListener(new OkDialog.BtnClickListener() {

									@Override
									public void onBtnClick(
											Dialog dialog, int id) {
										// registerFailed has an empty body, so this button adds no
										// further action.
										registerFailed();
									}
								});
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingDialog.dismiss();
							OkDialog dialog = new OkDialog(getActivity(),
									R.style.dialog_no_frame, "注册失败");
							dialog.show();
						}
					}

					@Override
					public void onFailed(String tag, String requestUrl,
							int errorNo, String requestResult) {
						Log.i(TAG, "register onFailed:" + requestResult);
						loadingDialog.dismiss();
						OkDialog dialog = new OkDialog(getActivity(),
								R.style.dialog_no_frame, "注册失败");
						dialog.show();
					}
				});
		EmoHttpClient.getInstance().doPost(request);
	}

	private void registerFailed() {
	}

	public void setHeaderImage(String headerPath) {
        ImageLoader.getInstance()
                .displayImage("file://" + headerPath, mIvHeader,
                        EmoApplication.options_circle);
    }

	//又拍云返回的数据
	class UploadResponse {
		/**
		 * Filled from the upload reply by EmoJsonResponseHandler; uploadPhoto reads only message.
		 */
		public int code;
		public String message;
	}
}

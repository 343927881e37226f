/*
 * Shows the chosen head and user name, and takes a phone number and password as the third
 * registration step. initView finds the views, underlines the two policy links, and adds a watcher
 * that moves focus to the password field once the phone number is 11 characters long. Taps on the
 * links open the service or privacy policy screens. The host sets the head and name and reads back
 * the number and password, which all need onCreateView to have run.
 */
package com.zenlemex.im.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.activity.EmoUserPolicyActivity;
import com.zenlemex.im.activity.PolicyActivity;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegisterFragment3 extends Fragment implements View.OnClickListener{
    ImageView mIvHeader;
    TextView mTvUserName;
    EditText mEtPhoneNumber;
    EditText mEtPassword;
    TextView mTvServicePolicy;
    TextView mTvPrivacyPolicy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_fragment_3, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mIvHeader = (ImageView) view.findViewById(R.id.iv_frag3_user_header);
        mTvUserName = (TextView) view.findViewById(R.id.tv_frag3_username);
        mEtPhoneNumber = (EditText) view.findViewById(R.id.et_frag3_phone_number);
        mEtPassword = (EditText) view.findViewById(R.id.et_frag3_password);
        mTvServicePolicy = (TextView) view.findViewById(R.id.tv_service_policy);
        mTvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy);

        // The underline flag is added to the paint's flags, so anti-aliasing and the rest stay.
        mTvServicePolicy.getPaint().setFlags(mTvServicePolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTvPrivacyPolicy.getPaint().setFlags(mTvPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mTvServicePolicy.setOnClickListener(this);
        mTvPrivacyPolicy.setOnClickListener(this);

        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneNumber = s.toString();
                // Runs on every edit, so the jump happens each time the length becomes exactly 11.
                // For example, typing the 11th digit moves focus; deleting one (10) and typing it
                // again (11) moves focus again. Pasting 12 characters does not move focus.
                if (phoneNumber.length() == 11){
                    // Focus leaves the phone field first, then goes to the password field.
                    mEtPhoneNumber.clearFocus();
                    mEtPassword.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each policy link maps to its own screen; any other id does nothing.
        switch (v.getId()){
            case R.id.tv_service_policy:
                onServicePolicy();
                break;
            case R.id.tv_privacy_policy:
                onPrivacyPolicy();
                break;
        }
    }

    private void onPrivacyPolicy() {
        // UIUtils.openActivity starts PolicyActivity from the host activity.
        UIUtils.openActivity(getActivity(), PolicyActivity.class);
    }

    private void onServicePolicy() {
        // UIUtils.openActivity starts EmoUserPolicyActivity from the host activity.
        UIUtils.openActivity(getActivity(), EmoUserPolicyActivity.class);
    }

    public void setHeaderImage(String path) {
        ImageLoader.getInstance().displayImage("file://"+path,mIvHeader,EmoApplication.options_circle);
    }

    /**
     * A null or empty name leaves the label's current text.
     */
    public void setUserName(String userName){
        if (!TextUtils.isEmpty(userName)){
            mTvUserName.setText(userName);
        }
    }

    /**
     * Returns the raw field text without trimming, so it may be empty or not 11 characters long.
     */
    public String getPhoneNumber(){
        return mEtPhoneNumber.getText().toString();
    }

    /**
     * Returns the password exactly as typed, including empty text.
     */
    public String getPassword(){
        return mEtPassword.getText().toString();
    }
}

/*
 * Shows the chosen head and takes a user name as the second registration step. The host fills the
 * header and name through the setters and reads the typed name back with getUserName. Every method
 * touches views found in onCreateView, so they can only be called after it.
 */
package com.zenlemex.im.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlemex.im.R;
import com.zenlemex.im.config.EmoApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RegisterFragment2 extends Fragment {
    ImageView mHeader;
    EditText mUserName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.register_fragment_2, container, false);
        mHeader = (ImageView) rootView.findViewById(R.id.iv_frag2_user_header);
        mUserName = (EditText) rootView.findViewById(R.id.et_frag2_username);
        // Focus goes to the name field as soon as the view is built.
        mUserName.requestFocus();

        return rootView;
    }

    public void setHeaderImage(String path){
        ImageLoader.getInstance().displayImage("file://"+path,mHeader,EmoApplication.options_circle);
    }

    public void setUserName(String userName){
        // A null or empty name leaves whatever text the field already holds.
        if (!TextUtils.isEmpty(userName)){
            mUserName.setText(userName);
        }
    }

    public String getUserName(){
        return mUserName.getText().toString();
    }
}

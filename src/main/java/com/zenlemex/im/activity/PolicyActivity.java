package com.zenlemex.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenlemex.im.R;

/**
 * Screen that shows the privacy policy layout: a title and the scrolling policy text.
 */
public class PolicyActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

    }
}

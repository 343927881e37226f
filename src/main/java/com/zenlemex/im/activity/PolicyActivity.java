package com.zenlemex.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Only the base activity setup runs here; no layout or views of its own are set.
 */
public class PolicyActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}

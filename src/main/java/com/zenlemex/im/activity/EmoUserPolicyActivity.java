/*
 * Shows the user policy layout and closes the screen when its finish text is tapped; it holds no
 * other state or logic.
 */
package com.zenlemex.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenlemex.im.R;

public class EmoUserPolicyActivity extends BaseActivity {

    TextView tvFinish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_policy);

        tvFinish = (TextView) findViewById(R.id.tv_userpolicy_finish);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing only pops this screen, so the user returns to whichever screen opened
                // it.
                finish();
            }
        });


    }
}

/*
 * Walks through the settings screen in a single test. It first checks that the name and head URL
 * extras reach the views. It then taps each row and opens the activity named by the intent that
 * row started. open() asserts the intent's target class before building it, so a row that starts
 * the wrong screen fails there. The about and policy screens are closed by their own controls,
 * clearing the cache shows a dialog, and the close icon finishes settings.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.ConversationActivity;
import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and the screens it opens. */
public class SettingScreensTest extends EmoTestBase {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingsShowTheUserAndOpenTheirScreens() {
        String head = BASE + "/t11-head.jpg";
        // The extras the personal page passes.
        Intent intent = new Intent(app(), SettingActivity.class).putExtra("name", "t11_setting").putExtra("header", head);
        SettingActivity setting = open(SettingActivity.class, intent);
        assertEquals("t11_setting", ((TextView) setting.findViewById(R.id.tv_setting_name)).getText().toString());
        // Universal Image Loader keys a view's pending load by the URI with a size suffix added,
        // hence the prefix check.
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) setting.findViewById(R.id.iv_setting_header));
        assertTrue(loading, loading.startsWith(head));

        setting.findViewById(R.id.ll_setting_aboutemo).performClick();
        AboutEmoActivity about = open(AboutEmoActivity.class, next(setting));
        // A tap anywhere on the about screen's root closes it.
        about.findViewById(R.id.rl_aboutemo_root).performClick();
        assertTrue(about.isFinishing());

        setting.findViewById(R.id.ll_setting_user_policy).performClick();
        EmoUserPolicyActivity policy = open(EmoUserPolicyActivity.class, next(setting));
        policy.findViewById(R.id.tv_userpolicy_finish).performClick();
        assertTrue(policy.isFinishing());

        setting.findViewById(R.id.ll_setting_clear_cache).performClick();
        // Clearing the cache answers with a dialog instead of a new screen; its body is read from
        // the latest dialog shown.
        assertEquals("缓存已清除",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_okdialog_body)).getText().toString());

        setting.findViewById(R.id.ll_setting_chatus).performClick();
        // The chat row opens the feedback library's ConversationActivity; building it from the
        // started intent is enough here.
        open(ConversationActivity.class, next(setting));

        setting.findViewById(R.id.iv_setting_close).performClick();
        assertTrue(setting.isFinishing());
    }
}

/*
 * A clickable text span that, when tapped, opens either a label feed or a user's feed screen,
 * passing the span's own text in a Bundle under "label" or "name". The type given at construction
 * decides which screen opens. While drawn, the span takes the paint's link colour and shows no
 * underline.
 */
package com.zenlemex.im.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenlemex.im.activity.LabelActivity;
import com.zenlemex.im.activity.PersonalFeedActivity;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.utils.UIUtils;

/**
 * @ClassName: ContentSpanListener
 * @Description: 自定义内容相应事件，其中span中必须包含用户信息中的name和label数据
 */
public class ContentSpanListener extends ClickableSpan {
    /**
     * 用户信息
     */
    public static final int CLICK_TYPE_NAME = 1;

    /**
     * 标签
     */
    public static final int CLICK_TYPE_LABEL = 2;

    public static final String TAG = "ContentSpanListener";
    /**
     * 当前上下文
     */
    private Context context;
    /**
     * 要加标签的id
     */
    private String fid;
    /**
     * span的内容
     */
    private String spanStr;
    /**
     * 自己的uid,含义不明
     */
    private String uid;
    /**
     * http请求
     */
    private EmoHttpRestClient client;
    /**
     * 取值范围见类头部的常量
     * 1,标示是显示用户信息 2,标示为点击标签事件
     */
    private int type = CLICK_TYPE_NAME;


    public ContentSpanListener(Context context, String uid, String fid, String spanStr, int type) {
        this.client = EmoHttpRestClient.getInstance();
        this.context = context;
        this.uid = uid;
        this.fid = fid;
        this.spanStr = spanStr;
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        // Any type other than CLICK_TYPE_LABEL or CLICK_TYPE_NAME makes a click do nothing.
        if (type == CLICK_TYPE_LABEL) {
            showLabel();
        } else if (type == CLICK_TYPE_NAME) {
            showPersonal();
        }
    }

    /**
     * 显示带有标签的feed
     */
    private void showLabel() {
        Bundle bundle = new Bundle();
        bundle.putString("label", spanStr);
        UIUtils.openActivity(context, LabelActivity.class, bundle);
    }

    /**
     * 跳转到用户信息界面
     */
    private void showPersonal() {
        // A null or empty name opens nothing, whereas showLabel passes spanStr on without this
        // check.
        if (!TextUtils.isEmpty(spanStr)) {
            getPersonalFeed();
        }

    }

    /**
     * 根据用户名打开用户的feed界面
     */
    private void getPersonalFeed() {
        Bundle bundle = new Bundle();
        bundle.putString("name", spanStr);
        UIUtils.openActivity(context, PersonalFeedActivity.class, bundle);

    }

    /**
     * Called when the span is drawn; using ds.linkColor keeps the text in the widget's own link
     * colour rather than a fixed one.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // setColor方法定义了点击文字的颜色
        ds.setColor(ds.linkColor);
        // setUnderlineText方法定义了点击文字下是否带下划线
        ds.setUnderlineText(false);
    }

}

/*
 * Splits a view's clicks into single and double clicks by comparing each click's time with the one
 * before it. Subclasses supply both handlers, and onClick is final so the timing step cannot be
 * skipped.
 */
package com.zenlemex.im.listener;

import android.view.View;

import com.zenlemex.im.utils.WHLog;

/**
 * @ClassName: DoubleClickListener
 * @Description: 重写onClick方法，在子类中实现单击和双击事件
 */

public abstract class DoubleClickListener implements View.OnClickListener {

    /**
     * 当前一次点击时间
     */
    private long mCurTime;
    /**
     * 之前一次点击时间
     */
    private long mLastTime;

    @Override
    public final void onClick(View v) {//声明为final的方法不能被重写
        mLastTime = mCurTime;
        mCurTime = System.currentTimeMillis();     //基于系统来获取时间
        //两次点击时间间隔小于300ms则确定为双击事件，否则是单击事件
        if (mCurTime - mLastTime < 300) {
            WHLog.d("双击事件");
            onDoubleClick(v);
        } else {
            WHLog.d("单击事件");
            onSingleClick(v);
        }
    }

    /**
     * 双击事件
     */
    public abstract void onDoubleClick(View v);

    /**
     * 单击事件
     */
    public abstract void onSingleClick(View v);
}

package com.zenlemex.im.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose page is changed only by code (setCurrentItem); swiping does nothing.
 */
public class EmoViewPager extends ViewPager {

	public EmoViewPager(Context context) {
		super(context);
	}

	public EmoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}

/*
 * Forwards a click on the view it is attached to into the subview, ignoring which view was
 * clicked.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/**
 * Click listener of PickPointSubview's back button.
 */
class v implements View.OnClickListener {

	private final PickPointSubview subview;

	v(PickPointSubview subview) {
		this.subview = subview;
	}

	@Override
	public void onClick(View view) {
		subview.onBackButtonClick();
	}
}

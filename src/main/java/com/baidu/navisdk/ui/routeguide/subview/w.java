package com.baidu.navisdk.ui.routeguide.subview;

import android.view.View;

/**
 * Click listener of PickPointSubview's confirm button: commits the point picked on the map, if any.
 */
class w implements View.OnClickListener {

	private final PickPointSubview subview;

	w(PickPointSubview subview) {
		this.subview = subview;
	}

	@Override
	public void onClick(View view) {
		subview.commitPendingPick();
	}
}

package com.zenlemex.im.scroll;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Slides a floating header over a list away while the list scrolls down and back while it scrolls
 * up, and calls onLoadMore each time the last row comes into view.
 */
public class QuickReturnHeaderHelper implements AbsListView.OnScrollListener {

	private final RelativeLayout floatHeader;
	private final ListView list;
	private final int headerHeight;
	private int lastFirst;
	private int lastTop;
	private boolean lastRowShown;

	/**
	 * @param listHeader the list's refresh head; PullToRefreshLayout already holds it, so it is not
	 *                   added to the list here
	 */
	public QuickReturnHeaderHelper(RelativeLayout floatHeader, ListView list, int headerHeightPx, View listHeader) {
		this.floatHeader = floatHeader;
		this.list = list;
		this.headerHeight = headerHeightPx;
	}

	/** Called when the last row of the list comes into view. */
	public void onLoadMore(ListView list) {
	}

	public void setup() {
		list.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		if (first == null) {
			return;
		}
		int top = first.getTop();
		// How far the content moved up since the last call; a new first row counts as a full header.
		int dy;
		if (firstVisibleItem == lastFirst) {
			dy = lastTop - top;
		} else {
			dy = firstVisibleItem > lastFirst ? headerHeight : -headerHeight;
		}
		lastFirst = firstVisibleItem;
		lastTop = top;
		float y = Math.max(-headerHeight, Math.min(0, floatHeader.getTranslationY() - dy));
		floatHeader.setTranslationY(y);

		boolean shown = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (shown && !lastRowShown) {
			onLoadMore(list);
		}
		lastRowShown = shown;
	}
}

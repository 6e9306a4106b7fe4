/*
 * Adds to ListView the checks and footer handling that PullToRefreshBase needs. It registers
 * itself as the list's scroll listener, so loading more can start when the list reaches its last
 * data row. The footer is added as a real list footer only while scroll loading is on, so data
 * positions never move.
 */
package com.cn.brisavo.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新、滚动到底部加载更多的ListView。头部不是ListView的行，底部在数据之后，数据的位置不变
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	public void setScrollLoadEnabled(boolean enabled) {
		super.setScrollLoadEnabled(enabled);
		ListView lv = getRefreshableView();
		// Adds the footer only when the list has no footer yet, which avoids a second copy; the
		// false argument makes it not selectable. Disabling removes it.
		if (enabled && lv.getFooterViewsCount() == 0) {
			lv.addFooterView(footer, null, false);
		} else if (!enabled) {
			lv.removeFooterView(footer);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		// An empty list counts as being at its top. Otherwise the first row must be at position 0
		// with its top not above the top padding.
		return lv.getChildCount() == 0
				|| (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		// Needs more rows than headers and footers, meaning some real data. The last visible row
		// must then reach the last data row: with 10 data rows and 1 footer, count is 11, and the
		// list is ready once the last visible position is at least 9.
		return count > lv.getHeaderViewsCount() + lv.getFooterViewsCount()
				&& lv.getLastVisiblePosition() >= count - 1 - lv.getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Not while the finger is still dragging; on fling or idle at the bottom, loadMore runs
		// and its own guard drops repeats.
		if (isScrollLoadEnabled() && scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp()) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires on every scroll step. Repeats are dropped by loadMore's REFRESHING check.
		if (isScrollLoadEnabled() && isReadyForPullUp()) {
			loadMore();
		}
	}
}

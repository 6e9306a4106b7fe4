/*
 * Stacks a header and a refreshable child view vertically. The header has height 0 until the user
 * drags down while the child is at its top. onInterceptTouchEvent takes over such downward drags,
 * and onTouchEvent sets the header's height to the drag distance, then starts a refresh on release
 * if the drag passed the header's content height. Loading more goes through loadMore, which guards
 * against repeated calls and uses the footer that subclasses place. After each load the caller
 * must call onPullDownRefreshComplete or onPullUpRefreshComplete to return the rows to rest.
 */
package com.cn.brisavo.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cn.brisavo.pullrefreshview.ILoadingLayout.State;

/**
 * 下拉刷新、滚动到底部加载更多的容器：头部在可刷新的view上方，平时高度为0
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private HeaderLoadingLayout header;
	protected FooterLoadingLayout footer;
	private T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean pullLoadEnabled;
	private boolean scrollLoadEnabled;
	/**
	 * While false, loadMore does nothing and the footer keeps NO_MORE_DATA.
	 */
	private boolean hasMoreData = true;
	private int touchSlop;
	/**
	 * The y of the last ACTION_DOWN. Drag distances in both touch methods are measured from it.
	 */
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Movements no larger than the system touch slop count as taps, not drags.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new HeaderLoadingLayout(context);
		footer = new FooterLoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 hides the header; only setHeaderHeight changes it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的view已滚动到顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的view有数据且已滚动到底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** 上拉（手指向上拖动）到底部时加载更多 */
	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	/** 滚动到底部时自动加载更多 */
	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	protected boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		// Also updates the footer text: RESET when more data remains, NO_MORE_DATA otherwise.
		footer.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setLastUpdatedLabel(label);
	}

	public void onPullDownRefreshComplete() {
		header.setState(State.RESET);
		// Collapsing to 0 hides the header again after a refresh, or after a pull that stopped
		// short.
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		// When the load reported no more data, the footer keeps its NO_MORE_DATA text instead of
		// going back to the pull-up hint.
		if (hasMoreData) {
			footer.setState(State.RESET);
		}
	}

	/** 加载更多：有更多数据且不在加载中时才回调一次 */
	protected void loadMore() {
		// Scroll callbacks call this many times. Checking for REFRESHING means the listener is
		// called once per load, until onPullUpRefreshComplete or setHasMoreData resets the footer.
		if (hasMoreData && listener != null && footer.getState() != State.REFRESHING) {
			footer.setState(State.REFRESHING);
			listener.onPullUpToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// Changing the height in place does nothing until the params are set again, which asks for
		// a new layout.
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// Upward drags past the slop at the bottom only start loading more; the touch still
			// goes to the child, which keeps scrolling.
			if (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp()) {
				loadMore();
			}
			// Takes over only downward drags past the slop, when no refresh is running and the
			// child is at its top. Example: with a slop of 8, moving from y=100 to y=110 gives
			// dy=10 and is taken over.
			return dy > touchSlop && header.getState() != State.REFRESHING && isReadyForPullDown();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// During a refresh, touches are refused so the header stays at its refreshing height.
		if (header.getState() == State.REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Returning true on DOWN makes the following MOVE and UP events come here.
			return true;
		case MotionEvent.ACTION_MOVE:
			int offset = (int) Math.max(0, ev.getY() - downY);
			// A downward move while the header is closed and the child is not at its top is handed
			// back, so the drag can scroll the child instead.
			if (offset > 0 && header.getLayoutParams().height == 0 && !isReadyForPullDown()) {
				return false;
			}
			int contentSize = header.getContentSize();
			setHeaderHeight(offset);
			header.onPull(contentSize > 0 ? (float) offset / contentSize : 0);
			// The header follows the finger: with a content height of 60, an offset of 75 gives
			// RELEASE_TO_REFRESH and 40 gives PULL_TO_REFRESH.
			header.setState(offset > contentSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold keeps the header open at exactly its content height and
			// tells the listener. A shorter pull, or a cancel, collapses it.
			if (header.getState() == State.RELEASE_TO_REFRESH) {
				header.setState(State.REFRESHING);
				setHeaderHeight(header.getContentSize());
				if (listener != null) {
					listener.onPullDownToRefresh(this);
				}
			} else {
				onPullDownRefreshComplete();
			}
			return true;
		}
		return false;
	}
}

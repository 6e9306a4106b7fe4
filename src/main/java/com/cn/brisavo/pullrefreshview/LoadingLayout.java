/*
 * Base for the header and footer rows: it inflates a layout into a vertical LinearLayout, keeps
 * the current State and calls onStateChanged only when the state really changes. getContentSize
 * gives the natural height of the inner content, which the container uses as the pull distance
 * needed to refresh.
 */
package com.cn.brisavo.pullrefreshview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 头部、底部加载布局的基类：记录状态，状态改变时交给子类显示
 */
public abstract class LoadingLayout extends LinearLayout implements ILoadingLayout {
	/**
	 * Starts at NONE, which no constructor sets, so the first setState(RESET) always reaches
	 * onStateChanged.
	 */
	private State state = State.NONE;
	private int contentSize;

	public LoadingLayout(Context context, int layoutId) {
		super(context);
		setOrientation(VERTICAL);
		View.inflate(context, layoutId, this);
	}

	/** 内容部分（不含外层）的view */
	protected abstract View getContentView();

	/** 显示新的状态 */
	protected abstract void onStateChanged(State state);

	@Override
	public void onPull(float scale) {
	}

	@Override
	public int getContentSize() {
		// Measures once without limits and caches the height. A result of 0 is not cached, so the
		// next call measures again.
		if (contentSize <= 0) {
			View content = getContentView();
			content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			contentSize = content.getMeasuredHeight();
		}
		return contentSize;
	}

	@Override
	public void setState(State state) {
		// Setting the same state again is ignored, so touch moves that repeat a state do not redo
		// the view updates.
		if (this.state != state) {
			this.state = state;
			onStateChanged(state);
		}
	}

	@Override
	public State getState() {
		return state;
	}
}

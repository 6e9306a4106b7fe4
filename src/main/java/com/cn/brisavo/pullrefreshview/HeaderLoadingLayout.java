/*
 * Pull-down header: an arrow, a spinner, a hint and a last-updated label, all updated from the
 * state passed by LoadingLayout.setState. The container changes this view's height as the finger
 * moves and sets its states.
 */
package com.cn.brisavo.pullrefreshview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cn.britenia.hq.R;

/**
 * 下拉刷新的头部
 */
public class HeaderLoadingLayout extends LoadingLayout {
	private View arrow;
	private View progressBar;
	private TextView hint;
	private TextView time;

	public HeaderLoadingLayout(Context context) {
		super(context, R.layout.pull_to_refresh_header);
		setGravity(Gravity.BOTTOM);// 高度不够时露出内容的下部
		arrow = findViewById(R.id.pull_to_refresh_header_arrow);
		progressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
		hint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		time = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		// The fields are assigned before the first state change because onStateChanged uses them.
		// Moving from NONE to RESET shows the initial hint.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		time.setText(label);
	}

	@Override
	protected View getContentView() {
		return findViewById(R.id.pull_to_refresh_header_content);
	}

	@Override
	protected void onStateChanged(State state) {
		boolean refreshing = state == State.REFRESHING;
		// INVISIBLE rather than GONE keeps the arrow's space, so the row does not shift when the
		// spinner replaces it.
		arrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		// The arrow is flipped 180 degrees only once the pull is far enough to refresh on release,
		// and turns back when the pull shortens.
		arrow.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (state == State.RELEASE_TO_REFRESH) {
			hint.setText("松开后刷新");
		} else if (refreshing) {
			hint.setText("正在加载...");
		} else {
			hint.setText("下拉可以刷新");
		}
	}
}

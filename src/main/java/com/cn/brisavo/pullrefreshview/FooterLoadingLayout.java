/*
 * Bottom row of a list that loads more data. It shows a spinner while loading and one of three
 * hint texts by state.
 */
package com.cn.brisavo.pullrefreshview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cn.britenia.hq.R;

/**
 * 滚动到底部加载更多的底部
 */
public class FooterLoadingLayout extends LoadingLayout {
	private View progressBar;
	private TextView hint;

	public FooterLoadingLayout(Context context) {
		super(context, R.layout.pull_to_load_footer);
		progressBar = findViewById(R.id.pull_to_load_footer_progressbar);
		hint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		// The views are found before the first state change because onStateChanged uses them.
		// RESET differs from the base class's starting NONE, so this call always shows the first
		// hint.
		setState(State.RESET);
	}

	@Override
	protected View getContentView() {
		return findViewById(R.id.pull_to_load_footer_content);
	}

	@Override
	protected void onStateChanged(State state) {
		// The spinner shows only while REFRESHING. NO_MORE_DATA has its own text, and every other
		// state shows the pull-up hint.
		progressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		if (state == State.REFRESHING) {
			hint.setText("正在加载...");
		} else if (state == State.NO_MORE_DATA) {
			hint.setText("没有更多数据了");
		} else {
			hint.setText("上拉加载更多");
		}
	}
}

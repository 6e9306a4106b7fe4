/*
 * Vertical LinearLayout that turns an adapter into one child per item, all at once, without
 * recycling. This suits short lists inside a scroll view.
 */
package com.cn.brisavo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 每行一个子view的LinearLayout，用于嵌在ScrollView里的列表
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every call removes all rows and builds each one from scratch with a null
			// convertView. Calling it again is the way to show changed data.
			addView(adapter.getView(i, null, this));
		}
	}
}

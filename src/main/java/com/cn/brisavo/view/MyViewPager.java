/*
 * ViewPager that ignores all touch, so pages change only through code. setCurrentItem switches
 * straight to the page without animation.
 */
package com.cn.brisavo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页的ViewPager：只由底部单选按钮切换，不能左右滑动
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 切换标签时直接显示，不滑动经过中间的页 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never taking over touches lets the page's children still get them, while swipes never
		// change the page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}

/*
 * ListView whose first row is a map header 200 dp tall, created in code. Callers reach the map
 * through getMapView.
 */
package com.cn.brisavo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.cn.brisavo.utils.Utils;

/**
 * 头部为地图的ListView（头部占第0行）
 */
public class PullToZoomListView extends ListView {
	private MapView mapView;

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapView = new MapView(context);
		// AbsListView params are needed because the map becomes a list row. The height is
		// converted from 200 dp to pixels.
		mapView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 200)));
		// As a header, the map takes position 0, so data rows start at position 1 in click
		// positions.
		addHeaderView(mapView);
	}

	public MapView getMapView() {
		return mapView;
	}
}

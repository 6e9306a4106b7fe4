// Stand-in for Baidu's map SDK (native renderer): a view shown over the map at a point.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;

	// The stand-in shows the view at the top of the map, so the point and offset are not used.
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}
}

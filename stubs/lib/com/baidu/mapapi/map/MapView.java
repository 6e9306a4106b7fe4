// Stand-in for Baidu's map SDK (native renderer): a plain light panel that holds the shown info
// window; a long press picks the map's current centre (see BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
	}

	public BaiduMap getMap() {
		return map;
	}
}

// Stand-in for Baidu's map SDK (native renderer): a marker icon, kept as its drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

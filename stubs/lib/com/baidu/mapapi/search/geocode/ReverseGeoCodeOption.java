// Stand-in for Baidu's search SDK (online service): the point to look up; every point gets StandInPlace.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	public ReverseGeoCodeOption location(LatLng location) {
		return this;
	}
}

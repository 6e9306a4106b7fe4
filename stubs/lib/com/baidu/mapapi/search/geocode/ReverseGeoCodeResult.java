// Stand-in for Baidu's search SDK (online service): the address of a point, always StandInPlace.
package com.baidu.mapapi.search.geocode;

import com.baidu.location.StandInPlace;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province = StandInPlace.PROVINCE;
		public String city = StandInPlace.CITY;
	}

	public String getAddress() {
		return StandInPlace.ADDRESS;
	}

	public AddressComponent getAddressDetail() {
		return new AddressComponent();
	}
}

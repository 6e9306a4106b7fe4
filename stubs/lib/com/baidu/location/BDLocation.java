// Stand-in for Baidu's location SDK (needs a device): a fix, always at StandInPlace.
package com.baidu.location;

public class BDLocation {

	public String getProvince() {
		return StandInPlace.PROVINCE;
	}

	public String getCity() {
		return StandInPlace.CITY;
	}

	public String getAddrStr() {
		return StandInPlace.ADDRESS;
	}

	public String getStreetNumber() {
		return StandInPlace.STREET_NUMBER;
	}

	public double getLatitude() {
		return StandInPlace.LATITUDE;
	}

	public double getLongitude() {
		return StandInPlace.LONGITUDE;
	}
}

// Stand-in for Baidu's location SDK (needs a device): the one place every fix and every reverse
// geocode answers.
package com.baidu.location;

public final class StandInPlace {

	public static final String PROVINCE = "广东省";
	public static final String CITY = "深圳市";
	public static final String ADDRESS = "广东省深圳市南山区科技园";
	public static final String STREET_NUMBER = "1号";
	public static final double LATITUDE = 22.54;
	public static final double LONGITUDE = 113.95;

	private StandInPlace() {
	}
}

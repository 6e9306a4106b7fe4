// Stand-in for the Umeng analytics MobclickAgent: the analytics service is not used, so these do nothing.
package com.umeng.analytics;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}
}

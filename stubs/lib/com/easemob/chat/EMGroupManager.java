// Stand-in for the Easemob chat SDK (online service): the app uses no groups, so loading is a no-op.
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void loadAllGroups() {
	}
}

/*
 * Friend list response: a code plus a wrapped list of Friend entries, both created empty.
 */
package com.cn.brisavo.domain;

import java.util.ArrayList;
import java.util.List;

/*
 * 好友列表
 */
public class FriendList {
	public String code;
	public FriendDataList data = new FriendDataList();

	public class FriendDataList {
		public List<Friend> dataList = new ArrayList<Friend>();
	}
}

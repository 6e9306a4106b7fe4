/*
 * Service type list response: each ServerItem is a named group holding its ServerData entries, and
 * each entry is an item id and name. Both nested types are Serializable.
 */
package com.cn.brisavo.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 首页服务类型
 */
public class ServerItemList {
	public String code;
	public String msg;
	public List<ServerItem> data;
	
	public class ServerItem implements Serializable {
		private static final long serialVersionUID = 5989815033879707378L;
		
		public List<ServerData> serverData;
		public String serverName;
	}
	
	public class ServerData implements Serializable {
		private static final long serialVersionUID = -7948590243459441769L;
		
		public String itemId;
		public String itemName;
	}
}

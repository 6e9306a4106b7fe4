/*
 * Value object filled by its constructor with user id, city, location description and coordinates,
 * plus a list of UserRecord pairs of server id and count. UserRecord is an inner class, so
 * creating one needs a StartApp instance.
 */
package com.cn.brisavo.domain;

import java.util.List;

public class StartApp {
	public String userId;//可以为空
	public String city;//地区姓名
	public String locationDesc;//地区详情描述
	public String longitude;//经度
	public String latitude;//百度定位坐标系
	public List<UserRecord> data;
	
	public StartApp(String userId,String city,String locationDesc,String longitude,
			String latitude,List<UserRecord> data) {
		this.userId=userId;
		this.city=city;
		this.locationDesc = locationDesc;
		this.longitude=longitude;
		this.latitude=latitude;
		this.data=data;
	}

	public class UserRecord{
		public String serverId;
		public String count;
		public UserRecord(String serverId,String count) {
			this.serverId=serverId;
			this.count=count;
		}
	}
}

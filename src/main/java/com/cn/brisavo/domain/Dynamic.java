package com.cn.brisavo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dynamic {
	public int code;
	public String msg;
	public DynamicData data;

	public class DynamicData {
		public String nextUrl;
		/**
		 * dataList starts as an empty list, so it has size 0 until it is assigned.
		 */
		public List<DynamicItem> dataList = new ArrayList<DynamicItem>();
	}

	public class DynamicItem implements Serializable {
		public String id;// 动态id
		public String type;// 类型
		public String msg;// 内容
		public String createTime;// 创建时间
		public String userId;// 用户id
		public String city;// 城市
		public String locationDesc;// 位置信息详情
		public String longitude;// 经度
		public String latitude;// 纬度
		/**
		 * DynamicAdapter reads itemName, level and price only for items whose type is "server".
		 */
		public String itemName;// 服务名称 server 服务发布动态 只有服务发布动态有以下四个参数
		public String level;
		public String price;
		public String itemId;

		public String nickName;// 用户
		public String headImg;// 用户头像
		public String url;//动态图片
	}
}

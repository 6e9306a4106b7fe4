package com.cn.brisavo.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 首页列表
 */
public class ServiceBean {
	public String code;
	public String msg;
	public List<ServiceItem> data;

	/**
	 * Keep serialVersionUID fixed. price, coordinates and watchCount are strings and must be
	 * parsed before any arithmetic.
	 */
	public class ServiceItem implements Serializable {
		private static final long serialVersionUID = 8205114820744304213L;

		public String serverId;// 服务Id
		public String itemId;// 服务ItemId
		public String title;// 列表上显示的标题
		public String nickName;// 发布服务用户昵称
		public String headImg;// 发布服务用户头像
		public String sex;// 发布服务用户性别
		public String city;// 城市
		public String locationDesc;// 位置信息详情
		public String longitude;// 经度
		public String latitude;// 纬度
		public String url;// 上传的服务图片
		public String itemName;// 服务名称
		public String level;// 服务等级
		public String price;// 服务的价格（单位分元）
		public String watchCount;// 发布服务被关注的数目
	}
}

package com.cn.brisavo.domain;

import java.util.List;

public class OrderList {
	public String code;
	public String msg;
	public List<Order> data;

	/**
	 * Inside this file, this inner Order hides the top-level domain Order. The two classes have
	 * different fields.
	 */
	public class Order {
		public String orderId;// 订单Id
		public String itemName;// 服务名称
		public String level;// 服务等级
		public String createTime;// 生成订单时间
		public String price;// 价格
		public String statement;// 状态 待付款等

		/**
		 * Fields prefixed p describe 乙方 and fields prefixed b describe 甲方. The unprefixed location
		 * fields below are a separate set.
		 */
		public String puserId;// 乙方Id

		public String pnickName;// 乙方昵称
		public String pheadImg;// 乙方头像 url
		public String plongitude;// 经度
		public String platitude;// 纬度
		public String pcity;// 乙方城市
		public String plocationDesc;// 乙方城市详情
		public String psex;// 乙方性别

		public String bnickName;// 甲方昵称
		public String bheadImg;// 甲方头像 url
		public String buserId;// 甲方Id
		public String bsex;// 甲方性别
		public String blongitude;// 经度
		public String blatitude;// 纬度
		public String bcity;// 甲方城市
		public String blocationDesc;// 甲方城市详情

		public String longitude;// 经度
		public String latitude;// 纬度
		public String city;// 所在地市
		public String locationDesc;// 用户所在城市

		/**
		 * status is a string, so compare it as text rather than as a number.
		 */
		public String status;// 服务状态 1, 代表有人预约和未预约

		public String url;// 服务封面图片url
		public String title;// 标题
		
		public String serverTime;// 服务时间
	}
}

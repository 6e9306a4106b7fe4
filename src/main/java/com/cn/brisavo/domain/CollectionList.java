package com.cn.brisavo.domain;

import java.util.List;

/**
 * 首页接口
 */
public class CollectionList {
	public String code;
	public String msg;
	public List<CollectionItem> data;

	/**
	 * Every value stays the string it arrives as, including price, coordinates and watchCount.
	 * Parse them before comparing or calculating.
	 */
	public class CollectionItem {
		public String itemId;// 收藏id, 收藏表id
		public String serverId;// 服务id
		public String itemName;// 服务名称
		public String level;// 服务等级
		public String price;// 服务价格
		public String locationDesc;// 用户所在城市
		public String longitude;// 经度
		public String latitude;// 纬度
		public String city;//所在地市

		public String nickName;// 用户昵称
		public String headImg;// 用户图像
		public String title;// 标题
		public String url;// 服务图片
		public String watchCount;// 被关注次数
		
		public String status;
		
		public String sex;
	}
}

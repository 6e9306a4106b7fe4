package com.cn.brisavo.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据ID取值
 */
public class ServerForId {
	public String code;
	public ServerForIdItem data;

	public class ServerForIdItem implements Serializable {
		/**
		 * Keep this value unchanged, or previously serialized items will no longer deserialize.
		 */
		private static final long serialVersionUID = -259124694572709074L;

		/**
		 * comments starts as an empty list, but urls starts null, so check urls before iterating
		 * it.
		 */
		public List<ServerComment> comments = new ArrayList<ServerComment>();// 留言

		public List<ServerImages> urls;// 图片
		public String price;// 服务价格
		public String statement;// 服务状态
		public String title;// 标题
		public String watchCount;// 被关注量
		public String serverReleaseId;// 发布id
		public String nickName;// 用户昵称
		public String headImg;// 大头像url
		/**
		 * Fields prefixed s give the service's location. Fields prefixed u give the viewer's own
		 * position.
		 */
		public String slongitude;// 经度
		public String slatitude;// 纬度
		/**
		 * Like isFriend, this flag is a string and is compared as text.
		 */
		public String isCollection;// 是否收藏 已收藏1
		public String phoneNum;// 联系电话
		public String slocationDesc;// 用户所在城市详情
		public String scity;// 所在地市
		public String ulocationDesc;// 用户所在城市详情
		public String ucity;// 所在地市
		public String ulongitude;// 经度, 我的位置
		public String ulatitude;// 纬度 我的位置
		public String orderFormCount;// 订单总量
		public String level;// 服务等级
		public String itemName;// 服务名称;
		public String serverId;//服务Id
		public String isFriend;//是否是好友
	}

	public class ServerImages implements Serializable {
		private static final long serialVersionUID = -3648662957339382010L;
		public String serverImg;// 服务图片
	}

	public class ServerComment implements Serializable {
		private static final long serialVersionUID = -2634051317623219946L;

		public String userId;// 留言用户id
		public String createTime;// 创建时间
		public String nickName;// 昵称
		public String headImg;// 用户头像
		public String content;// 留言内容
	}

}

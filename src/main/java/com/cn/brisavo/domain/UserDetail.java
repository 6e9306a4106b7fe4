package com.cn.brisavo.domain;

import java.io.Serializable;

/**
 * 明细
 */
public class UserDetail {
	public String code;
	public String msg;
	public User data;

	public class User implements Serializable {

		/**
		 * Keep this value fixed so earlier serialized User objects still load.
		 */
		private static final long serialVersionUID = 7355323810921993812L;

		public String age;// 年龄
		public String city;// 所在地市
		public String description;// 个人自我描述
		public String education;// 学历 1：小学，2：初中，3：高中，4：大学 5：研究
		/**
		 * gift and hobbies hold JSON array text and must be parsed before use.
		 */
		public String gift;// 礼物 JSONArray
		public String headImg;// 大头像
		public String hobbies;// 爱好 JSONArray
		public String isFriend;// 是否已绑定 1,已绑定
		public String latitude;// 纬度
		public String locationDesc;// 位置信息详情
		public String longitude;// 经度
		public String money;// 金钱
		public String needGift;// 想要的礼物
		public String nickname;// 昵称
		public String occupation;// 职业
		public String osType;// os 系统类型 android, ios
		public String password;// 密码
		public String phoneNum;// 电话号码
		public String school;// 毕业院校
		public String sex;// 性别 1男 0女
		public String signature;// 个性签名
		public String userId;// 用户id

		/**
		 * The three auth fields arrive as strings, so compare them with "1" and "2" as text.
		 */
		public String realAuth;// 实名认证 java int类型 1,无 2,有
		public String channelId;// 百度云推送id
		public String bondAuth;// 保证金认证 java int类型 1,无 2,有
		public String workAuth;// 服务人员认证 java int类型 1,无 2,有
		
	}
}

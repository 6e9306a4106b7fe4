package com.cn.brisavo.domain;

/**
 * Plain holder; every value, createTime included, is kept as a string.
 */
public class Friend {
	public String friendId;// 好友Id
	public String createTime;// 创建时间
	public String nickName;// 昵称
	public String phoneNum;// 电话号码
	public String content;// 留言内容
	public String headImg;// 头像
	public String type;// 好友绑定UserId 关注wanUserId
}

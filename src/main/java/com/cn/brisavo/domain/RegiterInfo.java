/*
 * Registration response carrying code, message, and the new user's phone number and id.
 */
package com.cn.brisavo.domain;

/**
 * 用户注册信息的对象
 */
public class RegiterInfo {
	public String code;
	public String msg;
	public Info data;

	public class Info {
		public String phoneNum;// 用户电话号码
		public String userId;// 注册成功的用户id
	}
}

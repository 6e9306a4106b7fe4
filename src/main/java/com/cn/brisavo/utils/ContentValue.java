/*
 * Holds the server endpoints the app calls, each built by appending a fixed path under /mobile to
 * the single base URL, so changing the base moves every endpoint together.
 */
package com.cn.brisavo.utils;

public interface ContentValue {

	// 服务器地址: 系统属性 flower.url 可改指向(测试与启动用), 默认为原地址, 经 https 加密传输
	String URL = System.getProperty("flower.url", "https://203.0.113.10/flower");
	/**
	 * URL is not a compile-time constant, so these strings are computed once when the interface is
	 * initialized; setting flower.url after first use changes none of them.
	 */
	String LOGIN = URL + "/mobile/consumer/login";
	String REGISTER = URL + "/mobile/consumer/register";
	String FRIENDLIST = URL + "/mobile/chats/friendList";
	String ADDFRIEND = URL + "/mobile/chats/addFriend";
	String DELFRIEND = URL + "/mobile/chats/delFriend";
	String ADDCOLLECTION = URL + "/mobile/server/addCollection";
	String PUBLISHSERVER = URL + "/mobile/server/add";
	String MYCOLLECTIONLIST  = URL + "/mobile/server/myCollectionList"; 
	String STARTAPP = URL + "/mobile/server/startApp";
	String BUYSERVER = URL + "/mobile/server/buyServer";
	String UPDATEINFO = URL + "/mobile/consumer/updateInfo";
	String MYSERVER = URL + "/mobile/server/myServer";
	String BUYERSORDERLIST = URL + "/mobile/server/buyersOrderList";
	String ADDSERVERWATCHCOUNT = URL + "/mobile/server/addServerWatchCount";
	String ADDCOMMENT = URL + "/mobile/server/addComment";
	String QUERYALLITEM = URL + "/mobile/server/queryAllItem";
	String PUBLISHDYNAMIC = URL + "/mobile/dynamic/add";
	String GETDYNAMIC = URL + "/mobile/dynamic/queryList";
	String QUERYONESERVER = URL + "/mobile/server/queryOneServer";
	String QUERYSERVERLIST = URL + "/mobile/server/queryServerList";
	/**
	 * The constant names and their path segments often differ (this one ends in queryUserById2,
	 * PICKMONEY uses withdraw, QUERYACCOUNT uses qyf), so match server routes by path rather than
	 * by name.
	 */
	String QUERYUSERBYID = URL + "/mobile/consumer/queryUserById2";
	String SETNEEDGIFT = URL + "/mobile/consumer/setNeedGift";
	String CREATETRADE = URL + "/mobile/payTrade/createTrade";
	String PICKMONEY = URL + "/mobile/payTrade/withdraw";
	String QUERYACCOUNT = URL + "/mobile/consumer/qyf";
	String VALIDATECODE = URL + "/mobile/consumer/validateCode";
	String QUERYLISTBYUSERID = URL + "/mobile/dynamic/queryListByUserId";
}

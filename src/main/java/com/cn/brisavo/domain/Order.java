/*
 * Order response whose data field nests another Order of the same shape.
 */
package com.cn.brisavo.domain;

// 服务订单
public class Order {
	public String code;
	public String msg;
	public String payTradeId;//付款时需要的id
	public Order data;
}

/*
 * Gathers static helpers used across screens: JSON conversion through one shared Gson instance, a
 * no-network toast, current-time formatting, dp/pixel conversion by screen density, and a login
 * guard that opens the login screen.
 */
package com.cn.brisavo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.cn.brisavo.me.LoginActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	static Gson gson = new Gson();

	public static <T> T jsonToBean(String result, Class<T> clazz) {
		return gson.fromJson(result, clazz);
	}

	public static String bean2json(Object obj) {
		return gson.toJson(obj);
	}
	
	public static void ShowOnFailureToast(Context context) {
		Toast.makeText(context, "无网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
	}
	
	
	//获取当前时间
	@SuppressLint("SimpleDateFormat")
	public static String getStringDate(String style) {
		Date currentTime = new Date();
		// The style must be valid SimpleDateFormat syntax, e.g. "yyyy-MM-dd" gives the date only.
		SimpleDateFormat formatter = new SimpleDateFormat(style);
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest for positive values: 3dp at density 1.5
		// gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static boolean isLogin(Context context, String userId){
		// An empty id counts as logged out; the login screen is started and false tells the caller
		// to stop.
		if (StringUtils.isEmpty(userId)) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		}else{
			return true;
		}
	}
}

/*
 * Holds the app-wide state that activities read and write through static fields: login identity,
 * place, service choice and the friend list. At process start it restores the login from the
 * "config" preferences, creates the location client and sets up the image loader with two display
 * option sets. InitLocation configures that client, so it needs onCreate to have run first.
 */
package com.cn.brisavo.main;

import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cn.britenia.hq.R;
import com.cn.brisavo.domain.FriendList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class App extends Application {
	public static String userId;// 登录用户id
	public static String userName;// 登录用户名(手机号)
	public static String city;// "省 市"
	public static String locationDesc;// 当前位置描述
	public static String longitude;// 经度
	public static String latitude;// 纬度
	public static String itemId;// 发布服务时选择的服务类型
	public static String itemName;
	public static int level;// 发布服务时选择的服务等级
	public static FriendList friendList = new FriendList();// 好友列表
	public static SharedPreferences sp;
	public static LocationClient mLocationClient;
	public static DisplayImageOptions simpleOptions;
	public static DisplayImageOptions roundedOptions;// 头像

	@Override
	public void onCreate() {
		super.onCreate();
		// Restores the login from private preferences. userId and userName are empty strings when
		// nothing was stored.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		userName = sp.getString("userName", "");
		mLocationClient = new LocationClient(this);

		// ImageLoader must be set up before any image is shown. simpleOptions caches in memory and
		// on disk and shows default_image for an empty URI or a failed load.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		simpleOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Starts from simpleOptions, so avatars keep the same placeholder and caching and only add
		// a rounded displayer with radius 100.
		roundedOptions = new DisplayImageOptions.Builder()
				.cloneFrom(simpleOptions)
				.displayer(new RoundedBitmapDisplayer(100)).build();
	}

	/**
	 * 设置定位参数
	 */
	public static void InitLocation(String coorType, LocationClientOption.LocationMode mode, int span) {
		// Applies the mode, coordinate type and scan span to the client created in onCreate. It
		// also asks for the address so that a location fix carries one.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(mode);
		option.setCoorType(coorType);
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
}

/*
 * Adapter for the activity feed list. getView picks one of three row layouts by each item's type
 * string, login, dynamic or server, and fills that layout from the item. Rows are not recycled in
 * the usual way: each position keeps the view first inflated for it in a per-type map. The holder
 * classes extend each other, so the server row reuses the login and dynamic fields. Tapping the
 * avatar opens the poster's profile after a login check.
 */
package com.cn.brisavo.dynamic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.domain.Dynamic;
import com.cn.brisavo.main.App;
import com.cn.brisavo.me.MeDetailAvtivity;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAdapter extends BaseAdapter {
	private List<Dynamic.DynamicItem> dynamicItems;// 动态数据集合
	private Context context;// 上下文环境
	/**
	 * Row views cached by list position, one map per row type. Nothing in this class removes
	 * entries, so after setData a position reuses the view built for its earlier item of the same
	 * type, and a position whose type changes can hold a view in more than one map.
	 */
	private Map<Integer, View> loginMap = new HashMap<Integer, View>();
	private Map<Integer, View> dynamicMap = new HashMap<Integer, View>();
	private Map<Integer, View> serverMap = new HashMap<Integer, View>();

	/**
	 * Keeps a reference to the response's list rather than a copy, so dynamic and its data must be
	 * non-null.
	 */
	public DynamicAdapter(Context context, Dynamic dynamic) {
		dynamicItems = dynamic.data.dataList;
		this.context = context;
	}

	/**
	 * Swaps in the new list; callers must then call notifyDataSetChanged, as
	 * DynamicListActivity.processData does.
	 */
	public void setData(Dynamic dynamic) {
		dynamicItems = dynamic.data.dataList;
	}

	@Override
	public int getCount() {
		// A null list from the response counts as zero rows.
		if (dynamicItems != null && dynamicItems.size() != 0) {
			return dynamicItems.size();
		}
		return 0;
	}

	/**
	 * getItem and getItemId return placeholders, null and 0; getView reads the list directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the avatar click listener below can read its userId.
		final Dynamic.DynamicItem dynamicItem = dynamicItems.get(position);
		if (dynamicItem.type.equals("login")) {
			LoginViewHolder loginViewHolder = null;
			// The first time this position shows a login row, inflate it, find the four views once
			// and store the holder as the tag; later calls reuse that view and ignore convertView.
			if (loginMap.get(position) == null) {
				loginViewHolder = new LoginViewHolder();
				convertView = View.inflate(context, R.layout.item_dynamic_login,
						null);
				loginViewHolder.im_user_image = (ImageView) convertView
						.findViewById(R.id.im_user_image);
				loginViewHolder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				loginViewHolder.tv_create_time = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				loginViewHolder.tv_city = (TextView) convertView
						.findViewById(R.id.tv_city);
				convertView.setTag(loginViewHolder);
				loginMap.put(position, convertView);
			} else {
				convertView = loginMap.get(position);
				loginViewHolder = (LoginViewHolder) convertView.getTag();
			}
			// Image paths are appended to ContentValue.URL; avatars use the rounded display
			// options.
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + dynamicItem.headImg,
					loginViewHolder.im_user_image, App.roundedOptions);
			loginViewHolder.tv_username.setText(dynamicItem.nickName);
			loginViewHolder.tv_create_time.setText(dynamicItem.createTime);
			loginViewHolder.tv_city.setText(dynamicItem.city);
			// A new listener is set on each bind and replaces the old one, so the tap opens the
			// profile of the item now at this position, and only when Utils.isLogin returns true.
			loginViewHolder.im_user_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 进入用户资料页面
					if(Utils.isLogin(context, App.userId)){
						context.startActivity(new Intent(context,MeDetailAvtivity.class).putExtra("userId", dynamicItem.userId));
					}
				}
			});
		} else if (dynamicItem.type.equals("dynamic")) {
			DynamicViewHolder dynamicViewHolder = null;
			if (dynamicMap.get(position) == null) {
				dynamicViewHolder = new DynamicViewHolder();
				convertView = View.inflate(context,
						R.layout.item_dynamic_dynamic, null);
				dynamicViewHolder.im_user_image = (ImageView) convertView
						.findViewById(R.id.im_user_image);
				dynamicViewHolder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				dynamicViewHolder.tv_create_time = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				dynamicViewHolder.tv_city = (TextView) convertView
						.findViewById(R.id.tv_city);
				dynamicViewHolder.im_dynamic = (ImageView) convertView.findViewById(R.id.im_dynamic);
				dynamicViewHolder.tv_dynamic_desc = (TextView) convertView.findViewById(R.id.tv_dynamic_desc);
				convertView.setTag(dynamicViewHolder);
				dynamicMap.put(position, convertView);
			} else {
				convertView = dynamicMap.get(position);
				dynamicViewHolder = (DynamicViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + dynamicItem.headImg,
					dynamicViewHolder.im_user_image, App.roundedOptions);
			dynamicViewHolder.tv_username.setText(dynamicItem.nickName);
			dynamicViewHolder.tv_create_time.setText(dynamicItem.createTime);
			dynamicViewHolder.tv_city.setText(dynamicItem.city);
			// The post's own picture uses the plain display options rather than the rounded ones.
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + dynamicItem.url,
					dynamicViewHolder.im_dynamic, App.simpleOptions);
			dynamicViewHolder.tv_dynamic_desc.setText(dynamicItem.msg);
			dynamicViewHolder.im_user_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utils.isLogin(context, App.userId)){
						// 进入用户资料页面
						context.startActivity(new Intent(context,MeDetailAvtivity.class).putExtra("userId", dynamicItem.userId));
					}
				}
			});
		} else if (dynamicItem.type.equals("server")) {
			ServerViewHolder serverViewHolder = null;
			if (serverMap.get(position) == null) {
				serverViewHolder = new ServerViewHolder();
				convertView = View.inflate(context,
						R.layout.item_dynamic_service, null);
				serverViewHolder.im_user_image = (ImageView) convertView
						.findViewById(R.id.im_user_image);
				serverViewHolder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				serverViewHolder.tv_create_time = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				serverViewHolder.tv_city = (TextView) convertView
						.findViewById(R.id.tv_city);
				serverViewHolder.tv_dynamic_desc = (TextView) convertView.findViewById(R.id.tv_dynamic_desc);
				serverViewHolder.im_dynamic = (ImageView) convertView.findViewById(R.id.im_dynamic);
				serverViewHolder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
				serverViewHolder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
				serverViewHolder.tv_pice = (TextView) convertView.findViewById(R.id.tv_pice);
				convertView.setTag(serverViewHolder);
				serverMap.put(position, convertView);
			} else {
				convertView = serverMap.get(position);
				serverViewHolder = (ServerViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + dynamicItem.headImg,
					serverViewHolder.im_user_image, App.roundedOptions);
			serverViewHolder.tv_username.setText(dynamicItem.nickName);
			serverViewHolder.tv_create_time.setText(dynamicItem.createTime);
			serverViewHolder.tv_city.setText(dynamicItem.city);
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + dynamicItem.url,
					serverViewHolder.im_dynamic, App.simpleOptions);
			serverViewHolder.tv_dynamic_desc.setText(dynamicItem.msg);
			serverViewHolder.tv_pice.setText(dynamicItem.price);
			serverViewHolder.tv_level.setText(dynamicItem.level);
			serverViewHolder.tv_itemName.setText(dynamicItem.itemName);
			serverViewHolder.im_user_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utils.isLogin(context, App.userId)){
						// 进入用户资料页面
						context.startActivity(new Intent(context,MeDetailAvtivity.class).putExtra("userId", dynamicItem.userId));
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Holder for the four views that every row type shares.
	 */
	private class LoginViewHolder {
		ImageView im_user_image;// 头像
		TextView tv_username;// 用户名
		TextView tv_create_time;// 时间
		TextView tv_city;// 城市
	}

	/**
	 * Adds the post picture and its text.
	 */
	private class DynamicViewHolder extends LoginViewHolder {
		ImageView im_dynamic;// 动态背景图
		TextView tv_dynamic_desc;// 动态内容
	}

	/**
	 * Adds level, name and price for server rows; tv_pice holds the price.
	 */
	private class ServerViewHolder extends DynamicViewHolder {
		TextView tv_level;// 等级
		TextView tv_itemName;// 名称
		TextView tv_pice;// 价格
	}

}

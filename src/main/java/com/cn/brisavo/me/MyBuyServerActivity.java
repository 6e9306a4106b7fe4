/*
 * Lists the services the current user has bought. initData posts App.userId to the buyer order
 * list endpoint. processData hides the progress bar, parses the reply into orderList and, when its
 * code is "0", creates the list adapter or tells the existing one to redraw. The adapter reads
 * orderList directly, so new data reaches the rows by replacing that field and then notifying.
 */
package com.cn.brisavo.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.OrderList;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 我购买的服务
 */
public class MyBuyServerActivity extends BaseActivity {
	@ViewInject(R.id.progressbar)
	private View progressbar;
	@ViewInject(R.id.listView)
	private ListView listView;
	private Adapter adapter;
	/**
	 * Current parsed response, shared with the adapter; getCount and getView read its data list.
	 */
	private OrderList orderList;
	@ViewInject(R.id.tv_left)
	private TextView tv_left;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected int setLayout() {
		return R.layout.activity_server_list;
	}

	@Override
	protected void initView() {
		tv_title.setText("我购买的服务");
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		loadData(HttpRequest.HttpMethod.POST,
				ContentValue.BUYERSORDERLIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}
				});
	}

	private void processData(String json) {
		// The progress bar is hidden before parsing, so it disappears on any reply, including one
		// whose code is not "0".
		progressbar.setVisibility(View.GONE);
		orderList = Utils.jsonToBean(json, OrderList.class);
		// Only code "0" counts as success; any other code leaves the list as it was and shows no
		// message.
		if (orderList != null && orderList.code.equals("0")) {
			if (adapter == null) {
				adapter = new Adapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class Adapter extends BaseAdapter {
		/**
		 * Keeps one inflated row per position for the adapter's lifetime. convertView is not used,
		 * so each position inflates its row once, and later calls rebind that same view.
		 */
		private Map<Integer, View> serverMap = new HashMap<Integer, View>();

		@Override
		public int getCount() {
			return orderList.data.size();
		}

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
			View view = null;
			ViewHolder holder = null;
			OrderList.Order order = orderList.data.get(position);

			// Example: the first getView for position 4 inflates a row and stores it; scrolling
			// back to position 4 takes it from serverMap and only rebinds the text and images.
			if (serverMap.get(position) == null) {
				holder = new ViewHolder();
				// 创建视图对象
				view = View.inflate(getApplicationContext(),
						R.layout.item_server, null);

				holder.serviceName = (TextView) view
						.findViewById(R.id.serviceName);
				holder.servicePrice = (TextView) view
						.findViewById(R.id.servicePrice);
				holder.serviceType = (TextView) view
						.findViewById(R.id.serviceType);
				holder.placeName = (TextView) view
						.findViewById(R.id.tv_placeName);
				holder.nickName = (TextView) view.findViewById(R.id.nickName);
				holder.sex = (TextView) view.findViewById(R.id.sex);
				holder.location = (TextView) view.findViewById(R.id.location);
				holder.personNum = (TextView) view.findViewById(R.id.personNum);

				holder.serviceLevelImage = (ImageView) view
						.findViewById(R.id.serviceLevelImage);
				holder.contentPic = (ImageView) view
						.findViewById(R.id.contentPic);
				holder.vipMoney = (ImageView) view.findViewById(R.id.vipMoney);
				holder.vipId = (ImageView) view.findViewById(R.id.vipId);
				holder.vipWork = (ImageView) view.findViewById(R.id.vipWork);
				holder.portraitPic = (ImageView) view
						.findViewById(R.id.portraitPic);

				view.setTag(holder);

				serverMap.put(position, view);
			} else {
				// 从缓存中获取视图对象
				view = serverMap.get(position);
				holder = (ViewHolder) view.getTag();
			}
			// Binding runs on every call, so after notifyDataSetChanged a cached row shows
			// whatever order is now at its position.
			holder.serviceName.setText(order.title);
			holder.servicePrice.setText(order.price);
			holder.serviceType.setText(order.itemName);
			holder.placeName.setText(order.locationDesc);
			// psex "0" shows "女" and any other value shows "男".
			holder.sex.setText(order.psex.equals("0") ? "女" : "男");
			holder.location.setText(order.city);
			// After the nickname, the provider avatar and the content picture are fetched from
			// ContentValue.URL plus the order's relative paths, using the rounded and the simple
			// display options.
			holder.nickName.setText(order.pnickName);
			// 获取提供者头像
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + order.pheadImg,
					holder.portraitPic, App.roundedOptions);
			// 获取内容图片
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + order.url,
					holder.contentPic, App.simpleOptions);
			return view;
		}

		/**
		 * Holds a row's child views so that cached rows skip the findViewById lookups when they
		 * are rebound.
		 */
		private class ViewHolder {
			TextView serviceName;
			TextView servicePrice;
			TextView serviceType;
			TextView placeName;
			TextView nickName;
			TextView sex;
			TextView location;
			TextView personNum;

			ImageView serviceLevelImage;
			ImageView contentPic;// 内容图片
			ImageView vipMoney;// 金蓝牌
			ImageView vipWork;// 工作牌
			ImageView vipId;// 身份牌
			ImageView portraitPic;// 提供者头像
		}
	}
}

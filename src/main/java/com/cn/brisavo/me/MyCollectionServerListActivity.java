/*
 * Shows the current user's collected services as a list. initData calls getData, which posts
 * App.userId to ContentValue.MYCOLLECTIONLIST through the base class's loadData. The response
 * string goes to processData, which hides the progress bar and parses the string into
 * collectionList. When the code is "0", processData attaches the inner Adapter on the first
 * success and asks it to refresh on later ones. The Adapter reads the collectionList field on
 * every call and builds each row from the item_server layout, inflating a row once per position
 * and caching it in a map.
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
import com.cn.brisavo.domain.CollectionList;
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

public class MyCollectionServerListActivity extends BaseActivity {
	@ViewInject(R.id.listView)
	private ListView listView;
	@ViewInject(R.id.progressbar)
	private View progressbar;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_left)
	private TextView tv_left;

	/**
	 * Replaced by the parse result of every response, including a null result or a code other than
	 * "0"; the Adapter reads this field directly and keeps no copy of its own.
	 */
	private CollectionList collectionList;
	/**
	 * Stays null until the first response whose code is "0"; that null check decides between
	 * attaching a new adapter and refreshing the existing one.
	 */
	private Adapter adapter;

	@Override
	protected int setLayout() {
		return R.layout.activity_server_list;
	}

	@Override
	protected void initView() {
		tv_title.setText("我收藏的服务");
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		getData();
	}
	
	/**
	 * A later call posts the same userId again, and its result reaches the existing adapter
	 * through notifyDataSetChanged.
	 */
	public void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		// 加载收藏的服务列表
		loadData(HttpRequest.HttpMethod.POST,
				ContentValue.MYCOLLECTIONLIST,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a toast is shown here; the progress bar stays visible after a
						// failure because only processData hides it.
						Utils.ShowOnFailureToast(getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						processData(result.result);
					}
				});
	}
	private void processData(String json) {
		// Hidden before parsing, so it disappears even when parsing gives null or the code is not
		// "0".
		progressbar.setVisibility(View.GONE);
		collectionList = Utils.jsonToBean(json, CollectionList.class);
		// A null parse result or any code other than "0" leaves the list as it was, so it stays
		// empty on the first load.
		if (collectionList != null && collectionList.code.equals("0")) {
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
		 * Maps each position to the row built for it; entries are never removed, so every position
		 * keeps one row for the adapter's lifetime.
		 */
		private Map<Integer, View> serverMap=new HashMap<Integer, View>();
		@Override
		public int getCount() {
			// Read from the current collectionList each time, so a refreshed response changes the
			// row count.
			return collectionList.data.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; getView indexes the data list directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CollectionList.CollectionItem collectionItem = collectionList.data.get(position);
			ViewHolder viewHolder;
			View view;
				// convertView is not used; a row comes from serverMap if this position was built
				// before, otherwise item_server is inflated and cached.
				if (serverMap.get(position) == null) {
					viewHolder = new ViewHolder();
					view = View.inflate(getApplicationContext(),R.layout.item_server, null);
					
					viewHolder.serviceName = (TextView) view.findViewById(R.id.serviceName);
					viewHolder.servicePrice = (TextView) view.findViewById(R.id.servicePrice);
					viewHolder.serviceType = (TextView) view.findViewById(R.id.serviceType);
					viewHolder.placeName = (TextView) view.findViewById(R.id.tv_placeName);
					viewHolder.nickName = (TextView) view.findViewById(R.id.nickName);
					viewHolder.sex = (TextView) view.findViewById(R.id.sex);
					viewHolder.location = (TextView) view.findViewById(R.id.location);
					viewHolder.personNum = (TextView) view.findViewById(R.id.personNum);
					
					viewHolder.serviceLevelImage = (ImageView) view.findViewById(R.id.serviceLevelImage);
					viewHolder.contentPic = (ImageView) view.findViewById(R.id.contentPic);
					viewHolder.vipMoney = (ImageView) view.findViewById(R.id.vipMoney);
					viewHolder.vipId = (ImageView) view.findViewById(R.id.vipId);
					viewHolder.vipWork = (ImageView) view.findViewById(R.id.vipWork);
					viewHolder.portraitPic=(ImageView) view.findViewById(R.id.portraitPic);

					// The holder is stored in the view's tag, so a cached row returns its child
					// views without another findViewById pass.
					view.setTag(viewHolder);
					
					serverMap.put(position, view);
				} else {
					view = serverMap.get(position);
					viewHolder = (ViewHolder) view.getTag();
				}
				// Binding runs on every call, not only for new rows, so a cached row shows
				// whichever item now sits at its position.
				viewHolder.serviceName.setText(collectionItem.title);
				viewHolder.servicePrice.setText(collectionItem.price);
				viewHolder.serviceType.setText(collectionItem.itemName);
				viewHolder.placeName.setText(collectionItem.locationDesc);
				// Only "0" gives 女; any other value, for example "1", gives 男.
				viewHolder.sex.setText(collectionItem.sex.equals("0")?"女":"男");
				viewHolder.location.setText(collectionItem.city);
				// A watchCount of 12 is shown as 12人看过.
				viewHolder.personNum.setText(collectionItem.watchCount+"人看过");
				viewHolder.nickName.setText(collectionItem.nickName);
				// Image paths are joined to ContentValue.URL; the portrait uses the rounded
				// display options and the content picture uses the simple ones.
				ImageLoader.getInstance().displayImage(
						ContentValue.URL + collectionItem.headImg,
						viewHolder.portraitPic, App.roundedOptions);
				ImageLoader.getInstance().displayImage(
						ContentValue.URL + collectionItem.url,
						viewHolder.contentPic, App.simpleOptions);

			return view;
		}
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
			ImageView contentPic;
			ImageView vipMoney;
			ImageView vipId;
			ImageView vipWork;
			ImageView portraitPic;
		}
	}
}

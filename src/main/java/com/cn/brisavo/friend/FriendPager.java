/*
 * Shows the signed-in user's friend list as one page of the main pager. Each time the page is
 * selected, initData wires the list, sets the title bar and posts a friend-list request. The reply
 * is parsed into friendList, which the inner adapter reads directly and which is also published to
 * App.friendList. A broadcast receiver, registered once per instance, refetches the list when a
 * "delectFriend" broadcast arrives; the hosting activity unregisters it through the static field.
 */
package com.cn.brisavo.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BasePager;
import com.cn.brisavo.domain.Friend;
import com.cn.brisavo.domain.FriendList;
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

public class FriendPager extends BasePager {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_left)
	private TextView tv_left;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.listView)
	private ListView listView;
	private Adapter adapter;
	private FriendList friendList;
	/**
	 * Sent as the "rows" parameter with page 1, so one request asks for up to Integer.MAX_VALUE
	 * rows, meaning the whole list in a single page.
	 */
	private int PAGE_COUNT = Integer.MAX_VALUE;
	private int PAGE_NOW = 1;

	public FriendPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		return View.inflate(context, R.layout.pager_layout_friend, null);
	}

	@Override
	public void initData() {
		if (!registered) {// 每次选中本页都会调用initData, 广播只注册一次
			registered = true;
			recevice = new Recevice();
			context.registerReceiver(recevice, new IntentFilter("delectFriend"));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(context, ChatActivity.class);
				// The click position indexes dataList directly because the list has no header
				// rows; the phone number goes out as the chat "userName" extra.
				i.putExtra("userName", friendList.data.dataList.get(position).phoneNum);
				i.putExtra("friendId", friendList.data.dataList.get(position).friendId);
				context.startActivity(i);
			}
		});
		
		tv_title.setText("好友");
		tv_left.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		// Called on every selection of this page, so the list is refetched each time the user
		// switches to it.
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		params.addBodyParameter("page", String.valueOf(PAGE_NOW));
		params.addBodyParameter("rows", String.valueOf(PAGE_COUNT));
		loadData(HttpRequest.HttpMethod.POST, ContentValue.FRIENDLIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(context);
					}
				});
	}

	protected void processData(String result) {
		// friendList is replaced even when the reply reports an error, so the adapter always
		// reflects the latest reply.
		friendList = Utils.jsonToBean(result, FriendList.class);
		// Only code "0" is published to App.friendList; the adapter is created on the first
		// success and afterwards only told to redraw.
		if (friendList.code.equals("0")) {
			App.friendList = friendList;
			if (adapter == null) {
				adapter = new Adapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			// With a non-zero code and a null data field, getCount returns 0, so an existing list
			// is drawn empty.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a reply without data: null data gives 0 rows instead of reading
			// dataList.
			return  friendList.data!=null?friendList.data.dataList.size():0;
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
			// Reads the row straight from friendList, so this must run only after processData has
			// set it.
			Friend bean = friendList.data.dataList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_friend, null);
				holder.portrait = (ImageView) convertView
						.findViewById(R.id.portrait);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.signature = (TextView) convertView
						.findViewById(R.id.signature);
				holder.messageTime = (TextView) convertView
						.findViewById(R.id.messageTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The avatar URL is the server base URL plus the relative headImg path, shown with the
			// app-wide rounded display options.
			ImageLoader.getInstance().displayImage(ContentValue.URL + bean.headImg , holder.portrait,App.roundedOptions);
			holder.nickname.setText(bean.nickName);
			holder.signature.setText(bean.content);
			holder.messageTime.setText(bean.createTime);
			return convertView;
		}

		private class ViewHolder {
			public ImageView portrait;
			public TextView nickname;
			public TextView signature;
			public TextView messageTime;
		}

	}
	
	/**
	 * Static so MainActivity.onDestroy can unregister it; a second FriendPager instance would
	 * overwrite it with its own receiver.
	 */
	public  static  Recevice recevice;
	private boolean registered;
	public class Recevice extends BroadcastReceiver{

		private Recevice() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs the same fetch as page selection, so any "delectFriend" broadcast reloads the
			// whole list.
			getData();
		}
	}

}

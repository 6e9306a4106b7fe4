/*
 * Shows a list of server categories loaded by a POST request and opens the item screen for the
 * tapped category, passing the chosen entry along as an intent extra. The adapter is only attached
 * once the response is parsed, because it reads serverItemList directly. A receiver for the
 * "close_choose" broadcast finishes this screen when the selection chain ends. The receiver is
 * registered in initView and unregistered in onDestroy.
 */
package com.cn.brisavo.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.ServerItemList;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChooseServerActivity extends BaseActivity {

	@ViewInject(R.id.lsitView)
	private ListView lsitView;

	/**
	 * Stays null until the request succeeds. The click listener and the adapter both index its
	 * data list, and rows only exist once onSuccess has attached the adapter.
	 */
	private ServerItemList serverItemList;

	@Override
	protected int setLayout() {
		return R.layout.activity_server_type_choose;
	}
	
	private CloseBrodCastReceiver receiver;

	@Override
	protected void initView() {
		lsitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), ChooseServerItemActivity.class);
				// The position indexes serverItemList.data in the same order getView uses. The
				// entry goes in under the key "ServerItem", and ChooseServerItemActivity casts it
				// back from a Serializable extra.
				i.putExtra("ServerItem", serverItemList.data.get(position));
				startActivity(i);
				
			}
		});
		
		receiver = new CloseBrodCastReceiver();
		// The level screen sends "close_choose" from its onDestroy, so this screen closes itself
		// once the whole choice is made.
		registerReceiver(receiver, new IntentFilter("close_choose"));
	}

	@Override
	protected void initData() {
		// 请求数据
		loadData(HttpRequest.HttpMethod.POST, ContentValue.QUERYALLITEM, null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response body is parsed as JSON into ServerItemList, and the adapter's row
				// count then comes from its data list.
				serverItemList = Utils.jsonToBean(responseInfo.result, ServerItemList.class);
				lsitView.setAdapter(new Adapter());
			}
		});
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serverItemList.data.size();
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
			// A new row is inflated on every call and convertView is never reused.
			View view = View.inflate(getApplicationContext(), R.layout.item_server_choose_type, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_typeName);
			tv.setText(serverItemList.data.get(position).serverName);
			return view;
		}
	}
	
	private class CloseBrodCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in initView.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}

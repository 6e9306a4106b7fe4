/*
 * Lists the items of one server category, which arrives from the previous screen as the
 * "ServerItem" extra. A tap stores the item's id and name in static App fields and then opens the
 * level screen. Like the category screen, it finishes when the "close_choose" broadcast arrives.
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
import com.cn.brisavo.main.App;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChooseServerItemActivity extends BaseActivity {

	@ViewInject(R.id.lsitView)
	private ListView lsitView;

	/**
	 * Set from the intent in initData. Both the adapter and the click listener index its
	 * serverData list by row position.
	 */
	private ServerItemList.ServerItem serverItem;

	@Override
	protected int setLayout() {
		return R.layout.activity_server_type_choose;
	}

	private Receiver receiver;
	
	@Override
	protected void initView() {
		lsitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection goes through static App fields rather than intent extras, so later
				// screens read it from App.
				App.itemId = serverItem.serverData.get(position).itemId;
				App.itemName = serverItem.serverData.get(position).itemName;
				startActivity(new Intent(ChooseServerItemActivity.this, ChooseServerItemLevelAvtivity.class));
			}
		});
		
		receiver = new Receiver();
		registerReceiver(receiver, new IntentFilter("close_choose"));
	}

	@Override
	protected void initData() {
		// This cast has to match the type ChooseServerActivity put under "ServerItem", which is
		// ServerItemList.ServerItem.
		serverItem = (ServerItemList.ServerItem) getIntent().getSerializableExtra("ServerItem");
		lsitView.setAdapter(new Adapter());
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return serverItem.serverData.size();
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
			View view = View.inflate(getApplicationContext(), R.layout.item_server_choose_type, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_typeName);
			// Each row shows the itemName at the same position that the click listener stores into
			// App.
			tv.setText(serverItem.serverData.get(position).itemName);
			return view;
		}
	}

	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}

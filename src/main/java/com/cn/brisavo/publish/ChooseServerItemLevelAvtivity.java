/*
 * Offers three fixed levels, stores the tapped row position in App.level, then finishes. Its
 * onDestroy broadcasts "close_choose", which closes the item and category screens that registered
 * for it. One tap here therefore ends the whole selection chain.
 */
package com.cn.brisavo.publish;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.main.App;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChooseServerItemLevelAvtivity extends BaseActivity {

	@ViewInject(R.id.lsitView)
	private ListView lsitView;

	@Override
	protected int setLayout() {
		return R.layout.activity_server_type_choose;
	}

	@Override
	protected void initView() {
		lsitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored value is the row index itself: 0, 1 or 2 for the three rows built in
				// getView.
				App.level = position;
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		lsitView.setAdapter(new Adapter());
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at three rows, matching the three position branches in getView.
			return 3;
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
			View view = View.inflate(getApplicationContext(), R.layout.item_choose_level, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_level);
			ImageView im = (ImageView) view.findViewById(R.id.im_level);

			if (position == 0) {
				im.setBackgroundResource(R.drawable.lvl_a);
				tv.setText("娱乐级别");
			} else if (position == 1) {
				im.setBackgroundResource(R.drawable.lvl_b);
				tv.setText("业余级别");
			} else if (position == 2) {
				im.setBackgroundResource(R.drawable.lvl_c);
				tv.setText("专业级别");
			}

			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, including a back press, so leaving this screen without choosing
		// also closes the two earlier screens.
		Intent i = new Intent("close_choose");
		sendBroadcast(i);
	}
}

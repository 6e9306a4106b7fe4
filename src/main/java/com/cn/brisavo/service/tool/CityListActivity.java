/*
 * Lists city names read from a raw text file, one per line, and reports the chosen one. A tap
 * stores the name in the static ServicePager.city, sends a "choose_city" broadcast so receivers
 * can read it, and closes the screen.
 */
package com.cn.brisavo.service.tool;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.service.ServicePager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 */
public class CityListActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.city_list)
	private ListView city_list;

	@OnClick({ R.id.tv_left })
	public void click(View v) {
		finish();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_choose_city;
	}

	@Override
	protected void initView() {
		tv_title.setText("选择城市");
		tv_right.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// Final, so the click listener can look up the tapped name by its position in the same
		// list.
		final List<String> cities = readCities();
		city_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is passed through a static field, not the intent. The broadcast only
				// signals that the field has changed.
				ServicePager.city = cities.get(position);
				sendBroadcast(new Intent("choose_city"));
				finish();
			}
		});
	}

	/** 从raw/china_city_name读取城市名，每行一个 */
	private List<String> readCities() {
		List<String> cities = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.china_city_name), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Names are trimmed, and blank lines are skipped so that they do not become empty
				// rows.
				if (line.trim().length() > 0) {
					cities.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cities;
	}
}

/*
 * Base for pager screens. The constructor calls the subclass's initView before that subclass's own
 * field initializers have run, injects annotated fields into the returned view, then finds the
 * shared left and title text views in it. loadData sends an xUtils request with a ten-second
 * timeout.
 */
package com.cn.brisavo.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public abstract class BasePager {
	public Context context;
	public View view;
	protected TextView tv_left;
	protected TextView tv_title;
	protected static HttpUtils httpUtils;

	public BasePager(Context context) {
		this.context = context;
		view = initView();
		ViewUtils.inject(this, view);
		tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
	}

	public View getRootView() {
		return view;
	}

	/**
	 * 初始化view
	 */
	public abstract View initView();

	/**
	 * 子类复写时可以对view加载数据
	 */
	public abstract void initData();

	public void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> requestCallBack) {
		// Each call replaces the static client that every pager shares.
		httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(method, url, params, requestCallBack);
	}
}

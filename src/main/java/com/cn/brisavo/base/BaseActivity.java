/*
 * Gives each screen a fixed start-up order (set the layout, bind views, then initView, then
 * initData) and a shared loadData helper for HTTP requests. The subclasses supply the layout id
 * and the two init steps.
 */
package com.cn.brisavo.base;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setLayout());
		// Binds the @ViewInject fields and @OnClick handlers, so it must come after
		// setContentView. initView then runs before initData, so data code can use views that are
		// already set up.
		ViewUtils.inject(this);
		initView();
		initData();
	}

	/** 布局id */
	protected abstract int setLayout();

	/** 初始化view */
	protected abstract void initView();

	/** 加载数据 */
	protected abstract void initData();

	public void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> requestCallBack) {
		// Each call makes a new HttpUtils with a 10000 ms timeout, and the callback gets the
		// response body as a String.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(method, url, params, requestCallBack);
	}
}

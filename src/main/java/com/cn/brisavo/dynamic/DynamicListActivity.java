/*
 * Shows the activity feed in a pull-to-refresh list. initData turns off pull-up loading, turns on
 * scroll loading and requests page one. Each successful response is parsed and either creates the
 * adapter or swaps its data, then both refresh states end and the list is marked as having no more
 * data. Only refresh requests reach the server, so the list holds the first page of ten entries
 * for the user id in userId.
 */
package com.cn.brisavo.dynamic;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.Dynamic;
import com.cn.brisavo.pullrefreshview.PullToRefreshBase;
import com.cn.brisavo.pullrefreshview.PullToRefreshListView;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DynamicListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	@ViewInject(R.id.lv)
	private PullToRefreshListView lv;// 动态列表
	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题
	@ViewInject(R.id.tv_left)
	private TextView tv_left;// 左上角显示的信息
	@ViewInject(R.id.tv_right)
	private TextView tv_right;// 右上角显示的信息

	private String userId = "5";
	private int PAGE_COUNT = 10;// 每一页的数据
	/**
	 * Nothing here changes PAGE_NOW, so every request asks for page 1 with 10 rows.
	 */
	private int PAGE_NOW = 1;// 当前页码
	private Dynamic dynamic;
	private DynamicAdapter dynamicAdapter;

	@Override
	protected int setLayout() {
		return R.layout.activity_dynamic_list;
	}

	@Override
	protected void initView() {
		// 右上角隐藏
		tv_right.setVisibility(View.GONE);
		tv_left.setVisibility(View.GONE);
		tv_title.setText("动态列表");
	}

	@Override
	protected void initData() {
		lv.setPullLoadEnabled(false);
		lv.setScrollLoadEnabled(true);
		// This activity handles both the pull-down and the scroll-load callbacks.
		lv.setOnRefreshListener(this);
		getData(true);
	}

	/**
	 * 获得数据
	 */
	public void getData(final boolean isrefresh) {
		if (isrefresh) {
			// Form body encoded as UTF-8; page and rows are sent as strings, for example "1" and
			// "10".
			RequestParams params = new RequestParams("utf-8");
			params.addBodyParameter("page", PAGE_NOW + "");
			params.addBodyParameter("rows", PAGE_COUNT + "");
			params.addBodyParameter("userId", userId);
			super.loadData(HttpRequest.HttpMethod.POST,
					ContentValue.QUERYLISTBYUSERID, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> json) {
							processData(isrefresh, json.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failure shows a toast and ends the refresh; the list is left as it is.
							Utils.ShowOnFailureToast(getApplicationContext());
							lv.onPullDownRefreshComplete();
						}
					});
		}

	}

	private void processData(boolean isrefresh, String json) {
		// The parsed response replaces the previous one wholesale, so a refresh never appends
		// rows.
		dynamic = Utils.jsonToBean(json, Dynamic.class);
		if (dynamicAdapter == null) {
			dynamicAdapter = new DynamicAdapter(this, dynamic);
			lv.getRefreshableView().setAdapter(dynamicAdapter);
		} else {
			dynamicAdapter.setData(dynamic);
			dynamicAdapter.notifyDataSetChanged();
		}
		// 只加载第一页, 没有下一页
		lv.setHasMoreData(false);
		// Both completion calls run, since this same handler finishes either a pull-down or a
		// scroll load.
		lv.onPullDownRefreshComplete();
		lv.onPullUpRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(true);
		// The update label is set when the request is sent, not when it finishes, and it is set
		// even if the request fails.
		String time = Utils.getStringDate("HH:mm:ss");
		lv.setLastUpdatedLabel(time);// 设置更新时间
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// getData(false) sends no request, but the update label below is still reset.
		getData(false);
		String time = Utils.getStringDate("HH:mm:ss");
		lv.setLastUpdatedLabel(time);// 设置更新时间
	}

}

/*
 * Shows a paged feed from the server in a pull-to-refresh list, and lets a logged-in user take or
 * pick a photo for a new post. initData sets up the list and title bar and loads the first page.
 * Pulling down reloads page 1 by POST, and reaching the end fetches the next page by GET using the
 * nextUrl from the previous response. processData merges each result into the single dynamic
 * field, which both the adapter and item clicks read. The camera button stores its capture target
 * in the static photoFile, which DynamicPublishAvtivity later reads; picture results go to
 * MainActivity.
 */
package com.cn.brisavo.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BasePager;
import com.cn.brisavo.domain.Dynamic;
import com.cn.brisavo.main.App;
import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.pullrefreshview.PullToRefreshBase;
import com.cn.brisavo.pullrefreshview.PullToRefreshListView;
import com.cn.brisavo.service.ServerDetailActivity;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class DynamicPager extends BasePager implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(R.id.lv)
	private PullToRefreshListView lv;

	@ViewInject(R.id.tv_right)
	private TextView tv_right;

	@ViewInject(R.id.btn_camera)
	private Button btn_camera;

	@ViewInject(R.id.btn_album)
	private Button btn_album;

	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;

	/**
	 * Created on the first showSelectPopMenu call and reused afterwards; the camera, album and
	 * cancel buttons all dismiss it, so they assume it was already shown.
	 */
	private PopupWindow mpopupSelectWindow;

	// 请求10条数据
	private int PAGE_COUNT = 10;

	// 请求第一页数据
	private int PAGE_NOW = 1;

	/**
	 * Accumulated feed: a refresh replaces it and a load-more appends to it. The load-more URL is
	 * read from it, so a refresh must have succeeded first.
	 */
	private Dynamic dynamic;

	private DynamicAdapter dynamicAdapter;

	public DynamicPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		return View.inflate(context, R.layout.pager_layout_dynamic, null);
	}

	@Override
	public void initData() {
		// Loading more is started by scrolling to the end, not by a pull-up gesture.
		lv.setPullLoadEnabled(false);
		lv.setScrollLoadEnabled(true);

		lv.setOnRefreshListener(this);

		tv_title.setText("动态");
		tv_left.setVisibility(View.GONE);
		tv_right.setOnClickListener(this);

		getData(true);

		lv.getRefreshableView().setOnItemClickListener(this);

	}

	/**
	 * true fetches page 1 by POST with page and rows; false fetches ContentValue.URL plus the
	 * stored relative nextUrl by GET. Both paths hand the body to processData.
	 */
	public void getData(final boolean isrefresh) {
		if (isrefresh) {
			RequestParams params = new RequestParams("utf-8");
			params.addBodyParameter("page", PAGE_NOW + "");
			params.addBodyParameter("rows", PAGE_COUNT + "");
			super.loadData(HttpRequest.HttpMethod.POST, ContentValue.GETDYNAMIC, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							processData(isrefresh, response.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Utils.ShowOnFailureToast(context);
							// Ends the pull-down indicator so the header does not keep spinning
							// after a failed refresh.
							lv.onPullDownRefreshComplete();
						}
					});
		} else {
			super.loadData(HttpRequest.HttpMethod.GET,
					ContentValue.URL + dynamic.data.nextUrl, null,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							processData(isrefresh, response.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Utils.ShowOnFailureToast(context);
						}
					});
		}
	}

	/**
	 * A refresh replaces the whole model without checking its code. A load-more parses into a
	 * local copy; a nonzero code ends paging and shows the server msg. Otherwise it takes the new
	 * nextUrl and appends the items, so two 10-item pages give a 20-item list.
	 */
	private void processData(boolean isrefresh, String json) {
		if (isrefresh) {
			dynamic = Utils.jsonToBean(json, Dynamic.class);
		} else {
			// This local shadows the field; this.dynamic below is the accumulated feed.
			Dynamic dynamic = Utils.jsonToBean(json, Dynamic.class);
			if (dynamic.code != 0) {
				lv.setHasMoreData(false);
				Toast.makeText(context, dynamic.msg, Toast.LENGTH_SHORT).show();
				return;
			}
			this.dynamic.data.nextUrl = dynamic.data.nextUrl;
			this.dynamic.data.dataList.addAll(dynamic.data.dataList);
		}

		// The adapter is built once and then only given the model again and notified.
		if (dynamicAdapter == null) {
			dynamicAdapter = new DynamicAdapter(context, dynamic);
			lv.getRefreshableView().setAdapter(dynamicAdapter);
		} else {
			dynamicAdapter.setData(dynamic);
			dynamicAdapter.notifyDataSetChanged();
		}
		// Reset after every success, so a refresh turns paging back on after an earlier
		// end-of-list.
		lv.setHasMoreData(true);
		// Both indicators are completed because this method serves both directions.
		lv.onPullDownRefreshComplete();
		lv.onPullUpRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(true);
		// The label records when the request was sent, because getData returns before the response
		// arrives.
		String time = Utils.getStringDate("HH:mm:ss");
		lv.setLastUpdatedLabel(time);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(false);
		String time = Utils.getStringDate("HH:mm:ss");
		lv.setLastUpdatedLabel(time);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list position is used directly as the index into dataList, and the item's type picks
		// the action; "login" items do nothing.
		Dynamic.DynamicItem dynamicItem = dynamic.data.dataList.get(position);
		String type = dynamicItem.type;

		if (type.equals("login")) {

		} else if (type.equals("dynamic")) {
			Intent i = new Intent(context, DynamicDetailActivity.class);
			i.putExtra("dynamicItem", dynamicItem);
			context.startActivity(i);
		} else if (type.equals("server")) {
			// Server items need a login. The click opens the detail screen and also posts a
			// view-count increment whose response is ignored (null callback).
			if (Utils.isLogin(context, App.userId)) {
				Intent i = new Intent(context, ServerDetailActivity.class);
				i.putExtra("serverId", dynamicItem.id);
				context.startActivity(i);

				// 服务点击量
				RequestParams params = new RequestParams();
				params.addBodyParameter("serverId", dynamicItem.id);
				loadData(HttpRequest.HttpMethod.POST, ContentValue.ADDSERVERWATCHCOUNT,
						params, null);
			}
		}
	}

	/**
	 * Shared by the title button and the popup buttons; the popup buttons get this listener only
	 * in showSelectPopMenu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			if (Utils.isLogin(context, App.userId)) {
				showSelectPopMenu();
			}
			break;

		case R.id.btn_camera:
			startCamera();
			break;

		case R.id.btn_album:
			startAlbum();
			break;

		case R.id.btn_cancel:
			mpopupSelectWindow.dismiss();
			break;
		}
	}

	/**
	 * Static so the publish screen can read the same file; only startCamera assigns it here.
	 */
	public static File photoFile;
	private static String file_str = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "huaqian";

	/**
	 * Runs only when external storage is mounted. It creates the folder if needed and names the
	 * file with a 14-digit timestamp followed by huaqian.jpg. The file URI goes in EXTRA_OUTPUT,
	 * so the camera writes the full image there.
	 */
	private void startCamera() {

		// 打开相机
		String storagState = Environment.getExternalStorageState(); // 得到当前外部存储设备的状态
		if (storagState.equals(Environment.MEDIA_MOUNTED)) { // 表示SD卡正常
			File file = new File(file_str); // 创建路径
			if (!file.exists()) {
				file.mkdirs(); // 创建文件夹
			}

			photoFile = new File(file_str, Utils.getStringDate("yyyyMMddHHmmss")
					+ "huaqian.jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(photoFile);

			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			// 跳转到相机拍照，结果在 MainActivity 中处理
			((MainActivity) context).startActivityForResult(intent, MainActivity.CHOOSECAMERA);
			mpopupSelectWindow.dismiss();

		} else {
			Toast.makeText(context, "请先安装好sd卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Leaves photoFile unchanged; the chosen image comes back to MainActivity under CHOOSEALBUM.
	 */
	private void startAlbum() {
		// 打开相册
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		// 跳转到相册
		((MainActivity) context).startActivityForResult(intent, MainActivity.CHOOSEALBUM);
		mpopupSelectWindow.dismiss();
	}

	/**
	 * A fresh view is inflated on each call, but the window itself is reused with its content
	 * replaced.
	 */
	private void showSelectPopMenu() {
		// 创建popupWindow，包含相机、相册、取消按钮
		View view = View.inflate(context,
				R.layout.layout_select_bottom_window, null);
		// Must run before the listeners below, so btn_camera, btn_album and btn_cancel point at
		// this view's buttons rather than a previous one's.
		ViewUtils.inject(this, view); // 将使用ViewUtils框架所有注解的控件进行自动findViewById。
		btn_camera.setOnClickListener(this);
		btn_album.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.pop_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in));

		if (mpopupSelectWindow == null) {
			mpopupSelectWindow = new PopupWindow(context);
			mpopupSelectWindow.setWidth(LayoutParams.FILL_PARENT);// 下拉框宽度
			mpopupSelectWindow.setHeight(Utils.dip2px(context, 160));
			mpopupSelectWindow
					.setBackgroundDrawable(new BitmapDrawable()); // 背景
			mpopupSelectWindow.setFocusable(true); // 能否获取焦点
			mpopupSelectWindow.setOutsideTouchable(true); // 外部能否点击
		}

		mpopupSelectWindow.setContentView(view); // 对window绑定view

		// Anchored to the list's window and placed at its bottom edge.
		mpopupSelectWindow.showAtLocation(lv, Gravity.BOTTOM, 0, 0);
		mpopupSelectWindow.update();

	}
}

/*
 * Publishes a post with the camera photo. On start it compresses the photo at
 * DynamicPager.photoFile and previews it, so that file must be set before this screen opens.
 * Publishing sends the file, the text and the location values from App in one POST. A progress
 * dialog stays up from onStart until the success or failure callback runs.
 */
package com.cn.brisavo.dynamic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.CompressBitmapUtil;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class DynamicPublishAvtivity extends BaseActivity {

	@ViewInject(R.id.et_trendText)
	private EditText et_trendText;

	@ViewInject(R.id.im_trendImage)
	private ImageView im_trendImage;

	@ViewInject(R.id.bt_publish)
	private Button bt_publish;

	/**
	 * Bound by the xUtils OnClick annotation; the left title view simply closes the screen.
	 */
	@OnClick({ R.id.bt_publish, R.id.tv_left })
	public void Onclick(View view) {
		switch (view.getId()) {
		case R.id.bt_publish:
			publishDynamic();
			break;

		case R.id.tv_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void publishDynamic() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("img", DynamicPager.photoFile);
		params.addBodyParameter("userId", App.userId); // 用户
		params.addBodyParameter("city", App.city); // 所在城市
		// The city value is sent again as the location description.
		params.addBodyParameter("locationDesc", App.city); // 当前位置描述
		params.addBodyParameter("longitude", App.longitude); // 经度
		params.addBodyParameter("latitude", App.latitude); // 纬度
		params.addBodyParameter("msg", et_trendText.getText()
				.toString().trim()); // 消息

		loadData(HttpRequest.HttpMethod.POST, ContentValue.PUBLISHDYNAMIC, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						// The dialog exists here because onStart created it before the request
						// ran.
						mDownloadDialog.dismiss();
						// 结束动态发布页面
						finish();
					}

					@Override
					public void onStart() {
						showDownloadDialog();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
						mDownloadDialog.dismiss();
					}
				});
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_synamic_publish;
	}

	@Override
	protected void initView() {

	}

	/**
	 * Rebuilt on every upload by showDownloadDialog.
	 */
	private Dialog mDownloadDialog;

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在上传...");
		final LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.layout_progress_horizontal, null);

		// This button only closes the dialog; the upload itself is not cancelled here.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setView(v);

		mDownloadDialog = builder.create();
		// Blocks dismissal by the back key, leaving the cancel button as the only way to close it.
		mDownloadDialog.setCancelable(false);// 设置对话框不可取消
		mDownloadDialog.show();
	}

	/**
	 * Compression runs on the photo path before display, so the preview and the later upload both
	 * read the file after that step.
	 */
	@Override
	protected void initData() {

		// 压缩拍摄的图片
		CompressBitmapUtil.saveCompressImage2File(DynamicPager.photoFile
				.getAbsolutePath());

		// Wrapping the path in the file scheme makes ImageLoader read it from local storage.
		ImageLoader.getInstance().displayImage(
				ImageDownloader.Scheme.FILE.wrap(DynamicPager.photoFile.getAbsolutePath()),
				im_trendImage, App.simpleOptions);

	}
}

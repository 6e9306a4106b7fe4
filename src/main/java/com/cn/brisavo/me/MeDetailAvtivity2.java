/*
 * Lets the signed-in user edit their profile. initData fetches the user record named by the
 * "userId" extra, and processData copies it into the EditText fields. Tapping the avatar opens a
 * bottom popup whose buttons start the camera or a gallery picker; onActivityResult turns the
 * chosen image into photoFile and shows a preview. save posts every field, plus photoFile when one
 * is set, and on success broadcasts "me_refersh" and closes, so a listener such as MePager can
 * reload. The user field gates saving: it stays null until the profile request succeeds.
 */
package com.cn.brisavo.me;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.UserDetail;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * 修改个人资料
 */
public class MeDetailAvtivity2 extends BaseActivity {

	@ViewInject(R.id.sex)
	private EditText sex;
	@ViewInject(R.id.age)
	private EditText age;
	@ViewInject(R.id.idiograph)
	private EditText idiograph;
	@ViewInject(R.id.personalDiscription)
	private EditText personalDiscription;
	@ViewInject(R.id.hobby)
	private EditText hobby;
	@ViewInject(R.id.location)
	private EditText location;
	@ViewInject(R.id.profession)
	private EditText profession;
	@ViewInject(R.id.educationBackground)
	private EditText educationBackground;
	@ViewInject(R.id.im_head)
	private ImageView im_head;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.im_add)
	private ImageView im_add;
	@ViewInject(R.id.school)
	private EditText school;
	@ViewInject(R.id.hisServiceLayout)
	private View hisServiceLayout;
	@ViewInject(R.id.nickname)
	private EditText nickname;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Folder on external storage where camera shots are written; startCamera creates it when it is
	 * missing.
	 */
	private String file_str = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "huaqian";
	/**
	 * Profile data from the last successful load; it is null until initData's request returns, and
	 * save does nothing while it is null.
	 */
	private UserDetail.User user;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;

	/**
	 * btn_cancel, btn_album and btn_camera live in the popup layout, not the activity layout.
	 * Their clicks only reach this handler because showSelectPopMenu injects each newly inflated
	 * popup view against this activity.
	 */
	@OnClick({ R.id.btn_cancel, R.id.btn_album, R.id.btn_camera,
			R.id.im_head, R.id.im_add, R.id.tv_right, R.id.tv_left })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		// The avatar image and its placeholder both open the same photo source popup.
		case R.id.im_head:
			showSelectPopMenu();
			break;
		case R.id.im_add:
			showSelectPopMenu();
			break;
		case R.id.tv_right:
			save();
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

	// 保存修改后的个人资料
	private void save() {
		if (user == null)// 资料尚未加载
			return;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		// Any sex text other than exactly "男" after trimming is sent as "0", so an empty or
		// mistyped field also becomes "0"; "男" is sent as "1".
		params.addBodyParameter("sex", getEtString(sex).trim().equals("男") ? "1"
				: "0");
		params.addBodyParameter("age", getEtString(age));
		params.addBodyParameter("education", getEtString(educationBackground));
		params.addBodyParameter("hobbies", getEtString(hobby));
		params.addBodyParameter("signature", getEtString(idiograph));
		params.addBodyParameter("locationDesc", getEtString(location));
		params.addBodyParameter("occupation", getEtString(profession));
		params.addBodyParameter("description", getEtString(personalDiscription));
		params.addBodyParameter("nickname", getEtString(nickname));
		params.addBodyParameter("school", getEtString(school));
		// Longitude, latitude and city come from App's shared fields rather than from the form.
		params.addBodyParameter("longitude", App.longitude);
		params.addBodyParameter("latitude", App.latitude);
		params.addBodyParameter("city", App.city);
		// The image part is added only after a photo was taken or picked, so a save without a new
		// photo sends no "img".
		if (photoFile != null)
			params.addBodyParameter("img", photoFile);
		loadData(HttpRequest.HttpMethod.POST,
				ContentValue.UPDATEINFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT)
								.show();
						// MePager's receiver listens for this action and reloads its header from
						// the server.
						sendBroadcast(new Intent("me_refersh"));
						finish();
					}
				});
	}

	private String getEtString(EditText et) {
		return et.getText().toString();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_me_detail2;
	}

	@Override
	protected void initView() {
		tv_right.setText("保存");
	}

	@Override
	protected void initData() {
		// 获得传来的userId
		String userId = getIntent().getStringExtra("userId");
		// The userId extra comes from the launching screen; MePager passes App.userId.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		loadData(HttpRequest.HttpMethod.POST,
				ContentValue.QUERYUSERBYID, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UserDetail user = Utils.jsonToBean(responseInfo.result,
								UserDetail.class);
						// Only the inner data object is kept; save and processData both read from
						// it.
						MeDetailAvtivity2.this.user = user.data;
						processData();
					}
				});
	}

	/**
	 * Fills the form from user and is called only from the load callback, so user is set by then.
	 * A blank headImg leaves the im_add placeholder showing; otherwise the avatar is loaded from
	 * ContentValue.URL plus the relative path. Sex "0" shows "女" and any other value shows "男".
	 */
	private void processData() {
		if (!StringUtils.isEmpty(user.headImg)) {
			// 获取头像图片
			ImageLoader.getInstance().displayImage(
					ContentValue.URL + user.headImg, im_head,
					App.roundedOptions);
			im_add.setVisibility(View.GONE);
			im_head.setVisibility(View.VISIBLE);
		}
		nickname.setText(user.nickname);
		sex.setText("0".equals(user.sex) ? "女" : "男");
		age.setText(user.age);
		idiograph.setText(user.signature);
		personalDiscription.setText(user.description);
		hobby.setText(user.hobbies);
		location.setText(user.locationDesc);
		profession.setText(user.occupation);
		school.setText(user.school);
		educationBackground.setText(user.education);
	}

	/**
	 * Created on first use in showSelectPopMenu and kept for later calls; each call replaces only
	 * its content view.
	 */
	private PopupWindow mpopupSelectWindow;

	/**
	 * Inflates a fresh popup layout on every call and injects it so its buttons route to click. It
	 * then plays the fade and slide-in animations and shows the window 160dp tall along the bottom
	 * edge, using nickname to find the window.
	 */
	public void showSelectPopMenu() {
		View v = View.inflate(this, R.layout.layout_select_bottom_window, null);
		ViewUtils.inject(this, v);
		v.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) v
				.findViewById(R.id.pop_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in));
		// 实例化popupWindow
		if (mpopupSelectWindow == null) {
			mpopupSelectWindow = new PopupWindow(this);
			mpopupSelectWindow.setWidth(LayoutParams.MATCH_PARENT);
			mpopupSelectWindow.setHeight(Utils.dip2px(this, 160));
			// The background drawable is set along with setOutsideTouchable, which PopupWindow
			// needs before a touch outside will dismiss it.
			mpopupSelectWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupSelectWindow.setFocusable(false);
			mpopupSelectWindow.setOutsideTouchable(true);
		}
		mpopupSelectWindow.setContentView(v);
		mpopupSelectWindow.showAtLocation(nickname,
				Gravity.BOTTOM, 0, 0);
		mpopupSelectWindow.update();
	}

	/**
	 * Image to upload with the next save; it is null until a camera shot or gallery pick succeeds.
	 */
	public File photoFile;
	private File cameraFile;// 拍照成功后才成为 photoFile

	/**
	 * Works only when external storage is mounted. It makes sure the folder exists, names the
	 * target file with a yyyyMMddHHmmss timestamp followed by "huaqian.jpg", and asks the camera
	 * app to write there. Without storage it only shows a toast and leaves the popup open.
	 */
	private void startCamera() {
		// 打开照相机
		String state = Environment.getExternalStorageState();// 判断SD卡是否存在
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(file_str);
			if (!f.exists()) {// 判断该保存路径是否存在
				f.mkdirs();
			}
			cameraFile = new File(file_str, Utils.getStringDate("yyyyMMddHHmmss")
					+ "huaqian.jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(cameraFile);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 1 is matched in onActivityResult, which then takes cameraFile as
			// photoFile.
			startActivityForResult(intent, 1);
			mpopupSelectWindow.dismiss();
		} else {
			Toast.makeText(MeDetailAvtivity2.this, "请先安装好sd卡", Toast.LENGTH_LONG).show();
		}

	}

	private void startAlbum() {
		// 跳转到相册
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		// Request code 2 marks a gallery pick in onActivityResult.
		startActivityForResult(intent, 2);
		mpopupSelectWindow.dismiss();
	}

	/**
	 * Both branches require RESULT_OK, so a cancelled capture or pick leaves photoFile unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// photoFile takes cameraFile whenever a capture succeeds, but the preview is refreshed
			// only when the camera returns no data Intent.
			photoFile = cameraFile;
			if (data == null) {
				im_add.setVisibility(View.GONE);
				im_head.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap(photoFile.getAbsolutePath()),
						im_head, App.roundedOptions);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			// Resolves the picked content Uri to a file path through the MediaStore DATA column. A
			// null cursor, a missing column or an empty result all leave picturePath null.
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			String picturePath = null;
			if (c != null) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				if (columnIndex >= 0 && c.moveToFirst())
					picturePath = c.getString(columnIndex);
				c.close();
			}
			if (picturePath == null) {// 如文档提供者无文件路径
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				// Returning here also skips the super call at the end.
				return;
			}
			photoFile = new File(picturePath);
			// 根据图片的路径使用系统方法来获取Image对其进行显示
			im_add.setVisibility(View.GONE);
			im_head.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(photoFile.getAbsolutePath()),
					im_head, App.roundedOptions);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * Shows another user's profile and lets the viewer chat with or befriend them. initData posts the
 * target userId and the viewer's own id to ContentValue.QUERYUSERBYID. processData parses the
 * reply into userDetail, fills the profile views and sets up the right title-bar button. On the
 * viewer's own profile that button opens MeDetailAvtivity2 for editing; otherwise it opens a
 * bottom popup whose two buttons run chat or addFriend. Those methods read userDetail.data, which
 * processData sets from a reply with code "0" before it wires up the popup.
 */
package com.cn.brisavo.me;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.FriendList;
import com.cn.brisavo.domain.UserDetail;
import com.cn.brisavo.friend.ChatActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人信息界面
 * 
 */
public class MeDetailAvtivity extends BaseActivity {

	@ViewInject(R.id.tv_left)
	private TextView tv_left;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.image1)
	private ImageView image1;
	@ViewInject(R.id.idiograph)
	private TextView idiograph;
	@ViewInject(R.id.personalDiscription)
	private TextView personalDiscription;
	@ViewInject(R.id.location)
	private TextView location;
	@ViewInject(R.id.profession)
	private TextView profession;
	@ViewInject(R.id.school)
	private TextView school;
	@ViewInject(R.id.educationBackground)
	private TextView educationBackground;
	@ViewInject(R.id.hobby)
	private TextView hobby;
	@ViewInject(R.id.sex)
	private TextView sex;
	@ViewInject(R.id.nickname)
	private TextView nickname;
	@ViewInject(R.id.age)
	private TextView age;
	@ViewInject(R.id.hisServiceLayout)
	private View hisServiceLayout;

	private UserDetail userDetail;

	private String userId;

	// 选择框弹出窗口
	private PopupWindow mpopupSelectWindow;
	/**
	 * These buttons are bound by ViewUtils.inject in showSelectPopMenu; btn_camera serves as the
	 * chat button and btn_album as the add-friend button.
	 */
	@ViewInject(R.id.btn_camera)
	private Button btn_camera;
	@ViewInject(R.id.btn_album)
	private Button btn_album;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;

	@OnClick({ R.id.btn_camera, R.id.btn_album, R.id.btn_cancel })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			chat();
			break;
		case R.id.btn_album:
			addFriend();
			break;
		case R.id.btn_cancel:
			mpopupSelectWindow.dismiss();
			break;
		}
	}

	/**
	 * 聊天
	 */
	private void chat() {
		// Fetches the viewer's friends and stores them in App.friendList before opening
		// ChatActivity.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		params.addBodyParameter("page", "1");
		// rows is Integer.MAX_VALUE, sent as "2147483647", so page 1 can carry the whole list in
		// one reply.
		params.addBodyParameter("rows", Integer.MAX_VALUE + "");
		loadData(HttpRequest.HttpMethod.POST, ContentValue.FRIENDLIST,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						FriendList friendList = Utils.jsonToBean(responseInfo.result,FriendList.class);
						// If code is not "0", nothing happens: no chat opens and no message is
						// shown.
						if(friendList.code.equals("0")){
							App.friendList = friendList;
							Intent i = new Intent(getApplicationContext(), ChatActivity.class);

							// The chat partner is identified by phone number, the same value
							// LoginActivity uses as the chat login name.
							i.putExtra("userName", userDetail.data.phoneNum);
							startActivity(i);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}
				});
	}

	/**
	 * 加为好友
	 */
	private void addFriend() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		// The friend is addressed by phone number, not by the userId this screen was opened with.
		params.addBodyParameter("friendPhoneNum", userDetail.data.phoneNum);
		loadData(HttpRequest.HttpMethod.POST, ContentValue.ADDFRIEND,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String msg = jsonObject.getString("msg");
							// The server's coin-shortage message is replaced with a notice that
							// the user lacks red wine and gets two glasses per daily login; in
							// that case the buttons stay unchanged.
							if(msg.equals("金币不足")){
								Toast.makeText(getApplicationContext(), "红酒不足，每天登陆就会增加2杯红酒", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								// On code "0" the popup swaps to the chat button, so the user can
								// chat without reopening it.
								if(jsonObject.getString("code").equals("0")){
									btn_camera.setVisibility(View.VISIBLE);
									btn_album.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}
				});
	}

	/**
	 * 弹出聊一聊/加为好友选择菜单
	 */
	private void showSelectPopMenu() {
		// A fresh view is inflated on each call, and inject rebinds btn_camera and btn_album to
		// its buttons, so the fields refer to the newest popup's buttons.
		View view = View.inflate(this, R.layout.layout_select_bottom_window,
				null);
		ViewUtils.inject(this, view);
		btn_camera.setText("聊一聊");
		btn_album.setText("加为好友");
		// Exactly one button is shown: chat when isFriend is "yes", otherwise add friend; any
		// other value counts as not a friend.
		if (userDetail.data.isFriend.equals("yes")) {
			btn_album.setVisibility(View.GONE);
		} else {
			btn_camera.setVisibility(View.GONE);
		}
		view.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.pop_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in));
		// The window is built once and reused; later calls only replace its content view.
		if (mpopupSelectWindow == null) {
			mpopupSelectWindow = new PopupWindow(this);
			mpopupSelectWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupSelectWindow.setHeight(Utils.dip2px(this, 160));
			// An empty background together with focusable and outside-touchable lets a tap outside
			// the window or the back key dismiss it.
			mpopupSelectWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupSelectWindow.setFocusable(true);
			mpopupSelectWindow.setOutsideTouchable(true);
		}
		mpopupSelectWindow.setContentView(view);
		// tv_left only serves as the anchor view; Gravity.BOTTOM with zero offsets pins the popup
		// to the bottom of the screen.
		mpopupSelectWindow.showAtLocation(tv_left, Gravity.BOTTOM, 0, 0);
		mpopupSelectWindow.update();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_me_detail;
	}

	@Override
	protected void initView() {
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// The profile shown is whichever userId the starting Intent carries; the viewer's own
		// App.userId goes along as myId.
		userId = getIntent().getStringExtra("userId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("myId", App.userId);
		loadData(HttpRequest.HttpMethod.POST, ContentValue.QUERYUSERBYID,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}
				});
	}

	private void processData(String json) {
		userDetail = Utils.jsonToBean(json, UserDetail.class);
		// A reply whose code is not "0" leaves every view as laid out and never wires tv_right, so
		// neither editing nor the popup can be reached.
		if (userDetail.code.equals("0")) {
			ImageLoader.getInstance().displayImage(ContentValue.URL + userDetail.data.headImg, image1,
					App.roundedOptions);
			// Each empty text field shows three spaces instead of a value.
			if (StringUtils.isEmpty(userDetail.data.signature)) {
				idiograph.setText("   ");
			} else {
				idiograph.setText(userDetail.data.signature);
			}
			if (StringUtils.isEmpty(userDetail.data.description)) {
				personalDiscription.setText("   ");
			} else {
				personalDiscription.setText(userDetail.data.description);
			}
			if (StringUtils.isEmpty(userDetail.data.hobbies)) {
				hobby.setText("   ");
			} else {
				hobby.setText(userDetail.data.hobbies);
			}
			if (StringUtils.isEmpty(userDetail.data.city)) {
				location.setText("   ");
			} else {
				location.setText(userDetail.data.city);
			}
			if (StringUtils.isEmpty(userDetail.data.occupation)) {
				profession.setText("   ");
			} else {
				profession.setText(userDetail.data.occupation);
			}

			if (StringUtils.isEmpty(userDetail.data.school)) {
				school.setText("   ");
			} else {
				school.setText(userDetail.data.school);
			}
			if (StringUtils.isEmpty(userDetail.data.education)) {
				educationBackground.setText("   ");
			} else {
				educationBackground.setText(userDetail.data.education);
			}
			if (StringUtils.isEmpty(userDetail.data.sex)) {
				sex.setText("   ");
			} else {
				// Sex "0" shows 女 (female); any other non-empty value, e.g. "1", shows 男 (male).
				sex.setText("0".equals(userDetail.data.sex) ? "女" : "男");
			}
			if (StringUtils.isEmpty(userDetail.data.nickname)) {
				nickname.setText("   ");
			} else {
				nickname.setText(userDetail.data.nickname);
			}
			if (StringUtils.isEmpty(userDetail.data.age)) {
				age.setText("   ");
			} else {
				age.setText(userDetail.data.age);
			}

			// On the viewer's own profile the button reads 编辑 (edit) and opens MeDetailAvtivity2
			// with the viewer's own id.
			if (App.userId.equals(userDetail.data.userId)) {
				tv_right.setText("编辑");
				tv_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(),
								MeDetailAvtivity2.class);
						i.putExtra("userId", App.userId);
						startActivity(i);
					}
				});
			} else {
				// On someone else's profile the button opens the chat/add-friend popup.
				tv_right.setText(". . .");
				tv_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSelectPopMenu();
					}
				});
			}
		}
	}

}

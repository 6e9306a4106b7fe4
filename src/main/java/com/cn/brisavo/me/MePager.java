/*
 * Shows the user's own profile header and links to the order, service, sincerity, settings and
 * account screens. Each initData call sets the title bar, registers a Recevier for "me_refersh"
 * once per pager, and calls getData. getData posts App.userId to the profile query and fills in
 * the avatar, nickname, sex, age and sincerity. When MeDetailAvtivity2 saves, its broadcast
 * reaches Recevier, which calls getData again so the header shows the edit.
 */
package com.cn.brisavo.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BasePager;
import com.cn.brisavo.domain.UserDetail;
import com.cn.brisavo.main.App;
import com.cn.brisavo.pay.MyAccountActivity;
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

/**
 * 个人主页主页
 */
public class MePager extends BasePager {
	@ViewInject(R.id.portrait)
	private ImageView portrait;
	@ViewInject(R.id.nickname)
	private TextView nickname;
	@ViewInject(R.id.sex)
	private TextView sex;
	@ViewInject(R.id.age)
	private TextView age;
	@ViewInject(R.id.sincerity)
	public static TextView sincerity;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;

	/**
	 * Last parsed profile response; it is null until getData succeeds, and the account button does
	 * nothing until then.
	 */
	private UserDetail userDetail;

	@OnClick({ R.id.tv_right, R.id.sincerityLayout, R.id.authenticationLayout, R.id.myServiceLovedLayout,
			R.id.myServiceLayout, R.id.personalInfoLayout, R.id.indentIServedLayout, R.id.indentBuyLayout })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			if (userDetail != null) {
				Intent intent = new Intent(context, MyAccountActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.personalInfoLayout:// 个人资料
			// MeDetailAvtivity2 reads this extra to choose which profile to load and edit.
			Intent intent = new Intent(context, MeDetailAvtivity2.class);
			intent.putExtra("userId", App.userId);
			context.startActivity(intent);
			break;
		case R.id.indentIServedLayout:// 我服务的订单
			context.startActivity(new Intent(context,
					MyServerOrderActivity.class));
			break;
		case R.id.indentBuyLayout:// 我购买的服务
			context.startActivity(new Intent(context,
					MyBuyServerActivity.class));
			break;
		case R.id.myServiceLayout:// 我发布的服务
			context.startActivity(new Intent(context,
					MyPublishServerActivity.class));
			break;
		case R.id.myServiceLovedLayout:// 我收藏的服务
			context.startActivity(new Intent(context,
					MyCollectionServerListActivity.class));
			break;
		case R.id.sincerityLayout:// 我的诚意
			context.startActivity(new Intent(context, SetSincerityActivity.class));
			break;
		}
	}

	public MePager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		return View.inflate(context, R.layout.pager_layout_me, null);
	}

	@Override
	public void initData() {
		tv_title.setText("我的");
		tv_left.setText("设置");
		tv_right.setText("账户");
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, SettingActivity.class));
			}
		});
		if (!registered) {// 每次选中本页都会调用initData, 广播只注册一次
			registered = true;
			receiver = new Recevier();
			context.registerReceiver(receiver, new IntentFilter(
					"me_refersh"));
		}
		getData();
	}

	protected void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		loadData(HttpRequest.HttpMethod.POST,
				ContentValue.QUERYUSERBYID, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The views are updated only when parsing gives a non-null result;
						// otherwise they keep their previous content.
						userDetail = Utils.jsonToBean(responseInfo.result,
								UserDetail.class);
						if (userDetail != null) {
							// 获取头像图片
							ImageLoader.getInstance().displayImage(
									ContentValue.URL + userDetail.data.headImg,
									portrait, App.roundedOptions);
							nickname.setText(userDetail.data.nickname);
							// As in MeDetailAvtivity2, "0" shows as "女" and every other value,
							// including null, as "男".
							sex.setText("0".equals(userDetail.data.sex) ? "女" : "男");
							age.setText(userDetail.data.age);
							// needGift is shown with the "杯" unit appended, so a value of 3 reads
							// "3杯".
							sincerity.setText(userDetail.data.needGift + "杯");
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

	/**
	 * Holds the receiver registered in initData; because the field is static, every MePager
	 * instance shares it.
	 */
	public static Recevier receiver;
	/**
	 * Per-instance guard so that repeated initData calls register only one receiver.
	 */
	private boolean registered;

	/**
	 * Any broadcast with the "me_refersh" action starts a fresh profile request on this pager.
	 */
	public class Recevier extends BroadcastReceiver {
		private Recevier() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	}
}

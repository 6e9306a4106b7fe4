/*
 * Shows the logged-in user's balance and opens the recharge screen. The balance is requested once,
 * from initData when the activity is created, by posting App.userId to the account query. The JSON
 * answer is parsed into a UserDetail, and the money field is shown with a yuan suffix.
 */
package com.cn.brisavo.pay;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.UserDetail;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.balance)
	private TextView balance;// 余额

	@OnClick({ R.id.tv_left, R.id.recharge })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		// Opens PayInputActivity. The balance shown here is not requested again when that screen
		// closes, because it is fetched only at creation.
		case R.id.recharge:// 充值
			startActivity(new Intent(this, PayInputActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_account;
	}

	@Override
	protected void initView() {
		tv_title.setText("我的账户");
		tv_right.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		// App.userId is the only parameter, so the server decides whose account is returned.
		loadData(HttpRequest.HttpMethod.POST, ContentValue.QUERYACCOUNT, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UserDetail userDetail = Utils.jsonToBean(responseInfo.result, UserDetail.class);
						// Code "0" means success and data.money is shown with "元" appended, e.g.
						// 25.5 becomes "25.5元". Any other code shows the server's msg, and the
						// balance text is left unchanged.
						if (userDetail.code.equals("0")) {
							balance.setText(userDetail.data.money + "元");
						} else {
							Toast.makeText(getApplicationContext(), userDetail.msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}
				});
	}
}

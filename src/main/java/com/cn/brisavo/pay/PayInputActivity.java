/*
 * Takes a recharge amount and asks the server to create a trade for the logged-in user. Pressing
 * confirm reads and trims the amount, rejects empty input with a hint, and otherwise posts userId
 * and money. The screen shows the server's message from the parsed Order and closes. Nothing is
 * loaded at start, so initData is empty.
 */
package com.cn.brisavo.pay;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.Order;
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
 * 充值：输入金额并创建交易
 */
public class PayInputActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.value)
	private EditText value;// 充值金额

	@OnClick({ R.id.tv_left, R.id.confirm })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.confirm:
			createTrade();
			break;
		default:
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_pay_input;
	}

	@Override
	protected void initView() {
		tv_title.setText("充值");
		tv_right.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
	}

	private void createTrade() {
		// Trimmed, so input made only of spaces counts as empty and is rejected.
		String money = value.getText().toString().trim();
		if (TextUtils.isEmpty(money)) {
			Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		// The amount goes to the server as the trimmed text, without any local conversion.
		params.addBodyParameter("money", money);
		loadData(HttpRequest.HttpMethod.POST, ContentValue.CREATETRADE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Order order = Utils.jsonToBean(responseInfo.result, Order.class);
						// Shows order.msg and closes after any parsed answer. The result code is
						// not checked here.
						Toast.makeText(getApplicationContext(), order.msg, Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}
				});
	}
}

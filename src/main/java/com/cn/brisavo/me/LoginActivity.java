/*
 * Logs a user in by phone number and password, then signs into the chat server with the same
 * credentials. The click handler checks both fields, and login posts them to ContentValue.LOGIN.
 * processDataLogin reads the reply; on success it stores the user id and phone number in App and
 * its shared preferences, starts the chat login and closes the screen. click must fill the
 * password field before login runs, because processDataLogin reads that field, not the request's
 * parameter, for the chat login.
 */
package com.cn.brisavo.me;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.phoneNo)
	private EditText et_phoneNo;
	@ViewInject(R.id.password)
	private EditText et_password;
	/**
	 * Kept from the click until the server reply so the chat login can reuse it after the HTTP
	 * login succeeds.
	 */
	private String password;

	@OnClick({ R.id.login, R.id.regist, R.id.forgetPassword })
	public void click(View v) {

		switch (v.getId()) {
		case R.id.login:
			String phone = et_phoneNo.getText().toString();
			password = et_password.getText().toString();
			// The phone is checked before the password, so with both empty only the phone prompt
			// appears and no request is sent.
			if (StringUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "请输入手机号",
						Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(password)) {
				Toast.makeText(getApplicationContext(), "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else {
				login(phone, password);
			}
			break;
		case R.id.regist:
			// Opening registration also closes this screen instead of leaving it underneath.
			Intent i = new Intent(this,RegistActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.forgetPassword:
			
			break;
		}

	}

	@Override
	protected int setLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	private void login(final String phone, String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNum", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("osType", "android");
		loadData(
				HttpRequest.HttpMethod.POST,
				ContentValue.LOGIN,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processDataLogin(responseInfo.result, phone);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}
				});
	}

	private void EMChatManagerLogin(String phoneNum, String password) {
		EMChatManager.getInstance().login(phoneNum, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Group and conversation loading is posted to the UI thread from the chat
				// callback.
				LoginActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						Log.d("main", "登陆聊天服务器成功！");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Log.d("main", "登陆聊天服务器失败！");
			}
		});
	}

	private void processDataLogin(String json, String phoneNum) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			// Only code "1" counts as failure and shows the server's msg; any other code, not just
			// "0", falls through to the success branch. Malformed JSON or a missing key throws
			// JSONException, which is only printed, so the screen stays open with no message.
			if (jsonObject.getString("code").equals("1")) {
				Toast.makeText(getApplicationContext(),
						jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
			} else {
				String data = jsonObject.getString("data");
				JSONObject jsonObject2 = new JSONObject(data);
				String userId = jsonObject2.getString("userId");
				App.userId = userId;
				App.userName = phoneNum;
				// The preferences let the user id and name persist beyond this run, while
				// App.userId and App.userName hold them for the running app.
				App.sp.edit().putString("userId", userId).commit();
				App.sp.edit().putString("userName", phoneNum).commit();
				Toast.makeText(getApplicationContext(), "登陆成功",
						Toast.LENGTH_SHORT).show();
				EMChatManagerLogin(phoneNum, password);
				// The activity finishes right after starting the chat login, so that login's
				// outcome only reaches the log.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

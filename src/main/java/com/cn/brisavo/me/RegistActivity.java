/*
 * Runs phone-number registration: the user asks the server to send an SMS code, then submits
 * phone, password and code, and on success the same phone and password are used to create and log
 * into a chat account. The code button shares the count field with a Timer that posts ticks to the
 * handler, and that countdown gates repeat requests. After the server accepts the registration,
 * the user id and phone number go into App fields and shared preferences, and the screen closes.
 * onDestroy cancels any running timer.
 */
package com.cn.brisavo.me;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.RegiterInfo;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	@ViewInject(R.id.phoneNo)
	private EditText phoneNo;
	@ViewInject(R.id.findPswdStep1CheckNo)
	private EditText findPswdStep1CheckNo;
	@ViewInject(R.id.sendCheckNo)
	private TextView sendCheckNo;
	@ViewInject(R.id.registerPassword)
	private EditText registerPassword;
	@ViewInject(R.id.registerNextStep)
	private Button registerNextStep;
	@ViewInject(R.id.timerText)
	private TextView timerText;

	/**
	 * Created fresh by each startTimer call, and cancelled by the handler when the countdown runs
	 * out or by onDestroy.
	 */
	private Timer timer; // 定时器
	/**
	 * Countdown state shared by the click handler and the handler: 60 means no countdown has run
	 * yet, 0 to 59 means one is in progress, and a negative value means it has finished.
	 */
	private int count = 60; // 秒数

	@Override
	protected int setLayout() {
		return R.layout.activity_regist;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		// Stays hidden until the first code request starts a countdown.
		timerText.setVisibility(View.GONE);
		// 完成
		registerNextStep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = phoneNo.getText().toString();
				String password = registerPassword.getText().toString();
				// The phone is checked first, then the password; the SMS code is checked later,
				// inside register.
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(password)) {
					Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					register(phone, password);
				}
			}
		});
		// 获取短信验证码
		sendCheckNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = phoneNo.getText().toString();
				if (!StringUtils.isEmpty(phone)) {
					// A finished countdown (count is -1) is restarted at 30 seconds instead of 60.
					// Setting count just after startTimer is fine because the first tick comes one
					// second later.
					if (count < 0) {
						startTimer();
						count = 30;
						timerText.setVisibility(View.VISIBLE);
					} else {
						// Only the untouched value 60 starts the first countdown; any value from 0
						// to 59 falls through to the early return.
						if (count == 60) {
							sendCheckNo.setText("重新获取");
							timerText.setVisibility(View.VISIBLE);
							startTimer();
						} else {
							return; // 倒计时未结束, 不重发
						}
					}
					// Reached only when a countdown was just started, so each request is paired
					// with a fresh countdown.
					getValidateCode(phone);
				} else {
					Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void getValidateCode(String phone) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNum", phone);
		// Sends the literal type "0" with the phone number on the code-request call.
		params.addBodyParameter("type", "0");
		loadData(HttpRequest.HttpMethod.POST, ContentValue.VALIDATECODE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A code of "0" counts as sent; any other code shows the failure toast, and
					// unparsable JSON is only printed.
					if (jsonObject.getString("code").equals("0")) {
						// 验证码只经短信发到手机, 注册时由服务器核对
					} else {
						Toast.makeText(getApplicationContext(), "抱歉,短信发送失败.请您稍后再试", Toast.LENGTH_SHORT).show();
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

	// 设置一个handler，用于发送和处理消息
	private Handler handler = new Handler() {
		// Created on the main thread, so handleMessage runs there and can touch views that the
		// timer thread cannot.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (count < 0) {
					timer.cancel();
					timerText.setVisibility(View.GONE);
				} else {
					// The post-decrement shows the current value and then lowers it. Starting from
					// 60, ticks show "60秒" down to "0秒", leaving count at -1, so the next tick
					// cancels the timer and hides the text.
					timerText.setText(String.valueOf(count--) + "秒");
				}
			}
		};
	};

	/**
	 * The TimerTask runs on the timer's own thread, so it only posts message 1 to the handler
	 * instead of updating views.
	 */
	private void startTimer() {
		TimerTask tk = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		// A daemon timer, so its thread will not keep the process alive. The first tick comes
		// after one second, and later ticks every second.
		timer = new Timer(true);
		timer.schedule(tk, 1000, 1000);// 此处设置延迟时间一秒，每隔一秒执行一次表现在Handle里的消息。
	}

	// 完成
	protected void register(final String phone, final String password) {
		// The SMS code is only checked for being non-empty here; its value is checked by the
		// server through the verCode parameter.
		final String code = findPswdStep1CheckNo.getText().toString();
		if (StringUtils.isEmpty(code)) {
			Toast.makeText(getApplicationContext(), "请填写正确的短信验证码", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();
			params.addBodyParameter("phoneNum", phone);
			params.addBodyParameter("password", password);
			params.addBodyParameter("osType", "android");
			params.addBodyParameter("verCode", code);
			loadData(HttpRequest.HttpMethod.POST, ContentValue.REGISTER, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
					final RegiterInfo regiterInfo = Utils.jsonToBean(responseInfo.result, RegiterInfo.class);
					// Code "1" means the registration was rejected, and the server's msg is shown.
					// Any other code is treated as success.
					if (regiterInfo.code.equals("1")) {
						Toast.makeText(getApplicationContext(), regiterInfo.msg, Toast.LENGTH_SHORT).show();
					} else {
						// The chat calls run on a new thread to keep them off the UI thread, and
						// results are posted back with runOnUiThread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// If creating the account throws, login and the stores below
									// are skipped, and control jumps to the error toasts.
									EMChatManager.getInstance().createAccountOnServer(phone, password);
									EMChatManager.getInstance().login(phone, password, new EMCallBack() {

										@Override
										public void onSuccess() {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// Runs on the UI thread once the chat login
													// succeeds. A failed login is only logged.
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
									// Runs as soon as the login call returns, without waiting for
									// its callback, so the ids are saved and the screen closes
									// even if the chat login later fails.
									App.userId = regiterInfo.data.userId;
									App.sp.edit().putString("userId", regiterInfo.data.userId).commit();
									App.sp.edit().putString("userName", phone).commit();
									App.userName = phone;
									finish();
								} catch (final EaseMobException e) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// The known error codes map to fixed messages, and
											// anything else shows the exception's message.
											int errorCode = e.getErrorCode();
											if (errorCode == -1001) { // 无网络
												Toast.makeText(getApplicationContext(), "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
											} else if (errorCode == -1015) { // 用户已存在
												Toast.makeText(getApplicationContext(), "用户已存在！", Toast.LENGTH_SHORT).show();
											} else if (errorCode == -1021) { // 无权限
												Toast.makeText(getApplicationContext(), "注册失败，无权限！", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getApplicationContext(), "注册失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}
						}).start();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.ShowOnFailureToast(getApplicationContext());
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks so the handler does not fire after the activity is gone; timer is
		// null if no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
	}

}

/*
 * Drives the registration screen end to end against the backend. The withCode helper reaches the
 * screen through the login screen's register button and checks that a code request with no phone
 * is refused. It then requests a code and waits until the backend holds one and the countdown
 * shows seconds. One test submits an empty code, a wrong code and then the right one, and checks
 * that the user is stored, the chat is logged in and the countdown freezes once the screen is
 * destroyed. The other test shows the backend's refusal for a phone that is already registered.
 */
package com.cn.brisavo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.App;
import com.cn.britenia.hq.R;
import com.easemob.chat.EMChatManager;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RegistActivityTest extends AppTestBase {
	/**
	 * Holds the controller from withCode so that a test can destroy the same activity it submitted
	 * on.
	 */
	private ActivityController<RegistActivity> screen;

	/** Opens the screen from login's register button and gets a code for phone (it comes by SMS). */
	private RegistActivity withCode(String phone) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.regist).performClick();
		// Built through a controller rather than open so that the test can later call destroy
		// itself.
		screen = Robolectric.buildActivity(RegistActivity.class, next(login)).setup();
		RegistActivity regist = screen.get();
		TextView timer = (TextView) regist.findViewById(R.id.timerText);
		// The phone field is still empty on this click, so it must be refused with a toast and the
		// countdown must stay hidden.
		regist.findViewById(R.id.sendCheckNo).performClick();
		assertEquals("请输入手机号", toast());
		assertEquals(View.GONE, timer.getVisibility());
		((EditText) regist.findViewById(R.id.phoneNo)).setText(phone);
		((EditText) regist.findViewById(R.id.registerPassword)).setText("pw");
		// With phone and password filled in, this click relabels the button, shows the countdown
		// and makes the backend hold a code for the phone.
		regist.findViewById(R.id.sendCheckNo).performClick();
		assertEquals("重新获取", ((TextView) regist.findViewById(R.id.sendCheckNo)).getText().toString());
		assertEquals(View.VISIBLE, timer.getVisibility());
		// Waits for both conditions, so that the caller can read the code from the backend and the
		// countdown has written its first seconds value.
		waitFor(() -> Backend.verCode(phone) != null && timer.getText().toString().endsWith("秒"));
		return regist;
	}

	private static void submit(RegistActivity regist, String code) {
		((EditText) regist.findViewById(R.id.findPswdStep1CheckNo)).setText(code);
		regist.findViewById(R.id.registerNextStep).performClick();
	}

	@Test
	public void rightCodeRegistersLogsInToChatAndCloses() throws Exception {
		String phone = newPhone();
		RegistActivity regist = withCode(phone);
		String code = Backend.verCode(phone);
		submit(regist, "");
		assertEquals("请填写正确的短信验证码", toast());
		// Picks a six-digit code that cannot match the real one: if the real code is 111111 it
		// sends 222222, otherwise 111111.
		submit(regist, code.equals("111111") ? "222222" : "111111");
		waitFor(() -> "验证码错误".equals(toast()));
		submit(regist, code);
		waitFor(regist::isFinishing);
		// Logs in over HTTP to learn the new user's id, which the app must already hold in
		// App.userId and in its preferences.
		String userId = post("/mobile/consumer/login", "phoneNum", phone, "password", "pw", "osType", "android")
				.getJSONObject("data").getString("userId");
		assertEquals(userId, App.userId);
		assertEquals(userId, App.sp.getString("userId", ""));
		assertEquals(phone, App.sp.getString("userName", ""));
		assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
		// the closed screen's countdown stops with it
		screen.destroy();
		TextView timer = (TextView) regist.findViewById(R.id.timerText);
		String shown = timer.getText().toString();
		// Three settle rounds give a countdown that is still running several chances to rewrite
		// the text before the comparison.
		settle();
		settle();
		settle();
		assertEquals(shown, timer.getText().toString());
	}

	@Test
	public void registeredPhoneShowsTheBackendsMessage() throws Exception {
		String phone = newPhone();
		// Registering the phone first makes the later submit hit the backend's duplicate-phone
		// case.
		register(phone);
		RegistActivity regist = withCode(phone);
		submit(regist, Backend.verCode(phone));
		waitFor(() -> "该手机号已注册".equals(toast()));
		// Unlike the success path, the screen stays open on this refusal.
		assertFalse(regist.isFinishing());
		screen.destroy();
	}
}

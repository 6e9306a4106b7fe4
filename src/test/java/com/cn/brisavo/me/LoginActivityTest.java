/*
 * Tests the login screen. Valid input stores the user id in App and in the shared preferences,
 * sets the user name, leaves the chat SDK logged in as that phone, and closes the screen. Empty
 * fields are refused with a toast, and a wrong password shows the backend's message and leaves the
 * user id empty.
 */
package com.cn.brisavo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.App;
import com.cn.britenia.hq.R;
import com.easemob.chat.EMChatManager;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void loginStoresTheUserAndCloses() throws Exception {
		String phone = newPhone();
		String userId = register(phone);
		// The test expects the screen's chat login to end with this phone as the current user, so
		// the chat account is created first.
		EMChatManager.getInstance().createAccountOnServer(phone, "pw");
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.phoneNo)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText("pw");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals(userId, App.userId);
		assertEquals(userId, App.sp.getString("userId", ""));
		assertEquals(phone, App.userName);
		assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void emptyPhoneOrPasswordIsRefused() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入手机号", toast());
		((EditText) login.findViewById(R.id.phoneNo)).setText(newPhone());
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", toast());
		// Lets pending work run before checking that the screen stayed open.
		settle();
		assertTrue(!login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheBackendsMessage() throws Exception {
		String phone = newPhone();
		register(phone);
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.phoneNo)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText("bad");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> toast() != null);
		assertEquals("密码错误", toast());
		assertTrue(!login.isFinishing());
		// An empty user id is what App holds with nobody logged in.
		assertEquals("", App.userId);
	}
}

package com.cn.brisavo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.App;
import com.cn.britenia.hq.R;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void loginStoresTheUserAndCloses() throws Exception {
		String phone = newPhone();
		String userId = register(phone);
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.phoneNo)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText("pw");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertEquals(userId, App.userId);
		assertEquals(userId, App.sp.getString("userId", ""));
		assertEquals(phone, App.userName);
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
		assertTrue(!login.isFinishing());
		assertEquals("", App.userId);
	}
}

/*
 * Checks the settings screen reached from the main screen's me tab. It opens change password and
 * backs out of it, then logs out. Before that, the test logs in to both the app and the chat
 * server under one phone, so the logout can be seen clearing App.userId, the stored userId and the
 * chat's current user.
 */
package com.cn.brisavo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.base.BasePager;
import com.cn.brisavo.main.App;
import com.cn.brisavo.main.MainActivity;
import com.cn.britenia.hq.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class SettingActivityTest extends AppTestBase {

	@Test
	public void resetPasswordOpensAndBacksAndLogoutClearsUserAndChatAndCloses() throws Exception {
		String phone = newPhone();
		logIn(phone);
		EMChatManager.getInstance().createAccountOnServer(phone, "pw");
		// The callbacks do nothing; the assert that follows checks that the chat user is set by
		// then.
		EMChatManager.getInstance().login(phone, "pw", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
		located();
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_me).performClick();
		// The pager list is private, so it is read by reflection; index 3 is the pager whose left
		// title button opens settings.
		List<BasePager> pagers = ReflectionHelpers.getField(main, "pagers");
		pagers.get(3).view.findViewById(R.id.tv_left).performClick();
		SettingActivity setting = open(SettingActivity.class, next(main));

		setting.findViewById(R.id.resetPasswordLayout).performClick();
		ChangePasswordActivity change = open(ChangePasswordActivity.class, next(setting));
		change.findViewById(R.id.tv_left).performClick();
		assertTrue(change.isFinishing());

		setting.findViewById(R.id.logout).performClick();
		waitFor(setting::isFinishing);
		assertEquals("", App.userId);
		// The default passed here is null, so an empty result shows that logout writes an empty
		// userId instead of removing the key.
		assertEquals("", App.sp.getString("userId", null));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}
}

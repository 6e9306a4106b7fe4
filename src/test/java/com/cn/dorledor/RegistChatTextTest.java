/*
 * Registers a chat account through the package's own Test class and checks that logging in with
 * that account then succeeds. It also checks that a second registration throws EaseMobException
 * with code -1015 and shows a toast.
 */
package com.cn.dorledor;

import static org.junit.Assert.assertEquals;

import com.cn.brisavo.AppTestBase;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

public class RegistChatTextTest extends AppTestBase {

	/**
	 * Fully qualified because the simple name Test here means com.cn.dorledor.Test.
	 */
	@org.junit.Test
	public void createsChatAccount10000000000AndFailsWithTheToastWhenItExists() throws Exception {
		Test test = new Test();
		test.setContext(RuntimeEnvironment.getApplication());
		test.testRegistChatText();
		AtomicBoolean in = new AtomicBoolean();
		EMChatManager.getInstance().login("10000000000", "YOUR_PASSWORD", new EMCallBack() {
			public void onSuccess() {
				in.set(true);
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// Read straight after login returns, with no wait, so the callback must already have run.
		assertEquals(true, in.get());
		try {
			test.testRegistChatText();
			throw new AssertionError("registered twice");
		} catch (EaseMobException e) {
			assertEquals(-1015, e.getErrorCode());
		}
		waitFor(() -> "用户已存在！".equals(toast()));
	}
}

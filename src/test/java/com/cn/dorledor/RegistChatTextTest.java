package com.cn.dorledor;

import com.cn.brisavo.AppTestBase;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

public class RegistChatTextTest extends AppTestBase {

	@org.junit.Test
	public void createsChatAccount10000000000() {
		Test test = new Test();
		test.setContext(RuntimeEnvironment.getApplication());
		test.RegistChatText();
		AtomicBoolean in = new AtomicBoolean();
		waitFor(() -> {
			EMChatManager.getInstance().login("10000000000", "YOUR_PASSWORD", new EMCallBack() {
				public void onSuccess() {
					in.set(true);
				}

				public void onError(int code, String message) {
				}

				public void onProgress(int progress, String status) {
				}
			});
			return in.get();
		});
	}
}

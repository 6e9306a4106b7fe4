package com.cn.dorledor;

import android.os.Handler;
import android.os.Looper;
import android.test.AndroidTestCase;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;

public class Test extends AndroidTestCase {
	
	public void testRegistChatText() throws Exception {
		// Registration runs on a new thread so the server call does not block the caller. Each
		// listed error code shows its own message on the main thread, and any other code shows the
		// exception message. The test waits for the thread and fails with the registration's error.
		final EaseMobException[] failure = new EaseMobException[1];
		Thread thread = new Thread() { // 去注册聊天用户;
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(
							"10000000000", "YOUR_PASSWORD");
				} catch (final EaseMobException e) {
					failure[0] = e;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {
								Toast.makeText(getContext(), "网络异常，请检查网络！",
										Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								Toast.makeText(getContext(), "用户已存在！",
										Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1021) {
								Toast.makeText(getContext(), "注册失败，无权限！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getContext(),
										"注册失败: " + e.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			};
		};
		thread.start();
		thread.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}

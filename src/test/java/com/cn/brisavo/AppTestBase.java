package com.cn.brisavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cn.brisavo.main.App;

import backend.Backend;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Runs the app under Robolectric against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static {
		Backend.start();
	}

	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** Idles the main looper until cond holds: the app's HTTP answers arrive from background threads. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending requests finish when no visible condition marks their end. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 400;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Lets a test's last answers arrive inside it: posted later, they would run in the next test's setup. */
	@After
	public void settleLastAnswers() {
		settle();
	}

	/** Posts a form to the backend stand-in directly (test setup) and answers its JSON. */
	protected static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	protected static String newPhone() {
		return String.valueOf(13000000000L + PHONES.incrementAndGet());
	}

	/** Registers a user on the backend stand-in; answers his userId. */
	protected static String register(String phone) throws Exception {
		post("/mobile/consumer/validateCode", "phoneNum", phone, "type", "0");
		String code = Backend.verCode(phone);
		return post("/mobile/consumer/register", "phoneNum", phone, "password", "pw", "osType", "android",
				"verCode", code).getJSONObject("data").getString("userId");
	}

	/** Registers a user and logs him in on the backend and in the app's state, as LoginActivity leaves it. */
	protected static String logIn(String phone) throws Exception {
		String userId = register(phone);
		post("/mobile/consumer/login", "phoneNum", phone, "password", "pw", "osType", "android");
		App.userId = userId;
		App.userName = phone;
		App.sp.edit().putString("userId", userId).putString("userName", phone).commit();
		return userId;
	}

	/** Sets the place as WelcomeActivity's location fix leaves it. */
	protected static void located() {
		App.city = "广东省 深圳市";
		App.locationDesc = "广东省深圳市南山区科技园1号";
		App.longitude = "113.95";
		App.latitude = "22.54";
	}

	protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

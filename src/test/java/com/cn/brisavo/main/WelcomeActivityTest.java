/*
 * Tests the welcome screen. start clears App.city and builds the activity through its whole
 * start-up. opensMain waits until the main screen has been started and the welcome screen is
 * finishing. A first run shows a four-page guide whose start button appears only on the last page
 * and clears the isfirst flag. Later runs skip the guide, and with a logged-in user the located
 * city is saved to the backend.
 */
package com.cn.brisavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cn.brisavo.AppTestBase;
import com.cn.britenia.hq.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestBase {

	private static WelcomeActivity start() {
		// Cleared so the tests can tell when the location has been resolved again.
		App.city = null;
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	private static void opensMain(WelcomeActivity welcome) {
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
		waitFor(welcome::isFinishing);
	}

	@Test
	public void firstRunShowsTheGuideAndItsLastPageStarts() {
		WelcomeActivity welcome = start();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager);
		View startBtn = welcome.findViewById(R.id.startBtn);
		waitFor(() -> guide.getVisibility() == View.VISIBLE);
		assertEquals("广东省 深圳市", App.city);
		assertEquals(4, guide.getAdapter().getCount());
		guide.setCurrentItem(2);
		// The start button stays hidden on every page except the last, index 3.
		assertEquals(View.GONE, startBtn.getVisibility());
		guide.setCurrentItem(3);
		assertEquals(View.VISIBLE, startBtn.getVisibility());
		startBtn.performClick();
		assertFalse(App.sp.getBoolean("isfirst", true));
		opensMain(welcome);
	}

	@Test
	public void laterRunReportsThePlaceThenOpensMain() throws Exception {
		String userId = logIn(newPhone());
		App.sp.edit().putBoolean("isfirst", false).commit();
		opensMain(start());
		assertEquals("广东省 深圳市", post("/mobile/consumer/queryUserById2", "userId", userId)
				.getJSONObject("data").getString("city"));
	}

	@Test
	public void laterRunWithoutUserOpensMainAtOnce() {
		App.sp.edit().putBoolean("isfirst", false).commit();
		WelcomeActivity welcome = start();
		// Waits only for the city; after that the main screen must already be started and the
		// welcome screen finishing.
		waitFor(() -> App.city != null);
		Intent intent = next(welcome);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(true, welcome.isFinishing());
	}
}

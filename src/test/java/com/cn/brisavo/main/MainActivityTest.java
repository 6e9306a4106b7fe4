/*
 * Tests the bottom tabs of the main screen. opened clicks a view and answers the class of the
 * activity that the click started, or null when none was started. title reads a page's title
 * through the private pagers list. Logged out, the service tab switches pages, while friends, me
 * and publish start the login screen and leave the current page as it was. Logged in, those tabs
 * switch pages, switching back and forth leaves one receiver per action, and publish opens the
 * publish form.
 */
package com.cn.brisavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.base.BasePager;
import com.cn.brisavo.me.LoginActivity;
import com.cn.brisavo.publish.PublishServerActivity;
import com.cn.britenia.hq.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MainActivityTest extends AppTestBase {

	private static String opened(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Intent intent = next(main);
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static String title(MainActivity main, int page) {
		// pagers is private, so it is read by reflection; each pager's view carries its own title.
		List<BasePager> pagers = ReflectionHelpers.getField(main, "pagers");
		return ((TextView) pagers.get(page).view.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void loggedOutTheFeedShowsFirstAndFriendsMePublishAskForLogin() {
		located();
		MainActivity main = open(MainActivity.class, new Intent());
		// Page 0 is the feed and page 1 the service tab.
		assertEquals(0, main.vp_content.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_dynamic)).isChecked());
		assertEquals(null, opened(main, R.id.rb_service));
		assertEquals(1, main.vp_content.getCurrentItem());
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.rb_friend));
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.rb_me));
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.bt_publish));
		assertEquals(1, main.vp_content.getCurrentItem());
	}

	@Test
	public void loggedInFriendsMePublishOpenTheirPages() throws Exception {
		logIn(newPhone());
		located();
		MainActivity main = open(MainActivity.class, new Intent());
		assertEquals(null, opened(main, R.id.rb_friend));
		assertEquals(2, main.vp_content.getCurrentItem());
		assertEquals("好友", title(main, 2));
		assertEquals(null, opened(main, R.id.rb_me));
		assertEquals(3, main.vp_content.getCurrentItem());
		assertEquals("我的", title(main, 3));
		// Switching tabs again must not register receivers twice: afterwards each of the three
		// actions has exactly one receiver.
		for (int tab : new int[] { R.id.rb_service, R.id.rb_friend, R.id.rb_me, R.id.rb_service }) {
			opened(main, tab);
		}
		for (String action : new String[] { "delectFriend", "me_refersh", "choose_city" }) {
			assertEquals(action, 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
					.filter(receiver -> receiver.getIntentFilter().hasAction(action)).count());
		}
		assertEquals(PublishServerActivity.class.getName(), opened(main, R.id.bt_publish));
	}
}

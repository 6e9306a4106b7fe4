/*
 * Tests the main feed page. Post and service rows show their fields, a service row click opens its
 * detail and raises its watch count, and an avatar click opens the profile, or the login screen
 * once the user id is cleared. A second test loads pages of ten rows at the list's end until the
 * footer reports no more data. It then pulls to reload after a pull made while offline. The static
 * text and pull helpers are shared with the other feed tests.
 */
package com.cn.brisavo.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.App;
import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.me.LoginActivity;
import com.cn.brisavo.me.MeDetailAvtivity;
import com.cn.brisavo.pullrefreshview.PullToRefreshListView;
import com.cn.brisavo.service.ServerDetailActivity;
import com.cn.britenia.hq.R;

import backend.Backend;

import org.junit.Test;

public class DynamicPagerTest extends AppTestBase {

	/** A text of a row ("" when the row has no such view); the adapter keeps one view a position. */
	static String text(ListView list, int position, int id) {
		// Builds the row with a null convert view instead of reading a visible child, so rows off
		// screen can be read as well.
		TextView view = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	/** A finger drags the list down by 300 px and lets go. */
	static void pull(PullToRefreshListView lv) {
		// All four events share one timestamp; x stays at 50 while y goes 10, 60, 310, 310, and
		// they go to the pull-to-refresh view, not to its inner ListView.
		long t = SystemClock.uptimeMillis();
		int[][] steps = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 310 }, { MotionEvent.ACTION_UP, 310 } };
		for (int[] step : steps) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
		}
	}

	private static MainActivity feed() {
		located();
		return open(MainActivity.class, new Intent());
	}

	@Test
	public void rowsShowTheirFieldsAndOpenServiceAndProfile() throws Exception {
		String phone = newPhone();
		String userId = logIn(phone);
		post("/mobile/dynamic/add", "userId", userId, "msg", "今天天气好");
		post("/mobile/server/add", "userId", userId, "itemId", "1", "title", "陪看电影", "price", "30元/小时",
				"city", "广东省 深圳市");
		MainActivity main = feed();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv)).getRefreshableView();
		// Newest first: the service added last is row 0, the post is row 1, and row 2, older than
		// both, shows the phone as its user name.
		waitFor(() -> list.getCount() > 3);
		assertEquals("陪看电影", text(list, 0, R.id.tv_dynamic_desc));
		assertEquals("看电影", text(list, 0, R.id.tv_itemName));
		assertEquals("30元/小时", text(list, 0, R.id.tv_pice));
		assertEquals("今天天气好", text(list, 1, R.id.tv_dynamic_desc));
		assertEquals(phone, text(list, 2, R.id.tv_username));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = next(main);
		assertEquals(ServerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Opening the detail is counted by the backend, so the watch count of that service must
		// reach 1.
		waitFor(() -> views(detail.getStringExtra("serverId")) == 1);

		list.getAdapter().getView(1, null, list).findViewById(R.id.im_user_image).performClick();
		Intent profile = next(main);
		assertEquals(MeDetailAvtivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(userId, profile.getStringExtra("userId"));
		// With the user id emptied the app treats the user as logged out, so the next avatar click
		// goes to the login screen.
		App.userId = "";
		list.getAdapter().getView(2, null, list).findViewById(R.id.im_user_image).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	/**
	 * Turns the checked exceptions of the request and JSON reading into an AssertionError so the
	 * call fits inside a waitFor lambda.
	 */
	private static int views(String serverId) {
		try {
			return post("/mobile/server/queryOneServer", "serverId", serverId).getJSONObject("data").getInt("watchCount");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void endLoadsNextPagesUntilNoMoreAndPullReloads() throws Exception {
		String phone = newPhone();
		String userId = logIn(phone);
		// Logs the same phone in eleven more times, then reads the full total by asking for 100000
		// rows in one page.
		for (int i = 0; i < 11; i++) {
			post("/mobile/consumer/login", "phoneNum", phone, "password", "pw", "osType", "android");
		}
		int total = post("/mobile/dynamic/queryList", "rows", "100000").getJSONObject("data")
				.getJSONArray("dataList").length();
		MainActivity main = feed();
		PullToRefreshListView lv = (PullToRefreshListView) main.findViewById(R.id.lv);
		ListView list = lv.getRefreshableView();
		TextView footer = (TextView) main.findViewById(R.id.pull_to_load_footer_hint_textview);
		waitFor(() -> list.getCount() > 1);
		// The first load shows one page of ten rows plus the one extra item.
		assertEquals(10 + 1, list.getCount());
		for (int pages = 1; !"没有更多数据了".equals(footer.getText().toString()); pages++) {
			// Bounds the loop: at ten rows a page the feed needs at most total / 10 + 1 loads,
			// e.g. 23 rows end after loads to 20, to 23 and one that adds nothing, so 3 passes.
			assertTrue(pages <= total / 10 + 1);
			int before = list.getCount();
			// Selecting the second-to-last item scrolls to the end, which triggers loading the
			// next page.
			list.setSelection(before - 2);
			// Waits for either more rows or the end text, since the last load may add no rows.
			waitFor(() -> list.getCount() > before || "没有更多数据了".equals(footer.getText().toString()));
		}
		assertEquals("没有更多数据了", toast());
		assertEquals(total + 1, list.getCount());

		post("/mobile/dynamic/add", "userId", userId, "msg", "新的一条");
		// Returns to the top and waits until the first item is visible before pulling.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		Backend.offline = true; // a pull that fails ends, so the next pull goes out
		try {
			pull(lv);
			waitFor(() -> "无网络连接，请检查网络设置".equals(toast()));
		} finally {
			Backend.offline = false;
		}
		pull(lv);
		// A successful pull drops the loaded pages and starts over with one page of ten led by the
		// new post.
		waitFor(() -> list.getCount() == 10 + 1 && "新的一条".equals(text(list, 0, R.id.tv_dynamic_desc)));
		// The reload also resets the footer's no-more-data hint.
		assertNotEquals("没有更多数据了", footer.getText().toString());
	}
}

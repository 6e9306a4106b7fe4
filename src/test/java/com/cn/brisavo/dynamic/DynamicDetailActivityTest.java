/*
 * Checks two screens reached from the feed. A new post shows as the feed's first row, and clicking
 * that row starts the detail screen, which shows the poster's phone, the text and the row's own
 * time. A second test opens the big-image screen directly and asks the package manager for its
 * declaration, which throws if the activity is not declared. It then checks that the screen's
 * layout holds an ImageView.
 */
package com.cn.brisavo.dynamic;

import static com.cn.brisavo.dynamic.DynamicPagerTest.text;
import static com.cn.brisavo.publish.PublishServerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.friend.ShowBigImageActivity;
import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.pullrefreshview.PullToRefreshListView;
import com.cn.britenia.hq.R;

import org.junit.Test;

public class DynamicDetailActivityTest extends AppTestBase {

	@Test
	public void aPostRowOpensItsDetail() throws Exception {
		String phone = newPhone();
		post("/mobile/dynamic/add", "userId", logIn(phone), "msg", "小红去爬山了");
		located();
		MainActivity main = open(MainActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv)).getRefreshableView();
		// The list counts one item besides the rows, so a single post gives a count of two.
		waitFor(() -> list.getCount() > 1);
		assertEquals("小红去爬山了", text(list, 0, R.id.tv_dynamic_desc));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = next(main);
		assertEquals(DynamicDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = open(DynamicDetailActivity.class, intent);
		// The expected time is read from the feed row, so the detail must format the creation time
		// exactly as the row does.
		assertEquals(phone + "|小红去爬山了|" + text(list, 0, R.id.tv_create_time),
				text(detail, R.id.nickName) + "|" + text(detail, R.id.content) + "|" + text(detail, R.id.time));
	}

	/** Nothing in the app opens this one: it is declared and shows its own layout. */
	@Test
	public void showBigImageOpensDeclaredWithItsLayout() throws Exception {
		Activity big = open(ShowBigImageActivity.class, new Intent());
		big.getPackageManager().getActivityInfo(big.getComponentName(), 0);
		assertTrue(big.findViewById(R.id.image) instanceof ImageView);
	}
}

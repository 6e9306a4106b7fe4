/*
 * Checks the screen that lists one user's posts. Its row count must match what the backend answers
 * for user 5, and the newest post of that user must come first. After one more post, a pull must
 * bring the new post to the top.
 */
package com.cn.brisavo.dynamic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.pullrefreshview.PullToRefreshListView;
import com.cn.britenia.hq.R;

import org.junit.Test;

public class DynamicListActivityTest extends AppTestBase {

	@Test
	public void listsItsUsersPostsAndRefreshesOnPull() throws Exception {
		// Registers users until one gets id 5 or more, so that user 5 exists; register answers the
		// id as a numeric string.
		while (Integer.parseInt(register(newPhone())) < 5) {
		}
		String other = register(newPhone());
		post("/mobile/dynamic/add", "userId", "5", "msg", "五号的动态");
		post("/mobile/dynamic/add", "userId", other, "msg", "别人的动态");
		int own = post("/mobile/dynamic/queryListByUserId", "userId", "5").getJSONObject("data")
				.getJSONArray("dataList").length();
		DynamicListActivity screen = open(DynamicListActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) screen.findViewById(R.id.lv);
		ListView list = lv.getRefreshableView();
		waitFor(() -> list.getCount() > 1);
		// The list holds one item more than the rows, so a count of 3 would mean two posts by user
		// 5.
		assertEquals(own, list.getCount() - 1);
		assertEquals("五号的动态", DynamicPagerTest.text(list, 0, R.id.tv_dynamic_desc));

		post("/mobile/dynamic/add", "userId", "5", "msg", "五号的新动态");
		DynamicPagerTest.pull(lv);
		waitFor(() -> "五号的新动态".equals(DynamicPagerTest.text(list, 0, R.id.tv_dynamic_desc)));
	}
}

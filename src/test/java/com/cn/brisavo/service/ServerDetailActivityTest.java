/*
 * Covers the service detail screen against the backend. It checks what the screen shows for a
 * service with one comment and how the collect star behaves. It checks how adding the owner as a
 * friend depends on red wine cups and swaps that button for chat, and how a message is posted. The
 * detail helper opens the screen by serverId and waits until the price shows; the buy screen's
 * tests use it as well.
 */
package com.cn.brisavo.service;

import static com.cn.brisavo.service.ServicePagerTest.service;
import static com.cn.brisavo.service.ServicePagerTest.started;
import static com.cn.brisavo.service.ServicePagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.friend.ChatActivity;
import com.cn.britenia.hq.R;

import org.junit.Test;

public class ServerDetailActivityTest extends AppTestBase {

	/** Opens the detail as a service row does and waits for it to load. */
	static ServerDetailActivity detail(String serverId) {
		ServerDetailActivity detail = open(ServerDetailActivity.class, new Intent().putExtra("serverId", serverId));
		waitFor(() -> !text(detail, R.id.price).isEmpty());
		return detail;
	}

	/**
	 * Gives the resource id the star's current drawable was built from, which tells stored from
	 * unstored.
	 */
	private static int stored(ServerDetailActivity d) {
		return shadowOf(((ImageView) d.findViewById(R.id.store)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheServiceAndTheStarCollectsOnce() throws Exception {
		String owner = newPhone();
		String serverId = service(register(owner), "t9详情", "广东省 深圳市", "7");
		post("/mobile/server/addComment", "userId", register(newPhone()), "serverId", serverId, "content", "很好");
		String me = logIn(newPhone());
		ServerDetailActivity d = detail(serverId);
		// indentNum reads 1 here, matching the single comment posted above.
		assertEquals("t9详情|30元/小时|0|1", String.join("|", text(d, R.id.contentText), text(d, R.id.price),
				text(d, R.id.browserNum), text(d, R.id.indentNum)));
		assertEquals(2, ((ViewPager) d.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, d.findViewById(R.id.messageLayout).getVisibility());
		View comment = ((ViewGroup) d.findViewById(R.id.messageLinearLayout)).getChildAt(0);
		assertEquals("很好", text(comment, R.id.content));

		d.findViewById(R.id.store).performClick();
		waitFor(() -> stored(d) == R.drawable.sd_stored);
		// A second tap after the star turns stored must not add a collection; the backend list
		// holds one entry.
		d.findViewById(R.id.store).performClick();
		settle();
		assertEquals(1, post("/mobile/server/myCollectionList", "userId", me).getJSONArray("data").length());
		ServerDetailActivity again = detail(serverId);
		assertEquals(R.drawable.sd_stored, stored(again));
		// Reopened, the star starts stored and has no click listener, so it cannot be toggled off.
		assertFalse(again.findViewById(R.id.store).hasOnClickListeners());
	}

	@Test
	public void addFriendCostsHisSincerityInRedWineAndTurnsIntoChat() throws Exception {
		String owner = newPhone();
		// sincerity sets how many cups the owner asks for before the service is created.
		String serverId = service(sincerity(register(owner), "3"), "t9加好友", "广东省 深圳市", "8");
		String me = logIn(newPhone()); // four cups of red wine
		ServerDetailActivity d = detail(serverId);
		assertEquals(View.GONE, d.findViewById(R.id.chatBtn).getVisibility());
		d.findViewById(R.id.addFriendBtn).performClick();
		waitFor(() -> d.findViewById(R.id.chatBtn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.addFriendBtn).getVisibility());
		d.findViewById(R.id.chatBtn).performClick();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] chat = { null };
		waitFor(() -> (chat[0] = next(d)) != null);
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		assertEquals(owner, text(open(ChatActivity.class, chat[0]), R.id.tv_title));

		// After paying 3 of the 4 cups the viewer has 1 left, below this owner's 2, so the add is
		// refused and both buttons stay as they were.
		ServerDetailActivity poor = detail(service(sincerity(register(newPhone()), "2"), "t9没酒", "广东省 深圳市", "8"));
		poor.findViewById(R.id.addFriendBtn).performClick();
		waitFor(() -> "红酒不足，每天登陆就会增加2杯红酒".equals(toast()));
		assertEquals(View.VISIBLE, poor.findViewById(R.id.addFriendBtn).getVisibility());
		assertEquals(View.GONE, poor.findViewById(R.id.chatBtn).getVisibility());

		// On the viewer's own service neither add friend nor chat is offered.
		ServerDetailActivity mine = detail(service(me, "t9我的", "广东省 深圳市", "8"));
		assertEquals(View.GONE, mine.findViewById(R.id.addFriendBtn).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.chatBtn).getVisibility());
	}

	private static String sincerity(String userId, String cups) throws Exception {
		post("/mobile/consumer/setNeedGift", "userId", userId, "count", cups);
		return userId;
	}

	@Test
	public void messageBecomesACommentAndEmptyTextJustCloses() throws Exception {
		String serverId = service(register(newPhone()), "t9留言", "广东省 深圳市", "8");
		logIn(newPhone());
		ServerDetailActivity d = detail(serverId);
		// The empty text is submitted first and must still close the screen. Only the second text
		// becomes a comment, as the single row on reopening shows.
		for (String words : new String[] { "", "t9说两句" }) {
			d.findViewById(R.id.message).performClick();
			PublishCommentActivity comment = open(PublishCommentActivity.class, started(d, PublishCommentActivity.class));
			((EditText) comment.findViewById(R.id.et_trendText)).setText(words);
			comment.findViewById(R.id.bt_publish).performClick();
			waitFor(comment::isFinishing);
		}
		assertEquals("留言发表成功", toast());
		ServerDetailActivity again = detail(serverId);
		// indentNum counts the one stored comment.
		assertEquals("1", text(again, R.id.indentNum));
		View row = ((ViewGroup) again.findViewById(R.id.messageLinearLayout)).getChildAt(0);
		assertEquals("t9说两句", text(row, R.id.content));
	}
}

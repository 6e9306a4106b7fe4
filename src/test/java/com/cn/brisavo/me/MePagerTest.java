/*
 * Tests the me tab and the screens it opens. meTab reports a location, logs a new user in, opens
 * the tab and climbs from the static sincerity view to the page, then waits until the sincerity
 * text ends in 杯. The tests cover editing the profile and avatar, setting the sincerity count, and
 * the lists of published, collected, bought and served services. They also cover the balance with
 * a recharge that is created but left unpaid, and another user's profile menu of chat, add friend
 * or edit. The picture helpers and the popup lookup come from PublishServerActivityTest.
 */
package com.cn.brisavo.me;

import static com.cn.brisavo.publish.PublishServerActivityTest.image;
import static com.cn.brisavo.publish.PublishServerActivityTest.menu;
import static com.cn.brisavo.publish.PublishServerActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.friend.ChatActivity;
import com.cn.brisavo.main.App;
import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.pay.MyAccountActivity;
import com.cn.brisavo.pay.PayInputActivity;
import com.cn.brisavo.publish.PublishServerActivityTest;
import com.cn.britenia.hq.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

public class MePagerTest extends AppTestBase {

	private MainActivity main;

	/** Logs a new user in and opens the me tab; answers its page once loaded. */
	private View meTab() throws Exception {
		located();
		logIn(newPhone());
		main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_me).performClick();
		// MePager keeps its sincerity view in a static field; walking up the parents to the
		// pager's direct child gives the whole tab page.
		View page = MePager.sincerity;
		while (page.getParent() != main.vp_content) {
			page = (View) page.getParent();
		}
		View loaded = page;
		// The text ending with 杯 marks that the user's data has loaded.
		waitFor(() -> text(loaded, R.id.sincerity).endsWith("杯"));
		return page;
	}

	/**
	 * Reads the logged-in user's record back from the backend to check what was saved.
	 */
	private static JSONObject user() throws Exception {
		return post("/mobile/consumer/queryUserById2", "userId", App.userId).getJSONObject("data");
	}

	@Test
	public void meTabShowsTheSavedProfileAndSincerityAndOpensSettings() throws Exception {
		View page = meTab();
		post("/mobile/consumer/updateInfo", "userId", App.userId, "nickname", "小红", "sex", "1", "age", "25",
				"school", "深大");
		page.findViewById(R.id.personalInfoLayout).performClick();
		Intent editing = next(main);
		MeDetailAvtivity2 early = Robolectric.buildActivity(MeDetailAvtivity2.class, editing).create().get();
		early.findViewById(R.id.tv_right).performClick(); // saved before the profile arrives: nothing to save
		settle();
		// A save with nothing loaded must leave the screen open.
		assertFalse(early.isFinishing());
		MeDetailAvtivity2 edit = open(MeDetailAvtivity2.class, editing);
		waitFor(() -> text(edit, R.id.nickname).equals("小红"));
		// Sex 1 shows as 男 on the edit screen.
		assertEquals("男 25 深大", text(edit, R.id.sex) + " " + text(edit, R.id.age) + " " + text(edit, R.id.school));
		((EditText) edit.findViewById(R.id.nickname)).setText("小红2");
		((EditText) edit.findViewById(R.id.sex)).setText("女");
		// a new avatar from the album
		Robolectric.setupContentProvider(PublishServerActivityTest.Media.class, "media");
		File avatar = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
		image(avatar, 8);
		edit.findViewById(R.id.im_add).performClick();
		menu(R.id.btn_album).performClick();
		// The album result is a media content address that carries the avatar file's path.
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media" + avatar.getPath())));
		edit.findViewById(R.id.tv_right).performClick();
		waitFor(() -> text(page, R.id.nickname).equals("小红2"));
		assertEquals("保存成功 女 25", toast() + " " + text(page, R.id.sex) + " " + text(page, R.id.age));
		ImageView portrait = (ImageView) page.findViewById(R.id.portrait);
		// A loaded avatar is drawn as a rounded drawable, so this type shows the picture arrived.
		waitFor(() -> portrait.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		JSONObject user = user();
		// Saving 女 stores sex 0: the backend keeps numbers, the screen words, 1 for 男 and 0 for 女.
		assertEquals("0 25 深大", user.getString("sex") + " " + user.getString("age") + " " + user.getString("school"));
		// a second avatar replaces the first; a document with no file path and a cancelled camera change nothing
		page.findViewById(R.id.personalInfoLayout).performClick();
		MeDetailAvtivity2 again = open(MeDetailAvtivity2.class, next(main));
		waitFor(() -> text(again, R.id.nickname).equals("小红2"));
		File second = image(new File(Environment.getExternalStorageDirectory(), "avatar2.jpg"), 10);
		// Two album picks in a row: /document/9 yields no file and only toasts, then the second
		// file is picked and must be the one saved.
		for (String picked : new String[] { "/document/9", second.getPath() }) {
			again.findViewById(R.id.im_head).performClick();
			menu(R.id.btn_album).performClick();
			shadowOf(again).receiveResult(next(again), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media" + picked)));
		}
		assertEquals("图片读取失败", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		again.findViewById(R.id.im_head).performClick();
		menu(R.id.btn_camera).performClick();
		Intent camera = next(again);
		// The camera's output address must be a plain file path with no colon in it.
		assertFalse(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().contains(":"));
		// Cancelling the camera leaves the second album pick as the avatar to save.
		shadowOf(again).receiveResult(camera, Activity.RESULT_CANCELED, null);
		again.findViewById(R.id.tv_right).performClick();
		waitFor(again::isFinishing);
		// Downloads the stored avatar from the base address Backend.start() answers and compares
		// it byte for byte with the second file.
		try (InputStream in = new URL(Backend.start() + user().getString("headImg")).openStream()) {
			assertArrayEquals(Files.readAllBytes(second.toPath()), in.readAllBytes());
		}

		page.findViewById(R.id.sincerityLayout).performClick();
		SetSincerityActivity sincerity = open(SetSincerityActivity.class, next(main));
		((EditText) sincerity.findViewById(R.id.et_trendText)).setText("5");
		sincerity.findViewById(R.id.tv_right).performClick();
		waitFor(sincerity::isFinishing);
		// The tab shows the count with 杯 appended, and the backend stores it as needGift.
		assertEquals("5杯", text(page, R.id.sincerity));
		assertEquals("5", user().getString("needGift"));
		page.findViewById(R.id.tv_left).performClick();
		assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void myListsOpenFromTheTabAndShowWhatTheBackendHolds() throws Exception {
		String ownerPhone = newPhone();
		String owner = register(ownerPhone);
		// The other user's service is posted before meTab logs the tester in; its id, read from
		// myServer, is used to collect and buy it.
		post("/mobile/server/add", "userId", owner, "title", "羽毛球", "itemId", "1", "price", "30元/小时");
		String hisId = post("/mobile/server/myServer", "userId", owner).getJSONArray("data").getJSONObject(0)
				.getString("serverId");
		View page = meTab();
		post("/mobile/server/add", "userId", App.userId, "title", "游泳", "itemId", "2", "price", "20元/小时");
		post("/mobile/server/addCollection", "userId", App.userId, "serverId", hisId);
		// Money is set directly so that the purchase below can be paid.
		Backend.setMoney(App.userId, 100);
		post("/mobile/server/buyServer", "userId", App.userId, "serverId", hisId, "serverCount", "1");
		// published, collected, bought; the served screen asks for the same orders as the bought one
		int[] opens = { R.id.myServiceLayout, R.id.myServiceLovedLayout, R.id.indentBuyLayout, R.id.indentIServedLayout };
		List<Class<? extends Activity>> screens = List.of(MyPublishServerActivity.class,
				MyCollectionServerListActivity.class, MyBuyServerActivity.class, MyServerOrderActivity.class);
		String his = "羽毛球 30元/小时 " + ownerPhone;
		String[] rows = { "游泳 20元/小时 " + App.userName, his, his, his };
		// Each entry must open its screen holding one row, compared as name, price and poster's
		// phone; only the first is the tester's own service.
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(opens[i]).performClick();
			Intent intent = next(main);
			assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
			ListView list = (ListView) open(screens.get(i), intent).findViewById(R.id.listView);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(1, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(rows[i], text(row, R.id.serviceName) + " " + text(row, R.id.servicePrice) + " "
					+ text(row, R.id.nickName));
		}
	}

	@Test
	public void accountShowsTheBalanceAndRechargeStaysUnpaid() throws Exception {
		View page = meTab();
		Backend.setMoney(App.userId, 30);
		// The tab's right-hand button opens the account screen.
		page.findViewById(R.id.tv_right).performClick();
		MyAccountActivity account = open(MyAccountActivity.class, next(main));
		waitFor(() -> text(account, R.id.balance).equals("30元"));
		account.findViewById(R.id.recharge).performClick();
		PayInputActivity pay = open(PayInputActivity.class, next(account));
		pay.findViewById(R.id.confirm).performClick();
		assertEquals("请输入充值金额", toast());
		((EditText) pay.findViewById(R.id.value)).setText("50");
		pay.findViewById(R.id.confirm).performClick();
		waitFor(pay::isFinishing);
		assertEquals("订单已创建,尚未支付", toast());
		// The balance stays 30 after asking for 50, since the order is only created.
		assertEquals("30", user().getString("money"));
	}

	/**
	 * Opens a profile and waits until the right-hand button has text, which marks the profile as
	 * loaded.
	 */
	private static MeDetailAvtivity profile(String userId) {
		MeDetailAvtivity p = open(MeDetailAvtivity.class, new Intent().putExtra("userId", userId));
		waitFor(() -> text(p, R.id.tv_right).length() > 0);
		return p;
	}

	/** Opens the "..." menu; answers which of chat / add friend it offers. */
	private static String offers(MeDetailAvtivity p) {
		p.findViewById(R.id.tv_right).performClick();
		// The popup reuses the camera and album buttons, camera for chat and album for add friend,
		// and only visible buttons count.
		return shown(R.id.btn_camera) + shown(R.id.btn_album);
	}

	private static String shown(int button) {
		TextView b = (TextView) menu(button);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	@Test
	public void anotherUsersProfileOffersChatOrAddFriend() throws Exception {
		String hisPhone = newPhone();
		String him = register(hisPhone);
		post("/mobile/consumer/updateInfo", "userId", him, "nickname", "阿强", "age", "30");
		String friendPhone = newPhone();
		String friend = register(friendPhone);
		String stranger = register(newPhone());
		post("/mobile/consumer/setNeedGift", "userId", stranger, "count", "3");
		App.userId = register(newPhone()); // two cups of red wine
		post("/mobile/chats/addFriend", "userId", App.userId, "friendPhoneNum", friendPhone);

		MeDetailAvtivity p = profile(him);
		// Only nickname and age were set; sex shows 男 and the signature, never set, must read as
		// three spaces.
		assertEquals("阿强 男 30    ", text(p, R.id.nickname) + " " + text(p, R.id.sex) + " " + text(p, R.id.age) + " "
				+ text(p, R.id.idiograph));
		assertEquals("加为好友", offers(p));
		menu(R.id.btn_album).performClick();
		// Once the friend is added the menu offers only chat.
		waitFor(() -> "添加好友成功".equals(toast()));
		assertEquals("聊一聊", shown(R.id.btn_camera) + shown(R.id.btn_album));
		menu(R.id.btn_camera).performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent chat = next(p);
		assertEquals(ChatActivity.class.getName() + " " + hisPhone,
				chat.getComponent().getClassName() + " " + chat.getStringExtra("userName"));

		assertEquals("聊一聊", offers(profile(friend)));
		MeDetailAvtivity s = profile(stranger);
		offers(s);
		menu(R.id.btn_album).performClick();
		// The stranger asks 3 cups, more than the new user holds, so the add is refused with this
		// toast.
		waitFor(() -> "红酒不足，每天登陆就会增加2杯红酒".equals(toast()));

		MeDetailAvtivity self = profile(App.userId);
		// On one's own profile the button reads 编辑 and opens the edit screen for the same id.
		assertEquals("编辑", text(self, R.id.tv_right));
		self.findViewById(R.id.tv_right).performClick();
		Intent edit = next(self);
		assertEquals(MeDetailAvtivity2.class.getName() + " " + App.userId,
				edit.getComponent().getClassName() + " " + edit.getStringExtra("userId"));
	}
}

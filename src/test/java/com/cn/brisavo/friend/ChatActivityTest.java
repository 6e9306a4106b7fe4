/*
 * Tests the friends tab and the chat screen it opens. friendsTab logs in one phone, registers a
 * second user with a nickname and signature, and makes them friends on the backend. It then opens
 * the main screen and finds the friends page among the pager's children by its title. One test
 * checks the row and the chat intent's extras, then deletes the friend from the chat and expects
 * an empty tab and an empty backend list. The other sends a message through the chat SDK
 * beforehand and checks it shows as received, and that a typed reply is sent and arrives.
 */
package com.cn.brisavo.friend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.MainActivity;
import com.cn.britenia.hq.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;

import java.util.List;

/** The friends tab (FriendPager) and the chat it opens. */
public class ChatActivityTest extends AppTestBase {

	/**
	 * A callback that ignores every outcome, for SDK calls that require one.
	 */
	private static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {}
		public void onError(int code, String message) {}
		public void onProgress(int progress, String status) {}
	};

	/**
	 * Both phones are drawn when JUnit creates the instance, so each test gets its own pair; me
	 * and friendId are set by friendsTab.
	 */
	private String me, myPhone = newPhone(), friendId, phone = newPhone();
	private MainActivity main;

	/** Me logged in with a friend 小红 (signature 在忙); answers the friends tab's list once loaded. */
	private ListView friendsTab() throws Exception {
		me = logIn(myPhone);
		friendId = register(phone);
		post("/mobile/consumer/updateInfo", "userId", friendId, "nickname", "小红", "signature", "在忙");
		post("/mobile/chats/addFriend", "userId", me, "friendPhoneNum", phone);
		located();
		main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.rb_friend).performClick();
		// Child order in the pager need not follow tab order, so the friends page is matched by
		// its title text.
		for (int i = 0;; i++) {
			View page = main.vp_content.getChildAt(i);
			if ("好友".equals(text(page, R.id.tv_title))) {
				ListView list = (ListView) page.findViewById(R.id.listView);
				// The list's adapter is set once the friend list has come back.
				waitFor(() -> list.getAdapter() != null);
				return list;
			}
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void friendsTabOpensTheChatWhoseDeleteReloadsIt() throws Exception {
		ListView friends = friendsTab();
		assertEquals(1, friends.getCount());
		View row = friends.getAdapter().getView(0, null, friends);
		assertEquals("小红", text(row, R.id.nickname));
		assertEquals("在忙", text(row, R.id.signature));
		// Only the length of the time text is checked, 19 characters.
		assertEquals(19, text(row, R.id.messageTime).length());
		friends.performItemClick(row, 0, 0);
		Intent intent = next(main);
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(phone, intent.getStringExtra("userName"));
		assertEquals(friendId, intent.getStringExtra("friendId"));

		ChatActivity chat = open(ChatActivity.class, intent);
		assertEquals("小红", text(chat.getWindow().getDecorView(), R.id.tv_title));
		chat.findViewById(R.id.tv_right).performClick();
		waitFor(chat::isFinishing);
		assertEquals("删除好友成功", toast());
		// Deleting makes the friends tab reload, and the already open list must drop to zero rows.
		waitFor(() -> friends.getCount() == 0);
		assertEquals(0, post("/mobile/chats/friendList", "userId", me).getJSONObject("data")
				.getJSONArray("dataList").length());
	}

	/** "sent" when the text comes before the avatar (row_sent_message), "received" when after. */
	private static String side(View row) {
		View content = row.findViewById(R.id.tv_chatcontent);
		return ((ViewGroup) content.getParent()).indexOfChild(content) == 0 ? "sent" : "received";
	}

	@Test
	public void showsTheConversationAndSendsATypedMessage() throws Exception {
		// Creates both chat accounts, logs in as the friend to send a message to me, then logs
		// back in as me before the chat screen opens.
		EMChatManager chat = EMChatManager.getInstance();
		chat.createAccountOnServer(myPhone, "pw");
		chat.createAccountOnServer(phone, "pw");
		chat.login(phone, "pw", NONE);
		EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
		hello.addBody(new TextMessageBody("在吗"));
		hello.setReceipt(myPhone);
		chat.sendMessage(hello, NONE);
		chat.login(myPhone, "pw", NONE);
		ListView friends = friendsTab();
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		ChatActivity screen = open(ChatActivity.class, next(main));
		ListView list = (ListView) screen.findViewById(R.id.list);
		ListAdapter messages = list.getAdapter();
		assertEquals(1, messages.getCount());
		View his = messages.getView(0, null, list);
		assertEquals("在吗", text(his, R.id.tv_chatcontent));
		assertEquals("received", side(his));

		EditText field = (EditText) screen.findViewById(R.id.et_sendmessage);
		// A click with the field empty sends nothing, so the count stays at one.
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals(1, messages.getCount());
		field.setText("在的");
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals(2, messages.getCount());
		// A sent message clears the input field.
		assertEquals("", field.getText().toString());
		View mine = messages.getView(1, null, list);
		assertEquals("在的", text(mine, R.id.tv_chatcontent));
		assertEquals("sent", side(mine));
		ImageView hisHead = (ImageView) his.findViewById(R.id.iv_userhead);
		ImageView myHead = (ImageView) mine.findViewById(R.id.iv_userhead);
		// Both avatars load asynchronously, so they are awaited.
		waitFor(() -> hisHead.getDrawable() != null && myHead.getDrawable() != null);

		// Logs in as the friend to read his copy of the conversation, then back as me; his last
		// message must be the reply, marked as received.
		chat.login(phone, "pw", NONE);
		List<EMMessage> received = chat.getConversation(myPhone).getAllMessages();
		chat.login(myPhone, "pw", NONE);
		EMMessage last = received.get(received.size() - 1);
		assertEquals(EMMessage.Direct.RECEIVE, last.direct);
		assertEquals("在的", ((TextMessageBody) last.getBody()).getMessage());
	}
}

/*
 * Shows a chat with one partner, whose user name comes from the launching intent. refresh reads
 * every message of the Easemob conversation under that name into messages, which MessageAdapter
 * draws as sent or received rows. Sending adds a text message addressed to the same name and
 * re-reads the conversation. When a friendId was passed, the right title button deletes the friend
 * through the server, then broadcasts the change and closes.
 */
package com.cn.brisavo.friend;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.Friend;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.UserUtils;
import com.cn.brisavo.utils.Utils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 与好友聊天
 */
public class ChatActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.et_sendmessage)
	private EditText et_sendmessage;

	private String userName;// 对方的手机号，即聊天用户名
	private String friendId;
	/**
	 * refresh replaces this list rather than filling it, and the adapter always reads the field,
	 * so it sees the new list after notifyDataSetChanged.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@OnClick({ R.id.tv_left, R.id.tv_right, R.id.btn_send })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_right:// 删除好友
			delFriend();
			break;
		case R.id.btn_send:
			sendText();
			break;
		default:
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_chat;
	}

	@Override
	protected void initView() {
		// userName is used as the conversation key and as the receipt of sent messages, so both
		// must be the same string.
		userName = getIntent().getStringExtra("userName");
		friendId = getIntent().getStringExtra("friendId");
		String title = userName;
		// The title starts as the phone number. A friend with a matching phone number and a
		// non-empty nickname replaces it, and with several matches the last one wins.
		for (Friend friend : App.friendList.data.dataList) {
			if (userName.equals(friend.phoneNum) && !TextUtils.isEmpty(friend.nickName)) {
				title = friend.nickName;
			}
		}
		tv_title.setText(title);
		// Without a friend id there is nothing to delete, so the delete button is hidden.
		if (friendId == null) {
			tv_right.setVisibility(View.GONE);
		} else {
			tv_right.setText("删除");
		}
	}

	@Override
	protected void initData() {
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refresh();
	}

	/** 重新读取会话中的消息并滚动到最后一条 */
	private void refresh() {
		messages = EMChatManager.getInstance().getConversation(userName).getAllMessages();
		adapter.notifyDataSetChanged();
		// The last row is the newest message, so the list scrolls to it.
		listView.setSelection(adapter.getCount() - 1);
	}

	private void sendText() {
		String text = et_sendmessage.getText().toString();
		// Empty input sends nothing and leaves the field as it is.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(userName);
		// The callbacks do nothing, so the screen gets no result of the send; the list is re-read
		// as soon as sendMessage returns.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		refresh();
		// The input is cleared only after a send was attempted.
		et_sendmessage.setText("");
	}

	private void delFriend() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", App.userId);
		params.addBodyParameter("friendId", friendId);
		// Posts the logged-in userId and this friendId to the delete endpoint.
		loadData(HttpRequest.HttpMethod.POST, ContentValue.DELFRIEND, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// The server's msg is toasted whatever the code.
							Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							// Only code "0" counts as deleted. Then the "delectFriend" broadcast
							// lets receivers reload and the chat closes.
							if (object.getString("code").equals("0")) {
								sendBroadcast(new Intent("delectFriend"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.ShowOnFailureToast(getApplicationContext());
					}
				});
	}

	/**
	 * Draws messages with one row layout for each direction.
	 */
	private class MessageAdapter extends BaseAdapter {
		/**
		 * Formats each message time as month-day hour:minute.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types, sent (0) and received (1), keep recycled rows apart. getView
			// inflates only when convertView is null, so a reused row must come from the same
			// layout.
			return messages.get(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this,
						send ? R.layout.row_sent_message : R.layout.row_received_message, null);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent))
					.setText(((TextMessageBody) message.getBody()).getMessage());
			((TextView) convertView.findViewById(R.id.timestamp))
					.setText(format.format(new Date(message.getMsgTime())));
			// Sent rows show the logged-in user's avatar, and received rows show the sender's.
			UserUtils.setUserAvatar(ChatActivity.this, send ? App.userName : message.getFrom(),
					(ImageView) convertView.findViewById(R.id.iv_userhead));
			return convertView;
		}
	}
}

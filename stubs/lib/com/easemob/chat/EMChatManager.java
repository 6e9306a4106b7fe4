// Stand-in for the Easemob chat SDK (online service): one in-process store of accounts
// (name -> password), the current user and the conversations keyed by (owner, peer).
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized void createAccountOnServer(String user, String pwd) throws EaseMobException {
		if (accounts.containsKey(user)) {
			throw new EaseMobException(-1015, "用户已存在");
		}
		accounts.put(user, pwd);
	}

	/** Calls back on the calling thread. */
	public void login(String user, String pwd, EMCallBack callback) {
		boolean ok;
		synchronized (this) {
			ok = user != null && pwd != null && pwd.equals(accounts.get(user));
			if (ok) {
				currentUser = user;
			}
		}
		if (ok) {
			callback.onSuccess();
		} else {
			callback.onError(-1005, "用户名或密码错误");
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public void loadAllConversations() {
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The logged-in user's conversation with peer, made empty if there is none. */
	public synchronized EMConversation getConversation(String peer) {
		return conversation(currentUser, peer);
	}

	/** Stores the message with its receipt and a received copy with the receipt's conversation with the sender. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			conversation(message.getFrom(), message.getTo()).addMessage(message);
			conversation(message.getTo(), message.getFrom()).addMessage(message.received());
		}
		callback.onSuccess();
	}

	private EMConversation conversation(String owner, String peer) {
		String key = owner + "\n" + peer;
		EMConversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(key, conversation);
		}
		return conversation;
	}
}

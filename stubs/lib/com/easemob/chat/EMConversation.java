// Stand-in for the Easemob chat SDK (online service): the messages between one user and one peer.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

	EMConversation() {
	}

	/** The live list, oldest first; a sent message is appended to it. */
	public List<EMMessage> getAllMessages() {
		return messages;
	}

	void addMessage(EMMessage message) {
		messages.add(message);
	}
}

/*
 * Holds a chat partner's nickname and avatar string as two plain properties.
 */
package com.cn.brisavo.friend;

/**
 * 聊天对象的昵称和头像
 */
public class ChatUser {
	private String nick;
	private String avatar;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}

/*
 * Holds shared string constants, each a public static final value that other code can use as a key
 * or compare against, so the literals live in one place.
 */
package com.cn.brisavo.friend;

public class Constant {
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}

/*
 * Finds a chat username's display data by scanning the friend list cached in App.friendList, then
 * loads that friend's avatar into an ImageView or shows a default drawable.
 */
package com.cn.brisavo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.domain.Friend;
import com.cn.brisavo.friend.ChatUser;
import com.cn.brisavo.main.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserUtils {
	/**
	 * 根据username获取相应user
	 * 
	 * @param username
	 * @return
	 */
	public static ChatUser getUserInfo(String username) {
		ChatUser user = null;
		// The shared static list must already be loaded; a null friendList or data would throw.
		List<Friend> dataList = App.friendList.data.dataList;
		for (int i = 0; i < dataList.size(); i++) {
			// Matches on phoneNum and calls equals on the entry, so a null username never matches.
			if (dataList.get(i).phoneNum.equals(username)) {
				user = new ChatUser();
				user.setAvatar(dataList.get(i).headImg);
				user.setNick(dataList.get(i).phoneNum);
				return user;
			}
		}

		// Null here means no friend matched, the case setUserAvatar shows the default image for.
		return user;
	}

	/**
	 * 根据username设置相应user的头像，找不到时显示默认图片
	 * 
	 * @param username
	 */
	public static void setUserAvatar(Context context, String username,
			ImageView imageView) {
		ChatUser user = getUserInfo(username);
		if (user != null) {
			ImageLoader.getInstance().displayImage(ContentValue.URL + user.getAvatar(), imageView,
					App.simpleOptions);
		} else {
			imageView.setImageResource(R.drawable.default_image);
		}
	}

}

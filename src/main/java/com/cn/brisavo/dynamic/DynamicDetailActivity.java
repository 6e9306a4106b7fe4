/*
 * Detail screen for one feed entry. initData reads the Serializable DynamicItem passed under the
 * "dynamicItem" extra and fills the injected avatar, name, text, time and picture views.
 */
package com.cn.brisavo.dynamic;

import android.widget.ImageView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.Dynamic;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DynamicDetailActivity extends BaseActivity {
	@ViewInject(R.id.portrait)//头像
	private ImageView portrait;
	@ViewInject(R.id.nickName)//昵称
	private TextView nickName;
	@ViewInject(R.id.content)//内容
	private TextView content;
	@ViewInject(R.id.time)//时间
	private TextView time;
	@ViewInject(R.id.distance)//距离
	private TextView distance;
	@ViewInject(R.id.contentPic)//图片
	private ImageView contentPic;

	@Override
	protected int setLayout() {
		return R.layout.activity_dynamic;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// Requires the starting Intent to carry the item under this key.
		Dynamic.DynamicItem dynamicItem = (Dynamic.DynamicItem) getIntent().getSerializableExtra("dynamicItem");
		ImageLoader.getInstance().displayImage(ContentValue.URL + dynamicItem.headImg, portrait, App.roundedOptions);
		nickName.setText(dynamicItem.nickName);
		content.setText(dynamicItem.msg);
		time.setText(dynamicItem.createTime);
		// The picture uses the plain options and the avatar uses the rounded ones, as in the list
		// rows.
		ImageLoader.getInstance().displayImage(ContentValue.URL + dynamicItem.url, contentPic, App.simpleOptions);
	}

}

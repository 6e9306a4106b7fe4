package com.cn.brisavo.dynamic;

import android.widget.ImageView;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The injected views are looked up in the layout that setLayout returns, so that layout has to
 * contain those ids.
 */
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

	}

}

/*
 * Shows the password-change screen from the activity_change_password layout; the only behavior
 * wired here is the left title-bar text, which closes the screen.
 */
package com.cn.brisavo.me;

import android.view.View;
import android.widget.TextView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 修改密码
 * 
 */
public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(R.id.tv_left)
	private TextView tv_left;

	@Override
	protected int setLayout() {
		return R.layout.activity_change_password;
	}

	@Override
	protected void initView() {
		// Tapping tv_left finishes the activity, which returns to the screen that started it.
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	protected void initData() {
		
	}

}

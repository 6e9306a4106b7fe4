/*
 * Posts a text comment about one service and closes. The target serverId comes from the launching
 * intent in initData. Tapping the button reads the text box and, when it holds text, posts userId,
 * serverId and content to the comment endpoint. The screen closes whatever the server answers.
 */
package com.cn.brisavo.service;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PublishCommentActivity extends BaseActivity {
	@ViewInject(R.id.et_trendText)
	private EditText et_trendText;
	@ViewInject(R.id.bt_publish)
	private Button bt_publish;
	@ViewInject(R.id.im_trendImage)
	private ImageView im_trendImage;
	private String serverId;

	@Override
	protected int setLayout() {
		return R.layout.activity_synamic_publish;
	}

	@Override
	protected void initView() {
		bt_publish.setText("保存");
		bt_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_trendText.getText().toString();
				// Empty input sends nothing and simply leaves the screen.
				if (StringUtils.isEmpty(content)) {
					finish();
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", App.userId);
					params.addBodyParameter("serverId", serverId);
					params.addBodyParameter("content", content);
					//调用网络请求的方法
					loadData(HttpRequest.HttpMethod.POST,
							ContentValue.ADDCOMMENT, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									Toast.makeText(getApplicationContext(), "留言发表成功", Toast.LENGTH_SHORT).show();
									// Success and failure both finish the activity, so the user is
									// never left on the form after a send attempt; only the toast
									// differs.
									finish();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									Utils.ShowOnFailureToast(getApplicationContext());
									finish();
								}
							});
				}
			}
		});

	}

	@Override
	protected void initData() {
		// Read once here and used only when the button sends the comment.
		serverId = getIntent().getStringExtra("serverId");
	}
}

/*
 * Reuses the publish layout as a numeric-entry screen where the user enters a cup count and saves
 * it to the server. initView sets the title, turns the right text into a save button, limits input
 * to numbers and hides the publish button. Saving posts the user id and the entered count, and
 * only on an HTTP success does it update the shared sincerity label on the me page and close.
 */
package com.cn.brisavo.me;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置诚意值
 *
 */
public class SetSincerityActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.et_trendText)
    private EditText et_trendText;
    @ViewInject(R.id.bt_publish)
    private Button bt_publish;

    /**
     * Only the save and back views are bound here, because the layout's own publish button is
     * hidden.
     */
    @OnClick({ R.id.tv_right, R.id.tv_left })
    public void click(View view) {
        switch (view.getId()) {
        case R.id.tv_right:// 保存
            save();
            break;
        case R.id.tv_left:
            finish();
            break;
        default:
            break;
        }

    }

    private void save() {
        // Sent as typed; the 0-9 range appears only as the field hint.
        final String count = et_trendText.getText().toString();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", App.userId);
        params.addBodyParameter("count", count);
        loadData(HttpRequest.HttpMethod.POST, ContentValue.SETNEEDGIFT, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The success callback never reads the response body, so any successful HTTP reply
                // updates the label. The text is the entered count followed by the cup unit.
                MePager.sincerity.setText(count + "杯");
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure, a failure toast is shown and the screen stays open, so the user can
                // try again.
                Utils.ShowOnFailureToast(getApplicationContext());
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_synamic_publish;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText("非诚勿扰");
        tv_right.setText("保存");
        // The numeric input type limits the keyboard to digits.
        et_trendText.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_trendText.setHint("范围为0-9杯");
        bt_publish.setVisibility(View.GONE);
    }
}

/*
 * Shows the big-image layout through the base activity's layout hook; the image view and the
 * progress view are injected, but initView and initData leave both untouched.
 */
package com.cn.brisavo.friend;

import android.view.View;
import android.widget.ImageView;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ShowBigImageActivity extends BaseActivity {
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.pb_load_local)
    private View pb_load_local;

    @Override
    protected int setLayout() {
        return R.layout.activity_show_big_image;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }
}

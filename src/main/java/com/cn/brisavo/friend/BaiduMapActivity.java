/*
 * Declares an activity on the shared base activity whose layout hook returns 0 and whose view and
 * data hooks do nothing.
 */
package com.cn.brisavo.friend;

import com.cn.brisavo.base.BaseActivity;

public class BaiduMapActivity extends BaseActivity {



    @Override
    protected int setLayout() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

}

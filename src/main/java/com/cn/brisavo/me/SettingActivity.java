/*
 * Settings screen offering password change and logout. Logout clears the stored user id,
 * broadcasts the "logout" action and signs out of the chat service. The screen also listens for
 * that same broadcast, so its own logout, or one sent from anywhere else, closes it.
 */
package com.cn.brisavo.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.main.App;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivity extends BaseActivity {

    private Receiver receiver;

    @Override
    protected int setLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        receiver = new Receiver();
        // Registered here and unregistered in onDestroy, so the screen closes whenever a "logout"
        // broadcast arrives while it exists.
        registerReceiver(receiver, new IntentFilter("logout"));
    }

    @Override
    protected void initData() {

    }

    @OnClick( { R.id.resetPasswordLayout, R.id.logout, R.id.tv_left })
    public void click(View view) {
        switch (view.getId()) {
        case R.id.tv_left:
            finish();
            break;
        case R.id.resetPasswordLayout:
            Intent i = new Intent(SettingActivity.this, ChangePasswordActivity.class);
            startActivity(i);
            break;
        case R.id.logout:
            // The user id is cleared both in memory and in shared preferences, so the cleared
            // value is also what gets stored.
            App.userId = "";
            App.sp.edit().putString("userId", "").commit();
            // Any receiver of this action finishes its activity, including this screen's own
            // receiver.
            sendBroadcast(new Intent("logout"));
            EMChatManager.getInstance().logout();
            break;
        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initView has registered the
        // receiver.
        if (receiver != null) unregisterReceiver(receiver);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; the arrival of the broadcast is enough to close
            // the screen.
            finish();
        }
    }

}

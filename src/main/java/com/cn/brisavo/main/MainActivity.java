/*
 * Hosts the app's four tab pages in a view pager driven by a bottom radio group, and routes
 * image-picker results to the publish screen. initData builds the pagers in the fixed order
 * dynamic, service, friend, me, and their list indices 0 to 3 are what the radio listener passes
 * to setCurrentItem. Each page selection calls that pager's initData, so pagers load lazily and
 * reload on every revisit. The friend and me tabs and the publish button first pass a login check.
 * On destroy, the activity unregisters the static broadcast receivers that the pagers registered
 * with it as their context.
 */
package com.cn.brisavo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.base.BasePager;
import com.cn.brisavo.dynamic.DynamicPager;
import com.cn.brisavo.dynamic.DynamicPublishAvtivity;
import com.cn.brisavo.friend.FriendPager;
import com.cn.brisavo.me.MePager;
import com.cn.brisavo.publish.PublishServerActivity;
import com.cn.brisavo.service.ServicePager;
import com.cn.brisavo.utils.Utils;
import com.cn.brisavo.view.MyViewPager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    @ViewInject(R.id.vp_content)
    public MyViewPager vp_content;
    @ViewInject(R.id.rb_dynamic)
    private RadioButton rb_dynamic;
    @ViewInject(R.id.rb_friend)
    private RadioButton rb_friend;
    @ViewInject(R.id.rb_service)
    private RadioButton rb_service;
    @ViewInject(R.id.rb_me)
    private RadioButton rb_me;
    @ViewInject(R.id.main_radio)
    private RadioGroup main_radio;
    @ViewInject(R.id.service_buttom)
    private View service_buttom;
    @ViewInject(R.id.ok)
    public Button ok;
    @ViewInject(R.id.cancel)
    public Button cancel;

    /**
     * Index order is a contract with the radio listener and with onPageSelected: 0 dynamic, 1
     * service, 2 friend, 3 me.
     */
    private List<BasePager> pagers;

    @OnClick({R.id.bt_publish})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.bt_publish:
                // Utils.isLogin gates the publish screen; when it returns false, nothing is
                // started here.
                if (Utils.isLogin(MainActivity.this, App.userId)) {
                    Intent i = new Intent(this, PublishServerActivity.class);
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Fires on every selection, not just the first, so each pager's initData must
                // tolerate repeat calls, as FriendPager does with its registered flag.
                pagers.get(position).initData();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        main_radio
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_dynamic:
                                vp_content.setCurrentItem(0);
                                break;
                            case R.id.rb_service:
                                vp_content.setCurrentItem(1);
                                break;
                            case R.id.rb_friend:
                                // When the login check fails, setCurrentItem is skipped and the
                                // pager stays on its current page.
                                if (Utils.isLogin(MainActivity.this, App.userId)) {
                                    vp_content.setCurrentItem(2);
                                }
                                break;
                            case R.id.rb_me:
                                if (Utils.isLogin(MainActivity.this, App.userId)) {
                                    vp_content.setCurrentItem(3);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // Pagers are constructed with this activity as context, which is why onDestroy can
        // unregister their receivers from here.
        pagers = new ArrayList<BasePager>();
        pagers.add(new DynamicPager(this));
        pagers.add(new ServicePager(this));
        pagers.add(new FriendPager(this));
        pagers.add(new MePager(this));
        vp_content.setAdapter(new Adapter());
        vp_content.setCurrentItem(0);
        // Checking rb_dynamic fires the radio listener, which calls setCurrentItem(0) again.
        rb_dynamic.setChecked(true);
        // Loads the first page explicitly, so the dynamic tab has data at startup without a
        // page-change event.
        pagers.get(0).initData();
    }

    public void hideRadioGroup() {
        main_radio.setVisibility(View.GONE);
    }

    public void showRadioGroup() {
        main_radio.setVisibility(View.VISIBLE);
    }

    public void hideServiceButtom() {
        service_buttom.setVisibility(View.GONE);
    }

    public void showServiceButtom() {
        service_buttom.setVisibility(View.VISIBLE);
    }

    /**
     * Serves each pager's root view as the page object, so isViewFromObject can use plain identity
     * and destroyItem removes the same view that instantiateItem added.
     */
    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the pager object stays in the list, and the same root view
            // is added back when the page is instantiated again.
            container.removeView(pagers.get(position)
                    .getRootView());

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pagers.get(position)
                    .getRootView());
            return pagers.get(position).getRootView();
        }
    }

    public static final int CHOOSECAMERA = 1;
    public static final int CHOOSEALBUM = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the camera, the publish screen opens only when no result Intent comes back; a
        // non-null data Intent starts nothing.
        if (requestCode == CHOOSECAMERA && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                startActivity(new Intent(this, DynamicPublishAvtivity.class));
            }
        } else if (requestCode == CHOOSEALBUM && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            // Looks up the file path of the picked image in the MediaStore DATA column;
            // picturePath stays null when the cursor is null, lacks the column or is empty.
            Cursor c = getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);
            String picturePath = null;
            if (c != null) {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                if (columnIndex >= 0 && c.moveToFirst()) {
                    picturePath = c.getString(columnIndex);
                }
                c.close();
            }
            if (picturePath == null) { // 如文档提供者无文件路径
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                // Returning here also skips super.onActivityResult for this result.
                return;
            }
            // The chosen file is handed to the publish screen through DynamicPager's static
            // photoFile field, so it must be set before that activity starts.
            DynamicPager.photoFile = new File(picturePath);
            startActivity(new Intent(this, DynamicPublishAvtivity.class));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if its static field was set, that is, only if that
        // pager registered one.
        if (MePager.receiver != null) {
            unregisterReceiver(MePager.receiver);
        }
        if (FriendPager.recevice != null) {
            unregisterReceiver(FriendPager.recevice);
        }
        if (ServicePager.recevice != null) {
            unregisterReceiver(ServicePager.recevice);
        }
    }
}

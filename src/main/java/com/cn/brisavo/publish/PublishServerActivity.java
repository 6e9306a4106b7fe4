/*
 * Collects a service listing (title, description, hourly price, type, location and two groups of
 * photos) and posts it as one multipart request. The type is picked in ChooseServerActivity and
 * comes back through a broadcast with action "close_choose", which reads App.itemName and
 * App.level. The location is picked in ChooseServerLocationActivity and is read from this class's
 * static fields when that request returns. Photos come from the camera or a document picker opened
 * from a bottom popup, and the value of tag decides which of the two lists and views they join.
 * The receiver is registered in initView and must be unregistered in onDestroy.
 */
package com.cn.brisavo.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.CompressBitmapUtil;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.cn.brisavo.view.MyLinearLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishServerActivity extends BaseActivity {

    @ViewInject(R.id.serviceLevelImage)
    private ImageView serviceLevelImage;
    @ViewInject(R.id.serviceName)
    private TextView serviceName;
    @ViewInject(R.id.serviceType)
    private TextView serviceType;
    @ViewInject(R.id.servicePrice)
    private EditText servicePrice;
    @ViewInject(R.id.serviceStatement)
    private EditText serviceStatement;
    @ViewInject(R.id.ll1)
    private MyLinearLayout ll1;
    @ViewInject(R.id.serviceTypeLayout)
    private View serviceTypeLayout;
    @ViewInject(R.id.ll2)
    private MyLinearLayout ll2;
    /**
     * Built lazily on the first showSelectPopMenu call; the cancel, camera and album handlers
     * dismiss it, so those buttons can only be reached after the menu has been shown.
     */
    private PopupWindow mpopupSelectWindow;
    // 拍照标记是第几个
    int tag = Integer.MAX_VALUE;
    /**
     * Nothing in this class assigns these statics; publish and the CHOOSELOCATION result branch
     * only read them, so a publish with no location chosen sends "0.0" for both coordinates and
     * empty strings for the rest.
     */
    public static String serverLocName = "";
    public static double longitude = 0;
    public static double latitude = 0;
    public static String locationDesc = "";
    public static String city = "";
    /**
     * Request code for the location screen, kept apart from 1 (camera) and 2 (picker) so
     * onActivityResult can tell the three results apart.
     */
    private int CHOOSELOCATION = 5;
    @ViewInject(R.id.tv_serverPlace)
    private TextView tv_serverPlace;

    /**
     * 服务名称
     */
    @ViewInject(R.id.et_serviceName)
    private EditText et_serviceName;

    /**
     * 类型广播
     */
    private ChooseTypeRecever receiver;
    /**
     * Runs on any "close_choose" broadcast and copies the shared App selection into the view;
     * levels 0, 1 and 2 map to the a, b and c badges, and any other level leaves the current badge
     * unchanged.
     */
    private class ChooseTypeRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            serviceType.setText(App.itemName);
            if (App.level == 0) {
                serviceLevelImage.setBackgroundResource(R.drawable.lvl_a);
            } else if (App.level == 1) {
                serviceLevelImage.setBackgroundResource(R.drawable.lvl_b);
            } else if (App.level == 2) {
                serviceLevelImage.setBackgroundResource(R.drawable.lvl_c);
            }
        }
    }

    /**
     * 文件路径
     */
    private String file_str = Environment.getExternalStorageDirectory().getPath() + File.separator + "huaqian";
    /**
     * Set to a new timestamped file before the camera starts, then read back when request 1
     * returns; a picker result overwrites it with the chosen image's path.
     */
    public File photoFile;

    /**
     * Paths for the first photo row, uploaded under the "album" key; Imagell2 feeds the second row
     * and the "skill" key. Each list is the one source for its adapter and for the upload.
     */
    private List<String> Imagell1 = new ArrayList<String>();
    private List<String> Imagell2 = new ArrayList<String>();


    private PublishAdapter adapter1;
    private PublishAdapter adapter2;

    /**
     * The popup buttons reach this method too, because showSelectPopMenu injects the popup view
     * with this activity as the handler target.
     */
    @OnClick({R.id.publish, R.id.tv_left, R.id.btn_camera, R.id.btn_album, R.id.btn_cancel, R.id.serviceTypeLayout,
            R.id.add_album, R.id.add_album2, R.id.addPlace})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.publish:

                publish();

                break;
            case R.id.tv_left:

                finish();
                break;
            case R.id.btn_camera:

                startCamera();
                break;
            case R.id.btn_album:

                startAlbum();
                break;
            case R.id.btn_cancel:
                mpopupSelectWindow.dismiss();
                break;
            case R.id.serviceTypeLayout:

                startActivity(new Intent(PublishServerActivity.this, ChooseServerActivity.class));

                break;
            case R.id.add_album:

                showSelectPopMenu();
                // Setting tag after showSelectPopMenu still works, because the popup only waits
                // for a tap. Tag 0 sends the next photo to Imagell1 and ll1, and tag 1 to Imagell2
                // and ll2.
                tag = 0;
                break;
            case R.id.add_album2:

                showSelectPopMenu();
                tag = 1;
                break;
            case R.id.addPlace:
                startActivityForResult(new Intent(this, ChooseServerLocationActivity.class), CHOOSELOCATION);
                break;
        }
    }


    /**
     * 发布
     */
    private void publish() {

        // No field is checked; empty inputs are sent as empty strings. The price gets a per-hour
        // suffix, so typing 50 sends "50元/小时", and level 2 is sent as "2".
        String title = et_serviceName.getText().toString();
        String statement = serviceStatement.getText().toString();
        String price = servicePrice.getText().toString();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", App.userId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("itemId", App.itemId);
        params.addBodyParameter("statement", statement);
        params.addBodyParameter("price", price + "元/小时");
        params.addBodyParameter("level", App.level + "");
        params.addBodyParameter("latitude", latitude + "");
        params.addBodyParameter("longitude", longitude + "");
        params.addBodyParameter("locationDesc", locationDesc);
        params.addBodyParameter("city", city);

        // Each path is passed to the compressor, and then the same path is attached as a file, so
        // the upload carries whatever is at that path after the call. Repeating the "album" key
        // once per photo sends every photo under one name.
        if (Imagell1.size() != 0) {
            for (int i = 0; i < Imagell1.size(); i++) {
                CompressBitmapUtil.saveCompressImage2File(Imagell1.get(i));
                params.addBodyParameter("album", new File(Imagell1.get(i)));
            }
        }
        if (Imagell2.size() != 0) {
            for (int i = 0; i < Imagell2.size(); i++) {
                CompressBitmapUtil.saveCompressImage2File(Imagell2.get(i));
                params.addBodyParameter("skill", new File(Imagell2.get(i)));
            }
        }

        // onSuccess shows the server's "msg" field. onFailure shows a generic toast and keeps the
        // screen open so the user can retry.
        loadData(HttpRequest.HttpMethod.POST, ContentValue.PUBLISHSERVER, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the response isn't valid JSON, so any successful HTTP reply
                // closes the screen.
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.avtivity_publish_service;
    }

    @Override
    protected void initView() {

        receiver = new ChooseTypeRecever();
        // Registered for the activity's whole life because the type screen reports back only by
        // broadcast; onDestroy has to unregister it, or the registration leaks.
        registerReceiver(receiver,new IntentFilter("close_choose"));
    }

    @Override
    protected void initData() {

    }

    /**
     * 拍照,相册选择窗口
     */
    public void showSelectPopMenu() {

        // A fresh view is inflated on every call and injected, which binds its annotated buttons
        // to click(); the single PopupWindow then swaps in this view.
        View view = View.inflate(this, R.layout.layout_select_bottom_window, null);
        ViewUtils.inject(this, view);

        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

        // 弹窗填充布局
        LinearLayout ll_popup = (LinearLayout) view
                .findViewById(R.id.pop_layout);
        // popupWindow中接入动画
        ll_popup.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));

        // The window is configured once and reused. A background drawable together with outside
        // touch lets a tap outside close it, and Utils.dip2px turns 160 dp into pixels for the
        // current screen.
        if (mpopupSelectWindow == null) {
            mpopupSelectWindow = new PopupWindow(this);
            mpopupSelectWindow.setWidth(LayoutParams.MATCH_PARENT);
            mpopupSelectWindow.setHeight(Utils.dip2px(this, 160));
            mpopupSelectWindow.setBackgroundDrawable(new BitmapDrawable());
            mpopupSelectWindow.setFocusable(false);
            mpopupSelectWindow.setOutsideTouchable(true);

        }
        mpopupSelectWindow.setContentView(view);
        // 在屏幕底部显示
        mpopupSelectWindow.showAtLocation(serviceTypeLayout, Gravity.BOTTOM, 0, 0);
        mpopupSelectWindow.update();


    }

    /**
     * 调用系统相机进行拍照
     */
    private void startCamera() {
        // The photo is written to external storage, so capture is only offered when it is mounted.
        // Otherwise a toast is shown and the popup stays open.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(file_str);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is the 14-digit time stamp followed by "huaqian.jpg", so two captures
            // within one second get the same name.
            photoFile = new File(file_str, Utils.getStringDate("yyyyMMddHHmmss")
                    + "huaqian.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(photoFile);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
            mpopupSelectWindow.dismiss();
        } else {
            Toast.makeText(this, "请先安装好sd卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册选取
     */
    private void startAlbum() {
        // The picker returns a content URI; onActivityResult turns it into a file path under
        // request code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Pick an image from storage
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
        mpopupSelectWindow.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Because EXTRA_OUTPUT was given, the image is already at photoFile, and only a null
            // data intent is treated as a finished capture.
            if (data == null) {

                if (tag == 0) {
                    Imagell1.add(photoFile.getAbsolutePath());
                    adapter1 = new PublishAdapter(this, Imagell1, tag);
                    ll1.setAdapter(adapter1);
                }
                if (tag == 1) {
                    Imagell2.add(photoFile.getAbsolutePath());
                    adapter2 = new PublishAdapter(this, Imagell2, tag);
                    ll2.setAdapter(adapter2);
                }
            }

        }
        if (requestCode == 2 && resultCode == RESULT_OK) {

            // Only the DATA column of the first row is read. A null cursor, a missing column or an
            // empty result all leave picturePath null.
            Uri selectedImage = data.getData();
            // 利用selectedImage返回的地址取出文件地址
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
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
                // This early return also skips super.onActivityResult.
                return;
            }
            photoFile = new File(picturePath);
            if (tag == 0) {
                Imagell1.add(photoFile.getAbsolutePath());
                adapter1 = new PublishAdapter(this, Imagell1, tag);
                ll1.setAdapter(adapter1);
            }
            if (tag == 1) {
                Imagell2.add(photoFile.getAbsolutePath());
                adapter2 = new PublishAdapter(this, Imagell2, tag);
                ll2.setAdapter(adapter2);
            }
        }
        else if (requestCode == CHOOSELOCATION){

            tv_serverPlace.setText(serverLocName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 删除第一栏列表照片
     *
     * @param posation
     */
    public void delectPhoto1(int posation) {
        // posation is a list index and must lie in 0 to size-1, or remove throws
        // IndexOutOfBoundsException. The adapter is rebuilt with the fixed tag 0, matching the tag
        // used when photos are added to this list.
        Imagell1.remove(posation);
        adapter1 = new PublishAdapter(this, Imagell1, 0);
        ll1.setAdapter(adapter1);
    }

    /**
     * 删除第二栏列表照片
     *
     * @param posation
     */
    public void delectPhoto2(int posation) {
        // Same as delectPhoto1 but for the second list, rebuilt with tag 1.
        Imagell2.remove(posation);
        adapter2 = new PublishAdapter(this, Imagell2, 1);
        ll2.setAdapter(adapter2);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initView. It is done before super.onDestroy so
        // that no broadcast reaches views that are being torn down.
        unregisterReceiver(receiver);
        super.onDestroy();

    }
}

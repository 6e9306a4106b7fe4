/*
 * Shows the details of one service, whose id arrives in the launching Intent, by posting that id
 * with the current App.userId and passing the reply to processData. processData parses the reply
 * into serverForId, fills the views, chooses which of the collect, add-friend and chat controls
 * apply, and only then attaches the image pager and comment list adapters. Both inner adapters and
 * the later click handlers read serverForId, so they rely on a successful detail reply having
 * arrived first. Chat first fetches the whole friend list, stores it in App.friendList, and then
 * opens ChatActivity.
 */
package com.cn.brisavo.service;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.FriendList;
import com.cn.brisavo.domain.ServerForId;
import com.cn.brisavo.friend.ChatActivity;
import com.cn.brisavo.main.App;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.cn.brisavo.view.MyLinearLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务详情
 */
public class ServerDetailActivity extends BaseActivity {

    /**
     * Each annotated field is bound by its resource id in the layout returned by setLayout, so
     * none of these views is usable before that binding has run.
     */
    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.portrait)
    private ImageView portrait;

    @ViewInject(R.id.nickname)
    private TextView nickname;

    @ViewInject(R.id.serviceType)
    private TextView serviceType;

    @ViewInject(R.id.location)
    private TextView location;

    @ViewInject(R.id.store)
    private ImageButton store;

    @ViewInject(R.id.addFriendBtn)
    private Button addFriendBtn;

    @ViewInject(R.id.chatBtn)
    private Button chatBtn;

    @ViewInject(R.id.contentText)
    private TextView contentText;

    @ViewInject(R.id.messageLinearLayout)
    private MyLinearLayout messageLinearLayout;

    @ViewInject(R.id.browserNum)
    private TextView browserNum;

    @ViewInject(R.id.indentNum)
    private TextView indentNum;

    @ViewInject(R.id.price)
    private TextView price;

    /**
     * Read from the Intent in initData and reused by the collect request and the comment screen.
     */
    private String serverId;

    /**
     * Stays null until a detail reply is parsed; the optionBtn handler checks for this, while the
     * adapters dereference it directly because they are only created after a code "0" reply.
     */
    private ServerForId serverForId;

    @ViewInject(R.id.messageLayout)
    private LinearLayout messageLayout;

    @Override
    protected int setLayout() {
        return R.layout.activity_service_detail;
    }

    @Override
    protected void initView() {
        tv_right.setVisibility(View.GONE);
        tv_title.setText("服务详情");
    }

    @Override
    protected void initData() {
        // If the extra is missing this is null and is still sent as the request parameter.
        serverId = getIntent().getStringExtra("serverId");

        // 获取详细信息
        RequestParams params = new RequestParams();
        params.addBodyParameter("serverId", serverId);
        params.addBodyParameter("userId", App.userId);

        // On failure only a toast is shown, so serverForId stays null and no buttons get
        // listeners.
        loadData(HttpRequest.HttpMethod.POST, ContentValue.QUERYONESERVER, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.ShowOnFailureToast(getApplicationContext());
            }
        });
    }

    /**
     * The parsed bean is stored even when code is not "0", but views and listeners are only set up
     * for code "0"; any other code leaves the screen as the layout defines it.
     */
    private void processData(String json) {
        serverForId = Utils.jsonToBean(json, ServerForId.class);
        // 状态码判断
        if (serverForId.code.equals("0")) {

            // 服务详情
            ImageLoader.getInstance().displayImage(ContentValue.URL + serverForId.data.headImg, portrait, App.roundedOptions);
            nickname.setText(serverForId.data.nickName);
            location.setText(serverForId.data.slocationDesc);

            // "0" gives a click listener that posts ADDCOLLECTION and switches to the stored icon
            // on success; "1" shows the stored icon with no listener; any other value does
            // neither.
            if (serverForId.data.isCollection.equals("0")) {
                store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userId", App.userId);
                        params.addBodyParameter("serverId", serverId);
                        loadData(HttpRequest.HttpMethod.POST, ContentValue.ADDCOLLECTION, params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                store.setImageResource(R.drawable.sd_stored);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Utils.ShowOnFailureToast(getApplicationContext());
                            }
                        });
                    }
                });
            } else if (serverForId.data.isCollection.equals("1")) {
                store.setImageResource(R.drawable.sd_stored);
            }

            // A logged-in name equal to the owner's phone number means the user is viewing their
            // own service, so both contact buttons are hidden; otherwise "0" in isFriend offers
            // add-friend and any other value offers chat.
            if (App.userName.equals(serverForId.data.phoneNum)) {
                addFriendBtn.setVisibility(View.GONE);
                chatBtn.setVisibility(View.GONE);
            } else {
                if (serverForId.data.isFriend.equals("0")) {
                    addFriendBtn.setVisibility(View.VISIBLE);
                    chatBtn.setVisibility(View.GONE);
                } else {
                    addFriendBtn.setVisibility(View.GONE);
                    chatBtn.setVisibility(View.VISIBLE);
                }
            }


            contentText.setText(serverForId.data.title);
            price.setText(serverForId.data.price);
            browserNum.setText(serverForId.data.watchCount);
            // The count is concatenated into a String because setText with an int would treat it
            // as a string resource id.
            indentNum.setText(serverForId.data.comments.size() + "");

            // The pager is attached only here because getCount reads data.urls, which does not
            // exist before the reply.
            viewPager.setAdapter(new ViewPagerAdapter());

            // With no comments the message section keeps the visibility given by the layout.
            if (serverForId.data.comments.size() != 0) {
                messageLayout.setVisibility(View.VISIBLE);
                messageLinearLayout.setAdapter(new LinearLayoutAdapter());
            }

            // Chat and add-friend listeners are attached only for a code "0" reply, so after a
            // failed load these buttons do nothing.
            chatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chat();
                }
            });


            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("userId", App.userId);
                    params.addBodyParameter("friendPhoneNum", serverForId.data.phoneNum);

                    // The reply is parsed twice, once for msg and once for code; a missing key
                    // throws JSONException, which is only printed, leaving the buttons unchanged.
                    loadData(HttpRequest.HttpMethod.POST, ContentValue.ADDFRIEND, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Utils.ShowOnFailureToast(getApplicationContext());
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                String msg = new JSONObject(responseInfo.result).getString("msg");

                                // This specific server message is replaced by a local hint instead
                                // of being shown as is; every other msg is toasted, and code "0"
                                // swaps the buttons the same way isFriend "0" versus other values
                                // does above.
                                if (msg.equals("金币不足")) {
                                    Toast.makeText(getApplicationContext(), "红酒不足，每天登陆就会增加2杯红酒", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    if (new JSONObject(responseInfo.result).getString("code").equals("0")) {
                                        addFriendBtn.setVisibility(View.GONE);
                                        chatBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Requests page 1 with rows set to Integer.MAX_VALUE, which becomes "2147483647", so the whole
     * friend list comes back in one page. It is stored in App.friendList before ChatActivity
     * starts, and the owner's phone number is passed as userName; a non-"0" code opens nothing.
     */
    private void chat() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", App.userId);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("rows", Integer.MAX_VALUE + "");
        loadData(HttpRequest.HttpMethod.POST, ContentValue.FRIENDLIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                FriendList friendList = Utils.jsonToBean(responseInfo.result, FriendList.class);

                if (friendList.code.equals("0")) {
                    App.friendList = friendList;
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("userName", serverForId.data.phoneNum);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.ShowOnFailureToast(getApplicationContext());
            }
        });
    }

    /**
     * One page per entry in data.urls. instantiateItem returns the ImageView it added as the page
     * key, which is why isViewFromObject compares by identity and destroyItem removes that same
     * object cast back to ImageView.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return serverForId.data.urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView im = new ImageView(getApplicationContext());
            im.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Image paths in the reply are relative and are prefixed with ContentValue.URL to form
            // the load address.
            ImageLoader.getInstance().displayImage(ContentValue.URL + serverForId.data.urls.get(position).serverImg, im, App.simpleOptions);

            container.addView(im);
            return im;
        }
    }

    /**
     * getItem returns null and getItemId returns 0 for every position; rows are built purely from
     * position in getView.
     */
    private class LinearLayoutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return serverForId.data.comments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call with no parent, and convertView is not reused.
            View view = View.inflate(getApplicationContext(), R.layout.item_comment, null);

            ImageView im_user_image = (ImageView) view.findViewById(R.id
                    .im_user_image);
            TextView tv_username = (TextView) view.findViewById(R.id
                    .tv_username);
            TextView tv_create_time = (TextView) view.findViewById(R.id
                    .tv_create_time);
            TextView content = (TextView) view.findViewById(R.id.content);

            content.setText(serverForId.data.comments.get(position).content);
            tv_username.setText(serverForId.data.comments.get(position).nickName);
            tv_create_time.setText(serverForId.data.comments.get(position).createTime);
            ImageLoader.getInstance().displayImage(ContentValue.URL + serverForId.data.comments.get(position).headImg, im_user_image, App.roundedOptions);

            return view;
        }
    }

    /**
     * One handler serves three ids and dispatches on the clicked view's id.
     */
    @OnClick({R.id.tv_left, R.id.optionBtn, R.id.message})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.optionBtn:
                // Guards against a tap before the detail reply arrives or after it failed, when
                // there is nothing to buy.
                if (serverForId == null || serverForId.data == null) { // 详情尚未加载或加载失败
                    break;
                }
                Intent intent = new Intent(this, ServerBuyActivity.class);
                // The whole data object is put in the extras for ServerBuyActivity.
                intent.putExtra("serverItem", serverForId.data);
                startActivity(intent);
                break;

            case R.id.message:
                Intent intent1 = new Intent(this, PublishCommentActivity.class);
                // Only the id is passed, so this works even when the detail request failed.
                intent1.putExtra("serverId", serverId);
                startActivity(intent1);
                break;

            default:
                break;
        }
    }
}

/*
 * Shows one service passed in by intent, keeps a running total from the typed quantity, and
 * submits the purchase. initData unpacks the ServerForIdItem, reduces the price text to the number
 * used for totals, and resets the reservation time. The quantity watcher recomputes the total on
 * each edit. The time row opens ChooseDataActivity, which fills the static reserveTime view and
 * the serverTime string. The confirm button posts userId, serverId, count and serverTime, then
 * either closes or, when the server reports low balance, sends the user to top up.
 */
package com.cn.brisavo.service;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.britenia.hq.R;
import com.baidu.navisdk.util.common.StringUtils;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.ServerForId;
import com.cn.brisavo.main.App;
import com.cn.brisavo.pay.PayInputActivity;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBuyActivity extends BaseActivity {
	@ViewInject(R.id.pic)
	private ImageView pic;
	@ViewInject(R.id.serviceName)
	private TextView serviceName;
	@ViewInject(R.id.serviceType)
	private TextView serviceType;
	@ViewInject(R.id.serviceLevel)
	private ImageView serviceLevel;
	@ViewInject(R.id.servicePrice)
	private TextView servicePrice;
	@ViewInject(R.id.totalValue)
	private TextView totalValue;
	@ViewInject(R.id.reserveTimeLayout)
	private View reserveTimeLayout;
	@ViewInject(R.id.confirmIndent)
	private Button confirmIndent;
	@ViewInject(R.id.tv_left)
	private TextView tv_left;
	@ViewInject(R.id.serverCount)
	private EditText serverCount;
	@ViewInject(R.id.reserveTime)
	public static TextView reserveTime;
	private ServerForId.ServerForIdItem serverForIdItem;
	private String pice;
	/**
	 * Holds the reservation string built by ChooseDataActivity. It stays null until a time is
	 * saved, and the order is sent with whatever value it has at that moment.
	 */
	public static String serverTime;
	@Override
	protected int setLayout() {
		return R.layout.activity_buy_server;
	}

	@Override
	protected void initView() {
		totalValue.setText("0元");
		serverCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String countText=serverCount.getText().toString();
				if(!StringUtils.isEmpty(countText)){
					// Integer arithmetic on the digits-only price from initData: a quantity of 3
					// at a unit price of 50 shows "150元". Clearing the box falls back to "0元".
					int count=Integer.parseInt(countText);
					int unitPrice=Integer.parseInt(pice);
					int sun=count*unitPrice;
					totalValue.setText(sun+"元");
				}else{
					totalValue.setText("0元");
				}
			}
		});
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reserveTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplication(),ChooseDataActivity.class);
				startActivity(i);
			}
		});
		confirmIndent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String countText=serverCount.getText().toString();
				// An empty box is rejected with a toast; a typed zero passes parsing but is caught
				// by the count>0 check below.
				if(StringUtils.isEmpty(countText)){
					Toast.makeText(getApplicationContext(),"请输入购买数量",Toast.LENGTH_SHORT).show();
				}else{
					int count=Integer.parseInt(countText);
					if(count>0){
						RequestParams params = new RequestParams();
						params.addBodyParameter("userId", App.userId);
						params.addBodyParameter("serverId", serverForIdItem.serverId);
						params.addBodyParameter("serverCount", countText);
						params.addBodyParameter("serverTime", serverTime);
						//调用网络请求的方法
						loadData(HttpRequest.HttpMethod.POST,
								ContentValue.BUYSERVER, params,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException error, String msg) {
										Utils.ShowOnFailureToast(getApplicationContext());
									}

									@Override
									public void onSuccess(ResponseInfo<String> response) {
										try {
											JSONObject jsonObject=new JSONObject(response.result);
											// The low-balance case is recognised only by this
											// exact server message. It opens the top-up screen and
											// keeps this one open so the purchase can be retried;
											// any other message closes the screen. Both paths
											// toast the server's msg.
											if(jsonObject.getString("msg").equals("抱歉,您的余额不足.请先去充值再来购买服务吧")){
												Intent i=new Intent(getApplicationContext(),PayInputActivity.class);
												startActivity(i);
											}else {
												finish();
											}
											Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											// A response that is not JSON, or that lacks "msg", is
											// only logged: no toast appears and the screen stays
											// open.
											e.printStackTrace();
										}
									}
								});

					}else{
						Toast.makeText(getApplicationContext(),"数量必须大于0",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	@Override
	protected void initData() {
		// Cleared here because the field is static and would otherwise carry over a time chosen
		// for an earlier purchase.
		serverTime = null;// 预约时间只属于本次购买
		serverForIdItem = (ServerForId.ServerForIdItem) getIntent().getSerializableExtra("serverItem");
		// Drops the last four characters of the price text so the rest can be parsed as an integer
		// unit price by the quantity watcher. The full text is still shown on the next line.
		pice=serverForIdItem.price.substring(0,serverForIdItem.price.length()-4);
		servicePrice.setText(serverForIdItem.price);
		ImageLoader.getInstance().displayImage(ContentValue.URL+serverForIdItem.headImg, pic, App.roundedOptions);
		serviceName.setText(serverForIdItem.title);
		serviceType.setText(serverForIdItem.itemName);
		String level=serverForIdItem.level;
		// Levels "0" and "1" get their own badges; any other value falls through to lvl_c.
		if(level.equals("0")){
			serviceLevel.setBackgroundResource(R.drawable.lvl_a);
		}else if(level.equals("1")){
			serviceLevel.setBackgroundResource(R.drawable.lvl_b);
		}else{
            serviceLevel.setBackgroundResource(R.drawable.lvl_c);
		}
	}
}

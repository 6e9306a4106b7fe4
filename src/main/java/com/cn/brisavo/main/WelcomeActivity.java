/*
 * Runs the splash screen: it starts location, and once a fix arrives it either shows the first-run
 * guide or reports startup data and moves on to the main screen. initView starts the location
 * client with MyLocationListener; onReceiveLocation fills the App location fields and restores the
 * saved user id and name from shared preferences. On first run the guide pager appears and its
 * last-page button clears the "isfirst" flag; otherwise updateStartApp posts a start record when a
 * user id and city are known, and then StartMain loads chat data on a background thread before
 * opening MainActivity. The back key is swallowed while this screen is shown.
 */
package com.cn.brisavo.main;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.util.common.StringUtils;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.domain.StartApp;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Minimum time in milliseconds that StartMain waits, chat loading included, before opening the
	 * main screen.
	 */
	private static final int sleepTime = 2000; // 延时跳转
	@ViewInject(R.id.startImage)
	private ImageView startImage;
	@ViewInject(R.id.startBtn)
	private Button startBtn;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;

	private List<String> images;

	@Override
	protected int setLayout() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initView() {
		App.InitLocation("gcj02", LocationClientOption.LocationMode.Battery_Saving, 1000); //定位加载
		App.mLocationClient.registerLocationListener(new MyLocationListener());
        App.mLocationClient.start();
        MobclickAgent.setDebugMode( true );//umeng统计
		MobclickAgent.openActivityDurationTrack(false);
	}

	@Override
	protected void initData() {
		showStartAnimation();
	}

	private void showGuide() {
		startImage.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		images = new ArrayList<String>();
		// Wraps asset file names in the image loader's assets scheme so displayImage can load them
		// like URLs.
		images.add(ImageDownloader.Scheme.ASSETS.wrap("guide_01.png"));
		images.add(ImageDownloader.Scheme.ASSETS.wrap("guide_02.png"));
		images.add(ImageDownloader.Scheme.ASSETS.wrap("guide_03.png"));
		images.add(ImageDownloader.Scheme.ASSETS.wrap("guide_04.png"));
		viewPager.setAdapter(new adapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The start button appears only on the last guide page; with four images that is
				// position 3.
				if (position == images.size() - 1) {
					startBtn.setVisibility(View.VISIBLE);
				} else {
					startBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing "isfirst" makes the next fix go to updateStartApp instead of the guide.
				App.sp.edit().putBoolean("isfirst", false).commit();
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
				finish();
			}
		});
	}

	private void showStartAnimation() {
		startImage.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.start_page_show));
	}

	private class adapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView im = new ImageView(getApplicationContext());
			ImageLoader.getInstance().displayImage(images.get(position), im);
			container.addView(im);
			return im;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}
	}

	// 用户信息 startApp
	private void updateStartApp() {
		// Without a saved user id or a resolved city there is nothing to report, so the main
		// screen opens immediately, with no chat preloading or delay.
		if (StringUtils.isEmpty(App.userId) || StringUtils.isEmpty(App.city)) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
			return;
		}
		RequestParams params = new RequestParams("utf-8");
		List<StartApp.UserRecord> recs = new ArrayList<StartApp.UserRecord>();
		// The start record carries an empty user-record list along with the id and location
		// fields.
		StartApp sa = new StartApp(App.userId, App.city, App.locationDesc,
				App.longitude, App.latitude, recs);
		// The whole record is sent as one JSON string in the "params" body field.
		params.addBodyParameter("params", Utils.bean2json(sa));
		loadData(HttpRequest.HttpMethod.POST, ContentValue.STARTAPP, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						StartMain();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only shows a toast; startup proceeds exactly as on success.
						Utils.ShowOnFailureToast(getApplicationContext());
						StartMain();
					}
				});

	}

	private void StartMain() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				long costTime = System.currentTimeMillis() - start;
				// Pads chat loading up to sleepTime; for example, 500 ms of loading gives a 1500
				// ms sleep, while 2500 ms of loading gives no sleep at all.
				if (sleepTime - costTime > 0) {
					try {
						Thread.sleep(sleepTime - costTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Runs on the background thread after loading and the sleep; getApplicationContext
				// is used as the context for the main screen's Intent.
				startActivity(new Intent(getApplicationContext(),MainActivity.class));
				finish();
			}
		}).start();
	}

	// 定位
	public class  MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// City is stored as province and city joined by a space, and the address as the
			// address string followed by the street number.
			App.city = location.getProvince() + " " + location.getCity();
			App.locationDesc = location.getAddrStr()
					+ location.getStreetNumber();
			App.longitude = String.valueOf(location.getLongitude());
			App.latitude = String.valueOf(location.getLatitude());
			App.userId = App.sp.getString("userId", "");
			App.userName = App.sp.getString("userName", "");
			// Missing "isfirst" counts as true, so a fresh install always sees the guide.
			if(App.sp.getBoolean("isfirst", true)){
				showGuide();
			}else{
				updateStartApp();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (App.mLocationClient != null) {
			// Stops the shared App location client when this screen is destroyed.
			App.mLocationClient.stop();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back presses, so the splash and guide cannot be left with the
		// back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Lets the user pick a service location on a map. A location client recentres the map on each
 * device position it reports, at zoom 16. A long press drops a marker and writes the coordinates
 * into static PublishServerActivity fields, then reverse-geocodes the point. On success it stores
 * the address and the province plus city, and shows an info window with an editable name field.
 * The save button stores the typed name and finishes only when that field exists and is not empty.
 */
package com.cn.brisavo.publish;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.util.common.StringUtils;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BaseActivity;
import com.cn.brisavo.main.App;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChooseServerLocationActivity extends BaseActivity {

	@ViewInject(R.id.mapview)
	private MapView mapview;
	@ViewInject(R.id.tv_left)
	private TextView tv_left;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;

	private BaiduMap map;

	@Override
	protected int setLayout() {
		return R.layout.activity_choose_server_location;
	}

	/**
	 * Null until the first successful reverse geocode builds an info window; each later success
	 * replaces it with the new window's field.
	 */
	private EditText et;

	@Override
	protected void initView() {
		map = mapview.getMap();
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置地图显示类型

		/** 百度定位SDK **/
		// 创建 LocationClient 实例
		App.mLocationClient = new LocationClient(this);
		// 设置 LocationClientOption
		App.InitLocation("gcj02", LocationClientOption.LocationMode.Battery_Saving, 1000);
		// 注册定位回掉
		App.mLocationClient.registerLocationListener(new LocationListener());
		// App.mLocationClient is a static field that is replaced each time this screen starts; it
		// is stopped in onDestroy.
		App.mLocationClient.start();

		tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_right.setText("保存");
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before any address has been resolved et is null, so tapping save does nothing.
				if (et!=null) {
					if(StringUtils.isEmpty(et.getText().toString())){
						Toast.makeText(getApplicationContext(), "自定义地点名称不能为空", Toast.LENGTH_SHORT).show();
					}else{
						// The name is handed over through a static field on PublishServerActivity,
						// as are the coordinates, address and city.
						PublishServerActivity.serverLocName = et.getText().toString();
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void initData() {

		map.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(final LatLng latLng) {
				// Removes the previous marker and info window, so only the latest point is shown.
				map.clear();
				// The coordinates are stored before geocoding. If the lookup fails, they still
				// point to the new spot while locationDesc and city keep their earlier values.
				PublishServerActivity.latitude = latLng.latitude;
				PublishServerActivity.longitude = latLng.longitude;
				BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_self_def_marker);
				MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(descriptor);
				map.addOverlay(markerOptions);

				// A new GeoCoder is made for each long press and destroyed in both the failure
				// branch and the success branch.
				final GeoCoder geoCoder = GeoCoder.newInstance();
				ReverseGeoCodeOption option = new ReverseGeoCodeOption();
				option.location(latLng);
				geoCoder.reverseGeoCode(option);
				geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
							// 离线或检索失败: 没有地址
							Toast.makeText(getApplicationContext(), "未能找到该地点的地址", Toast.LENGTH_SHORT).show();
							geoCoder.destroy();
							return;
						}
						View mOverlyView = View.inflate(getApplicationContext(), R.layout.layout_map_info_window, null);
						et = (EditText) mOverlyView.findViewById(R.id.text1);

						PublishServerActivity.locationDesc = result.getAddress();
						// Joins province and city with one space, for example a province "A" and
						// city "B" give "A B".
						PublishServerActivity.city = result.getAddressDetail().province+" "+result.getAddressDetail().city;
						TextView text2 = (TextView) mOverlyView.findViewById(R.id.text2);
						text2.setText(result.getAddress());

						TextView title1 = (TextView) mOverlyView.findViewById(R.id.title1);
						title1.setText("名称");
						TextView title2 = (TextView) mOverlyView.findViewById(R.id.title2);
						title2.setText("地址");

						InfoWindow infoWindow = new InfoWindow(mOverlyView, latLng, -120);
						map.showInfoWindow(infoWindow);
						geoCoder.destroy();
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时停止定位
		App.mLocationClient.stop();
	}

	private class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The client keeps running, so every location update moves the map back to the device
			// position at zoom 16.
			MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(16).build();
			map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		}
	}
}

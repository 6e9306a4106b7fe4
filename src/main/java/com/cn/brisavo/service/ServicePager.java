/*
 * Shows a filterable list of service offers under a map header. The filters (city, service type
 * id, sex) live in static fields, and each fetch posts them with the app's current coordinates.
 * The JSON reply fills the list adapter and drops one map marker per item. initData wires the
 * buttons and a choose_city broadcast receiver, then fetches. The service-type panel only records
 * a choice, and the fetch runs when MainActivity's ok button is pressed, while the sex button and
 * the broadcast refetch at once. Tapping a row opens the detail screen and reports a view to the
 * server.
 */
package com.cn.brisavo.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.britenia.hq.R;
import com.cn.brisavo.base.BasePager;
import com.cn.brisavo.domain.ServiceBean;
import com.cn.brisavo.domain.ServiceBean.ServiceItem;
import com.cn.brisavo.main.App;
import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.service.tool.CityListActivity;
import com.cn.brisavo.utils.ContentValue;
import com.cn.brisavo.utils.Utils;
import com.cn.brisavo.view.PullToZoomListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicePager extends BasePager implements View.OnClickListener,AdapterView.OnItemClickListener {



	@ViewInject(R.id.listView)
	private PullToZoomListView listView;
	@ViewInject(R.id.choose_type)
	private  View choose_type;
	@ViewInject(R.id.cancel)
	private  Button cancel;
	@ViewInject(R.id.ok)
	private  Button ok;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.cityFilterBtn)
	private Button cityFilterBtn;
	@ViewInject(R.id.serviceTypeFilterBtn)
	private Button serviceTypeFilterBtn;
	@ViewInject(R.id.sexFilterBtn)
	private Button sexFilterBtn;
	/**
	 * Filter values sent to the server: ALL is sent when no filter is chosen, and WUMEN and MAN
	 * match the sex codes that getView turns back into labels.
	 */
	private static final String ALL = "";
	private static final String WUMEN = "0";
	private static final String MAN = "1";
	/**
	 * These are static, so the chosen city, type and sex outlive this pager instance; city is
	 * public and is what Recevice reads when a choose_city broadcast arrives.
	 */
	public static  String city;
	private static  String itemId = ALL;
	private static  String sex = ALL;
	
	public static Recevice recevice;
	/**
	 * Guards the receiver registration so that repeated initData calls register it only once.
	 */
	private boolean registered;
	private ServiceBean serviceBean;
	private Adapter adapter;
	/**
	 * Id of the last tapped type entry; 0 means nothing has been tapped yet, which sends click
	 * into its first-time branch.
	 */
	int id = 0;
	private BaiduMap map = null;
	/**
	 * Check-mark image of the currently selected type entry; click reads the type id and label
	 * from its content description.
	 */
	ImageView image;
	
	public ServicePager(Context context) {
		super(context);
	}
	
	// Service type entries in the choose_type panel
	@OnClick({ R.id.allLayout, R.id.movieLayout, R.id.musicLayout, R.id.talkLayout, R.id.ballLayout,
		R.id.parkLayout, R.id.driveLayout, R.id.egameLayout, R.id.runLayout, R.id.golfLayout,
		R.id.tennisLayout, R.id.skiLayout, R.id.horseLayout, R.id.fitnessLayout, R.id.secretaryLayout,
		R.id.shoppingLayout, R.id.tourGuideLayout, R.id.guideLayout, R.id.lolLayout, R.id.wowLayout,
		R.id.dahuaxiyou2Layout, R.id.walkLayout, R.id.eatLayout, R.id.cardLayout, R.id.drinkLayout,
		R.id.tripLayout, R.id.hillLayout, R.id.outingLayout, R.id.swimLayout, R.id.tableTennisLayout,
		R.id.badmintonLayout, R.id.bikeLayout, R.id.speakLayout, R.id.bowlingLayout, R.id.kartLayout,
		R.id.modelLayout, R.id.doctorLayout, R.id.readingLayout, R.id.hairdressingLayout, R.id.anhei3Layout,
		R.id.dota2Layout, R.id.cfLayout, R.id.jianlingLayout })
	public void click(View v) {
		
		// First tap: remember the entry and flip its check mark, which is the second child of the
		// tapped RelativeLayout.
		if (id == 0 ) {
			id = v.getId();
			RelativeLayout rl = (RelativeLayout)choose_type.findViewById(v.getId());
			image = (ImageView) rl.getChildAt(1);
			int visibility = image.getVisibility();
			if (visibility == View.GONE) {	
				image.setVisibility(View.VISIBLE);
			}
			else{
				
				if ( visibility == View.VISIBLE) {
					image.setVisibility(View.GONE);
				}
			}
		}
		else{
			id = v.getId();
			RelativeLayout rl = (RelativeLayout)choose_type.findViewById(v.getId());
			ImageView view  = (ImageView) rl.getChildAt(1);
			// Tapping the entry that is already selected changes nothing; tapping another hides
			// the old mark, flips the new one and makes it the current selection.
			if(!image.equals(view)){
				image.setVisibility(View.GONE);
				
				int visibility = view.getVisibility();
				if (visibility == view.GONE) {
					
					view.setVisibility(View.VISIBLE);
					
				}else{
					if (visibility == view.VISIBLE) {
						view.setVisibility(View.GONE);
					}
				}
				
				image= view;
			}

		}
		// Content description holds "itemId,label"
		serviceTypeFilterBtn.setText(image.getContentDescription().toString().split(",")[1]);
		// For example, a description "3,Golf" gives itemId "3", while "0" means all types and is
		// sent as ALL. No fetch happens here; the ok button triggers it.
		String str = image.getContentDescription().toString().split(",")[0];
		if(str.equals("0"))
			itemId=ALL;
		else
			itemId = str;
	}
	
	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.pager_layout_service, null);
		return view;
	}
	
	@Override
	public void initData() {
		if (!registered) {// 每次选中本页都会调用initData, 广播只注册一次
			registered = true;
			recevice = new Recevice();
			// Lets a choose_city broadcast refresh the list, see Recevice.
			context.registerReceiver(recevice, new IntentFilter("choose_city"));
		}
		
		// Must run before getData, because processData draws its markers on map.
		initMapView();
		tv_title.setText("服务");
		tv_left.setVisibility(View.GONE);
		choose_type.setVisibility(View.GONE);
		
		tv_right.setText("所有");
		cityFilterBtn.setOnClickListener(this);
		// App.city holds space-separated parts and the second part is shown, so "Province Town"
		// shows "Town"; a value with no space throws here.
		cityFilterBtn.setText(App.city.split(" ")[1]);
		serviceTypeFilterBtn.setText("所有服务");
		serviceTypeFilterBtn.setOnClickListener(this);
		// The ok and cancel buttons wired next are MainActivity's; onClick tells them apart by
		// view id.
		sexFilterBtn.setOnClickListener(this);
		sexFilterBtn.setText("全部");
		
		((MainActivity) context).ok.setOnClickListener(this);
		((MainActivity) context).cancel.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		city = App.city.split(" ")[1];
		getData();
	}
	/**
	 * Posts the current filters plus App.longitude and App.latitude. Success goes to processData;
	 * failure shows a generic toast and leaves the list and map as they were.
	 */
	private void getData() {
		// 参数city:选择的城市  itemId:服务类型  sex:选择的性别  longitude：经度(App.longitude)  latitude：纬度（App.latitude）
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("city", city);
		params.addBodyParameter("itemId", itemId);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("longitude", App.longitude);
		params.addBodyParameter("latitude", App.latitude);
		
		loadData(HttpRequest.HttpMethod.POST, ContentValue.QUERYSERVERLIST, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.ShowOnFailureToast(context);
			}
			
		});
	}
	
	@SuppressLint("UseSparseArrays")
	private void processData(String jsonData) {
		serviceBean = Utils.jsonToBean(jsonData, ServiceBean.class);
		// Code "0" means success; any other code clears the map, refreshes the rows and shows the
		// server's msg.
		if(serviceBean.code.equals("0")){

			// The adapter reads serviceBean directly, so replacing serviceBean and notifying is
			// enough to refresh the rows.
			if (adapter == null) {
				adapter = new Adapter();
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			List<ServiceItem> data = serviceBean.data;
			map.clear();
			for (ServiceItem serviceItem : data) {
				
				// Coordinates arrive as strings; a non-numeric one throws NumberFormatException
				// and stops the loop part way.
				float latitude = Float.valueOf(serviceItem.latitude);
				float longitude = Float.valueOf(serviceItem.longitude);
				
				LatLng ptCenter = new LatLng(latitude , longitude);
				OverlayOptions ooA = new MarkerOptions().position(ptCenter).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.map_self_def_marker));
				map.addOverlay(ooA);
				// The map is recentred on each marker in turn, so it ends on the last item; an
				// empty list leaves the view where it was.
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(ptCenter);
				map.setMapStatus(mapStatus);
				
			}
		}else{
			map.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(context, serviceBean.msg, Toast.LENGTH_SHORT).show();
		}
	}
	private class Adapter extends BaseAdapter{
		
		/**
		 * Caches one inflated row per position and never uses convertView. A cached row is rebound
		 * with the current item's data on each call, and the cache is never cleared, so it grows
		 * to the largest list shown.
		 */
		private Map<Integer, View> serverMap = new HashMap<Integer, View>();

		@Override
		public int getCount() {
			return (serviceBean == null || serviceBean.data==null) ? 0 : serviceBean.data.size();
		}

		@Override
		public Object getItem(int position) {
			// Neither getItem nor getItemId is relied on here; onItemClick looks items up in
			// serviceBean by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// getView indexes serviceBean.data directly, so the list must not ask for a row while
			// data is null; getCount reports 0 in that case.
			ServiceItem serviceItem = serviceBean.data.get(position);
			
			View view = null;
			if(serverMap.get(position)==null){
				holder = new ViewHolder();
				
				view = View.inflate(context, R.layout.item_server, null);
				holder.serviceName = (TextView) view.findViewById(R.id.serviceName);
				holder.servicePrice = (TextView) view.findViewById(R.id.servicePrice);
				holder.serviceType = (TextView) view.findViewById(R.id.serviceType);
				holder.placeName = (TextView) view.findViewById(R.id.tv_placeName);
				holder.nickName = (TextView) view.findViewById(R.id.nickName);
				holder.sex = (TextView) view.findViewById(R.id.sex);
				holder.location = (TextView) view.findViewById(R.id.location);
				holder.personNum = (TextView) view.findViewById(R.id.personNum);
				holder.serviceLevelImage = (ImageView) view.findViewById(R.id.serviceLevelImage);
				holder.contentPic = (ImageView) view.findViewById(R.id.contentPic);
				holder.vipMoney = (ImageView) view.findViewById(R.id.vipMoney);
				holder.vipId = (ImageView) view.findViewById(R.id.vipId);
				holder.vipWork = (ImageView) view.findViewById(R.id.vipWork);
				holder.portraitPic = (ImageView) view.findViewById(R.id.portraitPic);
				
				view.setTag(holder);
				serverMap.put(position, view);
			}else{
				view = serverMap.get(position);
				holder = (ViewHolder) view.getTag();
			}
			
			holder.serviceName.setText(serviceItem.title);
			holder.servicePrice.setText(serviceItem.price);
			holder.serviceType.setText(serviceItem.itemName);
			holder.placeName.setText(serviceItem.locationDesc);
			// Sex code "0" shows the female label, and any other value shows the male one.
			holder.sex.setText(serviceItem.sex.equals("0")?"女":"男");
			holder.location.setText(serviceItem.city);
			holder.personNum.setText(serviceItem.watchCount + "人看过");
			holder.nickName.setText(serviceItem.nickName);
			
			// Image paths are relative and are prefixed with ContentValue.URL; the portrait uses
			// the rounded display options.
			ImageLoader.getInstance().displayImage(ContentValue.URL+serviceItem.headImg, holder.portraitPic, App.roundedOptions);
			ImageLoader.getInstance().displayImage(ContentValue.URL+serviceItem.url, holder.contentPic, App.simpleOptions);
			
			return view;
		}
		 private class ViewHolder{
			 TextView serviceName;
			 TextView servicePrice;
			 TextView serviceType;
			 TextView placeName;
			 TextView nickName;
			 TextView sex;
			 TextView location;
			 TextView personNum;
			 ImageView serviceLevelImage;
			 ImageView contentPic;
			 ImageView vipMoney;
			 ImageView vipId;
			 ImageView vipWork;
			 ImageView portraitPic;
		}
	}
	
	private void initMapView() {
		// The map lives in the list's zooming header, so the list view must exist before this
		// runs.
		map = listView.getMapView().getMap();
		map.setMapType(BaiduMap.MAP_TYPE_NORMAL);

	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel and ok both close the type panel and restore the bottom bar. Only ok refetches
		// with the newly chosen itemId; cancel still keeps the itemId and label that click already
		// set.
		case R.id.cancel:
			((MainActivity) context).showRadioGroup();
			((MainActivity) context).hideServiceButtom();
			
			choose_type.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			break;

		case R.id.ok:
			((MainActivity) context).showRadioGroup();
			((MainActivity) context).hideServiceButtom();
			
			choose_type.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			getData();
			
			break;
		// The list is refreshed when a choose_city broadcast arrives, not when this activity
		// returns.
		case R.id.cityFilterBtn:
			Intent i = new Intent(context,CityListActivity.class);
			context.startActivity(i);
			break;
		case R.id.serviceTypeFilterBtn:
			choose_type.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			
			((MainActivity) context).hideRadioGroup();
			((MainActivity) context).showServiceButtom();
			break;
		case R.id.sexFilterBtn:
			// Cycles ALL, MAN, WUMEN, then back to ALL on each tap, and refetches at once.
			if (sex.equals(ALL)) {
				sex = MAN;
				sexFilterBtn.setText("男");
			} else if (sex.equals(MAN)) {
				sex = WUMEN;
				sexFilterBtn.setText("女");
			} else {
				sex = ALL;
				sexFilterBtn.setText("全部");
			}
			getData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Registered once in initData and kept in a static field; it shows ServicePager.city on the
	 * city button and refetches with it.
	 */
	public class Recevice extends BroadcastReceiver{

		private Recevice() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			cityFilterBtn.setText(ServicePager.city);
			getData();
		}
		
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only users that Utils.isLogin accepts go on to the detail screen.
		if(Utils.isLogin(context, App.userId)){
			// The list has a header row, so positions are shifted by one
			String serverId = serviceBean.data.get(position-1).serverId;
			Intent intent = new Intent(context,ServerDetailActivity.class);
			intent.putExtra("serverId", serverId);
			context.startActivity(intent);
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("serverId", serverId);
			// Records a view of this item on the server; no callback is passed, so nothing here
			// reacts to the reply.
			loadData(HttpRequest.HttpMethod.POST, ContentValue.ADDSERVERWATCHCOUNT, params,null);
			
			}
	}

}

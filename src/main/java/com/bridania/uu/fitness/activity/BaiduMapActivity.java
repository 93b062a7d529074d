/*
 * Shows a Baidu map that marks one lesson's address and tracks the device's own position. onCreate
 * initialises the map SDK before the base onCreate and reads the lesson's list index from the
 * lesson_list_position extra. It then turns on the my-location layer, starts the location client
 * and reloads the coordinate list that CourseActivity saved in default shared preferences. Next it
 * zooms to 14 and adds a marker at the entry at that index. Location fixes arrive about once a
 * second through MyLocationListenner, and the map view is kept in step with resume, pause and
 * destroy.
 */
package com.bridania.uu.fitness.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bridania.uu.fitness.R;
import com.bridania.uu.fitness.base.BaseActivity;

import java.util.ArrayList;

public class BaiduMapActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_baidu_map_title_back;

	MapView bv_baidu_map = null;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	// 是否首次定位
	private boolean isFirstLoc = true;
	
	/**
	 * Index into addressInfoList of the lesson to mark, parsed from the string extra sent with the
	 * lesson.
	 */
	private int lessonListPosition;
	
	/**
	 * Filled by loadArray in the same order in which CourseActivity saved the lesson list.
	 */
	private ArrayList<AddressInfo> addressInfoList = new ArrayList<AddressInfo>();
	
    /**
     * One saved coordinate pair, kept as the strings read from preferences and parsed only when
     * the marker is built.
     */
    class AddressInfo {
        String longitude;
        String latitude;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The map SDK must be initialised before a MapView is created, so this comes ahead of
		// super.onCreate; bv_baidu_map is used right after that call, so the layout is in place
		// once it returns.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		
		// The extra is a string (CourseActivity puts position + ""), so it is parsed here; a
		// missing extra makes Integer.valueOf throw.
		lessonListPosition = Integer.valueOf(getIntent().getStringExtra("lesson_list_position"));
		
		setBaiduMapProperty();

		initLocation();
		
		loadArray(this);
        mBaiduMap = bv_baidu_map.getMap();
        
        // 设置缩放比例
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
		
		// 定义Marker坐标点
		BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.baidu_map_course_address_icon);
		// LatLng takes latitude first. For example, position 2 reads Status_latitude2 and
		// Status_longitude2. An index not below the saved count makes get throw, and a null or
		// non-numeric string makes parseDouble throw.
		LatLng llA = new LatLng(Double.parseDouble(addressInfoList.get(lessonListPosition).latitude),
				Double.parseDouble(addressInfoList.get(lessonListPosition).longitude));

		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).draggable(true);

		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(ooA);
	}
	
	@Override
	protected int setContentView() {
		return R.layout.activity_baidu_map;
	}
	
	@Override
	protected void findViews() {
		bv_baidu_map = (MapView) findViewById(R.id.bv_baidu_map);
		btn_baidu_map_title_back = (Button) findViewById(R.id.btn_baidu_map_title_back);
	}
	
	@Override
	protected void setListensers() {
		btn_baidu_map_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_baidu_map_title_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时停止定位
		mLocClient.stop();
		// The location client is stopped before the map view is destroyed, so fixes no longer
		// arrive for a map being torn down.
		bv_baidu_map.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must be told of each lifecycle change, and here, in onPause and in onDestroy
		// the activity forwards it.
		bv_baidu_map.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bv_baidu_map.onPause();
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each fix rebuilds the location-layer data from the accuracy radius and position, with
		 * direction fixed at 0. Only the first fix also pans the map to it, so later fixes move
		 * the dot without pulling the view away from where the user has scrolled.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || bv_baidu_map == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		/**
		 * POI results are ignored; only position fixes are used.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
	
	/**
	 * 设置地图显示的属性
	 */
	private void setBaiduMapProperty() {
		// 获取地图控件引用
		mBaiduMap = bv_baidu_map.getMap();

		// Own-position icon for the location layer, different from the lesson marker icon added in
		// onCreate.
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.baidu_map_location_address_icon);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
	}

	/**
	 * 关于定位的一些设置
	 */
	private void initLocation() {
		// 定位初始化
		mLocClient = new LocationClient(BaiduMapActivity.this);
		// The listener is registered before start so the first fix reaches it.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's latitude/longitude system, the one the map draws in.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A span of 1000 ms asks for repeating fixes about once a second.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
    /**
     * 加载经纬度
     */
    public void loadArray(Context context) {
        // Reads the keys written by CourseActivity.saveArray: a Status_size count, then one
        // longitude and one latitude string per index. For example, size 2 reads
        // Status_longitude0, Status_latitude0, Status_longitude1 and Status_latitude1.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Cleared first so that reloading does not append duplicates.
        addressInfoList.clear();
        // The size is 0 when nothing was saved, which leaves the list empty.
        int size = sharedPreferences.getInt("Status_size", 0);

        for (int i = 0; i < size; i++) {
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.longitude = sharedPreferences.getString("Status_longitude" + i, null);
            addressInfo.latitude = sharedPreferences.getString("Status_latitude" + i, null);
            addressInfoList.add(addressInfo);
        }
    }
}

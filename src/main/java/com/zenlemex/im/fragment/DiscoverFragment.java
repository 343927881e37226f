/*
 * Shows a discover list whose header holds a welcome line, the last saved place name and a Baidu
 * map, and loads the list for a coordinate pair. onCreateView must run first, because
 * startBaiduLocation and the callbacks use the map and header views it binds. startBaiduLocation
 * starts a fresh location fix only when more than an hour has passed since the last stored time;
 * otherwise it reuses coordinates saved in the "location" preferences. A fix is saved, stops the
 * location client and feeds requestDiscoverData, which installs a new adapter with the header
 * view. Map lifecycle calls are forwarded from the fragment's own lifecycle methods.
 */
package com.zenlemex.im.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zenlemex.im.R;
import com.zenlemex.im.activity.GuideActivity;
import com.zenlemex.im.adapter.FindListAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.Find;
import com.zenlemex.im.struct.FindDataAlbums;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 发现
 */
public class DiscoverFragment extends Fragment {
	
	/**
	 * One listener instance is reused; it is registered on each new LocationClient created by
	 * startBaiduLocation.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private LocationClient mLocClient;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	private RecyclerView mListFindView ; // 发现列表
	private LinearLayoutManager mLayoutManager;
	private FindListAdapter adapter;
	private ArrayList<FindDataAlbums> findDataItems;
	private TextView tvHeadWelcomeUser;
	private TextView tvHeadLocation;
	private View headerView;
	/**
	 * Seconds since the epoch, read from the "config" preferences, not milliseconds.
	 */
	private long mLastLocationTime; //上一次定位成功的时间
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
	/**
	 * Set by the snapshot callback and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, container,false);
		mListFindView = (RecyclerView) view.findViewById(R.id.rv_discover_find);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mListFindView.setLayoutManager(mLayoutManager);
		// Inflated with the list as parent only for layout params (attach is false); it is handed
		// to FindListAdapter when data arrives, so the map and text views live inside the list
		// header.
		headerView = inflater.inflate(R.layout.header_discover_list, mListFindView, false);
		tvHeadWelcomeUser = (TextView) headerView.findViewById(R.id.tv_discover_header_welcome);
		tvHeadLocation = (TextView) headerView.findViewById(R.id.tv_discover_header_location);
		mMapView = (MapView) headerView.findViewById(R.id.mv_discover_map);
		mBaiduMap = mMapView.getMap();
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	/**
	 * Takes a map snapshot only while none is held and the map view exists. It arrives
	 * asynchronously, so becoming visible again before the callback fires starts another snapshot
	 * request.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// A snapshot is requested only while none is held and the map exists, which is after
		// onCreateView.
		if(isVisibleToUser){
			//用户可见，截一个地图快照
			if(bitmap == null && mBaiduMap != null)
				mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					
					@Override
					public void onSnapshotReady(Bitmap snapshot) {
						bitmap = snapshot;
					}
				});
		}
	}




	/**
	 * @Description启动定位 
	 * 
	 */
	public void startBaiduLocation(){
		//首先设置一下欢迎用户
		setWelcomeAndLocation();
		
		//是否要进行定位，如果1小时内没有进行过定位，那么就重新定位，否则就使用上次的定位结果
		long curTime = System.currentTimeMillis()/1000;
		// Read from the "config" file, which also holds the user name used by
		// setWelcomeAndLocation.
		SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		mLastLocationTime = sp.getLong("lastLocationTime", 0);
		// A missing value reads as 0, so the first run always relocates; for example, with curTime
		// 10000 and a stored 6000 the gap is 4000 > 3600, so a new fix is started.
		if(curTime - mLastLocationTime > 3600){
			// The time is stored when locating starts, not when a fix arrives.
			sp.edit().putLong("lastLocationTime", curTime).commit();
			mBaiduMap.setMyLocationEnabled(true); // 开启定位图层
			mBaiduMap.setBuildingsEnabled(false); // 地图上不显示建筑物
			// Limits zooming to between levels 17 and 19.
			mBaiduMap.setMaxAndMinZoomLevel(Float.parseFloat("19"), Float.parseFloat("17")); // 设置缩放级别
			MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, null);
			mBaiduMap.setMyLocationConfigeration(config); // 设置定位配置
			// With gestures and the scale and zoom controls off, the header map only displays the
			// position.
			mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
			mMapView.showScaleControl(false);
			mMapView.showZoomControls(false);

			// 定位初始化,我们最终目的是取Latng;
			mLocClient = new LocationClient(getActivity());
			mLocClient.registerLocationListener(myListener); // 注册位置更新监听
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开GPS
			// Fixes come in Baidu's bd09ll coordinates, which are what saveLocation stores and
			// later reuses.
			option.setCoorType("bd09ll");
			// Asks for a fix every 1000 ms, but the listener stops the client after the first one
			// it handles.
			option.setScanSpan(1000);
			option.setAddrType("all");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}else{
			//如果1小时内有过坐标,那么使用坐标请求列表，仍然给出位置信息
			setWelcomeAndLocation();
			SharedPreferences spLocation = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
			// Fallback coordinates used only when no fix has ever been saved.
			String lat = spLocation.getString("lat", "40.000438");
			String lng = spLocation.getString("lng", "116.339822");
			// Joins the stored strings into the "lat,lng" form the server expects, e.g.
			// "40.000438,116.339822" for the fallbacks.
			String latlng = lat + "," + lng;
			requestDiscoverData(latlng);
		}

	}
	
	
	
	
	/**
	 * @Description post请求获取发现数据
	 * 
	 */
	public void requestDiscoverData(final String latlng){
		// The single "latlng" parameter is serialized to a JSON body by
		// EmoHttpRestClient.bodyJson.
		Map<String, String> params = new HashMap<String, String>();
		params.put("latlng", latlng);
		String body = EmoHttpRestClient.bodyJson(params);
		
		client.post(getActivity(), AppConfig.ServiceUrl.strFindInit, body,
				new EmoJsonResponseHandler<Find>(Find.class) {
					@Override
					public void success(int code, Find t, String result) {
						// Only errno 0 with a parsed body replaces the list; anything else leaves
						// the previous adapter in place and shows a toast.
						if (t != null && t.errno == 0) {
							findDataItems = t.data.albums;
							// A fresh adapter is built on every success rather than updating the
							// old one, so the header view is reattached each time.
							FindListAdapter adapter = new FindListAdapter(
									getActivity(), findDataItems,
									headerView);
							mListFindView.setAdapter(adapter);
						} else {
							UIUtils.showShortToast("获取信息失败");
						}
					}

					@Override
					public void failure(int code, Throwable e) {
						UIUtils.showShortToast("获取信息失败");
					}

					@Override
					public void error(int code, int errno, String errmsg,
							String usermsg) {
						// Only errno -3 gets a visible response: confirming the dialog closes
						// every activity through AppManager and opens GuideActivity; other errno
						// values are ignored.
						if (errno == -3) {
							OkDialog dialog = new OkDialog(getActivity(),
									R.style.dialog_no_frame, usermsg);
							dialog.setListener(new OkDialog.BtnClickListener() {
								@Override
								public void onBtnClick(Dialog dialog, int id) {
									AppManager.getAppManager().finishAllActivity();
									UIUtils.openActivity(getActivity(),GuideActivity.class);
								}
							});
							dialog.show();
						}
					}
				});
	}
	
	
	/**
	 * @Description 设置欢迎语句和定位
	 * 
	 */
	private void setWelcomeAndLocation(){
		Context mContext = getActivity();
		SharedPreferences spUserinfo = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		String name = spUserinfo.getString("name", null);
		GregorianCalendar ca = new GregorianCalendar();
		// Calendar.AM is 0 and Calendar.PM is 1, so exactly one greeting is chosen; at 09:00 this
		// gives "上午好," + name + ":)".
		int amPm = ca.get(Calendar.AM_PM);
		
		String welcomeStr = "";
		if(amPm == Calendar.AM){
			// A missing name is concatenated as the text "null".
			welcomeStr = "上午好," + name + ":)";//0:上午，1：下午
		}else if(amPm == Calendar.PM){
			welcomeStr = "下午好," + name + ":)";
		}
		
		SharedPreferences sp = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
		// 应当先从文件中读取上一次的位置
		String location = sp.getString("location", null);
		tvHeadWelcomeUser.setText(welcomeStr);
		tvHeadLocation.setText(location);
	}
	
	
	
	/**
	 * @Description 百度地图的定位监听
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// onDestroy nulls mMapView, so fixes that arrive after the fragment is destroyed are
			// dropped here.
			if (location == null || mMapView == null) {
				return;
			}
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(lat).longitude(lng).build();
			mBaiduMap.setMyLocationData(locData);

			LatLng ll = new LatLng(lat, lng);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			// Centers the map on the fix; the zoom stays within the 17 to 19 range set earlier.
			mBaiduMap.setMapStatus(u);
			String city = location.getCity();
			String district = location.getDistrict();
			// 成功获取地址以后，地址。保存到shareperference
			saveLocation(lat, lng, location.getCity() + "," + location.getDistrict());
			// 此时，定位成功了，就关闭了定位
			mLocClient.stop();
			
			String latlngStr = String.valueOf(lat)+","+String.valueOf(lng); 
			//开始请求发现数据
			requestDiscoverData(latlngStr);
		}

		/**
		 * Only logs the coordinates; it feeds nothing into the map or the list.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			double lat = poiLocation.getLatitude();
			double lon = poiLocation.getLongitude();
			Log.i("poi", "lat="+lat+" lng="+lon);
		}
	}
	
	/**
	 * 保存定位到的地址
	 * 将上一次的定位结果持久化
	 * @param location
	 */
	public void saveLocation(double lat,double lng,String location){
		// Needs an attached activity, since getActivity() supplies the preferences.
		Context context = getActivity();
		SharedPreferences.Editor e = context.getSharedPreferences("location",
				Context.MODE_PRIVATE).edit();
		// Coordinates are stored as strings so startBaiduLocation can join them without
		// reformatting.
		e.putString("lat", String.valueOf(lat)).putString("lng", String.valueOf(lng)).putString("location", location).commit();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// The MapView must receive the host's pause and resume calls to manage its rendering.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		if (mBaiduMap != null)
			mBaiduMap.setMyLocationEnabled(false);
		// After this, mMapView is null, which the location listener checks before touching the
		// map.
		mMapView.onDestroy();
		mMapView = null;
		
		//释放地图快照
		if(bitmap != null){
			// The snapshot is recycled here; it is not handed to any other code in this class.
			bitmap.recycle();
			bitmap = null;
		}
	}

}

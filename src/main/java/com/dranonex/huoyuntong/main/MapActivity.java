/*
 * Shows a driving route between two addresses passed as intent extras on a Baidu map. Geocoding
 * runs as a chain: the first result becomes the start node and triggers a geocode of the end
 * address. The second result becomes the end node and starts a driving search. The route callback
 * draws the selected route line and its whole-kilometre distance, and the radio buttons repeat the
 * same search with another line index. The MapView is paused, resumed and destroyed together with
 * the activity.
 */
package com.dranonex.huoyuntong.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.ToolUtils;

//地图
public class MapActivity extends Activity implements OnGetRoutePlanResultListener,OnGetGeoCoderResultListener {
	
	//百度地图控件
	private MapView mMapView;
	//百度地图对象
	private BaiduMap mBaiduMap;
	/**
	 * mSearch is created only in inintSearch, so it stays null when the extras fail their checks,
	 * and onDestroy tests for that.
	 */
	private RoutePlanSearch mSearch = null; // 搜索模块
	private RadioGroup rgGroup;
	private RadioButton rb1,rb2;
	private TextView tv_distance;
	private ImageView iv_back;
	/**
	 * This flag tells onGetGeoCodeResult whether an incoming result is the start (false) or the
	 * end (true) of the geocoding chain.
	 */
	private boolean startLocated = false;

	private DrivingRouteLine route;
	/**
	 * Holds the whole kilometres of the drawn route line.
	 */
	private int distance;
	/**
	 * rLat and rLon are read from the intent in the user branch and are only logged.
	 */
	private String startPlace,endPlace,scity,ecity,rLat,rLon,user;
	private GeoCoder mGeo;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_map);
		inintView();	
		user=this.getIntent().getStringExtra("user");
		//跳转页面
		if(user!=null){
			startPlace=getIntent().getStringExtra("start");
			scity=getIntent().getStringExtra("startc");
			rLat=getIntent().getStringExtra("rLat");
			rLon=getIntent().getStringExtra("rLon");
			Log.e("--------user-----------", scity+"---rLat---"+rLat+","+rLon+"-----"+user);
			//判断intent传过来的值是否为空值
			if(!TextUtils.isEmpty(scity)&&!TextUtils.isEmpty(startPlace)){
				inintSearch();	
			}else{
				Toast.makeText(MapActivity.this, "暂无位置信息", Toast.LENGTH_SHORT).show();	
			}			
		}else{
		 //跳转页面获取传过来的数据
		startPlace=getIntent().getStringExtra("start");
		scity=getIntent().getStringExtra("startc");
		endPlace=getIntent().getStringExtra("end");
		ecity=getIntent().getStringExtra("endd");
		Log.e("-------car------------", scity+ecity+"-----"+startPlace+endPlace);
		//判断intent传过来的值是否为空值
		if(!TextUtils.isEmpty(scity)&&!TextUtils.isEmpty(startPlace)&&!TextUtils.isEmpty(endPlace)&&!TextUtils.isEmpty(ecity))
		inintSearch();
		else
		Toast.makeText(MapActivity.this, "暂无位置信息", Toast.LENGTH_SHORT).show();	
		}
		
	}
	
	private void inintView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		tv_distance = (TextView) findViewById(R.id.tv_distance);		
		iv_back=(ImageView) findViewById(R.id.iv_back);
		rgGroup=(RadioGroup) findViewById(R.id.rg);
		rb1=(RadioButton) findViewById(R.id.rb1);
		rb1.setChecked(true);
		rb2=(RadioButton) findViewById(R.id.rb2);
		
		iv_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
//		更换路线方案
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// 选择路线
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing the choice only sets the line index and repeats the same driving search
				// between the stored nodes; onGetDrivingRouteResult then picks the line at that
				// index.
				switch (checkedId) {
				case R.id.rb1:
					drivintResultIndex = 0;
					mSearch.drivingSearch(new DrivingRoutePlanOption()
							.from(stNode).to(enNode));
					break;
				case R.id.rb2:
					drivintResultIndex = 1;
					mSearch.drivingSearch(new DrivingRoutePlanOption()
							.from(stNode).to(enNode));
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	
		/** 初始化百度地图 */
		
		private void inintSearch() {
			// 获取地图控制器
			mBaiduMap = mMapView.getMap();
			// 设置我的位置可见
			mBaiduMap.setMyLocationEnabled(true);
			// Both search objects report back to this activity, which implements the route and
			// geocode listeners.
			mSearch = RoutePlanSearch.newInstance();
			mSearch.setOnGetRoutePlanResultListener(this);
			// 初始化地理编码
			mGeo = GeoCoder.newInstance();
			
			mGeo.setOnGetGeoCodeResultListener(this);
	
			// Only the start address is geocoded here; onGetGeoCodeResult continues with the end
			// address once this result arrives.
			mGeo.geocode(new GeoCodeOption().city(scity).address(startPlace));
			// The dialog shown here is closed either by a failed geocode or by the driving route
			// result.
			dialog = ToolUtils.createLoadingDialog(MapActivity.this, "正在加载数据...");
			dialog.show();
		}
	
		
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		};
	
		
		
	//-----------------------------------------起点到终点-----------------------------
		
		OverlayManager routeOverlay = null;
		
		private PlanNode enNode = null;
		private PlanNode stNode = null;
		/**
		 * Index 0 selects the first returned route line and 1 the second; the radio group sets it.
		 */
		private int drivintResultIndex = 0;//路线方案索引
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// The dialog is dismissed before the error check so that a failed search does not
			// leave the loading dialog on screen.
			dialog.dismiss();
			//查询结果为空或出错
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
//			显示路径  
			mBaiduMap.clear();
			
			// The route choice is made visible only when more than one line comes back, so the
			// second option appears only when a line exists at index 1. The map was cleared just
			// above so a repeated search replaces the old overlay.
			int road = result.getRouteLines().size();// 获取路线方案个数
			Log.e("Car_Map", "road"+road+"条路线");
			if (road>1) {
				rgGroup.setVisibility(View.VISIBLE);	
			}									
			route = result.getRouteLines().get(drivintResultIndex);
			
			if (route!=null) {
				// Integer division by 1000 truncates, so for example 12800 gives 12.
				distance = route.getDistance()/1000;	
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// 导航路线绘制
					DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
					routeOverlay = overlay;
					overlay.setData(route);

					// 在地图上绘制详细步骤DrivingRouteLine

					overlay.addToMap();
					// zoomToSpan is called after addToMap so the view fits the route that was just
					// drawn.
					overlay.zoomToSpan();
					tv_distance.setText(distance+"公里");
					}
			}else {
				Toast.makeText(MapActivity.this, "查询地点有错误", Toast.LENGTH_SHORT).show();
				
			}
		}

	/**
	 * Only driving searches are issued in this class, so the transit, walking and biking callbacks
	 * stay empty.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult arg0) {

	}
	
	
	
	//-----------------------------地理编码--------------------------------
	
	//地址纠错-地址转坐标
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed geocode at either step ends the chain: no driving search is made and the
		// loading dialog is closed here.
		if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //未找到结果
            Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            dialog.dismiss();
            return;
        }
        // Each successful geocode recentres the map on its location before any route is drawn.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));        
		// The second result arrives with startLocated true, so stNode is already set and the
		// driving search can start.
		if (startLocated) {
			enNode =PlanNode.withLocation(new LatLng(result.getLocation().latitude,
					result.getLocation().longitude));
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
		}else {
			// The flag is set before the end geocode is requested so that the next result is taken
			// as the end node.
			startLocated = true;
			stNode=PlanNode.withLocation(new LatLng(result.getLocation().latitude,
					result.getLocation().longitude));
			mGeo.geocode((new GeoCodeOption()).city(ecity).address(endPlace));
			}
		
	}

    
    /**
     * 反Geo搜索结果回调
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
    	
    }
   

	
	@Override
	protected void onPause() {
		// The map view's onPause and onResume are forwarded in step with the activity's own
		// lifecycle.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// mSearch is destroyed only if inintSearch created it.
		MyApplication.setActivities.remove(this);
		if (mSearch != null) {
			mSearch.destroy();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

}

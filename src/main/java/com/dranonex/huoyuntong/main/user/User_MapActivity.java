/*
 * Shows one vehicle's latest reported position on a Baidu map and keeps it current while the
 * screen is visible. onResume starts a loop in which ReadCurrentLocations posts the tboxid, fills
 * the date, time, speed and elevation labels, and passes the decoded coordinates to showLocation.
 * showLocation starts a one-shot LocationClient whose callback, initCurrentLoaction, converts the
 * stored GPS point to Baidu coordinates and animates the map to it. When that point is missing or
 * zero, MyLocation centres on the device's own fix instead. isContinue, the Handler and readAgain
 * form the 5-second polling cycle that onPause stops. mZoomLevel carries the user's zoom across
 * recentres.
 */
package com.dranonex.huoyuntong.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_MapActivity extends Activity implements
		OnGetRoutePlanResultListener, OnGetGeoCoderResultListener {
	// 百度地图相关参数
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Decimal degrees decoded from the last server response, still in GPS coordinates; the refresh
	 * button re-plots them without a new request.
	 */
	private double mLatitude, mLongitude;

	private LinearLayout ll_message;
	private TextView tv_title_name, tv_refresh;
	private TextView tv_date;
	private TextView tv_time;
	private TextView tv_speed;
	private TextView tv_elevation;

	private ImageView iv_back;
	boolean isContinue = true;
	boolean isFirstLoc = true;
	private String tboxid,title;
	private String longitude, latitude;
	/**
	 * Zoom used by every recentre; it is set from the end of each map gesture and defaults to 18
	 * through zoomLevel().
	 */
	private float mZoomLevel;
	/**
	 * Point waiting to be plotted by initCurrentLoaction; that method overwrites it with its
	 * Baidu-converted form.
	 */
	private LatLng mll;
	/**
	 * One-shot client used only by showLocation, kept apart from mLocClient so each can be stopped
	 * on its own.
	 */
	private LocationClient locClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is added to the application-wide set here and removed again in onDestroy.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.car_map);
		tboxid = getIntent().getStringExtra("tboxid");
		title = getIntent().getStringExtra("cph");
		// The plate number is wrapped in the title, so cph "A1" becomes "追踪（A1）"; a missing extra
		// is concatenated as "null".
		title = "追踪（"+title+"）";
		initView();
		initOnClick();
	}

	private void initOnClick() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-plots the last decoded position without contacting the server, so the numbers
				// shown do not change.
				showLocation(mLatitude, mLongitude);
			}
		});
		// 百度地图地址改变缩放比例的监听回调
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// Storing the zoom only when a gesture finishes means later automatic recentres
				// keep whatever zoom the user chose.
				mZoomLevel = mapStatus.zoom;
			}
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_speed = (TextView) findViewById(R.id.tv_speed);
		tv_elevation = (TextView) findViewById(R.id.tv_elevation);
		tv_refresh.setVisibility(View.VISIBLE);
		tv_title_name.setText(title);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		// Sets a default of 18 only when no positive zoom has been stored yet.
		zoomLevel();


	}

	/**
	 * 获取标准化时间
	 *
	 * @param timeStamp 时间戳
	 * @return 时:分:秒 格式的时间
	 */
	public String getStandardTime(long timeStamp) {
		// SimpleDateFormat is not thread-safe, so a fresh instance is built per call. For example,
		// a timestamp of 0 ms formats as "08:00:00" because of the fixed GMT+8 zone.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");// 定义格式，不显示毫秒
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); // 设置时区
		Date date = new Date(timeStamp);
		return sdf.format(date);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so readAgain and
	 * the UI updates it triggers run on that thread.
	 */
	private Handler handler = new Handler();
	// 5秒后再次读取车辆位置
	private Runnable readAgain = new Runnable() {
		@Override
		public void run() {
			ReadCurrentLocations();
		}
	};

	/**
	 * 读取车辆当前位置，页面可见时每5秒刷新一次
	 */
	private void ReadCurrentLocations() {
		String url = "http://tbox.example/api/ReadCurrentLocation.aspx";
		JSONArray jsonArray = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("tboxid", tboxid);
			jsonArray.put(obj);
		} catch (Exception e) {
		}

		RequestParams params = new RequestParams();
		// The server receives a one-element JSON array such as [{"tboxid":"…"}] in the form field
		// "data".
		params.addBodyParameter("data", jsonArray.toString());
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("ReadCurrentLocations.success", "GetReadJourneyLocations.success = " + responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject data = JsonUtil.stringToJson(responseInfo.result);
						// Date is shown as received, while Time is treated as epoch milliseconds
						// and formatted through getStandardTime.
						String date = "日期：" + data.getString("Date");
						String time = "时间：" + (getStandardTime(Long.parseLong(data.getString("Time"))));
						String speed = "时速：" + (Integer.parseInt(data.getString("Speed"))) + "";
						String Elevation = "海拔：" + (Integer.parseInt(data.getString("Elevation"))) + "";
						tv_date.setText(date);
						tv_time.setText(time);
						tv_speed.setText(speed);
						tv_elevation.setText(Elevation);
						// 地图上定位，接口返回的经纬度为实际值乘以10^6
						mLatitude = Double.valueOf(data.getString("Latitude")) / 1E06;
						mLongitude = Double.valueOf(data.getString("Longitude")) / 1E06;
						LatLng sourceLatLng = new LatLng(mLatitude, mLongitude);
						CoordinateConverter converter = new CoordinateConverter();
						converter.from(CoordinateConverter.CoordType.GPS);
						converter.coord(sourceLatLng);
						converter.convert();
						// Polling continues only while isContinue is true. onPause clears it and
						// removes the pending request, and onResume sets it again and restarts
						// the loop.
						if (isContinue) {
							showLocation(mLatitude, mLongitude);
							// The next request is posted 5 seconds ahead, so nothing is blocked
							// while waiting. Each response schedules exactly one further request.
							handler.postDelayed(readAgain, 5000);
						} else {
							isContinue = false;
						}
						// The message layout is hidden only after a response has parsed fully. A
						// JSONException skips both the hide and the postDelayed, so no further
						// poll is scheduled on that path.
						ll_message.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// An empty body is not treated as an error; the user is told there is no
					// position and polling carries on.
					Toast.makeText(User_MapActivity.this, "暂无当前位置", Toast.LENGTH_SHORT).show();
					if (isContinue) {
						handler.postDelayed(readAgain, 5000);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures retry on the same 5-second cadence as successes, so the loop
				// survives temporary outages.
				Log.e("ReadCurrentLocations", "onFailure" + msg);
				if (isContinue) {
					handler.postDelayed(readAgain, 5000);
				}
			}
		});
	}

	/**
	 * 数据请求成功处理
	 */
	public void readCurrentLocationSuccess() {
		// Both values are decoded from the degree-plus-minutes string form by
		// getBaiduLatitudeOrLongitude, which yields 0 for empty or unrecognised input.
		mLatitude = getBaiduLatitudeOrLongitude(latitude);
		mLongitude = getBaiduLatitudeOrLongitude(longitude);
		showLocation(mLatitude, mLongitude);
	}

	/**
	 * 启动一次定位，定位回调后把给定坐标标到地图上
	 *
	 * @param latitude  纬度
	 * @param longitude 经度
	 */
	private void showLocation(double latitude, double longitude) {
		if (locClient != null) {
			// Any earlier one-shot client is stopped first, so only the newest showLocation
			// request reaches initCurrentLoaction.
			locClient.stop();
		}
		locClient = new LocationClient(User_MapActivity.this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 设置定位模式
		option.setPriority(2);
		option.setProdName("locSDKDemo2");
		// A scan span of 50,000,000 ms means the client effectively delivers one fix, and the
		// callback stops it in any case.
		option.setScanSpan(50000000);
		locClient.setLocOption(option);
		BDLocationListener listener1 = new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				// The received device fix is ignored; the callback only serves as the moment to
				// plot mll.
				initCurrentLoaction();
			}
		};
		locClient.registerLocationListener(listener1); // 注册监听函数
		locClient.start();
		// mll is assigned after start(). The callback reads this field rather than the method's
		// parameters.
		mll = new LatLng(latitude, longitude);
	}

	/**
	 * 获取定位数据，把在地图上标出
	 */
	private void initCurrentLoaction() {
		if (locClient != null) {
			locClient.stop();
		}
		// 地图经纬度转换
		if (null != mll) {
			// A zero latitude or longitude is treated as "no vehicle position", which sends
			// control to MyLocation.
			if (mll.latitude != 0 && mll.longitude != 0) {
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(mll);
				// The point is assumed to be GPS coordinates and is converted to Baidu's system
				// before display. Because mll is replaced in place, each plot relies on
				// showLocation supplying a fresh unconverted value.
				mll = converter.convert();
				Log.e("地图经纬度", "latitude==>" + mll.latitude + ",longitude==>" + mll.longitude);
				// 开启定位图层
				mBaiduMap.setMyLocationEnabled(true);
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(5)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(mll.latitude)
						.longitude(mll.longitude).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);
				// 移动地图到定位点
				LatLng ll = new LatLng(mll.latitude, mll.longitude);
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(mZoomLevel);
				if (null != builder.build()) {
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder.build()));
				} else {
					ReadCurrentLocations();
				}
				locClient.stop();
			} else {
				MyLocation();
				locClient.stop();
			}
		} else {
			MyLocation();
			locClient.stop();
		}

	}

	/**
	 * 百度定位
	 */
	private void MyLocation() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// Resetting the flag makes the first fix of this new client recentre the map once.
		isFirstLoc = true;
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		//定位初始化
		mLocClient = new LocationClient(this);
		//通过LocationClientOption设置LocationClient相关参数
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标系
		option.setCoorType("bd09ll");
		// 设置定位间隔（毫秒）
		option.setScanSpan(1000);
		// 设置定位参数
		mLocClient.setLocOption(option);
		// 注册定位监听
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// 构造定位数据((精度圈大小)，(用户方向)，(当前位置的纬度),(当前位置的经度))
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);
					if (isFirstLoc) {
						isFirstLoc = false;
						LatLng ll = new LatLng(location.getLatitude(),
								location.getLongitude());
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(ll).zoom(mZoomLevel);
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					// Stopping after the first non-null fix turns the 1000 ms scan into a single
					// position update.
					mLocClient.stop();
				}
			}
		});
		mLocClient.start();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}

	/**
	 * 定位SDK监听函数(监听定位结果变化)
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 设置定位数据的精度信息，单位：米
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				// Unlike the other recentring paths, this one always uses zoom 18 rather than
				// mZoomLevel.
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 百度地图经纬度获取（度 + 分×10000 的字符串转为十进制度）
	 */
	private static double getBaiduLatitudeOrLongitude(String str) {
		double baiduLatitudeOrLongitude = 0;
		// A leading "0" is treated the same as an empty value and yields 0, which
		// initCurrentLoaction then handles by falling back to the device location.
		if (TextUtils.isEmpty(str) || str.startsWith("0")) {
			baiduLatitudeOrLongitude = 0;
		} else if (str.length() == 8) {
			double du = (Double.parseDouble(str.substring(0, 2)));
			double f = Double.parseDouble(str.substring(2,str.length()));
			// The tail is minutes multiplied by 10000, so dividing by 600000 turns it into
			// degrees. For example, "31123456" gives 31 + 123456/600000 = 31.20576.
			baiduLatitudeOrLongitude = du + f / 600000.0;
		} else if (str.length() == 9) {
			double du = Double.parseDouble(str.substring(0, 3));
			double f = Double.parseDouble(str.substring(3, str.length()));
			// Longitudes carry three degree digits, so "121123456" gives 121 + 123456/600000 =
			// 121.20576. Any length other than 8 or 9 returns 0.
			baiduLatitudeOrLongitude = du + f / 600000.0;
		}
		return baiduLatitudeOrLongitude;

	}

	/**
	 * @Description: 非第一次进入地图，不需要改变缩放级别
	 */
	private void zoomLevel() {
		if (mZoomLevel > 0) {

		} else {
			mZoomLevel = 18.0f;
		}
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		// The flag must be set before the first request; otherwise its callback would not schedule
		// the next poll.
		isContinue = true;
		ReadCurrentLocations();
		zoomLevel();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		isContinue = false;
		// This cancels a queued poll. A request already in flight still completes, but it sees
		// isContinue as false and schedules nothing.
		handler.removeCallbacks(readAgain);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MyApplication.setActivities.remove(this);
		super.onDestroy();
		// Both location clients are stopped so no callback touches the map after it is destroyed.
		if (mLocClient != null)
			mLocClient.stop();
		if (locClient != null) {
			locClient.stop();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
		mBaiduMap.setMyLocationEnabled(false);
		// Clearing the view reference makes MyLocationListenner ignore any later fixes.
		mMapView = null;
		isContinue = false;
		// The stored zoom returns to its default of 18 for the next session.
		mZoomLevel = 18.0f;
	}

}

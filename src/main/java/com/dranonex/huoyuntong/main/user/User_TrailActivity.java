/*
 * Plays back a vehicle's recorded track on a Baidu map. onCreate reads tboxid and a time range
 * from the intent, centers the map through LocationClient, and posts the request to the track
 * service. Returned points are scaled from millionths of a degree, converted from GPS to Baidu
 * coordinates and stored in points, and a UI_REFRESH message then starts playback on the
 * main-thread handler. Playback walks one segment at a time: a CountDownTimer sends COUNT_DOWN
 * messages that step a moving point toward the next vertex, drawing each step as a polyline
 * overlay, and onFinish advances the segment and restarts the timer. The OpenGL draw-frame
 * callback separately projects mpoints, the last drawn pair, into screen vertices.
 */
package com.dranonex.huoyuntong.main.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dranonex.huoyuntong.R;
import com.dranonex.huoyuntong.application.MyApplication;
import com.dranonex.huoyuntong.bean.Car_HistoryLocation;
import com.dranonex.huoyuntong.util.HttpxUtils;
import com.dranonex.huoyuntong.util.JsonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述: 用户轨迹页面
 */
public class User_TrailActivity extends Activity implements BaiduMap.OnMapDrawFrameCallback, View.OnClickListener {
	/**
	 * Intent extras that readJourneyLocation copies into the request bean.
	 */
	private String tboxid, startTime, endTime;

	private MapView mStrokeMv;
	private BaiduMap mBaiduMap;
	/**
	 * Vehicle position built from the latitude and longitude strings, replaced by its
	 * Baidu-coordinate conversion when it is nonzero.
	 */
	private LatLng mll;
	private ImageView iv_back;
	/**
	 * ARGB colors for the location accuracy circle, both with alpha 0xAA.
	 */
	private static final int accuracyCircleFillColor = 0xAAFFFF88;
	private static final int accuracyCircleStrokeColor = 0xAA00FF00;
	/**
	 * Position from the latest LocationClient callback, used to center the map.
	 */
	private LatLng ll;
	private LocationClient locClient;
	private BDLocation location;
	/**
	 * Vertex data rebuilt by calPolylinePoint on every frame, three floats per point.
	 */
	private FloatBuffer vertexBuffer;
	private float[] vertexs;
	/**
	 * Track in Baidu coordinates, set only by a successful track response.
	 */
	private List<LatLng> points;

	/**
	 * Message codes for handler: COUNT_DOWN draws one step, UI_REFRESH starts playback.
	 */
	public static final int COUNT_DOWN = 0; // 倒计时
	public static final int UI_REFRESH = 1; // ui刷新
	/**
	 * Endpoints of the piece about to be drawn; drawLine centers the map on L1.
	 */
	private LatLng L1, L2;
	private double startX, startY; // 线段起点X、Y坐标
	private double endX, endY; // 线段终点X、Y坐标

	private double middleX, middleY; // 中间点坐标，单个时时移动点坐标
	/**
	 * Index in points of the current segment's start; the segment ends at segmentIndex + 1.
	 */
	private int segmentIndex;
	private int count; // 轨迹点总数
	private CountDownTimer cdt;
	/**
	 * With interval 100 and speed 100, each segment is split into 99 steps and takes 99 × 100 =
	 * 9900 ms to play.
	 */
	private long interval = 100; // 移动间隔(毫秒)
	private double speed = 100; // 时时移动次数(个)
	/**
	 * Per-step increment, the segment's length divided by speed - 1.
	 */
	private double dx, dy; // dx与dy的跨度
	/**
	 * Two-point list of the piece last drawn by drawLine, also read by calPolylinePoint.
	 */
	private List<LatLng> mpoints;
	/**
	 * Stays 0 until zoomLevel sets 11, then follows the user's zoom so recentering during playback
	 * keeps it.
	 */
	private float mZoomLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in a shared set and removed again in onDestroy.
		MyApplication.setActivities.add(this);
		setContentView(R.layout.layout_trail);
		tboxid = getIntent().getStringExtra("tboxid");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		initView();
		// Runs after initView, because the response path reaches mBaiduMap through animationPlay.
		readJourneyLocation(startTime, endTime);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Order matters: initData needs mStrokeMv from setupView, and addListener needs mBaiduMap
		// from initData.
		setupView();
		initData();
		addListener();
		readCurrentLocationSuccess();
	}

	/**
	 * 加载xml控件
	 */
	public void setupView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mStrokeMv = (MapView) findViewById(R.id.mv_map);
		zoomLevel();
	}

	/**
	 * 注册监听事件
	 */
	public void addListener() {
		iv_back.setOnClickListener(this);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Remembers the user's zoom so that locationMe and drawLine recenter without
				// resetting it.
				mZoomLevel = arg0.zoom;
			}

			public void onMapStatusChange(MapStatus arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化页面数据
	 */
	public void initData() {
		// 获取地图控制器
		mBaiduMap = mStrokeMv.getMap();
		// The listener in initMyLocation reads its own BDLocation parameter, not this field.
		location = new BDLocation();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 地图初始化
		mBaiduMap.setMyLocationConfigeration(
				new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker,
						accuracyCircleFillColor, accuracyCircleStrokeColor));
	}

	/**
	 * 读取历史轨迹点
	 */
	JSONObject jsonObject;

	/**
	 * Requests the track of tboxid between t1 and t2 and, on success, fills points and starts
	 * playback.
	 */
	private void readJourneyLocation(String t1, String t2) {
		String url = "http://api.example/api/ReadJourneyLocation.aspx";
		Car_HistoryLocation cLocation = new Car_HistoryLocation();
		cLocation.setTboxid(tboxid);
		cLocation.setT1(t1);
		cLocation.setT2(t2);
		String jsonTbox = JsonUtil.beanToJson(cLocation);
		// The bean is wrapped in brackets to form a one-element JSON array, sent as the data form
		// field.
		String s = "[" + jsonTbox + "]";
		RequestParams params = new RequestParams();
		Log.e("readJourneyLocation入参", s);
		params.addBodyParameter("data", s);
		HttpxUtils.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A body containing "errcode" is treated as an error object; its errmsg is
					// shown in a toast.
					if (responseInfo.result.length() > 0) {
						// 如果出错
						if (responseInfo.result.contains("errcode")) {
							Log.e("readJourneyLocation反参", responseInfo.result);
							JSONObject json = JsonUtil.stringToJson(responseInfo.result);
							if (json != null) {
								try {
									if (json.getString("errcode") != null) {
										Log.e("readJourneyLocation反参", "-2" + json.getString("errmsg"));
										Toast.makeText(User_TrailActivity.this, "tbox" + json.getString("errmsg"),
												Toast.LENGTH_SHORT).show();
									} else {
										Log.e("readJourneyLocation反参", "-1");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							Log.e("readJourneyLocation反参",
									responseInfo.result.length() + responseInfo.result + "");

							// Otherwise the body is parsed as an array of points; if parsing
							// throws, the outer catch only prints the trace.
							JSONArray jsonarr = new JSONArray(responseInfo.result);
							if (jsonarr != null && jsonarr.length() > 0) {
								points = new ArrayList<LatLng>();
								for (int i = 0; i < jsonarr.length(); i++) {
									jsonObject = (JSONObject) jsonarr.get(i);
									// Coordinates arrive as integers in millionths of a degree:
									// "31234567" becomes 31.234567.
									double x = Double.valueOf(jsonObject.getString("Latitude")) / 1000000;
									double y = Double.valueOf(jsonObject.getString("Longitude")) / 1000000;
									// Points with a zero coordinate are skipped, so points may end
									// up shorter than the array.
									if (x != 0 && y != 0) {
										LatLng point = new LatLng(x, y);
										// Each point is converted from GPS to Baidu coordinates so
										// it lines up with the map.
										CoordinateConverter converter = new CoordinateConverter();
										converter.from(CoordinateConverter.CoordType.GPS);
										converter.coord(point);
										point = converter.convert();
										points.add(point);
									}
								}
								// Playback needs at least two points, because initDataPath reads
								// both points[segmentIndex] and points[segmentIndex + 1].
								if (points.size() > 1) {
									// UI_REFRESH starts animationPlay on the handler thread.
									handler.sendEmptyMessage(UI_REFRESH);
								}
							} else {
								// An empty array shows a toast and closes the page.
								Toast.makeText(User_TrailActivity.this, "没有查到相关历史数据", Toast.LENGTH_LONG)
								.show();
								finish();
							}
						}
					} else {
						// An empty body is handled the same way as an empty array.
						Toast.makeText(User_TrailActivity.this, "没有查到相关历史数据",
								Toast.LENGTH_LONG).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Failures are only logged; the map stays where the location step left it.
				Log.e("Car_BindEquipment", "onFailure" + msg);
			}
		});
	}

	/**
	 * 默认缩放比
	 */
	private void zoomLevel() {
		// A zoom above 0 is kept; otherwise the default 11 is applied.
		if (mZoomLevel > 0) {
		} else {
			mZoomLevel = 11.0f;
		}
	}

	private double mLatitude;
	private double mLongitude;
	private String latitude = "", longitude = "";
	private BitmapDescriptor mCurrentMarker;

	/**
	 * 读取当前位置成功
	 */
	public void readCurrentLocationSuccess() {
		// Both strings start empty and give 0.0, which sends initCurrentLoaction to device
		// positioning.
		mLatitude = getBaiduLatitudeOrLongitude(latitude);
		mLongitude = getBaiduLatitudeOrLongitude(longitude);
		showLocation(mLatitude, mLongitude);
	}

	/**
	 * 展示当前位置
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void showLocation(double latitude, double longitude) {
		mll = new LatLng(latitude, longitude);
		initCurrentLoaction();
	}

	/**
	 * 初始化车辆当前位置
	 */
	private void initCurrentLoaction() {
		// A 0 latitude or longitude means no known vehicle position, so the device's own location
		// is used.
		if (mll.latitude != 0 && mll.longitude != 0) {
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(mll);
			mll = converter.convert();
			Log.d("initCurrentLoaction", "latitude==>" + mll.latitude + ",longitude==>" + mll.longitude);
			try {
				mBaiduMap.setMyLocationEnabled(true);
				MyLocationData locData = new MyLocationData.Builder().accuracy(5)
						.direction(100).latitude(mll.latitude).longitude(mll.longitude).build();
				mBaiduMap.setMyLocationData(locData);
				locClient.stop();
				// Centers the map on the vehicle at the current zoom.
				initZoom(mll.latitude, mll.longitude);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				initMyLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 定位
	 */
	private void initMyLocation() throws Exception {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		if (locClient != null) {
			// The previous client is stopped before being replaced, so only the new one delivers
			// fixes.
			locClient.stop();

		}

		locClient = new LocationClient(this);
		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		// bd09ll fixes are already Baidu coordinates, so unlike the track points they are not
		// converted.
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setPriority(2); // 设置定位优先级
		option.setProdName("locSDKDemo2"); // 设置产品线名称。
		// The listener stops the client after its first fix, so only one fix is used whatever this
		// interval is.
		option.setScanSpan(5000000); // 设置定时定位的时间间隔。单位ms
		locClient.setLocOption(option);
		// 注册位置监听器
		locClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				Log.d("initMyLocation", location.getLatitude() + "," + location.getLongitude());
				MyLocationData locData = new MyLocationData.Builder().accuracy(0).direction(100)
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				locClient.stop();
				if (ll != null) {
					initZoom(ll);
				}
			}
		});
		locClient.start();
	}

	/**
	 * 地图初始化缩放
	 * 
	 * @param lat
	 * @param lon
	 * @throws Exception
	 */
	private void initZoom(double lat, double lon) throws Exception {
		LatLng p = new LatLng(lat, lon);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(p).zoom(mZoomLevel);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	}

	/**
	 * 一键定位
	 * 
	 * @param ll
	 */
	private void initZoom(LatLng ll) {
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(mZoomLevel);
		if (builder != null) {
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		mStrokeMv.onPause();// pause the MapView
		Log.e("User_TrailActivity", "onpause");
		// Cancelling the timer halts playback; onResume does not restart it.
		if (cdt != null) {
			cdt.cancel();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		mStrokeMv.onResume();
		// Reapplies the default zoom only if none has been set.
		zoomLevel();
		Log.e("User_TrailActivity", "onresume");

		super.onResume();
	}

	@Override
	public void onDestroy() {
		MyApplication.setActivities.remove(this);
		Log.e("User_TrailActivity", "destory");
		// 未画的线不再画到已销毁的地图上
		handler.removeCallbacksAndMessages(null);
		mStrokeMv.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onMapDrawFrame(GL10 arg0, MapStatus arg1) {
		// 投影未就绪时不绘制
		if (mBaiduMap.getProjection() == null) {
			return;
		}
		// 计算线段顶点坐标
		calPolylinePoint(arg1);
		// 绘制
		drawPolyline(arg0, Color.argb(0, 0xff, 00, 00), vertexBuffer, 10f, 3, arg1);
	}

	/**
	 * 计算经纬度在当前地图状态下的屏幕坐标
	 */
	public void calPolylinePoint(MapStatus mSpStatus) {
		// 经纬度先转为点,OPnglLoc
		PointF[] plPoints = new PointF[mpoints.size()];
		// Three floats per point: projected x, y, and z fixed at 0 for a flat line.
		vertexs = new float[mpoints.size() * 3];
		int i = 0;
		for (LatLng currentPoint : mpoints) {
			// 经纬度转为openGLLoc
			plPoints[i] = mBaiduMap.getProjection().toOpenGLLocation(currentPoint, mSpStatus);
			vertexs[i * 3] = plPoints[i].x;
			vertexs[i * 3 + 1] = plPoints[i].y;
			vertexs[i * 3 + 2] = 0;
			i++;
		}
		for (int k = 0; k < vertexs.length; k++) {
			Log.d("RWQ", "vertexs[" + k + "]: " + vertexs[k]);
		}
		vertexBuffer = makeFloatBuffer(vertexs);

	}

	/**
	 * 绘制线段
	 * 
	 * @param gl
	 * @param color
	 * @param lineVertexBuffer
	 * @param lineWidth
	 * @param pointSize
	 * @param mSpStatus
	 */
	private void drawPolyline(GL10 gl, int color, FloatBuffer lineVertexBuffer, float lineWidth, int pointSize,
			MapStatus mSpStatus) {
		// 允许混合
		gl.glEnable(GL10.GL_BLEND);
		// 允许设置顶点
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// 设置颜色混合因子
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// 颜色数组，颜色值范围0-1,对应透明度范围（0-255）
		float a = Color.alpha(color) / 255f;
		float r = Color.red(color) / 255f;
		float g = Color.green(color) / 255f;
		float b = Color.blue(color) / 255f;

		// Three floats per vertex with stride 0, matching the tightly packed layout from
		// calPolylinePoint.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lineVertexBuffer);
		// 设置颜色
		gl.glColor4f(r, g, b, a);
		// 设置线宽
		gl.glLineWidth(lineWidth);
		// 绘制线段
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, pointSize);
		// 禁用混合
		gl.glDisable(GL10.GL_BLEND);
		// Turns off the states enabled above before control goes back to the map renderer.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * 将float数组，转化为floatBuffer
	 * 
	 * @param fs
	 * @return FloatBuffer
	 */
	private FloatBuffer makeFloatBuffer(float[] fs) {
		// Four bytes per float in a direct buffer with native byte order, the layout OpenGL reads.
		ByteBuffer bb = ByteBuffer.allocateDirect(fs.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(fs);
		// Rewinds after put so OpenGL reads from the first vertex.
		fb.position(0);
		return fb;
	}

	// 回放
	private void animationPlay() {
		// Playback always starts from the first track point.
		segmentIndex = 0;
		locationMe(points.get(segmentIndex).latitude, points.get(segmentIndex).longitude);
	}

	private void initDataPath() {
		try {
			// The X fields hold latitude and the Y fields longitude.
			startX = points.get(segmentIndex).latitude;
			startY = points.get(segmentIndex).longitude;
			endX = points.get(segmentIndex + 1).latitude;
			endY = points.get(segmentIndex + 1).longitude;
			middleX = startX;
			middleY = startY;
			count = points.size();
			// Dividing by speed - 1 = 99 makes 99 steps land on the end: from latitude 31.00 to
			// 31.99, dx = 0.01.
			dx = (endX - startX) / (speed - 1);
			dy = (endY - startY) / (speed - 1);
		} catch (Exception e) {
		}
	}

	private void locationMe(final double x, final double y) {
		LatLng p = new LatLng(x, y);
		mBaiduMap.setMyLocationEnabled(true);
		MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(mZoomLevel).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		MyLocationData locData = new MyLocationData.Builder().accuracy(5)
				.direction(100).latitude(p.latitude).longitude(p.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		// Removes overlays from any earlier playback before the first segment is drawn.
		mBaiduMap.clear();
		initDataPath();
		// Each timer run ticks (speed - 1) times, one tick per interval, so the moving point reaches
		// the segment's end. onFinish advances to the next segment and restarts this same timer, so
		// playback continues until the last segment is reached.
		cdt = new CountDownTimer((long) ((speed - 1) * interval), interval) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Each step is drawn by handler, which was created on the main thread, so map
				// calls run there.
				handler.sendEmptyMessage(COUNT_DOWN);
			}

			@Override
			public void onFinish() {
				segmentIndex++;
				// Stops at count - 1 so that initDataPath can still read points[segmentIndex + 1].
				if (segmentIndex < count - 1) {
					// L1 is where stepping stopped; after initDataPath moves to the next vertex,
					// the line from L1 to it closes any gap left by rounding.
					L1 = new LatLng(middleX, middleY);
					initDataPath();
					L2 = new LatLng(startX, startY);
					drawLine(L1, L2);
					cdt.start();
				}

			}
		}.start();
	}

	private void drawLine(final LatLng l1, final LatLng l2) {
		mBaiduMap.setMyLocationEnabled(true);
		// Centers on the field L1; every caller sets L1 to the same point as l1 before calling.
		MapStatus mMapStatus = new MapStatus.Builder().target(L1).zoom(mZoomLevel).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		MyLocationData locData = new MyLocationData.Builder().accuracy(5)
				.direction(100).latitude(L1.latitude).longitude(L1.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		// 半秒后再画线，等待期间不阻塞主线程
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mpoints is replaced each time, so it only holds the latest piece, while earlier
				// pieces remain as separate overlays.
				mpoints = new ArrayList<LatLng>();
				mpoints.add(l1);
				mpoints.add(l2);
				List<Integer> colors = new ArrayList<Integer>();
				// Opaque blue in ARGB.
				colors.add(0xff0000ff);
				OverlayOptions ooPolyline = new PolylineOptions()
						.width(10)
						.colorsValues(colors)
						.points(mpoints);
				mBaiduMap.addOverlay(ooPolyline);
			}
		}, 500);
	}

	/**
	 * 轨迹回放：倒计时消息画线，刷新消息开始回放
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// COUNT_DOWN advances the moving point by one step and draws the piece it covered;
			// UI_REFRESH starts playback.
			switch (msg.what) {
			case COUNT_DOWN:
				L1 = new LatLng(middleX, middleY);
				// After k steps the point is at start + k × dx, reaching the segment's end after
				// speed - 1 steps.
				middleX = middleX + dx;
				middleY = middleY + dy;
				L2 = new LatLng(middleX, middleY);
				drawLine(L1, L2);
				break;
			case UI_REFRESH:
				animationPlay();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 将度分格式的经纬度字符串转为以度为单位的数值
	 */
	private static double getBaiduLatitudeOrLongitude(String str) {
		// Returns 0.0 for an empty string, one starting with "0", or any length other than 8 or 9.
		double result = 0.0;
		if (!TextUtils.isEmpty(str) && !str.startsWith("0")) {
			// Eight characters: two degree digits, then six digits divided by 600000; "31300000"
			// gives 31 + 300000 / 600000 = 31.5.
			if (str.length() == 8) {
				double degrees = Double.parseDouble(str.substring(0, 2));
				double minutes = Double.parseDouble(str.substring(2, str.length()));
				result = degrees + minutes / 600000;
			} else if (str.length() == 9) {
				double degrees = Double.parseDouble(str.substring(0, 3));
				double minutes = Double.parseDouble(str.substring(3, str.length()));
				result = degrees + minutes / 600000;
			}
		}
		return result;
	}

	/**
	 * 历史轨迹点读取失败
	 */
	public void readJourneyLocationFailed() {
		// Shows a long toast for a failed track load.
		Toast.makeText(this, "获取历史数据失败", Toast.LENGTH_LONG).show();
	}

	public void showToastMsg(String str) {
		// Shows any message as a long toast.
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
}

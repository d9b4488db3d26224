// Stand-in for the Baidu map demo's DrivingRouteOverlay (app-side helper code): puts a driving route on the map as one
// line from start to end, and centres the map between them (no renderer here, so there is no span to fit).
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {

	private DrivingRouteLine mRouteLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public void addToMap() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(mRouteLine.getStarting());
		points.add(mRouteLine.getTerminal());
		mBaiduMap.addOverlay(new PolylineOptions().width(10).points(points));
	}

	@Override
	public void zoomToSpan() {
		LatLng a = mRouteLine.getStarting();
		LatLng b = mRouteLine.getTerminal();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
				new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)));
	}
}

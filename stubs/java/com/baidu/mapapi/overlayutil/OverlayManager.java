// Stand-in for the Baidu map demo's OverlayManager (app-side helper code): a group of overlays put on a BaiduMap together.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;

public abstract class OverlayManager {

	protected final BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract void addToMap();

	public abstract void zoomToSpan();
}

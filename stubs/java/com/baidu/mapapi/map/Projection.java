// Stand-in for the Baidu map SDK's Projection: no renderer here, so a point is placed by its plain offset from the
// status target in degrees, scaled by 2^zoom.
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	Projection() {
	}

	public PointF toOpenGLLocation(LatLng point, MapStatus status) {
		double lat = status.target != null ? status.target.latitude : 0;
		double lng = status.target != null ? status.target.longitude : 0;
		double scale = Math.pow(2, status.zoom);
		return new PointF((float) ((point.longitude - lng) * scale), (float) ((point.latitude - lat) * scale));
	}
}

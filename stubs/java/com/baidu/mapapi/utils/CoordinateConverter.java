// Stand-in for the Baidu map SDK's CoordinateConverter: there are no Baidu map tiles here to line points up with,
// so convert() gives the point it was given.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS
	}

	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		return new LatLng(coord.latitude, coord.longitude);
	}
}

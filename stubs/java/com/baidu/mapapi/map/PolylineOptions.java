// Stand-in for the Baidu map SDK's PolylineOptions: a line through points, kept as given (no renderer here).
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {

	private int width;
	private List<Integer> colors;
	private List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions colorsValues(List<Integer> colors) {
		this.colors = colors;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}
}

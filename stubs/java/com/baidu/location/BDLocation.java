// Stand-in for the Baidu location SDK's BDLocation: a point (degrees) and its accuracy radius (metres).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;

	public BDLocation() {
	}

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}

// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image; only used as a type here (no renderer).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private BitmapDescriptor() {
	}
}

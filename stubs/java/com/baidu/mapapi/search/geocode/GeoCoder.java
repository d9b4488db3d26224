// Stand-in for the Baidu search SDK's GeoCoder: no Baidu server here. An address gets a stable point derived from its
// text: the city's hash places the city in a latitude/longitude box over China (22-41 N, 102-122 E), the address's hash
// puts the point within about 0.2 degrees of it. An empty address is not found. The answer comes on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		final GeoCodeResult result;
		if (option.address == null || option.address.length() == 0) {
			result = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			result = new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, pointOf(option.city, option.address));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	private static LatLng pointOf(String city, String address) {
		int c = String.valueOf(city).hashCode();
		int a = address.hashCode();
		double lat = 22 + (c & 0xffff) / 65535.0 * 19 + ((a & 0xffff) / 65535.0 - 0.5) * 0.4;
		double lng = 102 + ((c >>> 16) & 0xffff) / 65535.0 * 20 + (((a >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.4;
		return new LatLng(lat, lng);
	}
}

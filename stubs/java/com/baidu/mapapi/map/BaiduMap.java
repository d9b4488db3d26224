// Stand-in for the Baidu map SDK's BaiduMap: no renderer here, the map keeps what it is given
// (status, my-location data and settings, overlays).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapDrawFrameCallback {
		void onMapDrawFrame(GL10 gl, MapStatus status);
	}

	private OnMapStatusChangeListener statusChangeListener;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private MapStatus status = new MapStatus(null, 12f);
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private final Projection projection = new Projection();

	BaiduMap() {
	}

	/**
	 * The listener is only kept here: no status change ever calls it, whereas the SDK's map
	 * reports each move, including setMapStatus and animateMapStatus, to this listener.
	 */
	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status != null ? update.status : new MapStatus(update.target, status.zoom);
	}

	// no animation without a renderer
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void clear() {
		overlays.clear();
	}

	public Projection getProjection() {
		return projection;
	}
}

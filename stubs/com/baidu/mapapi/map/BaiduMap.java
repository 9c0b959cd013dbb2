/*
 * Stand-in for the Baidu map SDK controller com.baidu.mapapi.map.BaiduMap: keeps what is set on
 * it; a move ends at once and is reported to the status listener on the main looper.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12, 0);
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private OnMapStatusChangeListener listener;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return new Overlay();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		animateMapStatus(update, 300);
	}

	/**
	 * durationMs is ignored: the status changes at once and start, change and finish come in one
	 * post, where the Baidu map animates over the duration.
	 */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		final MapStatus s = status = update.apply(status);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onMapStatusChangeStart(s);
				listener.onMapStatusChange(s);
				listener.onMapStatusChangeFinish(s);
			}
		});
	}
}

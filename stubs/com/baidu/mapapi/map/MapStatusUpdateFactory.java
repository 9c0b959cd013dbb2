/* Stand-in for the Baidu map SDK factory com.baidu.mapapi.map.MapStatusUpdateFactory. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(new MapStatus(latLng, Float.NaN, Float.NaN));
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new MapStatusUpdate(new MapStatus(latLng, zoom, Float.NaN));
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}

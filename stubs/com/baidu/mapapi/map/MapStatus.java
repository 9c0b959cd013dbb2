/* Stand-in for the Baidu map SDK type com.baidu.mapapi.map.MapStatus. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final float overlook;

	MapStatus(LatLng target, float zoom, float overlook) {
		this.target = target;
		this.zoom = zoom;
		this.overlook = overlook;
	}

	// 未设置的项(null 或 NaN)在应用时保持地图原值
	public static class Builder {
		private float overlook = Float.NaN;

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public MapStatus build() {
			// Unlike the Baidu builder, this one sets only overlook.
			return new MapStatus(null, Float.NaN, overlook);
		}
	}
}

/* Stand-in for the Baidu map SDK type com.baidu.mapapi.map.MapStatusUpdate: a change of centre, zoom or tilt. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private final MapStatus change;

	MapStatusUpdate(MapStatus change) {
		this.change = change;
	}

	MapStatus apply(MapStatus s) {
		return new MapStatus(change.target != null ? change.target : s.target,
				Float.isNaN(change.zoom) ? s.zoom : change.zoom,
				Float.isNaN(change.overlook) ? s.overlook : change.overlook);
	}
}

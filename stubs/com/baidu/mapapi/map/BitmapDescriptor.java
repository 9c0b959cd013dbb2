/* Stand-in for the Baidu map SDK type com.baidu.mapapi.map.BitmapDescriptor (a marker image by resource id). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}

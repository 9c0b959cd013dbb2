/* Stand-in for the Baidu map SDK type com.baidu.mapapi.map.MyLocationConfiguration (only its LocationMode). */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}
}

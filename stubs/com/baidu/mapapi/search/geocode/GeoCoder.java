/* Stand-in for the Baidu map SDK type com.baidu.mapapi.search.geocode.GeoCoder (the app only declares fields of it). */
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	/**
	 * No instance can be made here, unlike Baidu's GeoCoder.newInstance.
	 */
	private GeoCoder() {
	}
}

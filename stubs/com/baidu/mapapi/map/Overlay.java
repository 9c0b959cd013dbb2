/* Stand-in for the Baidu map SDK type com.baidu.mapapi.map.Overlay (what addOverlay returns). */
package com.baidu.mapapi.map;

public class Overlay {
	Overlay() {
	}
}

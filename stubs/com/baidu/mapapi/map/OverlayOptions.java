/* Stand-in for the Baidu map SDK base type com.baidu.mapapi.map.OverlayOptions. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

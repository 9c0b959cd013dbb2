/* Stand-in for the Baidu map SDK type com.baidu.mapapi.search.geocode.GeoCodeResult (never delivered). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}

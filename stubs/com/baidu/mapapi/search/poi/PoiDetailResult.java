/* Stand-in for the Baidu map SDK type com.baidu.mapapi.search.poi.PoiDetailResult (never delivered). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}

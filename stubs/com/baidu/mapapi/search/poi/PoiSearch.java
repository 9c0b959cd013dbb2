/*
 * Stand-in for the Baidu map SDK search com.baidu.mapapi.search.poi.PoiSearch. There is no map
 * server: a nearby search finds one page of places named after the keyword ("路1", "路2", ...),
 * answered on the main looper.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores radius and makes pageCapacity names from the keyword, where Baidu's search queries
	 * its server.
	 */
	public boolean searchNearby(PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult();
		if (option.location == null || option.keyword == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.pois = new ArrayList<PoiInfo>();
			for (int i = 1; i <= option.pageCapacity; i++) {
				PoiInfo p = new PoiInfo();
				p.name = option.keyword + i;
				result.pois.add(p);
			}
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onGetPoiResult(result);
		});
		return true;
	}
}

/*
 * Lets the user pick a nearby place name and hands it back to the screen that opened this one.
 * onCreate starts the shared location client and reads its last fix. It seeds the list from that
 * fix's POIs, then starts a nearby POI search, and onGetPoiResult replaces the rows when results
 * arrive. Every list rebuild puts a fixed row at index 0 that stands for no place, and lastindex
 * marks the one checked row that the confirm button reads. The location client is started on
 * create and resume and stopped on pause and destroy.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.BaseApplication;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.LogUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityMomentLoc extends Activity implements 
														OnGetPoiSearchResultListener,
														OnGetGeoCoderResultListener {
	private static final String TAG = "ActivityMomentLoc";
	private Button confirmButton = null;
	private Button returnButton = null;
	private GeoCoder mGeoCoder = null;
	private PoiSearch mPoiSearch = null;
	private ListView mAroundPlace = null;
	private SimpleAdapter adaptor = null;	
	/**
	 * Set once in onCreate and cleared on pause and destroy; onResume does not read it again, so
	 * it stays null after the first pause.
	 */
	private BDLocation lastLocation = null;
	/**
	 * Index into poilist of the checked row. 0 is the fixed no-place row, so every freshly built
	 * list means nothing chosen.
	 */
	private int lastindex = 0;
	/**
	 * Rows behind the adapter, each holding "locdesc" text and a Boolean "check". The adapter
	 * keeps this same list object, so it is cleared and refilled in place and never reassigned.
	 */
	private ArrayList<HashMap<String,Object>> poilist = new ArrayList<HashMap<String,Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the app's activity stack; onDestroy removes it through
		// finishActivity.
		AppManager.getAppManager().addActivity(this);
		
		try{
			// Starts the shared client only when it is idle. onResume starts it again each time
			// the screen returns.
			if(!BaseApplication.mLocationClient.isStarted())
			{
				BaseApplication.mLocationClient.start();
			}
			setContentView(R.layout.activity_select_location);
			
			returnButton = (Button)findViewById(R.id.list_title_return);
			confirmButton = (Button)findViewById(R.id.list_view_more);
			mAroundPlace = (ListView)findViewById(R.id.list_view_itemlist);
			
			mPoiSearch = PoiSearch.newInstance();
			
			mPoiSearch.setOnGetPoiSearchResultListener(ActivityMomentLoc.this);
			// Null before the first fix: the list then starts empty and the search below is made
			// around the position the app already holds.
			lastLocation = BaseApplication.mLocationClient.getLastKnownLocation();
			
			// Must run after the views and lastLocation are set, because it wires listeners on
			// those views and seeds rows from the fix.
			initContent();
			
			// Searches within 5000 m of the last known position (or the app's, before a fix), at
			// most 20 results per page. Results arrive in onGetPoiResult.
			mPoiSearch.searchNearby((new PoiNearbySearchOption()).keyword("\u8def")
					.location(lastLocation == null ? new LatLng(CommonConfig.getLatitude(),CommonConfig.getLongitude())
							: new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())).radius(5000).pageCapacity(20));
		}
		catch(Exception e){
			// Any failure above is only logged, so the screen can show up without listeners or
			// without a search.
			LogUtility.i(TAG, e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		// Stops the shared client whenever this screen leaves the foreground, and drops the fix
		// with it.
		BaseApplication.mLocationClient.stop();
		lastLocation = null;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		BaseApplication.mLocationClient.start();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		BaseApplication.mLocationClient.stop();
		lastLocation = null;
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();		
	}
	
	private void initContent(){
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel sets no extras, so the caller gets no location.
				ActivityMomentLoc.this.setResult(RESULT_CANCELED);
				ActivityMomentLoc.this.finish();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();
				// Reuses the launching intent as the result. With lastindex 0 (the no-place row)
				// the extra is null. After the user taps row 3, it carries row 3's name.
				intent.putExtra("location",(lastindex!=0)?poilist.get(lastindex).get("locdesc").toString():null);
				ActivityMomentLoc.this.setResult(RESULT_OK,intent);
				ActivityMomentLoc.this.finish();
			}
		});
		
		// Seeds the list from the fix's own POIs so rows show before the search returns. If the
		// fix has none, or there is no fix yet, the list stays empty until a result arrives.
		List<Poi> list = lastLocation == null ? null : lastLocation.getPoiList();
		if(list != null)
		{
			// Puts the no-place row first, already checked, so the fix's POIs fill indexes 1 and
			// up and match lastindex 0.
			poilist.clear();
			HashMap<String,Object> none = new HashMap<String,Object>();
			none.put("locdesc","\u4e0d\u663e\u793a");
			none.put("check",true);
			poilist.add(none);
			for (int i=0; i<list.size(); i++) {
				HashMap<String,Object> row = new HashMap<String,Object>();
				row.put("locdesc", list.get(i).getName());
				row.put("check", false);
				poilist.add(row);
			}
		}
		
		// SimpleAdapter shows "locdesc" as text and sets the check view's checked state from the
		// Boolean under "check".
		adaptor = new SimpleAdapter(ActivityMomentLoc.this, 
				  					poilist, 
	   					  			R.layout.listitem_textcheck, 
				                    new String[]{"locdesc","check"}, 
				                    new int[]{R.id.text_item_value,R.id.check_item_value});// 配置适配器
		
		mAroundPlace.setAdapter(adaptor);
							 
		mAroundPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unchecks the old row before checking the new one so only one row is marked. For
				// example, with lastindex 0, tapping row 2 sets row 0 false and row 2 true, and
				// lastindex becomes 2.
				poilist.get(lastindex).put("check", false);
				poilist.get(position).put("check", true);
				
				lastindex = position;
				
				// The row maps were changed in place, so the list has to be told to redraw them.
				adaptor.notifyDataSetChanged();
			}
			
		});
		
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A failed or null result leaves the current rows and the current choice as they are.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}

		// Reset because the rows are about to be replaced, and an old index would point at a
		// different place in the new list.
		lastindex = 0;
		
		if(poilist != null)
		{
			poilist.clear();
			HashMap<String,Object> none = new HashMap<String,Object>();
			none.put("locdesc","\u4e0d\u663e\u793a");
			none.put("check",true);
			poilist.add(none);
			// Uses the same layout as the seed: the no-place row at 0, then one unchecked row per
			// result in result order.
			for (PoiInfo p : result.getAllPoi()) {
				HashMap<String,Object> row = new HashMap<String,Object>();
				row.put("locdesc", p.name);
				row.put("check", false);
				poilist.add(row);
			}
		}
		
		adaptor.notifyDataSetChanged();	
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Builds rows exactly as onGetPoiResult does, but from the reverse-geocode result's POI
		// list.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		
		lastindex = 0;
		
		if(poilist != null)
		{
			poilist.clear();
			HashMap<String,Object> none = new HashMap<String,Object>();
			none.put("locdesc","\u4e0d\u663e\u793a");
			none.put("check",true);
			poilist.add(none);
			
			for (PoiInfo p : result.getPoiList()) {
				HashMap<String,Object> row = new HashMap<String,Object>();
				row.put("locdesc", p.name);
				row.put("check", false);
				poilist.add(row);
			}
		}
		
		adaptor.notifyDataSetChanged();	
	}

}

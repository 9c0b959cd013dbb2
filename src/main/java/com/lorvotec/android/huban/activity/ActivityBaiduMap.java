/*
 * Lets the user pick a nearby place on a Baidu map, or just shows one given address. Picker mode
 * fills a checkable list from the location's own places. It then refills the list from a server
 * query whenever the location client reports a change or the user finishes moving the map. A row
 * tap moves the check mark, and the send button returns the checked place's coordinates and name
 * to the caller. Display mode hides the list and send button and marks the given point; both modes
 * share poilist, lastindex and lastLatlng, and the location client is started and stopped with the
 * activity's lifecycle.
 */
package com.lorvotec.android.huban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.base.AppManager;
import com.lorvotec.android.huban.base.BaseApplication;
import com.lorvotec.android.huban.base.HTTPConnectHelper;
import com.lorvotec.android.huban.struct.QueryInterestByLocateRequest;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.HandleHelper;
import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.lorvotec.android.huban.utility.StaticFunction;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityBaiduMap extends Activity {

	private static final String TAG = "ActivityBaiduMap";

	private String showAddress = null;
	private Button sendButton = null;
	private Button returnButton = null;
	private BaiduMap mBaiduMap = null;
	private GeoCoder mGeoCoder = null;
	private PoiSearch mPoiSearch = null;
	private QueryInterestByLocateRequest qiblr = null;
	private ListView mAroundPlace = null;
	private SimpleAdapter adaptor = null;
	private MapView mMapView = null;
	private RelativeLayout rlMap = null;
	private ImageView ivCenter = null;
	private LocationMode mCurrentMode = LocationMode.NORMAL;
	/**
	 * Last fix read from the shared location client; null before the first fix and after onPause.
	 */
	private BDLocation lastLocation = null;
	/**
	 * Index of the checked row in poilist; starts at 0 and goes back to 0 on each refill.
	 */
	private int lastindex = 0;
	/**
	 * Coordinates of the last tapped row, or null when no row has been tapped since the last
	 * refill.
	 */
	private LatLng lastLatlng = null;
	/**
	 * Each row map holds the keys locdesc (name), check (Boolean bound to the row's check view)
	 * and latlng (the LatLng used when sending).
	 */
	private ArrayList<HashMap<String, Object>> poilist = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(ActivityBaiduMap.this);
		try {
			// Whether this extra is present chooses between display mode and picker mode below.
			showAddress = getIntent().getStringExtra("address");
			if (!BaseApplication.mLocationClient.isStarted()) {
				BaseApplication.mLocationClient.start();
			}
			setContentView(R.layout.ease_activity_baidumap);

			// Registered in both modes: on each location change it reads the newest fix and asks
			// the server for places around it, until onDestroy deregisters it.
			HandleHelper.getInstance().registerLocationChangeHandler(
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							
							lastLocation = BaseApplication.mLocationClient.getLastKnownLocation();
							qiblr = new QueryInterestByLocateRequest(
									ProjectDefine.GEO_TYPE_GCJ, lastLocation.getLatitude(),lastLocation.getLongitude());

							// The success branch reads names and coordinates back out of the qiblr
							// field by index.
							HTTPConnectHelper.getInstance().doSomethingBackground(qiblr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
													@Override
													public void handleMessage(
															Message msg) {
														super.handleMessage(msg);
														switch(msg.what){
														case ProjectDefine.NETWORK_RESULT_SUCCESS:
															if (poilist != null) {
																// 如同移动地图后: 新的一批地点, 重新从第一行选起
																lastindex = 0;
																lastLatlng = null;
																poilist.clear();
																HashMap<String, Object> tempPoi;
																for (int i = 0; i < qiblr.getRespondCount(); i++) {
																	tempPoi = new HashMap<String, Object>();
																	tempPoi.put("locdesc", qiblr.getName(i));
																	tempPoi.put("check", i == lastindex);
																	tempPoi.put("latlng", new LatLng(
																			qiblr.getLatitude(i), qiblr.getLongitude(i)));
																	poilist.add(tempPoi);
																}
															}
															// adaptor is set only in picker mode by initContent,
															// so in display mode poilist is filled but never
															// shown.
															if (adaptor != null) {
																adaptor.notifyDataSetChanged();
															}
															break;
														case ProjectDefine.NETWORK_RESULT_FAILED:
															// Failure only shows a centered toast; the previous
															// rows and check mark stay.
															Toast toast = Toast.makeText(
																	CommonConfig.getGlobleContext(), 
																	"获取附近位置失败:未知错误", Toast.LENGTH_SHORT);
															toast.setGravity(Gravity.CENTER, 0, 0);
															toast.show();
															break;
														}
													}
												});
						}
					});

			returnButton = (Button) findViewById(R.id.btn_location_return);
			mMapView = (MapView) findViewById(R.id.bmapView);
			sendButton = (Button) findViewById(R.id.btn_location_send);
			mAroundPlace = (ListView) findViewById(R.id.list_location_poi);
			lastLocation = BaseApplication.mLocationClient.getLastKnownLocation();
			rlMap = (RelativeLayout) findViewById(R.id.mapLayout);
			ivCenter = (ImageView) findViewById(R.id.centerpoint);
			mBaiduMap = mMapView.getMap();
			// Without an address this is picker mode. With one, the screen only shows the address;
			// missing latitude and longitude extras fall back to the last known location, which is
			// read only then (it is null before the first fix).
			if (showAddress == null) {
				// initContent runs before initMapView so adaptor already exists when a map move's
				// response calls notifyDataSetChanged without a null check; requestLocation is
				// then called with the change handler already registered.
				initContent();
				initMapView();
				StaticFunction.requestLocation();
			} else {
				showMap(getIntent().hasExtra("latitude") ? getIntent().getDoubleExtra("latitude", 0)
						: lastLocation.getLatitude(), getIntent().hasExtra("longitude") ? getIntent()
						.getDoubleExtra("longitude", 0) : lastLocation.getLongitude(),
						showAddress);
			}

		} catch (Exception e) {
			LogUtility.i("ActivityBaiduMap", e.getMessage());
			// A screen left half set up would only offer buttons that crash or do nothing.
			finish();
		}
	}

	/**
	 * Display mode: hides the send button, place list and center pin, and leaves return as the
	 * only action.
	 */
	private void showMap(double latitude, double longtitude, String address) {
		
		sendButton.setVisibility(View.INVISIBLE);
		mAroundPlace.setVisibility(View.GONE);
		ivCenter.setVisibility(View.INVISIBLE);
		returnButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityBaiduMap.this.finish();
			}

		});
		// The given point is converted from the COMMON coordinate type before use, and both the
		// marker and the camera move at zoom level 17 use the converted point.
		LatLng llA = new LatLng(latitude, longtitude);
		CoordinateConverter converter= new CoordinateConverter();
		converter.coord(llA);
		converter.from(CoordType.COMMON);
		LatLng convertLatLng = converter.convert();
		OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ease_icon_marka))
				.zIndex(4).draggable(true);

		// With the list gone, the map container gets MATCH_PARENT in both directions so the map
		// fills its parent.
		rlMap.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mBaiduMap.addOverlay(ooA);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng,17.0f);
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	protected void onPause() {
		// Location updates stop while paused; lastLocation is cleared here and set again by the
		// location-change handler on its next message.
		BaseApplication.mLocationClient.stop();
		mMapView.onPause();
		lastLocation = null;
		super.onPause();
		MobclickAgent.onPause(ActivityBaiduMap.this);
	}

	@Override
	protected void onResume() {
		// Restarts the client that onPause stopped; the MapView's own pause and resume calls
		// mirror the activity's.
		BaseApplication.mLocationClient.start();
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(ActivityBaiduMap.this);
	}

	@Override
	protected void onDestroy() {
		// Deregistering keeps the change handler from querying and writing this activity's fields
		// after it is gone.
		BaseApplication.mLocationClient.stop();
		mMapView.onDestroy();
		AppManager.getAppManager().finishActivity(ActivityBaiduMap.this);
		HandleHelper.getInstance().deregisterLocationChangeHandler();
		super.onDestroy();
	}

	/**
	 * Picker-mode setup: wires return and send, seeds poilist from the current fix's place list,
	 * and binds it to a SimpleAdapter.
	 */
	private void initContent() {
		returnButton.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityBaiduMap.this.finish();
					}
				});
		sendButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// With no place loaded yet (or none found) there is nothing to send.
				if (poilist.isEmpty()) {
					return;
				}
				// A null lastLatlng means no row was tapped since the list was last filled, so the
				// coordinates stored for row lastindex are used; every refill resets lastindex to 0.
				if (lastLatlng == null) {
					lastLatlng = (LatLng) poilist.get(lastindex)
							.get("latlng");
				}
				intent.putExtra("latitude", lastLatlng.latitude);
				intent.putExtra("longitude", lastLatlng.longitude);
				intent.putExtra("address", poilist.get(lastindex).get("locdesc")
						.toString());
				// The caller gets back the intent this activity was
				// started with, carrying the added extras.
				ActivityBaiduMap.this.setResult(RESULT_OK, intent);
				ActivityBaiduMap.this.finish();
			}

		});
		// Every row built from the location's own place list gets the device coordinates, not the
		// place's. After a refill, the first row is the checked one. Before the first fix there is
		// no list: the rows come with the first query.
		List<Poi> list = lastLocation == null ? null : lastLocation.getPoiList();
		HashMap<String, Object> tempPoi;
		if (list != null) {
			lastindex = 0;
			lastLatlng = null;
			poilist.clear();
			for (int i = 0; i < list.size(); i++) {
				tempPoi = new HashMap<String, Object>();
				tempPoi.put("locdesc", list.get(i).getName());
				tempPoi.put("check", i == lastindex);
				tempPoi.put("latlng", new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude()));
				poilist.add(tempPoi);
			}
		}
		// locdesc goes to the text view and check to the check view, where a Boolean sets a
		// Checkable view's checked state; the adapter holds poilist itself, so clearing, refilling
		// and notifyDataSetChanged refresh it.
		adaptor = new SimpleAdapter(ActivityBaiduMap.this, poilist,
				R.layout.listitem_textcheck,
				new String[] { "locdesc", "check" }, new int[] {
						R.id.text_item_value, R.id.check_item_value });
		mAroundPlace.setAdapter(adaptor);
		mAroundPlace.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With row 0 checked, tapping row 2 unchecks row 0, checks row 2, stores row 2's
				// coordinates in lastLatlng and sets lastindex to 2, so send then returns row 2's
				// name and coordinates.
				poilist.get(lastindex).put("check", false);
				poilist.get(position).put("check", true);
				lastLatlng = (LatLng) poilist.get(position)
						.get("latlng");
				lastindex = position;
				adaptor.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Turns on the my-location layer, centers on the last fix when there is one, and queries
	 * places around the map center after each pan or zoom ends.
	 */
	private void initMapView() {
		if (mMapView != null) {
			mBaiduMap.setMyLocationEnabled(true);
			// With a fix, the location dot uses its radius as accuracy and the camera moves to it;
			// without one, the only change is a -30 overlook, leaving the target as it was.
			if (lastLocation != null) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(lastLocation.getRadius())
						.direction(100)
						.latitude(lastLocation.getLatitude())
						.longitude(lastLocation.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
			}
			MapStatusUpdate u;
			if (lastLocation != null) {
				LatLng ll = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				u = MapStatusUpdateFactory.newLatLng(ll);
			} else {
				MapStatus ms = new MapStatus.Builder().overlook(-30).build();
				u = MapStatusUpdateFactory.newMapStatus(ms);
			}
			// The camera change is animated over 1000 ms.
			mBaiduMap.animateMapStatus(u, 1000);
			mMapView.setLongClickable(true);
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap
					.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
						@Override
						public void onMapStatusChange(MapStatus mapstatus) {

						}

						@Override
						public void onMapStatusChangeFinish(MapStatus mapstatus) {
							// target is the point at the map's center when movement ends, so this
							// query follows where the user left the map rather than the device's
							// position.
							LatLng ctpt = mapstatus.target;
							qiblr = new QueryInterestByLocateRequest(
									ProjectDefine.GEO_TYPE_GCJ, ctpt.latitude,ctpt.longitude);
							HTTPConnectHelper.getInstance().doSomethingBackground(qiblr, HTTPConnectHelper.REQUEST_TYPE_POST, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch(msg.what){
									case ProjectDefine.NETWORK_RESULT_SUCCESS:
										// Same refill as in the location-change handler: rows
										// replaced, first row checked, lastLatlng cleared.
										if (poilist != null) {
											lastindex = 0;
											lastLatlng = null;
											poilist.clear();
											HashMap<String, Object> tempPoi;
											for (int i = 0; i < qiblr.getRespondCount(); i++) {
												tempPoi = new HashMap<String, Object>();
												tempPoi.put("locdesc", qiblr.getName(i));
												tempPoi.put("check", i == lastindex);
												tempPoi.put("latlng", new LatLng(
														qiblr.getLatitude(i), qiblr.getLongitude(i)));
												poilist.add(tempPoi);
											}
										}
										adaptor.notifyDataSetChanged();
										break;
									case ProjectDefine.NETWORK_RESULT_FAILED:
										Toast toast = Toast.makeText(
												CommonConfig.getGlobleContext(), 
												"登录呼伴失败:未知错误", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										break;
									}
								}
							});
						}

						@Override
						public void onMapStatusChangeStart(MapStatus arg0) {

						}
					});
		}
	}
}

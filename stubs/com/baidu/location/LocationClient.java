/*
 * Stand-in for the Baidu location SDK client com.baidu.location.LocationClient. There is no
 * device: the position is a setting, the public static fields below, which tests and the start
 * may change. Fixes go to the registered listeners on the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationClient {
	public static double latitude = 39.915, longitude = 116.404;
	public static float radius = 30;
	public static String province = "北京市", city = "北京市", address = "北京市东城区东长安街1号", coorType = "gcj02";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			deliver();
		}
	}

	public void stop() {
		started = false;
	}

	/**
	 * This stub delivers and returns 0 even before start or with no listener, where the Baidu
	 * client returns a nonzero code when it cannot request.
	 */
	public int requestLocation() {
		deliver();
		return 0;
	}

	// 当前设置的位置; 地址只在 setIsNeedAddress(true) 时给出
	public BDLocation getLastKnownLocation() {
		BDLocation loc = new BDLocation();
		loc.latitude = latitude;
		loc.longitude = longitude;
		loc.radius = radius;
		loc.coorType = coorType;
		if (option.isNeedAddress) {
			loc.province = province;
			loc.city = city;
			loc.addrStr = address;
			loc.poiList = Arrays.asList(new Poi(address), new Poi(address + "东侧"), new Poi(address + "西侧"));
		}
		return loc;
	}

	private void deliver() {
		final BDLocation loc = getLastKnownLocation();
		new Handler(Looper.getMainLooper()).post(() -> {
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(loc);
		});
	}
}

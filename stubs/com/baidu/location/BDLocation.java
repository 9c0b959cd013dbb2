/* Stand-in for the Baidu location SDK type com.baidu.location.BDLocation (one fix). */
package com.baidu.location;

import java.util.List;

public class BDLocation {
	double latitude, longitude;
	float radius;
	String addrStr, city, province, coorType;
	List<Poi> poiList;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getCoorType() {
		return coorType;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}
}

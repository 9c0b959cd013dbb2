/*
 * Holds one city's province and city codes, names, level and centre point, with the centre stored
 * as a Baidu map LatLng. The latitude and longitude getters read from that point, not from
 * separate fields.
 */
package com.lorvotec.android.huban.struct;

import com.baidu.mapapi.model.LatLng;

public class SingleCityInfo {

	private String provcode;
	private String citycode;
	private String cityname;
	private String cityfullname;
	private String citylevel;
	private LatLng center;
	public SingleCityInfo(String pcode,String ccode,String name,String full,String level,LatLng point)
	{
		provcode=pcode;
		citycode=ccode;
		cityname=name;
		cityfullname=full;
		citylevel=level;
		center=point;
	}
	public String getProvCode()
	{
		return provcode;
	}
	public String getCityCode()
	{
		return citycode;
	}
	public String getCityName()
	{
		return cityname;
	}
	public String getCityFullName()
	{
		return cityfullname;
	}
	public String getCityLevel()
	{
		return citylevel;
	}
	/**
	 * Reads straight from center, so the point given to the constructor must not be null.
	 */
	public double getLatitude()
	{
		return center.latitude;
	}
	public double getLongitude()
	{
		return center.longitude;
	}
}

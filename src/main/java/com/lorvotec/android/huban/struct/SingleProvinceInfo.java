/*
 * Immutable description of one province: its code, short and full names, memo text, and a Baidu
 * map LatLng center. The center is exposed only as separate latitude and longitude values.
 */
package com.lorvotec.android.huban.struct;

import com.baidu.mapapi.model.LatLng;

public class SingleProvinceInfo
{
	private String provcode, provname, provfullname, provmemo;
	private LatLng center;
	
	public SingleProvinceInfo(String provcode, String provname, String provfullname, String provmemo, LatLng center)
	{
		this.provcode=provcode;
		this.provname=provname;
		this.provfullname=provfullname;
		this.provmemo=provmemo;
		this.center=center;
	}
	
	public String getProvCode()
	{
		return provcode;
	}
	
	public String getProvName()
	{
		return provname;
	}
	
	public String getProvFullName()
	{
		return provfullname;
	}
	
	public String getProvMemo()
	{
		return provmemo;
	}
	
	/**
	 * Needs a non-null center; a null center throws NullPointerException here and in getLongitude.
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

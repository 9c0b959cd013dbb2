/*
 * Requests one page of cities in a province through "common.city.pagerbyprov" and reads the
 * returned rows by index. The constructor fills values in the order of requestParaName, so iLimit
 * comes third and iStart seventh. Each getter checks that the row exists and is long enough, then
 * reads a fixed column, falling back to "" or null.
 */
package com.lorvotec.android.huban.struct;

import com.baidu.mapapi.model.LatLng;
import com.lorvotec.android.huban.base.SingleRequests;

public class PagerCityByProvinceRequest extends SingleRequests {
	private static final String REQ_METHOD = "common.city.pagerbyprov";

	public PagerCityByProvinceRequest(String sProvCode, int iStart, int iLimit)
	{
		super(new Object[]{"100001", "json", iLimit,
				"zh_CN", REQ_METHOD, sProvCode, iStart,
				"1.0"});
		
		initRequestInfo();
	}	
	
	public PagerCityByProvinceRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		// respondType 1 goes with reading rows from respondParaValueList, as in the other list
		// requests here.
		respondType = 1;
		
		requestParaName = new String[]{"appcode", "format", "limit", "locale", "method",
				"provcode", "start", "v"};
		requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true, true};
		
		// The getters use these positions as hard-coded indexes: longitude 0, latitude 1, then
		// codes and names 2 to 6. Reordering this array means shifting every index below.
		respondParaName = new String[]{"longitude", "latitude", "provcode", "citycode",
				"cityname", "cityfull", "citylevel"};
	}

	/**
	 * Swaps the first two columns because the row stores longitude before latitude. A row starting
	 * "116.4","39.9" gives LatLng(39.9, 116.4). Returns null when the row is missing or shorter
	 * than two values, and non-numeric text makes parseDouble throw.
	 */
	public LatLng getCenterPoint(int iIndex)
	{
		LatLng point = null;
		if((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) &&  (respondParaValueList.get(iIndex).length > 1))
		{
			// LatLng takes latitude first, longitude second
			point = new LatLng(Double.parseDouble(respondParaValueList.get(iIndex)[1].toString()),
					Double.parseDouble(respondParaValueList.get(iIndex)[0].toString()));
		}
		
		return point;
	}
	
	/**
	 * The guard checks respondParaValueList directly, while the value comes from
	 * getRespondParaValue. The bounds check only holds if both refer to the same row, and every
	 * text getter below repeats this pattern.
	 */
	public String getProvCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 2)) ?
						getRespondParaValue(iIndex)[2].toString() : "";
	}

	public String getCityCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 3)) ?
						getRespondParaValue(iIndex)[3].toString() : "";
	}

	public String getCityName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 4)) ?
						getRespondParaValue(iIndex)[4].toString() : "";
	}
	
	public String getCityFullname(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 5)) ?
						getRespondParaValue(iIndex)[5].toString() : "";
	}

	public String getCityLevel(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 6)) ?
						getRespondParaValue(iIndex)[6].toString() : "";
	}
}

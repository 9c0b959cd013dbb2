/*
 * Fetches groups of one type through "group.pagerbytype". Unlike the other list requests, it sends
 * no start or limit, only the type and the session from CommonConfig. Each of the 9 response
 * columns has one getter reading row iIndex, returning "" for missing text and
 * ProjectDefine.GROUP_TYPE_BUS for a missing type.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;

public class PagerGroupByTypeRequest extends SingleRequests {
	private static final String REQ_METHOD = "group.pagerbytype";

	public PagerGroupByTypeRequest(int iType)
	{
		// iType is third because "grouptype" sits between "format" and "locale" in
		// requestParaName. Both arrays must keep the same length, seven here.
		super(new Object[]{"100001", "json", iType,
				"zh_CN", REQ_METHOD, CommonConfig.getSession(), 
			      "1.0"});
		
		initRequestInfo();
	}
	
	public PagerGroupByTypeRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		respondType = 1;
		
		requestParaName = new String[]{"appcode", "format", "grouptype", "locale", "method",
				"session", "v"};
		requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true};
		
		// Getters read these positions: group code 0, name 1, type 2, description 3, logo URL 4,
		// province code 5 and name 6, city code 7 and name 8.
		respondParaName = new String[]{"groupcode", "groupname", "grouptype", "groupdesc",
				"grouplogourl", "provcode", "provname", "citycode", "cityname"};
	}

	/**
	 * Checks the row through respondParaValueList but reads it through getRespondParaValue, so the
	 * guard assumes both return the same row. The other text getters repeat this pattern.
	 */
	public String getGroupCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 0)) ?
						getRespondParaValue(iIndex)[0].toString() : "";
	}
	
	public String getGroupName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 1)) ?
						getRespondParaValue(iIndex)[1].toString() : "";
	}

	/**
	 * Parses column 2 as an int. A row too short to hold it yields ProjectDefine.GROUP_TYPE_BUS,
	 * while non-numeric text throws.
	 */
	public int getGroupType(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 2)) ?
						Integer.parseInt(getRespondParaValue(iIndex)[2].toString()) : ProjectDefine.GROUP_TYPE_BUS;
	}

	public String getGroupDesc(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 3)) ?
						getRespondParaValue(iIndex)[3].toString() : "";
	}
	
	public String getGroupLogo(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 4)) ?
						getRespondParaValue(iIndex)[4].toString() : "";
	}

	public String getProvCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 5)) ?
						getRespondParaValue(iIndex)[5].toString() : "";
	}

	public String getProvName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 6)) ?
						getRespondParaValue(iIndex)[6].toString() : "";
	}

	public String getCityCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 7)) ?
						getRespondParaValue(iIndex)[7].toString() : "";
	}

	public String getCityName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 8)) ?
						getRespondParaValue(iIndex)[8].toString() : "";
	}
}

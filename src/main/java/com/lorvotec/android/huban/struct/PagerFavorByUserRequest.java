/*
 * Pages through favorite topics via "topic.favorite.pagerbyuser", sending the session and usercode
 * read from CommonConfig. Each row has 9 columns describing the topic and its author. Getters read
 * one column of row iIndex and return a default when the row or column is missing. Numeric getters
 * parse the text, so a non-numeric value throws instead of falling back.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.StaticFunction;

public class PagerFavorByUserRequest extends SingleRequests {
	private static final String REQ_METHOD = "topic.favorite.pagerbyuser";
	
	@Override
	protected void initRequestInfo() {
		respondType = 1;
		requestParaName = new String[]{"appcode", "format", "limit", "locale", "method",
			"session", "start", "usercode", "v"};
		requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true, true, true};
		
		// Index map used by the getters: topic code 0, author code 1, rank 2, logo URL 3, name 4,
		// sex 5, createdate 6, content 7, images 8.
		respondParaName = new String[]{"topiccode", "topicusercode", "topicuserrank",
			"topicuserlogourl", "topicusername", "topicusersex", "createdate",
			"topiccontent", "topicimages"};
	}

	public PagerFavorByUserRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}

	public PagerFavorByUserRequest(int iStart, int iLimit)
	{
		super(new Object[]{"100001", "json", iLimit,
				"zh_CN", REQ_METHOD, CommonConfig.getSession(), iStart,
				CommonConfig.getUsercode(), "1.0"});
		
		initRequestInfo();
	}
	
	public String getTopicCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 0)) ?
						getRespondParaValue(iIndex)[0].toString() : "";
	}
	
	public String getUserCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 1)) ?
						getRespondParaValue(iIndex)[1].toString() : "";
	}

	/**
	 * Reads the topicuserrank column, index 2, as an int, and returns 0 when it is absent.
	 */
	public int getUserLevel(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 2)) ?
						Integer.parseInt(getRespondParaValue(iIndex)[2].toString()) : 0;
	}

	public String getUserLogo(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 3)) ?
						getRespondParaValue(iIndex)[3].toString() : "";
	}

	public String getUserName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 4)) ?
						getRespondParaValue(iIndex)[4].toString() : "";
	}

	/**
	 * Defaults to 1, not 0, when column 5 is missing, so a short row reads the same as a stored 1.
	 */
	public int getUserSex(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 5)) ?
						Integer.parseInt(getRespondParaValue(iIndex)[5].toString()) : 1;
	}
	
	/**
	 * Returns createdate parsed as a long with no unit conversion, and 0 when it is missing.
	 */
	public long getTopicTime(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 6)) ?
						Long.parseLong(getRespondParaValue(iIndex)[6].toString()) : 0;
	}

	public String getTopicContent(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 7)) ?
						getRespondParaValue(iIndex)[7].toString() : "";
	}

	/**
	 * Starts from an empty array so callers never get null. Splits column 8 on commas only when
	 * StaticFunction.checkInvalid returns true for the text, so "a.jpg,b.jpg" gives two entries.
	 * Under String.split a trailing comma adds no empty entry.
	 */
	public String[] getTopicImages(int iIndex)
	{
		String[] arrRet = new String[0];
		
		if((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 8))
		{
			if(StaticFunction.checkInvalid(getRespondParaValue(iIndex)[8].toString()))
			{
				arrRet = getRespondParaValue(iIndex)[8].toString().split(",");
			}
		}		
		
		return arrRet;
	}
}

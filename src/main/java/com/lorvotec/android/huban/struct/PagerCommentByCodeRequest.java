/*
 * Pages through comments on one topic via "topic.comment.pager", sending the session from
 * CommonConfig together with start, limit and topic code. The response is a list of 17-column
 * rows. Every getter takes a row index, checks that the row exists and reaches the needed column,
 * and otherwise returns a default: "" for text, 0 for numbers, null for the point, and the
 * configured coordinate type for geotype. Numeric getters fall back only when a column is missing;
 * text that is not a number still makes the parse throw.
 */
package com.lorvotec.android.huban.struct;

import com.baidu.mapapi.model.LatLng;
import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class PagerCommentByCodeRequest extends SingleRequests {
	private static final String REQ_METHOD = "topic.comment.pager";

	@Override
	protected void initRequestInfo() {
		respondType = 1;
		
		requestParaName = new String[]{"appcode", "format", "limit", "locale", "method", "session",
				"start", "topiccode", "v"};
		requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true, true, true};
		
		// Getters read by fixed position in this list: id 0, longitude 1, latitude 2, location 3,
		// content 5, images 6, feedbackcode 7, usercode 9, username 10, logo URL 11, provcode 12,
		// citycode 13, geotype 14, createdate 15, feedbackname 16.
		respondParaName = new String[]{"id", "longitude", "latitude", "location", "valid",
				"commentcontent", "commentimages", "feedbackcode", "topiccode", "usercode",
				"username", "userlogourl", "provcode", "citycode", "geotype", "createdate",
				"feedbackname"};
	}

	public PagerCommentByCodeRequest(String sTopicCode, int iStart, int iLimit)
	{
		// Positions match requestParaName: iLimit is third, the session sixth, iStart seventh and
		// sTopicCode eighth.
		super(new Object[]{"100001", "json", iLimit,
				"zh_CN", REQ_METHOD, CommonConfig.getSession(), iStart,
				sTopicCode, "1.0"});
		
		initRequestInfo();
	}	
	
	public PagerCommentByCodeRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}

	/**
	 * Parses column 0 as an int, so "42" gives 42. A missing row or column gives 0, which looks
	 * the same as a stored id of 0.
	 */
	public int getCommentId(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 0)) ?
				Integer.parseInt(respondParaValueList.get(iIndex)[0].toString()) : 0;
	}

	/**
	 * Latitude sits at column 2 and longitude at column 1, so a row with "116.4" at 1 and "39.9"
	 * at 2 becomes LatLng(39.9, 116.4). The guard needs length above 2 so both columns exist.
	 */
	public LatLng getPoint(int iIndex)
	{
		LatLng point = null;
		if((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) &&  (respondParaValueList.get(iIndex).length > 2))
		{
			// LatLng takes latitude first, longitude second
			point = new LatLng(Double.parseDouble(respondParaValueList.get(iIndex)[2].toString()),
					Double.parseDouble(respondParaValueList.get(iIndex)[1].toString()));
		}
		
		return point;
	}

	public String getLocation(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 3)) ?
						getRespondParaValue(iIndex)[3].toString() : "";
	}
	
	public String getContent(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 5)) ?
						getRespondParaValue(iIndex)[5].toString() : "";
	}

	public String getImages(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 6)) ?
						getRespondParaValue(iIndex)[6].toString() : "";
	}

	public String getFeedbackCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 7)) ?
						getRespondParaValue(iIndex)[7].toString() : "";
	}

	public String getUserCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 9)) ?
						getRespondParaValue(iIndex)[9].toString() : "";
	}

	public String getUserName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 10)) ?
						getRespondParaValue(iIndex)[10].toString() : "";
	}

	public String getUserLogo(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 11)) ?
						getRespondParaValue(iIndex)[11].toString() : "";
	}
	
	public String getProvCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 12)) ?
						getRespondParaValue(iIndex)[12].toString() : "";
	}

	public String getCityCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 13)) ?
						getRespondParaValue(iIndex)[13].toString() : "";
	}

	/**
	 * Falls back to CommonConfig.getLocationCoorType() rather than a fixed number, so a row
	 * without column 14 reports the configured coordinate type. A value outside -128..127 makes
	 * parseByte throw.
	 */
	public byte getGeoType(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 14)) ?
						Byte.parseByte(getRespondParaValue(iIndex)[14].toString()) : CommonConfig.getLocationCoorType();
	}
	
	/**
	 * Parses createdate as a long with no unit conversion, and returns 0 when the column is
	 * absent.
	 */
	public long getCommentTime(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 15)) ?
						Long.parseLong(getRespondParaValue(iIndex)[15].toString()) : 0;
	}
	
	public String getFeedbackName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 16)) ?
						getRespondParaValue(iIndex)[16].toString() : "";
	}
}

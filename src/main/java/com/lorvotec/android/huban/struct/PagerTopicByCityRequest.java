/*
 * Asks the server for one page of topics in a given city for the signed-in user, and exposes each
 * returned topic row through typed getters. The constructor sends the session and user code from
 * CommonConfig along with the city code, paging start and limit. initRequestInfo then sets the
 * request names and the 25 response column names. Each getter checks that row i exists and is long
 * enough for its column, then reads the text there as a string, number, flag or comma list, and
 * otherwise falls back to a default. Columns 17 to 20, 22 and 24 have no getter here.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.StaticFunction;

public class PagerTopicByCityRequest extends SingleRequests{
	private static final String REQ_METHOD = "topic.pagerbycity";
	
	/**
	 * Takes ready-made string values and passes them on unchanged, so they must already be in
	 * requestParaName order.
	 */
	public PagerTopicByCityRequest(String[] params){
		super(params);
		initRequestInfo();
	}
	
	public PagerTopicByCityRequest(String ccode, int start, int limit){
		// The order matches requestParaName: citycode goes second and usercode ninth, following
		// the alphabetical name list.
		super(new Object[]{"100001", ccode, "json", limit, "zh_CN", REQ_METHOD, CommonConfig.getSession(), start, CommonConfig.getUsercode(), "1.0"});
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		this.respondType = 1;
		this.requestParaName = new String[]{"appcode", "citycode", "format", "limit", "locale", "method", "session", "start", "usercode", "v"};
		this.requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true, true, true, true};
		this.respondParaName = new String[]{"topiccode", "userlogourl", "username", "usersex", "createdate", "topiccontent", "topicimages", "location", "commentnum", "approvenum", "complainnum", "favoritenum", "usercode", "userrank", "approve", "favorite", "shield", "geotype", "longitude", "latitude", "valid", "visibletype", "provcode", "citycode", "updatedate"};
	}

	public String getTopicCode(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 0){
			strRet = getRespondParaValue(i)[0].toString();
		}
		return strRet;
	}

	public String getUserLogo(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 1){
			strRet = getRespondParaValue(i)[1].toString();
		}
		return strRet;
	}

	public String getUserName(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 2){
			strRet = getRespondParaValue(i)[2].toString();
		}
		return strRet;
	}

	public int getUserSex(int i) {
		// Defaults to 1 rather than 0 when the column is missing, unlike the counter getters
		// below.
		int nRet = 1;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 3){
			// Integer.parseInt throws NumberFormatException on text that is not an integer, so a
			// malformed value fails here instead of falling back to the default.
			nRet = Integer.parseInt(getRespondParaValue(i)[3].toString());
		}
		return nRet;
	}

	public long getTopicTime(int i) {
		long nRet = 0;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 4){
			String strRet = getRespondParaValue(i)[4].toString();
			nRet = Long.parseLong(strRet);
		}
		return nRet;
	}

	public String getTopicContent(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 5){
			strRet = getRespondParaValue(i)[5].toString();
		}
		return strRet;
	}

	public String[] getTopicImages(int i) {
		String[] arrRet = new String[]{};
		// The image column is split only when StaticFunction.checkInvalid accepts its text;
		// otherwise, or when the row is short, an empty array is returned rather than null.
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 6 && StaticFunction.checkInvalid(getRespondParaValue(i)[6].toString())){
			// split drops trailing empty pieces, so "a.jpg,b.jpg," gives two entries, while an
			// empty piece between two commas is kept.
			arrRet = getRespondParaValue(i)[6].toString().split(",");
		}
		return arrRet;
	}

	public String getTopicLocation(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 7){
			strRet = getRespondParaValue(i)[7].toString();
		}
		return strRet;
	}

	public int getCommentCount(int i) {
		int nRet = 0;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 8){
			nRet = Integer.parseInt(getRespondParaValue(i)[8].toString());
		}
		return nRet;
	}

	public int getPraiseCount(int i) {
		int nRet = 0;
		// Column 9 is approvenum, read here as the praise count.
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 9){
			nRet = Integer.parseInt(getRespondParaValue(i)[9].toString());
		}
		return nRet;
	}

	public int getReportCount(int i) {
		int nRet = 0;
		// Column 10 is complainnum, which this method returns as the report count.
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 10){
			nRet = Integer.parseInt(getRespondParaValue(i)[10].toString());
		}
		return nRet;
	}

	public int getFavoritCount(int i) {
		int nRet = 0;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 11){
			nRet = Integer.parseInt(getRespondParaValue(i)[11].toString());
		}
		return nRet;
	}

	public String getUserCode(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 12){
			strRet = getRespondParaValue(i)[12].toString();
		}
		return strRet;
	}

	public int getUserLevel(int i) {
		int nRet = 0;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 13){
			nRet = Integer.parseInt(getRespondParaValue(i)[13].toString());
		}
		return nRet;
	}

	public boolean getPraised(int i) {
		boolean bRet = false;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 14){
			// Boolean.parseBoolean is true only for "true" in any letter case; "1" or "yes" give
			// false.
			bRet = Boolean.parseBoolean(getRespondParaValue(i)[14].toString());
		}
		return bRet;
	}

	public boolean getFavored(int i) {
		boolean bRet = false;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 15){
			bRet = Boolean.parseBoolean(getRespondParaValue(i)[15].toString());
		}
		return bRet;
	}

	public boolean getSheilded(int i) {
		boolean bRet = false;
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 16){
			bRet = Boolean.parseBoolean(getRespondParaValue(i)[16].toString());
		}
		return bRet;
	}

	public boolean getReported(int i) {
		// Returns false without reading the row; the complaint count comes from getReportCount.
		return false;
	}

	public int getVisibleType(int i) {
		int nRet = 0;
		// Index 21 is visibletype, so the guard needs 22 columns, even though the geotype,
		// coordinate and valid columns in between are not read.
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 21){
			nRet = Integer.parseInt(getRespondParaValue(i)[21].toString());
		}
		return nRet;
	}

	public String getTopicCity(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 23){
			// Index 23 is citycode, the topic's city, which needs a row of at least 24 columns.
			strRet = getRespondParaValue(i)[23].toString();
		}
		return strRet;
	}
	
}

/*
 * Asks the server for one page of provinces and reads each returned row: its center coordinates,
 * code, names and memo. The values go to the base class in alphabetical name order, then
 * initRequestInfo sets the request and column names. Each getter reads the column at the index of
 * its name in respondParaName and returns a default when the row is missing or short. Unlike the
 * topic requests, no session is sent.
 */
package com.lorvotec.android.huban.struct;

import com.baidu.mapapi.model.LatLng;
import com.lorvotec.android.huban.base.SingleRequests;

public class PagerProvinceRequest extends SingleRequests{
	private static final String REQ_METHOD = "common.prov.pager";
	
	public PagerProvinceRequest(int start, int limit){
		// Seven values, one for each name in requestParaName, in the same order.
		super(new Object[]{"100001", "json", limit, "zh_CN", REQ_METHOD, start, "1.0"});
		initRequestInfo();
	}
	
	public PagerProvinceRequest(String[] params){
		super(params);
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		this.respondType = 1;
		this.requestParaName = new String[]{"appcode", "format", "limit", "locale", "method", "start", "v"};
		this.requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true};
		this.respondParaName = new String[]{"longitude", "latitude", "provcode", "provname", "provfull", "provmemo"};
	}

	public LatLng getCenterPoint(int i) {
		LatLng pt = null;
		// A length greater than 1 covers both columns read below, index 0 for longitude and index
		// 1 for latitude; a missing or short row gives null rather than a point.
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 1){
			double nLatitude = Double.parseDouble(respondParaValueList.get(i)[1].toString());
			double nLongitude = Double.parseDouble(respondParaValueList.get(i)[0].toString());
			// LatLng takes latitude first, so the columns are swapped here: a row starting
			// "116.4", "39.9" becomes a point at latitude 39.9, longitude 116.4.
			pt = new LatLng(nLatitude, nLongitude);
		}
		return pt;
	}

	public String getProvCode(int i) {
		String strRet = "";
		// Index 2 is provcode; the same guard pattern with a rising length check is used for the
		// name, full name and memo columns below.
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 2){
			strRet = getRespondParaValue(i)[2].toString();
		}
		return strRet;
	}

	public String getProvName(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 3){
			strRet = getRespondParaValue(i)[3].toString();
		}
		return strRet;
	}

	public String getProvFullname(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 4){
			strRet = getRespondParaValue(i)[4].toString();
		}
		return strRet;
	}

	public String getProvMemo(int i) {
		String strRet = "";
		if(respondParaValueList != null && respondParaValueList.size() > i && respondParaValueList.get(i) != null && respondParaValueList.get(i).length > 5){
			strRet = getRespondParaValue(i)[5].toString();
		}
		return strRet;
	}
}

/*
 * Builds the "clbs.interestsbyloc" request from a geo type and a coordinate pair, then reads the
 * name and coordinates of each returned row. Both constructors call initRequestInfo after super.
 * It sets nine request names, nine identify flags, respondType 1 and five reply columns. The
 * getters read rows by index from respondParaValueList.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

/**
 * 根据用户坐标,查询附近的兴趣圈
 * 
 */
public class QueryInterestByLocateRequest extends SingleRequests {
	private static final String REQ_METHOD = "clbs.interestsbyloc";

	public QueryInterestByLocateRequest(String[] sArrPara) {
		super(sArrPara);
		initRequestInfo();
	}

	public QueryInterestByLocateRequest(int geoType, double latitude, double longitude) {
		// Arguments follow the alphabetical names, so latitude comes before longitude and locale
		// sits between them. Reordering geoType, latitude or longitude here would send them under
		// the wrong names.
		super(new Object[] { "100001",
				"json", geoType, latitude, "zh_CN",
				longitude, REQ_METHOD , CommonConfig.getSession(), "1.0"});
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		respondType = 1;

		requestParaName = new String[] { "appcode", "format", "geotype", "latitude",
				 "locale", "longitude", "method", "session", "v" };

		requestParaIdentify = new Boolean[] { true, true, true, true, true, true, true, true, true };

		respondParaName = new String[] { "name", "city", "address", "longitude", "latitude" };
	}

	/**
	 * 获取兴趣圈名称
	 * 
	 * @param index
	 * @return
	 */
	public String getName(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 0) {
			return getRespondParaValue(index)[0].toString();
		}
		return "";
	}
	
	/**
	 * 获取经度值
	 * 
	 * @param index
	 * @return
	 */
	public double getLongitude(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 3) {
			// In the reply, longitude is column 3 and latitude column 4, the reverse of the
			// request order. Non-numeric text throws NumberFormatException, and a missing column
			// gives 0.0.
			return Double.parseDouble(getRespondParaValue(index)[3].toString());
		}
		return 0.0;
	}

	/**
	 * 获取纬度值
	 * 
	 * @param index
	 * @return
	 */
	public double getLatitude(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 4) {
			return Double.parseDouble(getRespondParaValue(index)[4].toString());
		}
		return 0.0;
	}
}

/*
 * Reads one user profile from the single respondParaValue array and is the parent of the code and
 * device lookup requests. Its initRequestInfo sets only the 26 reply columns. Subclasses call it
 * through super.initRequestInfo() and then add their own request names. Each getter checks the
 * array length against the column it reads and otherwise returns a default.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.StaticFunction;

public class QuerySingleUserRequest extends SingleRequests {

	public QuerySingleUserRequest(Object[] oArrPara) {
		super(oArrPara);
	}

	@Override
	protected void initRequestInfo() {
		// userPass at 12 moves every later column one place past the batch request's layout, so
		// uservitality is 13, provcode 14 and usertrends 25.
		respondParaName = new String[] { "usercode", "useruid", "usermobile", "useremail",
				"usertype", "userstate", "username", "usersign", "userlogourl", "usersex",
				"userrank", "usercredit", "userPass", "uservitality", "provcode", "provname",
				"citycode", "cityname", "invitecode", "certifymemo", "certifyfile", "certifydate",
				"needconfirm", "spamshield", "viewpermit", "usertrends" };
	}

	public String getUsercode() {
		if (respondParaValue != null && respondParaValue.length > 0) {
			return respondParaValue[0].toString();
		}
		return "";
	}

	public String getUserId() {
		if (respondParaValue != null && respondParaValue.length > 1) {
			return respondParaValue[1].toString();
		}
		return "";
	}

	public String getUserMobile() {
		if (respondParaValue != null && respondParaValue.length > 2) {
			return respondParaValue[2].toString();
		}
		return "";
	}

	public String getUserEmail() {
		if (respondParaValue != null && respondParaValue.length > 3) {
			return respondParaValue[3].toString();
		}
		return "";
	}

	public String getUserName() {
		if (respondParaValue != null && respondParaValue.length > 6) {
			return respondParaValue[6].toString();
		}
		return "";
	}

	public String getUserSign() {
		if (respondParaValue != null && respondParaValue.length > 7) {
			// A stored text "null" becomes "", and the province and city names follow the same
			// rule.
			return respondParaValue[7].toString().equals("null") ? ""
					: respondParaValue[7].toString();
		}
		return "";
	}

	public String getUserLogo() {
		if (respondParaValue != null && respondParaValue.length > 8) {
			// Uses a cast instead of toString(), so a null element comes back as null and a
			// non-String element throws ClassCastException.
			return (String) respondParaValue[8];
		}
		return "";
	}

	public int getUserSex() {
		if (respondParaValue != null && respondParaValue.length > 9) {
			return Integer.parseInt(respondParaValue[9].toString());
		}
		return -1;
	}

	public int getUserLevel() {
		if (respondParaValue != null && respondParaValue.length > 10) {
			// userrank / 10 gives the level, so 42 gives 4; getCrownState reads 42 % 10 = 2, which
			// is non-zero, so true.
			return Integer.parseInt(respondParaValue[10].toString()) / 10;
		}
		return 0;
	}

	public boolean getCrownState() {
		if (respondParaValue != null && respondParaValue.length > 10) {
			return Integer.parseInt(respondParaValue[10].toString()) % 10 != 0;
		}
		return false;
	}

	public int getUserCredit() {
		if (respondParaValue != null && respondParaValue.length > 11) {
			return Integer.parseInt(respondParaValue[11].toString());
		}
		return 0;
	}

	public String getUserPsw() {
		if (respondParaValue != null && respondParaValue.length > 12) {
			// Reads the userPass column at 12, which exists only in this class's column list.
			return respondParaValue[12].toString();
		}
		return "";
	}

	public String getUserProvCode() {
		if (respondParaValue != null && respondParaValue.length > 14) {
			return respondParaValue[14].toString();
		}
		return "";
	}

	public String getUserProvName() {
		if (respondParaValue != null && respondParaValue.length > 15) {
			return respondParaValue[15].toString().equals("null") ? ""
					: respondParaValue[15].toString();
		}
		return "";
	}

	public String getUserCityCode() {
		if (respondParaValue != null && respondParaValue.length > 16) {
			return respondParaValue[16].toString();
		}
		return "";
	}

	public String getUserCityName() {
		if (respondParaValue != null && respondParaValue.length > 17) {
			return respondParaValue[17].toString().equals("null") ? ""
					: respondParaValue[17].toString();
		}
		return "";
	}
	
	public boolean getNeedConfirm() {
		if (respondParaValue != null && respondParaValue.length > 22) {
			// The element itself, not its toString(), is compared with "true", so for a String
			// element only the exact lowercase text matches.
			return respondParaValue[22].equals("true") ? true : false;
		}
		return false;
	}
	
	public boolean getSpamShield() {
		if (respondParaValue != null && respondParaValue.length > 23) {
			return respondParaValue[23].equals("true") ? true : false;
		}
		return false;
	}
	
	public boolean getViewPermit() {
		if (respondParaValue != null && respondParaValue.length > 24) {
			return respondParaValue[24].equals("true") ? true : false;
		}
		// Unlike the other flags, a missing viewpermit column defaults to true.
		return true;
	}
	
	public String getUserTrend() {
		if (respondParaValue != null && respondParaValue.length > 25) {
			return StaticFunction.checkInvalid(respondParaValue[25].toString()) ? respondParaValue[25].toString() : "";
		}
		return "";
	}
}

/*
 * Lists contacts page by page via "user.contact.pagerbyholder", taking the session and usercode
 * from CommonConfig when the paging constructor runs. Replies arrive as rows of 11 columns. Each
 * getter reads one fixed column of row iIndex after checking that the row exists and is long
 * enough. Flag getters treat only the text "true", in any case, as true and give false otherwise;
 * text getters give "" when the column is missing.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class PagerContactRequest extends SingleRequests {
	private static final String REQ_METHOD = "user.contact.pagerbyholder";
	
	@Override
	protected void initRequestInfo() {
		respondType = 1;
		requestParaName = new String[]{"appcode", "format", "limit", "locale", "method",
			"session", "start", "usercode", "v"};
		requestParaIdentify = new Boolean[]{true, true, true, true, true, true, true, true, true};
		
		// Getter indexes follow this order: blocked 0, valid 1, code 2, uid 3, mobile 4, email 5,
		// name 6, logo URL 7, spamshield 8, viewpermit 9, memo 10.
		respondParaName = new String[]{"blocked", "valid", "contactcode", "contactuid",
			"contactmobile", "contactemail", "contactname", "contactlogourl", "spamshield",
			"viewpermit", "contactmemo"};
	}

	public PagerContactRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}

	public PagerContactRequest(int iStart, int iLimit)
	{
		// iLimit is placed third and iStart seventh to line up with requestParaName. Swapping the
		// constructor's two int arguments would compile without complaint but send the wrong
		// values.
		super(new Object[]{"100001", "json", iLimit,
				"zh_CN", REQ_METHOD, CommonConfig.getSession(), iStart,
				CommonConfig.getUsercode(), "1.0"});
		
		initRequestInfo();
	}
	
	/**
	 * Compares case-insensitively with "true", so "True" gives true, while "1", "yes" or a missing
	 * column give false. getValid, getSpamShield and getviewpermit apply the same rule to columns
	 * 1, 8 and 9.
	 */
	public boolean getBlocked(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 0)) ?
				(getRespondParaValue(iIndex)[0].toString().compareToIgnoreCase("true") == 0) : false;
	}

	public boolean getValid(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 1)) ?
				(getRespondParaValue(iIndex)[1].toString().compareToIgnoreCase("true") == 0) : false;
	}

	/**
	 * Returns column 2 as text, or "" when row iIndex is absent or shorter than three values. The
	 * text getters after it treat columns 3 to 7 and 10 the same way.
	 */
	public String getContactCode(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 2)) ?
						getRespondParaValue(iIndex)[2].toString() : "";
	}
	
	public String getContactUId(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 3)) ?
						getRespondParaValue(iIndex)[3].toString() : "";
	}

	public String getContactMobile(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 4)) ?
						getRespondParaValue(iIndex)[4].toString() : "";
	}

	public String getContactEmail(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 5)) ?
						getRespondParaValue(iIndex)[5].toString() : "";
	}

	public String getContactName(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 6)) ?
						getRespondParaValue(iIndex)[6].toString() : "";
	}

	public String getContactLogourl(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 7)) ?
						getRespondParaValue(iIndex)[7].toString() : "";
	}
	
	public boolean getSpamShield(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 8)) ?
				(getRespondParaValue(iIndex)[8].toString().compareToIgnoreCase("true") == 0) : false;
	}

	public boolean getviewpermit(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 9)) ?
				(getRespondParaValue(iIndex)[9].toString().compareToIgnoreCase("true") == 0) : false;
	}

	public String getContactMemo(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex) != null) && (respondParaValueList.get(iIndex).length > 10)) ?
						getRespondParaValue(iIndex)[10].toString() : "";
	}
}

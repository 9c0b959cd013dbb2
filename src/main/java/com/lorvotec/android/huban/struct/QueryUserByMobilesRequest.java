/*
 * Looks up contact records for several mobile numbers, sent as one string plus a count, and
 * exposes the reply row by row. initRequestInfo sets respondType to 1 rather than the 0 used by
 * the single-value requests here and names twelve reply columns. Each getter reads one column of
 * the chosen row and falls back to false or an empty string when the row or column is absent.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;

public class QueryUserByMobilesRequest extends SingleRequests{

	private final static String REQ_METHOD="user.contact.querybymobiles";
	
	public QueryUserByMobilesRequest(String[] arg){
		super(arg);
		initRequestInfo();
	}
	
	public QueryUserByMobilesRequest(String umobiles,int len)
	{
		// umobiles is sent as one usermobiles value and len as length; length sits third so that
		// the values keep the alphabetical name order.
		super(new Object[]{"100001","json",len,"zh_CN",REQ_METHOD,CommonConfig.getSession(),umobiles,"1.0"});
		initRequestInfo();
	}
	
	@Override
	protected void initRequestInfo()
	{
		respondType=1;
		requestParaName=new String[]{"appcode","format","length","locale","method","session","usermobiles","v"};
		requestParaIdentify=new Boolean[]{true,true,true,true,true,true,true,true};
		// Column positions here are the indexes the getters below hard-code, so the getters read
		// by position and not by name.
		respondParaName=new String[]{"blocked","valid","contactcode","contactuid","contactmobile","contactemail","contactname","contactlogourl","spamshield","viewpermit","contactmemo","contactletter"};
	}
	
	/**
	 * Each getter checks, in order, that the list exists, that id is below its size, that the row
	 * is non-null and that the row is longer than the column index. The boolean getters then
	 * compare the text to "true" ignoring case. For a row {"TRUE","no",...}, getBlocked(0) is true
	 * and getValid(0) is false.
	 */
	public boolean getBlocked(int id)
	{	
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>0))?(getRespondParaValue(id)[0].toString().compareToIgnoreCase("true")==0):false;
	}
	public boolean getValid(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>1))?(getRespondParaValue(id)[1].toString().compareToIgnoreCase("true")==0):false;
	}
	/**
	 * When a check fails, the string getters return "" instead of null. With a row of three
	 * values, getContactCode gets the third value but getContactUId gets "".
	 */
	public String getContactCode(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>2))?(getRespondParaValue(id)[2].toString()):"";
	}
	public String getContactUId(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>3))?(getRespondParaValue(id)[3].toString()):"";
	}
	public String getContactMobile(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>4))?(getRespondParaValue(id)[4].toString()):"";
	}
	public String getContactEmail(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>5))?(getRespondParaValue(id)[5].toString()):"";
	}
	public String getContactName(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>6))?(getRespondParaValue(id)[6].toString()):"";
	}
	public String getContactLogourl(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>7))?(getRespondParaValue(id)[7].toString()):"";
	}
	/**
	 * Reads column 8. As with getBlocked, any text other than a case-insensitive "true" gives
	 * false.
	 */
	public boolean getSpamShield(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>8))?(getRespondParaValue(id)[8].toString().compareToIgnoreCase("true")==0):false;
	}
	public boolean getviewpermit(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>9))?(getRespondParaValue(id)[9].toString().compareToIgnoreCase("true")==0):false;
	}
	public String getContactMemo(int id)
	{
		return ((respondParaValueList!=null)&&(respondParaValueList.size()>id)&&(respondParaValueList.get(id)!=null)&&(respondParaValueList.get(id).length>10))?(getRespondParaValue(id)[10].toString()):"";
	}
}

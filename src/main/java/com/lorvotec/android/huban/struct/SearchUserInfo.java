/*
 * Holds one user's summary fields, set by one of two constructors and read through getters.
 * getNickName and getLastestPhotos build display values from the stored strings, and equals
 * compares every declared field by reflection.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.Serializable;
import java.lang.reflect.Field;

public class SearchUserInfo implements Serializable{
	
	/**
	 * 用于在列表中显示需要的用户基本信息
	 */
	private static final long serialVersionUID = -5433467959314936825L;
	private String usercode="";
	private String userid="";
	private int userlevel=0;
	private int usersex=1;
	private String userprov="";
	private String provname="";
	private String usercity="";
	private String cityname="";
	private String username="";
	private String userface="";
	private String usersign="";
	private String usernick="";
	private String usertrend="";
	private boolean crown;
	private boolean needconfirm;
	private boolean viewpermit;
	private boolean spamshield;
	
	public SearchUserInfo( String code,String id,int level,int sex,String pcode,String pname,
			String ccode, String cyname,String name,String logo,String sign,boolean cwn,boolean needConfirm,
			boolean viewp,boolean spams,String trend)
	{
		usercode=code;
		userid=id;
		userlevel=level;
		usersex=sex;
		userprov=pcode;
		provname=pname;
		usercity=ccode;
		cityname=cyname;
		username=name;
		usernick="";
		userface=logo;
		usersign=sign;
		crown=cwn;
		needconfirm=needConfirm;
		viewpermit=viewp;
		spamshield=spams;
		usertrend=trend;
	}
	/**
	 * The short form sets level 0, sex 1, province and city codes "0", empty names and signature,
	 * and crown false. It leaves the trend at its empty initial value.
	 */
	public SearchUserInfo(String code,String id,String name,String logo,boolean needConfirm, boolean viewp,boolean spams)
	{
		usercode=code;
		userid=id;
		userlevel=0;
		usersex=1;
		userprov="0";
		provname="";
		usercity="0";
		cityname="";
		username=name;
		userface=logo;
		usernick="";
		usersign="";
		crown=false;
		needconfirm=needConfirm;
		viewpermit=viewp;
		spamshield=spams;
	}
	public String getUserCode()
	{
		return usercode;
	}
	public String getUserId()
	{
		return userid;
	}
	public int getUserLevel()
	{
		return userlevel;
	}
	public int getUserSex()
	{
		return usersex;
	}
	public String getProvCode()
	{
		return userprov;
	}
	public String getProvName()
	{
		return provname;
	}
	public String getCityCode()
	{
		return usercity;
	}
	public String getCityName()
	{
		return cityname;
	}
	public String getUserName()
	{
		return username;
	}
	public String getUserFace()
	{
		return userface;
	}
	public String getUserSign()
	{
		return usersign;
	}
	public boolean getCrown()
	{
		return crown;
	}
	public boolean getNeedConfirm()
	{
		return needconfirm;
	}
	public boolean getViewPermit()
	{
		return viewpermit;
	}
	public boolean getSpamShield()
	{
		return spamshield;
	}
	/**
	 * Returns the first of nickname, username, userid and usercode for which
	 * StaticFunction.checkInvalid returns true, or "" if none qualifies.
	 */
	public String getNickName(){
		return StaticFunction.checkInvalid(usernick)?(usernick):(StaticFunction.checkInvalid(username)?username:(StaticFunction.checkInvalid(userid)?userid:(StaticFunction.checkInvalid(usercode)?usercode:"")));
	}
	/**
	 * Splits the comma-separated trend, so "a.jpg,b.jpg" gives two entries. When checkInvalid
	 * rejects the trend, the result is an empty array.
	 */
	public String[] getLastestPhotos(){
		return StaticFunction.checkInvalid(usertrend)?(usertrend.split(",")):(new String[0]);
	}
	@Override
	public boolean equals(Object other)
	{
		// Only an exact SearchUserInfo class match can be equal; null and subclasses are not.
		if(other!=null&&other.getClass().equals(SearchUserInfo.class))
		{
			// The declared fields include the static serialVersionUID, which reads the same on
			// both sides. Primitive fields come back boxed, so equals compares their values.
			Field[] fieldlist=SearchUserInfo.class.getDeclaredFields();
			for(int index=0;index<fieldlist.length;index++)
			{
				// A reflection failure is logged and that field is skipped, so it cannot make the
				// two objects unequal.
				try {
					Object value=fieldlist[index].get(this);
					if(value==null?fieldlist[index].get(other)!=null:!value.equals(fieldlist[index].get(other)))
					{
						return false;
					}
				} catch (IllegalArgumentException e) {
					LogUtility.i("SearchUserInfo", e.getMessage());
				} catch (IllegalAccessException e) {
					LogUtility.i("SearchUserInfo", e.getMessage());
				}
			}
			return true;
		}
		return false;
	}
}

/*
 * Serializable record of one praise: who gave it (code, name, logo) and when. All four values are
 * set once in the constructor, and only the code and logo can be read back.
 */
package com.lorvotec.android.huban.struct;

import java.io.Serializable;

public class SinglePraiseInfo implements Serializable
{
	private static final long serialVersionUID=926866063676602220L;
	
	private String usercode, username, userlogo;
	private long praisetime;
	
	public SinglePraiseInfo(String code, String name, String logo, long time)
	{
		usercode=code;
		username=name;
		userlogo=logo;
		praisetime=time;
	}
	
	public String getUserCode()
	{
		return usercode;
	}

	public String getUserLogo()
	{
		return userlogo;
	}
}

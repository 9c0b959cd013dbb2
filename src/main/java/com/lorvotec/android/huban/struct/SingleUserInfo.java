/*
 * User profile holder whose fields all start from built-in defaults: level 1, male, the friend
 * relation, the name "admin" and a fixed face image address. Nothing sets them after construction,
 * and only the name and face can be read.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.ProjectDefine;

public class SingleUserInfo
{
	private int userid=0, userlevel=1, userscore=0, userdistance;
	private String username="admin", usernickname="", userface="http://www.qqzhi.com/uploadpic/2014-09-05/160840259.jpg", usercity="", usersign="";
	private boolean crown;
	private ProjectDefine.SEX usersex=ProjectDefine.SEX.male;
	private ProjectDefine.RELATION userrelation=ProjectDefine.RELATION.friend;

	public SingleUserInfo()
	{
	}
	
	public String getUserName()
	{
		return this.username;
	}
	
	public String getUserFace()
	{
		return this.userface;
	}
}

/*
 * Holds one nearby user's code, level, sex, name, face and distance. Values are set only through
 * the constructors and read back through getters, and no setters exist, so a value is fixed once
 * the object is built.
 */
package com.lorvotec.android.huban.struct;

public class AroundUserInfo {

	private boolean crown;
	private int userdistance;
	private int userlevel;
	private int usersex;
	private String usercode;
	private String userface;
	private String username;

	/**
	 * Defaults are empty strings, level 1, sex 1 and distance 0.
	 */
	public AroundUserInfo() {
		usercode = "";
		userlevel = 1;
		usersex = 1;
		username = "";
		userface = "";
		userdistance = 0;
	}

	public AroundUserInfo(String code, int level, int sex, String name,
			String logo, int dis) {
		usercode = code;
		userlevel = level;
		usersex = sex;
		username = name;
		userface = logo;
		userdistance = dis;
	}

	public String getUserId() {
		return usercode;
	}

	public int getUserLevel() {
		return userlevel;
	}

	public int getUserSex() {
		return usersex;
	}

	public String getUserName() {
		return username;
	}

	public String getUserFace() {
		return userface;
	}

	public int getUserDistance() {
		return userdistance;
	}

	public boolean getCrown() {
		return crown;
	}
}

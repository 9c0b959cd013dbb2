/*
 * Holds one contact of the current user, with flags for valid, blocked, view permit, spam shield
 * and silent, plus a nickname. The chg methods flip each flag in place rather than setting it, so
 * a caller must know the current value before toggling. getNickName and matchs both check the four
 * name fields in the order nickname, name, id, code, using StaticFunction helpers, and equals
 * compares every declared field by reflection.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.utility.LogUtility;
import com.lorvotec.android.huban.utility.StaticFunction;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ContactUserInfo implements Serializable {

	private static final long serialVersionUID = -7362050309756312869L;

	/**
	 * Copies the code, id, name and face from a search result. viewpermit starts true; blocked,
	 * spam shield and silent start false; valid keeps its default false; and the nickname is
	 * empty.
	 */
	public ContactUserInfo(SearchUserInfo info) {
		usercode = info.getUserCode();
		userid = info.getUserId();
		username = info.getUserName();
		userface = info.getUserFace();
		usernick = "";
		block = false;
		viewpermit = true;
		spamshield = false;
		silent = false;
	}

	public ContactUserInfo(String code, String id, String name, String logo,
			String nick, boolean vld, boolean blk, boolean viewp, boolean spams, boolean slt) {
		usercode = code;
		userid = id;
		username = name;
		userface = logo;
		usernick = nick;
		valid = vld;
		block = blk;
		viewpermit = viewp;
		spamshield = spams;
		silent = slt;
	}

	private String usercode;
	private String userid;
	private String username;
	private String userface;
	private boolean valid;
	private boolean block;
	private boolean viewpermit;
	private boolean spamshield;
	private boolean silent;
	private String usernick = "";

	public String getUserCode() {
		return usercode;
	}

	public String getUserId() {
		return userid;
	}

	public String getUserName() {
		return username;
	}

	public String getUserFace() {
		return userface;
	}

	public boolean getValid() {
		return valid;
	}

	public void chgValid() {
		valid = !valid;
	}

	public void chgBlocked() {
		block = !block;
	}

	public boolean getBlock() {
		return block;
	}
	
	public void chgSilent() {
		silent = !silent;
	}
	
	public boolean getSilent() {
		return silent;
	}

	public void chgPermit() {
		viewpermit = !viewpermit;
	}

	public boolean getViewPermit() {
		return viewpermit;
	}

	public void chgShield() {
		spamshield = !spamshield;
	}

	public boolean getSpamShield() {
		return spamshield;
	}

	public void setNickName(String memo) {
		usernick = memo;
	}

	public String getNickName() {
		// Returns the first of usernick, username, userid and usercode that
		// StaticFunction.checkInvalid accepts, or "" if none passes. For example, if the check
		// fails for the nickname but passes for the name, the name is returned.
		return StaticFunction.checkInvalid(usernick) ? usernick
				: StaticFunction.checkInvalid(username) ? username : StaticFunction
						.checkInvalid(userid) ? userid :
							StaticFunction
							.checkInvalid(usercode) ? usercode
									: "";
	}

	@Override
	public boolean equals(Object o) {
		// getClass must equal ContactUserInfo exactly, so an instance of a subclass never compares
		// equal.
		if (o != null && o.getClass().equals(ContactUserInfo.class)) {
			// 如果类型是正确的，那么就可以继续判断了，与之比较所有的属性
			// 获取属性列表
			Field[] fieldlist = ContactUserInfo.class.getDeclaredFields();
			// 逐项确认是否相同
			for (int index = 0; index < fieldlist.length; index++) {
				try {
					Object value = fieldlist[index].get(this);
					// A null field matches only another null; otherwise the field's own equals
					// decides, so two contacts that differ only in silent compare unequal.
					if (value == null ? fieldlist[index].get(o) != null : !value.equals(
							fieldlist[index].get(o)))
						return false;
				} catch (IllegalArgumentException e) {
					// A field that cannot be read is logged and skipped, which leaves that field
					// treated as equal.
					LogUtility.i("ContactUserInfo", e.getMessage());
				} catch (IllegalAccessException e) {
					LogUtility.i("ContactUserInfo", e.getMessage());
				}
			}
			return true;
		}
		return false;
	}

	public boolean matchs(String key) {
		// True if any of the four fields both passes checkInvalid and contains key according to
		// StaticFunction.checkContains; evaluation stops at the first field that matches.
		return ((StaticFunction.checkInvalid(usernick) && StaticFunction
				.checkContains(usernick, key))
				|| (StaticFunction.checkInvalid(username) && StaticFunction
						.checkContains(username, key))
				|| (StaticFunction.checkInvalid(userid) && StaticFunction
						.checkContains(userid, key)) || (StaticFunction
					.checkInvalid(usercode) && StaticFunction.checkContains(
					usercode, key)));
	}
}

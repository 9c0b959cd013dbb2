/*
 * Reads a batch of user profiles from a reply holding one row per user. The constructor passes its
 * arguments straight to SingleRequests and sets no request names. initRequestInfo sets respondType
 * 1 and 25 reply columns, and each getter reads one fixed column of the given row from
 * respondParaValueList. From index 12 on, the positions differ from QuerySingleUserRequest, which
 * has an extra userPass column, so indexes cannot be copied between the two.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.StaticFunction;

/**
 * 批量获取用户详细资料信息
 * 
 */
public class QueryMultiUserRequest extends SingleRequests {

	public QueryMultiUserRequest(Object[] oArrPara) {
		super(oArrPara);
	}

	@Override
	protected void initRequestInfo() {
		respondType = 1;
		// Positions used below: username 6, usersign 7, userlogourl 8, usersex 9, userrank 10,
		// provcode 13 to cityname 16, needconfirm 21, spamshield 22, viewpermit 23 and usertrends
		// 24.
		respondParaName = new String[] { "usercode", "useruid", "usermobile", "useremail",
				"usertype", "userstate", "username", "usersign", "userlogourl", "usersex",
				"userrank", "usercredit", "uservitality", "provcode", "provname",
				"citycode", "cityname", "invitecode", "certifymemo", "certifyfile", "certifydate",
				"needconfirm", "spamshield", "viewpermit", "usertrends" };

	}

	/**
	 * 获取用户登录用户编码
	 * 
	 * @param index
	 * @return
	 */
	public String getUserCode(int index) {
		// The guard requires a present list, an index below its size, a non-null row and a row
		// longer than the column read. A negative index passes the size test and makes get throw.
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 0) {
			return getRespondParaValue(index)[0].toString();
		}
		return "";
	}

	/**
	 * 获取用户ID
	 * 
	 * @param index
	 * @return
	 */
	public String getUserId(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 1) {
			return getRespondParaValue(index)[1].toString();
		}
		return "";
	}

	/**
	 * 获取用户手机号码
	 * 
	 * @param index
	 * @return
	 */
	public String getUserMobile(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 2) {
			return getRespondParaValue(index)[2].toString();
		}
		return "";
	}

	/**
	 * 获取用户名
	 * 
	 * @param index
	 * @return
	 */
	public String getUserName(int index) {
		// username is column 6; useremail, usertype and userstate at 3 to 5 have no getter here.
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 6) {
			return getRespondParaValue(index)[6].toString();
		}
		return "";
	}

	/**
	 * 用户签名
	 * 
	 * @param index
	 * @return
	 */
	public String getUserSign(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 7) {
			// Returns the usersign text only when StaticFunction.checkInvalid accepts it,
			// otherwise "".
			return StaticFunction.checkInvalid(getRespondParaValue(index)[7].toString()) ? getRespondParaValue(index)[7].toString() : "";
		}
		return "";
	}

	/**
	 * 获取用户logo
	 * 
	 * @param index
	 * @return
	 */
	public String getUserLogo(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 8) {
			return getRespondParaValue(index)[8].toString();
		}
		return "";
	}

	/**
	 * 获取用户性别
	 * 
	 * @param index
	 * @return
	 */
	public int getUserSex(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 9) {
			// A missing column gives -1; a non-numeric value throws NumberFormatException.
			return Integer.parseInt(getRespondParaValue(index)[9].toString());
		}
		return -1;
	}

	/**
	 * 获取用户等级
	 * 
	 * @param index
	 * @return
	 */
	public int getUserLevel(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 10) {
			// userrank packs two values. The digits above the last give the level, for example 53
			// / 10 = 5, and getUserCrown reads the last digit. Missing data gives -1.
			return Integer.parseInt(getRespondParaValue(index)[10].toString()) / 10;
		}
		return -1;
	}

	/**
	 * 获取用户所获得的皇冠
	 * 
	 * @param index
	 * @return
	 */
	public boolean getUserCrown(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 10) {
			// Reads the same userrank column as getUserLevel, and any last digit other than 0
			// means true: 53 gives true, 50 gives false.
			return Integer.parseInt(getRespondParaValue(index)[10].toString()) % 10 != 0;
		}
		return false;
	}

	/**
	 * 获取用户所在省编码
	 * 
	 * @param index
	 * @return
	 */
	public String getProvCode(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 13) {
			return getRespondParaValue(index)[13].toString();
		}
		return "";
	}

	/**
	 * 获取用户所在省名称
	 * 
	 * @param index
	 * @return
	 */
	public String getProvName(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 14) {
			return getRespondParaValue(index)[14].toString();
		}
		return "";
	}

	/**
	 * 获取用户所在地区编码
	 * 
	 * @param index
	 * @return
	 */
	public String getCityCode(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 15) {
			return getRespondParaValue(index)[15].toString();
		}
		return "";
	}

	/**
	 * 获取用户所在地区名称
	 * 
	 * @param index
	 * @return
	 */
	public String getCityName(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 16) {
			return getRespondParaValue(index)[16].toString();
		}
		return "";
	}

	/**
	 * 返回创建圈子时，是否需要对新加入成员进行验证
	 * 
	 * @param index
	 * @return
	 */
	public boolean getNeedConfirm(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 21) {
			// compareToIgnoreCase matches "true", "TRUE" or "True"; any other text, and a missing
			// column, give false.
			return getRespondParaValue(index)[21].toString().compareToIgnoreCase("true") == 0;
		}
		return false;
	}

	/**
	 * 返回是否接受普通用户非好友的消息
	 * 
	 * @param index
	 * @return
	 */
	public boolean getSpamShield(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 22) {
			return getRespondParaValue(index)[22].toString().compareToIgnoreCase("true") == 0;
		}
		return false;
	}

	/**
	 * 返回用户的资料卡是否允许陌生人查看 设置范围 true:允许查看个人资料 false:禁止查看个人资料
	 * 
	 * @param index
	 * @return
	 */
	public boolean getviewpermit(int index) {
		// A missing column gives false here, while QuerySingleUserRequest.getViewPermit defaults
		// to true.
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 23) {
			return getRespondParaValue(index)[23].toString().compareToIgnoreCase("true") == 0;
		}
		return false;
	}

	/**
	 * 返回用户的动态
	 * 
	 * @param index
	 * @return
	 */
	public String getUserTrend(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 24) {
			// usertrends is column 24 here but 25 in QuerySingleUserRequest; text that
			// StaticFunction.checkInvalid rejects comes back as "".
			return StaticFunction.checkInvalid(getRespondParaValue(index)[24].toString()) ? getRespondParaValue(index)[24].toString() : "";
		}
		return "";
	}

}

/*
 * Builds the paged "topic.pagerbycontact" request and reads topic rows out of its reply. Each
 * constructor fills the parent's argument array and then calls initRequestInfo. That method sets
 * the request names, one identify flag per name, the reply column names and respondType 1. Each
 * getter takes a row index and reads one fixed column position from that row of the inherited
 * respondParaValueList, so the positions in the getters must stay in step with respondParaName. A
 * getter falls back to a default ("", 0, 1, false or an empty array) when the list, the row or the
 * column is absent.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.StaticFunction;

/**
 * 获取用户关注的乐圈
 * 
 */
public class PagerTopicByUserRequest extends SingleRequests {
	/**
	 * Sent as the "method" argument; the int constructor places it fifth, matching "method" in
	 * requestParaName.
	 */
	private static final String REQ_METHOD = "topic.pagerbycontact";

	/**
	 * Takes arguments already in requestParaName order; initRequestInfo runs after super so that
	 * this instance gets its name arrays.
	 */
	public PagerTopicByUserRequest(String[] sArrPara) {
		super(sArrPara);
		initRequestInfo();
	}

	public PagerTopicByUserRequest(int start, int limit) {
		// Values follow the alphabetical order of requestParaName (appcode, format, limit, locale,
		// method, session, start, v), so limit goes before start even though the constructor takes
		// start first; for example (20, 10) sends limit 10 and start 20.
		super(new Object[] { "100001",
				"json", limit, "zh_CN",
				REQ_METHOD, CommonConfig.getSession(), start, "1.0" });
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		// respondType is 1 here, paired with getters that read rows from respondParaValueList
		// rather than the single respondParaValue array.
		respondType = 1;
		requestParaName = new String[] { "appcode", "format", "limit", "locale", "method",
				"session", "start", "v" };

		// One true flag for each entry of requestParaName, eight in all.
		requestParaIdentify = new Boolean[] { true, true, true, true, true, true, true, true };

		// These positions are the indexes the getters use: topiccode is 0, visibletype 21,
		// citycode 23 and updatedate 24.
		respondParaName = new String[] { "topiccode", "userlogourl", "username", "usersex",
				"createdate", "topiccontent", "topicimages", "location", "commentnum",
				"approvenum", "complainnum", "favoritenum", "usercode", "userrank", "approve",
				"favorite", "shield", "geotype", "longitude", "latitude", "valid", "visibletype",
				"provcode", "citycode", "updatedate" };
	}

	/**
	 * 获取话题号
	 * 
	 * @param index
	 * @return
	 */
	public String getTopicCode(int index) {
		// The guard checks for a non-null list, a row within range, a non-null row and a column
		// inside that row before reading. The index must be non-negative, since a negative value
		// passes size() > index and makes get throw. Every getter below repeats this pattern with
		// only the column bound changed.
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 0) {
			return getRespondParaValue(index)[0].toString();
		}
		return "";
	}

	/**
	 * 获取用户logo地址
	 * 
	 * @param index
	 * @return
	 */
	public String getUserLogo(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 1) {
			return getRespondParaValue(index)[1].toString();
		}
		return "";
	}

	/**
	 * 获取用户呢称
	 * 
	 * @param index
	 * @return
	 */
	public String getUserName(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 2) {
			return getRespondParaValue(index)[2].toString();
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
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 3) {
			// Parses usersex as an int, and non-numeric text throws NumberFormatException; a
			// missing column yields 1, not the -1 used by the user requests.
			return Integer.parseInt(getRespondParaValue(index)[3].toString());
		}
		return 1;
	}

	/**
	 * 获取乐圈时间
	 * 
	 * @param index
	 * @return
	 */
	public long getTopicTime(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 4) {
			// Parses the createdate column as a long; non-numeric text throws
			// NumberFormatException.
			return Long.parseLong(getRespondParaValue(index)[4].toString());
		}
		return 0;
	}

	/**
	 * 获取乐圈文字内容
	 * 
	 * @param index
	 * @return
	 */
	public String getTopicContent(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 5) {
			return getRespondParaValue(index)[5].toString();
		}
		return "";
	}

	/**
	 * 获取图片地址列表
	 * 
	 * @param index
	 * @return
	 */
	public String[] getTopicImages(int index) {
		String[] arrRet = new String[0];
		// The images column is one comma-separated string, split only when
		// StaticFunction.checkInvalid accepts it. For example "a.jpg,b.jpg" gives two entries, and
		// because split drops trailing empties "a.jpg," gives one. Otherwise the empty array is
		// returned, never null.
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 6 && StaticFunction.checkInvalid(getRespondParaValue(index)[6].toString())) {
			arrRet = getRespondParaValue(index)[6].toString().split(",");
		}
		return arrRet;
	}

	/**
	 * 获取乐圈位置
	 * 
	 * @param index
	 * @return
	 */
	public String getTopicLocation(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 7) {
			return getRespondParaValue(index)[7].toString();
		}
		return "";
	}

	/**
	 * 获取评论总数
	 * 
	 * @param index
	 * @return
	 */
	public int getCommentCount(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 8) {
			return Integer.parseInt(getRespondParaValue(index)[8].toString());
		}
		return 0;
	}

	/**
	 * 获取赞总数
	 * 
	 * @param index
	 * @return
	 */
	public int getPraiseCount(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 9) {
			return Integer.parseInt(getRespondParaValue(index)[9].toString());
		}
		return 0;
	}

	/**
	 * 获取举报总数
	 * 
	 * @param index
	 * @return
	 */
	public int getReportCount(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 10) {
			return Integer.parseInt(getRespondParaValue(index)[10].toString());
		}
		return 0;
	}

	/**
	 * 获取收藏总数
	 * 
	 * @param index
	 * @return
	 */
	public int getFavoritCount(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 11) {
			return Integer.parseInt(getRespondParaValue(index)[11].toString());
		}
		return 0;
	}

	/**
	 * 获取发布话题用户编码
	 * 
	 * @param index
	 * @return
	 */
	public String getUserCode(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 12) {
			return getRespondParaValue(index)[12].toString();
		}
		return "";
	}

	/**
	 * 获取用户等级
	 * 
	 * @param index
	 * @return
	 */
	public int getUserLevel(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 13) {
			// Returns userrank as parsed; unlike the user requests, it is not divided by 10.
			return Integer.parseInt(getRespondParaValue(index)[13].toString());
		}
		return 0;
	}

	/**
	 * 是否已赞
	 * 
	 * @param index
	 * @return
	 */
	public boolean getPraised(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 14) {
			// Boolean.parseBoolean is true only for "true" in any letter case; other text such as
			// "1" gives false.
			return Boolean.parseBoolean(getRespondParaValue(index)[14].toString());
		}
		return false;
	}

	/**
	 * 是否已收藏
	 * 
	 * @param index
	 * @return
	 */
	public boolean getFavored(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 15) {
			return Boolean.parseBoolean(getRespondParaValue(index)[15].toString());
		}
		return false;
	}

	/**
	 * 是否已屏蔽
	 * 
	 * @param index
	 * @return
	 */
	public boolean getSheilded(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 16) {
			return Boolean.parseBoolean(getRespondParaValue(index)[16].toString());
		}
		return false;
	}

	/**
	 * 是否已举报
	 * 
	 * @param index
	 * @return
	 */
	public boolean getReported(int index) {
		return false;
	}

	/**
	 * 获取乐圈可见类型
	 * 
	 * @param index
	 * @return
	 */
	public int getVisibleType(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 21) {
			// visibletype is column 21, so geotype, longitude, latitude and valid at 17 to 20 have
			// no getter here.
			return Integer.parseInt(getRespondParaValue(index)[21].toString());
		}
		return 0;
	}

	/**
	 * 获取话题所在城市
	 * 
	 * @param index
	 * @return
	 */
	public String getTopicCity(int index) {
		if (respondParaValueList != null && respondParaValueList.size() > index && respondParaValueList.get(index) != null && respondParaValueList.get(index).length > 23) {
			// Reads the citycode column, so the result is a code, not a city name.
			return getRespondParaValue(index)[23].toString();
		}
		return "";
	}
}

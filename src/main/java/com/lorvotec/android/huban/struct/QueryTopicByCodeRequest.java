/*
 * Builds the "topic.query" request for one topic code and reads that single topic from the reply.
 * Both constructors call initRequestInfo after super. It sets seven request names with their
 * identify flags, respondType 0 and the same 25 reply columns as the paged topic request. Getters
 * read fixed positions of respondParaValue and return a default when the array is null or too
 * short.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.StaticFunction;

/**
 * 根据话题号获取乐圈
 * 
 */
public class QueryTopicByCodeRequest extends SingleRequests {
	private static final String REQ_METHOD = "topic.query";

	public QueryTopicByCodeRequest(String[] sArrPara) {
		super(sArrPara);
		initRequestInfo();
	}

	public QueryTopicByCodeRequest(String topicCode) {
		// Values follow requestParaName order (appcode, format, locale, method, session,
		// topiccode, v), so topicCode is the sixth element.
		super(new Object[] { "100001",
				"json", "zh_CN",
				REQ_METHOD, CommonConfig.getSession(), topicCode, "1.0" });
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		// respondType is 0 here, paired with getters that read the single respondParaValue array
		// instead of a list of rows.
		respondType = 0;
		requestParaName = new String[] { "appcode", "format", "locale", "method",
				"session", "topiccode", "v" };

		requestParaIdentify = new Boolean[] { true, true, true, true, true, true, true };

		respondParaName = new String[] { "topiccode", "userlogourl", "username", "usersex",
				"createdate", "topiccontent", "topicimages", "location", "commentnum",
				"approvenum", "complainnum", "favoritenum", "usercode", "userrank", "approve",
				"favorite", "shield", "geotype", "longitude", "latitude", "valid", "visibletype",
				"provcode", "citycode", "updatedate" };
	}

	/**
	 * 获取话题号
	 * 
	 * @return
	 */
	public String getTopicCode() {
		// Each getter repeats this guard: a null array, or one no longer than the column index,
		// returns the default.
		if (respondParaValue != null && respondParaValue.length > 0) {
			return respondParaValue[0].toString();
		}
		return "";
	}

	/**
	 * 获取用户logo地址
	 * 
	 * @return
	 */
	public String getUserLogo() {
		if (respondParaValue != null && respondParaValue.length > 1) {
			return respondParaValue[1].toString();
		}
		return "";
	}

	/**
	 * 获取用户呢称
	 * 
	 * @return
	 */
	public String getUserName() {
		if (respondParaValue != null && respondParaValue.length > 2) {
			return respondParaValue[2].toString();
		}
		return "";
	}

	/**
	 * 获取用户性别
	 * 
	 * @return
	 */
	public int getUserSex() {
		if (respondParaValue != null && respondParaValue.length > 3) {
			// A missing usersex defaults to 1; non-numeric text throws NumberFormatException.
			return Integer.parseInt(respondParaValue[3].toString());
		}
		return 1;
	}

	/**
	 * 获取乐圈时间
	 * 
	 * @return
	 */
	public long getTopicTime() {
		if (respondParaValue != null && respondParaValue.length > 4) {
			// Parses createdate as a long; a missing column gives 0.
			return Long.parseLong(respondParaValue[4].toString());
		}
		return 0;
	}

	/**
	 * 获取乐圈文字内容
	 * 
	 * @return
	 */
	public String getTopicContent() {
		if (respondParaValue != null && respondParaValue.length > 5) {
			return respondParaValue[5].toString();
		}
		return "";
	}

	/**
	 * 获取图片地址列表
	 *
	 * @return
	 */
	public String[] getTopicImages() {
		String[] arrRet = new String[0];
		// Splits on commas only when StaticFunction.checkInvalid accepts the text, so
		// "x.png,y.png" yields two entries; otherwise an empty array is returned, never null.
		if (respondParaValue != null && respondParaValue.length > 6 && StaticFunction.checkInvalid(respondParaValue[6].toString())) {
			arrRet = respondParaValue[6].toString().split(",");
		}
		return arrRet;
	}

	/**
	 * 获取乐圈位置
	 * 
	 * @return
	 */
	public String getTopicLocation() {
		if (respondParaValue != null && respondParaValue.length > 7) {
			return respondParaValue[7].toString();
		}
		return "";
	}

	/**
	 * 获取评论总数
	 * 
	 * @return
	 */
	public int getCommentCount() {
		if (respondParaValue != null && respondParaValue.length > 8) {
			return Integer.parseInt(respondParaValue[8].toString());
		}
		return 0;
	}

	/**
	 * 获取赞总数
	 * 
	 * @return
	 */
	public int getPraiseCount() {
		if (respondParaValue != null && respondParaValue.length > 9) {
			return Integer.parseInt(respondParaValue[9].toString());
		}
		return 0;
	}

	/**
	 * 获取举报总数
	 * 
	 * @return
	 */
	public int getReportCount() {
		if (respondParaValue != null && respondParaValue.length > 10) {
			return Integer.parseInt(respondParaValue[10].toString());
		}
		return 0;
	}

	/**
	 * 获取收藏总数
	 * 
	 * @return
	 */
	public int getFavoritCount() {
		if (respondParaValue != null && respondParaValue.length > 11) {
			return Integer.parseInt(respondParaValue[11].toString());
		}
		return 0;
	}

	/**
	 * 获取发布话题用户编码
	 * 
	 * @return
	 */
	public String getUserCode() {
		if (respondParaValue != null && respondParaValue.length > 12) {
			return respondParaValue[12].toString();
		}
		return "";
	}

	/**
	 * 获取用户等级
	 * 
	 * @return
	 */
	public int getUserLevel() {
		if (respondParaValue != null && respondParaValue.length > 13) {
			// Returns userrank as sent, not divided by 10 as in
			// QuerySingleUserRequest.getUserLevel.
			return Integer.parseInt(respondParaValue[13].toString());
		}
		return 0;
	}

	/**
	 * 是否已赞
	 * 
	 * @return
	 */
	public boolean getPraised() {
		if (respondParaValue != null && respondParaValue.length > 14) {
			// parseBoolean gives true only for "true" in any letter case; "1" or "yes" gives
			// false.
			return Boolean.parseBoolean(respondParaValue[14].toString());
		}
		return false;
	}

	/**
	 * 是否已收藏
	 * 
	 * @return
	 */
	public boolean getFavored() {
		if (respondParaValue != null && respondParaValue.length > 15) {
			return Boolean.parseBoolean(respondParaValue[15].toString());
		}
		return false;
	}

	/**
	 * 是否已屏蔽
	 * 
	 * @return
	 */
	public boolean getSheilded() {
		if (respondParaValue != null && respondParaValue.length > 16) {
			return Boolean.parseBoolean(respondParaValue[16].toString());
		}
		return false;
	}

	/**
	 * 是否已举报
	 * 
	 * @return
	 */
	public boolean getReported() {
		return false;
	}

	/**
	 * 获取乐圈可见类型
	 * 
	 * @return
	 */
	public int getVisibleType() {
		if (respondParaValue != null && respondParaValue.length > 21) {
			// visibletype is column 21; geotype, longitude, latitude and valid at 17 to 20 have no
			// getter.
			return Integer.parseInt(respondParaValue[21].toString());
		}
		return 0;
	}

	/**
	 * 获取话题所在城市
	 * 
	 * @return
	 */
	public String getTopicCity() {
		if (respondParaValue != null && respondParaValue.length > 23) {
			// Reads the citycode column, so the result is a code, not a name.
			return respondParaValue[23].toString();
		}
		return "";
	}
}

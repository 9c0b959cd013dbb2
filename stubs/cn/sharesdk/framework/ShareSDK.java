/* Stand-in for the ShareSDK entry cn.sharesdk.framework.ShareSDK (QQ and WeChat friends only). */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	/**
	 * Empty in this stub, whereas ShareSDK sets itself up here.
	 */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name))
			return new QQ();
		if (Wechat.NAME.equals(name))
			return new Wechat();
		return null;
	}
}

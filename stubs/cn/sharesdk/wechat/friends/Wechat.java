/* Stand-in for the ShareSDK platform cn.sharesdk.wechat.friends.Wechat. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;
		public String url;
	}
}

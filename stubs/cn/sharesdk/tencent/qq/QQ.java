/* Stand-in for the ShareSDK platform cn.sharesdk.tencent.qq.QQ. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
		public String titleUrl;
		int contentType;

		public void setContentType(int contentType) {
			this.contentType = contentType;
		}
	}
}

/*
 * Stand-in for the ShareSDK base cn.sharesdk.framework.Platform. There is no network and no
 * client app: share hands the content over and reports completion on the main looper.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public static class ShareParams {
		public String title, text, imageUrl;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores params and always reports onComplete; ShareSDK may instead call onError or onCancel.
	 */
	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
		});
	}
}

/*
 * Stand-in for the old WeChat SDK factory com.tencent.mm.sdk.openapi.WXAPIFactory. There is no
 * WeChat app: registering succeeds, and only an intent that carries a response error code
 * ("_wxapi_baseresp_errcode") is handled, by passing that response to onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode"))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

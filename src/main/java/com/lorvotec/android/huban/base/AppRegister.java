/*
 * Handles WeChat events inside a broadcast receiver. For each received intent it creates an API
 * object, registers the app ID from CommonConfig and hands the intent back to the API with itself
 * as event handler. Each outcome is shown as a toast.
 */
package com.lorvotec.android.huban.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorvotec.android.huban.R;
import com.lorvotec.android.huban.utility.CommonConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver implements IWXAPIEventHandler {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI weChatApi=WXAPIFactory.createWXAPI(context, null);
		// registerApp reports success as a boolean, which chooses between two fixed toast texts.
		if(weChatApi.registerApp(CommonConfig.getWeChatAppID())){
			Toast.makeText(CommonConfig.getGlobleContext(),"R S", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(CommonConfig.getGlobleContext(),"R F", Toast.LENGTH_LONG).show();
		}
		// handleIntent passes the intent's content to this object's onReq or onResp.
		if(weChatApi.handleIntent(intent, this)){
			Toast.makeText(CommonConfig.getGlobleContext(),"H S", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(CommonConfig.getGlobleContext(),"H F", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(CommonConfig.getGlobleContext(),req.getType()+"", Toast.LENGTH_LONG).show();
	}
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		// Success, user cancel and auth denial each map to their own string; any other error code
		// shows the unknown string.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(CommonConfig.getGlobleContext(), result, Toast.LENGTH_LONG).show();
	}
}

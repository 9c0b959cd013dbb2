/* Stand-in for the Easemob chat SDK 2.x callback com.easemob.EMCallBack (login, send). */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}

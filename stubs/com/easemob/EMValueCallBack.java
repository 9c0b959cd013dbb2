/* Stand-in for the Easemob chat SDK 2.x callback com.easemob.EMValueCallBack (joinChatRoom). */
package com.easemob;

public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int errorCode, String errorMessage);
}

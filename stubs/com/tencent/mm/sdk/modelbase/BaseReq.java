/* Stand-in for the old WeChat SDK type com.tencent.mm.sdk.modelbase.BaseReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}

/*
 * Callback carrying the id of the view switched to.
 */
package com.lorvotec.android.huban.base;

/**
 * 视图切换时的回调
 * **/
public interface OnViewChangeListener {
	void OnViewChange(int viewId);
}

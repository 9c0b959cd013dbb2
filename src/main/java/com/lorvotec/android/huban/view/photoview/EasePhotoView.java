/*
 * An ImageView that attaches a PhotoViewAttacher to itself when it is built, so single taps reach
 * whatever OnViewTapListener is later set through setOnViewTapListener.
 */
package com.lorvotec.android.huban.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图查看用的ImageView，单击通过PhotoViewAttacher回调
 */
public class EasePhotoView extends ImageView {
	private final PhotoViewAttacher mAttacher;

	public EasePhotoView(Context context) {
		this(context, null);
	}

	public EasePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}
}

/*
 * Feeds an image view's touches to a GestureDetector and reports each confirmed single tap, with
 * its x and y in view coordinates, to the tap listener. Because the touch listener returns false,
 * the view still receives every event for its own click and long-press handling.
 */
package com.lorvotec.android.huban.view.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片的手势：只识别单击(不缩放)，单击交给OnViewTapListener；长按等照常由View处理
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private OnViewTapListener mViewTapListener;

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap is confirmed only after the double-tap timeout passes with no
				// second tap; with no listener set, the tap is dropped.
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}
		});
		imageView.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// 不消费，点击和长按仍由ImageView自己处理
		return false;
	}
}

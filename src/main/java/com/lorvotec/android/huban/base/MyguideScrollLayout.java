/*
 * Horizontal pager for guide screens. Each child is sized to this whole view and laid out side by
 * side, and paging works by scrolling this view. onInterceptTouchEvent takes over once a gesture
 * moves sideways past the touch slop, and onTouchEvent drags the content directly. On release,
 * snapToScreen starts a Scroller animation that computeScroll advances frame by frame. mCurScreen
 * is the page index shared by layout, snapping and the listener, which fires only when the page
 * actually changes.
 */
package com.lorvotec.android.huban.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页的横向分页布局：每个子View是一页，拖动或快速滑动后停在整页上，并通知当前页
 */
public class MyguideScrollLayout extends ViewGroup {
	/**
	 * Fling threshold in pixels per second, since velocity is computed per 1000 ms below.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private boolean mDragging;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public MyguideScrollLayout(Context context) {
		this(context, null);
	}

	public MyguideScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int ws = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(ws, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// Keeps the current page in view after a size change: the scroll becomes page index
			// times the new width.
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * 滑到指定页
	 */
	private void snapToScreen(int whichScreen) {
		// Clamped to a valid page. The duration is twice the distance in ms, so 540 px takes 1080
		// ms.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	// 横向移动超过阈值时才拦截，页面内的点击照常
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands while a snap is still animating is taken at once, so the user can
			// catch the page mid-scroll.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta and scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// 不越过首页和末页
			int target = Math.max(0, Math.min(getScrollX() + deltaX, (getChildCount() - 1) * getWidth()));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back a page. Below the threshold
			// the page under the middle wins: width 480 and scrollX 300 give (300+240)/480 = 1.
			// Math.max guards against a zero width.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1));
			}
			// Released at the end of each gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always true, so that after a down event the following moves and the up keep arriving
		// here.
		return true;
	}
}

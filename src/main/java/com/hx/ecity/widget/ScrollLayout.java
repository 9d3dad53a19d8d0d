/*
 * Horizontal pager that places its children side by side, each as wide as the layout, and shows
 * one page by scrolling to it. A swipe longer than a quarter of the width moves one page.
 * snapToScreen clamps the target, scrolls there, and notifies the listener only when the page
 * actually changes. onLayout reapplies mCurScreen so the current page stays shown.
 */
package com.hx.ecity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 左右滑动分页的布局，每个子视图占一屏，翻页后通过OnViewChangeListener报告当前页
 */
public class ScrollLayout extends ViewGroup {
	private int mCurScreen;
	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the layout's own measure specs, so it can be as large as the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans from i·width to (i+1)·width; with a width of 480, child 2 sits at
			// 960–1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Keeps the current page in view after re-layout, for example after a size change.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// 滑动超过屏宽的四分之一即翻页
			float deltaX = mLastMotionX - event.getX();
			// A positive deltaX means the finger moved left, so the next page shows. With a width
			// of 480 the threshold is 120 (integer division): a 150-pixel swipe to the left
			// advances, a 100-pixel one does nothing.
			if (deltaX > getWidth() / 4) {
				snapToScreen(mCurScreen + 1);
			} else if (deltaX < -getWidth() / 4) {
				snapToScreen(mCurScreen - 1);
			}
			break;
		}
		return true;
	}

	/**
	 * 跳到指定页
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps the target to the range 0 to count minus 1. With 3 pages, 5 becomes 2 and -1
		// becomes 0; with no children the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// An unchanged page means no scroll and no callback, so swiping past either end does not
		// fire the listener again.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			scrollTo(whichScreen * getWidth(), 0);
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}
}

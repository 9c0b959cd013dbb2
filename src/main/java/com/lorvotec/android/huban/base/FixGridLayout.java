/*
 * Places children row by row in a grid of equal fixed-size cells, filling the columns left to
 * right before wrapping. Every setter calls requestLayout, so a change takes effect on the next
 * pass. Measuring and layout share the same cell and gap fields, while rows only affects the
 * reported height.
 */
package com.lorvotec.android.huban.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定单元格的网格：按列数依次排列子View，每格大小和间距都以像素给出
 */
public class FixGridLayout extends ViewGroup {
	private int columns = 1;
	private int rows = 1;
	private int cellWidth;
	private int cellHeight;
	private int verticalGap;
	private int horizontalGap;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColumns(int columns) {
		this.columns = columns;
		requestLayout();
	}

	public void setRow(int rows) {
		this.rows = rows;
		requestLayout();
	}

	public void setCellWidth(int width) {
		cellWidth = width;
		requestLayout();
	}

	public void setCellHeight(int height) {
		cellHeight = height;
		requestLayout();
	}

	public void setVerticalGap(int gap) {
		verticalGap = gap;
		requestLayout();
	}

	public void setHorizontalGap(int gap) {
		horizontalGap = gap;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is forced to exactly one cell, whatever its own layout params ask for.
		int ws = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(ws, hs);
		}
		// Example: 3 columns of 100 px with a 10 px gap and no padding want 3*100 + 2*10 = 320 px.
		// resolveSize then lets an exact parent spec override this or an at-most spec cap it.
		int width = columns * cellWidth + Math.max(columns - 1, 0) * horizontalGap + getPaddingLeft() + getPaddingRight();
		int height = rows * cellHeight + Math.max(rows - 1, 0) * verticalGap + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i goes to column i % columns and row i / columns; with 3 columns, child 4
			// lands in column 1 of row 1. Children beyond rows*columns are still placed, below the
			// measured height.
			int left = getPaddingLeft() + (i % columns) * (cellWidth + horizontalGap);
			int top = getPaddingTop() + (i / columns) * (cellHeight + verticalGap);
			child.layout(left, top, left + cellWidth, top + cellHeight);
		}
	}
}

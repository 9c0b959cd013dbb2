/*
 * Lays out up to nine image cells in a grid sized from the view's width. setImagesData reuses or
 * creates ImageView children, loads each URL through the shared ImageLoader and requests a layout.
 * onMeasure and onLayout then size every cell at one third of the width. The column count is
 * derived from the current child count, so it must only be read after the children have been
 * updated.
 */
package com.lorvotec.android.huban.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvotec.android.huban.utility.CommonConfig;
import com.lorvotec.android.huban.utility.ProjectDefine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 圈子的九宫格图片：最多9张，4张时排成2列，其余3列；每个子ImageView的tag是它的Integer序号
 */
public class NineGridlayout extends ViewGroup {
	private static final int MAX_COUNT = 9;
	/**
	 * Spacing between cells in pixels, 4dp, e.g. 12px at density 3.
	 */
	private int gap;
	/**
	 * Kept so children created later by setImagesData get the same listener.
	 */
	private View.OnClickListener imageClickListener;

	public NineGridlayout(Context context) {
		this(context, null);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 点击监听放到每张图片上，null则清除
	 */
	public void setImageClickListener(View.OnClickListener l) {
		imageClickListener = l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(l);
		}
	}

	/**
	 * isTemp为本地未上传的图片(file://)，否则为服务器图片(中等尺寸)；空列表清空
	 */
	public void setImagesData(boolean isTemp, ArrayList<String> paths) {
		// Paths beyond nine are ignored; an empty list gives count 0, which removes every child
		// and later gives height 0.
		int count = Math.min(paths.size(), MAX_COUNT);
		// 多余的子View移除，不足的补上
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
		for (int i = 0; i < count; i++) {
			ImageView iv;
			if (i < getChildCount()) {
				iv = (ImageView) getChildAt(i);
			} else {
				iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView(iv);
			}
			// The tag is the index, so one shared click listener can tell which picture was
			// tapped.
			iv.setTag(i);
			iv.setOnClickListener(imageClickListener);
			String url = isTemp ? "file://" + paths.get(i)
					: CommonConfig.IMAGE_URL + paths.get(i) + ProjectDefine.PIC_URL_MID;
			ImageLoader.getInstance().displayImage(url, iv);
		}
		requestLayout();
	}

	private int getColumns() {
		return getChildCount() == 4 ? 2 : 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		// Always divides by three, even in the 2-column case, so four images form a 2x2 block at
		// the left with the same cell size; e.g. width 1080 and gap 12 give cell 352. Clamped at 0
		// for very narrow widths.
		int cell = Math.max((width - 2 * gap) / 3, 0);
		// Ceiling division: 5 children in 3 columns give 2 rows, so the height is 2*352+12 = 716
		// in the example above.
		int rows = (count + getColumns() - 1) / getColumns();
		int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(spec, spec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumns();
		// Same cell formula as onMeasure; positions start at 0, so padding is not applied.
		int cell = (r - l - 2 * gap) / 3;
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % columns) * (cell + gap);
			int top = (i / columns) * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}

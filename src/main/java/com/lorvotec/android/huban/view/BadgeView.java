/*
 * Red rounded text badge that inserts itself beside a target view during construction and stays
 * hidden until show is called; callers set the count with setText. In a RelativeLayout, and when
 * the target has an ID, it is aligned to the target's top-right corner. Otherwise the target is
 * wrapped in a FrameLayout that takes the target's place, with the badge layered on top.
 */
package com.lorvotec.android.huban.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 未读数角标：显示在目标View的右上角
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		setVisibility(GONE);

		// The target must already have a ViewGroup parent, or the calls below fail.
		ViewGroup parent = (ViewGroup) target.getParent();
		// The alignment rules need the target's ID, so an ID-less target inside a RelativeLayout
		// falls through to wrapping.
		if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
			// 相对布局中直接对齐目标的右上角
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_TOP, target.getId());
			lp.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
			parent.addView(this, lp);
		} else {
			// 其他布局：用FrameLayout包住目标，角标叠在上面
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			// Removed first because a view can have only one parent.
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			parent.addView(container, index, targetParams);
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}

/*
 * Shows a text block with a toggle line under it; when the text wraps past six lines, the toggle
 * appears and switches between a six-line cut and the full text. setText, the toggle's click and
 * setNoNeedExpand only set the relayout flag, and the next onMeasure does the work. That pass
 * measures once with no line limit to learn the real line count, then applies the limit and shows
 * the toggle before measuring a second time.
 */
package com.lorvotec.android.huban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotec.android.huban.R;

/**
 * 圈子的长文字：超过COLLAPSED_LINES行时折叠，点"全文"/"收起"展开或折叠
 */
public class ExpandTextLayout extends LinearLayout {
	private static final int COLLAPSED_LINES = 6;
	private TextView content;
	private TextView toggle;
	private boolean collapsed = true;
	/**
	 * Set by every change that can alter the line count or the collapsed state; onMeasure clears
	 * it, so ordinary layout passes skip the double measure.
	 */
	private boolean relayout;

	public ExpandTextLayout(Context context) {
		this(context, null);
	}

	public ExpandTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		content = new TextView(context);
		content.setTextColor(getResources().getColor(R.color.value_text));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggle = new TextView(context);
		toggle.setTextColor(getResources().getColor(R.color.global_theme));
		toggle.setVisibility(GONE);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collapsed = !collapsed;
				relayout = true;
				requestLayout();
			}
		});
		addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		relayout = true;
		content.setText(text);
	}

	/**
	 * 回到折叠状态(列表行复用时不保留上一条的展开)
	 */
	public void setNoNeedExpand() {
		collapsed = true;
		relayout = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// While the view is gone the flag stays set, so the line count is taken on the first
		// measure after the view is shown again.
		if (!relayout || getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		// 先不限行数量出总行数
		toggle.setVisibility(GONE);
		content.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With six lines or fewer the toggle stays gone and the first measure is final; for
		// example, five lines never get a toggle, whatever collapsed holds.
		if (content.getLineCount() <= COLLAPSED_LINES) {
			return;
		}
		if (collapsed) {
			content.setMaxLines(COLLAPSED_LINES);
		}
		toggle.setText(collapsed ? "全文" : "收起");
		toggle.setVisibility(VISIBLE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

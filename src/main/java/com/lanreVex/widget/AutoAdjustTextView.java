/*
 * Shrinks the text size so one line of the current text fits the view's width. Fitting runs when
 * the width changes and when the text changes. It steps down one pixel at a time from the size set
 * at construction toward a resource minimum. Shadow values from setShadowLayer reduce the usable
 * width.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanreVex.R;

/**
 * setText的时候自动调整字体大小，保证不越出控件
 */
public class AutoAdjustTextView extends TextView {
	private final Resources resources;
	/** 最小字号，小于此字号不再缩小字体 */
	private final float minTextSize;
	private final float maxTextSize;
	private TextPaint textPaint;

	private float shadowRadius;
	private float shadowDx;

	/**
	 * 创建一个自动调整字体大小的TextView
	 */
	public AutoAdjustTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		resources = getContext().getResources();
		minTextSize = resources.getDimension(R.dimen.TextView_MinSize);
		// Upper bound in pixels: the text size in effect when the view is built.
		maxTextSize = getTextSize();
	}

	/**
	 * 缩放字体大小直至文本适应宽度
	 */
	private void fitTextToWidth(final String text, final int width) {
		// 不处理空字符串
		if (width <= 0 || text == null || text.length() <= 0) {
			return;
		}

		// 字号无须调整
		if (maxTextSize <= minTextSize) {
			return;
		}

		if (textPaint == null) {
			// A copy, so trial sizes never change the paint the view draws with.
			textPaint = new TextPaint(getPaint());
		}

		int availWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (isPaddingOffsetRequired()) {
			availWidth -= (shadowRadius + shadowDx) * 2;
		}

		// For example, with max 40px, min 20px and text that fits at 33px, sizes 40 down to 33 are
		// measured: eight calls.
		float currentTextSize = maxTextSize;
		while (currentTextSize >= minTextSize) {
			textPaint.setTextSize(currentTextSize);
			final float textWidth = textPaint.measureText(text);
			if (textWidth <= availWidth) {
				break;
			}
			currentTextSize -= 1;
		}
		// Text that fits at no size gets the minimum.
		currentTextSize = Math.max(currentTextSize, minTextSize);
		// setTextSize(float) takes sp, so pixels are divided by scaledDensity. 33px at 1.5 gives
		// 22sp, which renders as 33px again.
		setTextSize(currentTextSize / resources.getDisplayMetrics().scaledDensity);

		return;
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		if (width != oldWidth) {
			fitTextToWidth(this.getText().toString(), width);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		// Before layout getWidth() is 0 and the guard returns, so onSizeChanged fits the text once
		// a width exists.
		fitTextToWidth(text.toString(), this.getWidth());
	}

	/**
	 * 保存阴影半径和水平偏移
	 * 
	 * @see android.widget.TextView#setShadowLayer(float, float, float, int)
	 */
	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		super.setShadowLayer(radius, dx, dy, color);
		shadowRadius = radius;
		shadowDx = dx;
	}
}

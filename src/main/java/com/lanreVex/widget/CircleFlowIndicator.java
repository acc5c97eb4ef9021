/*
 * Draws a row of dots, one per wheel item, with the dot at the current index painted in a second
 * style. Radius, both colors, both fill styles and an auto-flow time come from styled attributes.
 * setCurrentIndex and setWheelView store state and invalidate, and when the flow time is positive
 * they start or restart a FlowTask. Measuring and drawing share one layout: dots of radius r whose
 * centers are 4r apart, starting at the left padding.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.lanreVex.ResourceIds;

/**
 * A realization of circle flow indicator
 */
public class CircleFlowIndicator extends View implements Animation.AnimationListener, WheelScrollObserver {
    /**
     * Source of the item count for measuring and drawing; null until setWheelView is called.
     */
    private WheelView wheelView;
    private float dotRadius = 3;
    /** 闪烁管理器 */
    private FlowTask flowTask;
    /**
     * 触发自动闪烁时间
     */
    int flowTime = 0;
    private final Paint normalPaint;
    private final Paint selectedPaint;
    Animation animation;
    public Animation.AnimationListener animationListener = this;
    /** 当前在哪个元素处 */
    private int currentIndex;

    /**
     * 初始化
     */
    public CircleFlowIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into ResourceIds.groupIds: 0 selected color, 1 normal
        // color, 2 radius, 4 flow time, 5 normal style, 6 selected style.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.groupIds); // 获取内部各参数
        final int selectedStyle = typedArray.getInt(6, 1);
        final int selectedColor = typedArray.getColor(0, Color.WHITE);
        final int normalStyle = typedArray.getInt(5, 1);
        final int normalColor = typedArray.getColor(1, 0xFF8F8F8F);
        dotRadius = typedArray.getDimension(2, 3);
        flowTime = typedArray.getInt(4, 0);
        typedArray.recycle();

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Normal style 1 fills and any other value strokes, so the default 1 gives filled dots.
        switch (normalStyle) {
            case 1:
                normalPaint.setStyle(Paint.Style.FILL);
                break;
            default:
                normalPaint.setStyle(Paint.Style.STROKE);
                break;
        }
        normalPaint.setColor(normalColor);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Selected style 0 strokes and any other value fills, so the default 1 also fills.
        switch (selectedStyle) {
            case 0:
                selectedPaint.setStyle(Paint.Style.STROKE);
                break;
            default:
                selectedPaint.setStyle(Paint.Style.FILL);
                break;
        }
        selectedPaint.setColor(selectedColor);

        if (wheelView != null) {
            currentIndex = wheelView.getCurrentItem();
        }
    }

    private void startAutoFlow() {
        // 启用闪烁功能，每次重新启动任务
        if (flowTime > 0) {
            // A running task is restarted rather than joined by a second one. Otherwise a fresh
            // task replaces a finished or absent one.
            if (flowTask != null && flowTask.running) {
                flowTask.restart();
            } else {
                flowTask = new FlowTask(this);
                flowTask.execute();
            }
        }
    }

    @Override
    public final void setCurrentIndex(final int position) {
        startAutoFlow();
        currentIndex = position;
        invalidate(); // 刷新整个View对象
    }

    @Override
    public final void setWheelView(final WheelView view) {
        startAutoFlow();
        wheelView = view;
        invalidate(); // 刷新整个View对象
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Without a wheel, 20 dots are assumed.
        int count = 20;
        if (wheelView != null) {
            count = wheelView.getItemCount();
        }

        // Center-to-center distance of 4r: one diameter of dot plus one diameter of gap.
        final float dotSpacing = dotRadius * 2 + dotRadius * 2;
        float spacing = 0.0f;
        float translateX = getPaddingLeft(); // 初始偏移

        // One item or none draws nothing.
        if (count > 1) {
            // spacing and offset stay zero, so only the left padding and the index place each dot.
            // The selected dot is drawn last, over the normal ones, with its index clamped to 19
            // so it stays on the last drawn dot.
            final float offset = 0.0f;
            // 非当前圆点

            for (int i = 0; i < Math.min(count, 20); i++) {
                // Up to 20 normal dots. With r = 3 and no padding the centers fall at x = 3, 15,
                // 27 and so on, all at y = top padding + r.
                canvas.drawCircle(translateX + dotRadius + i * dotSpacing + spacing + offset, getPaddingTop()
                        + dotRadius, dotRadius, normalPaint);
            }

            // 当前圆点
            canvas.drawCircle(
                    translateX + dotRadius + Math.min(currentIndex, 19) * dotSpacing + spacing + offset,
                    getPaddingTop() + dotRadius, dotRadius, selectedPaint);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int measureWidth;
        int measureHeight;
        final int measureSpecModeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the parent's width. Otherwise the width comes from the dot count, 3 when
        // there is no wheel.
        if (measureSpecModeWidth == View.MeasureSpec.EXACTLY) {
        } else {
            int count = 3;
            if (wheelView != null) {
                count = wheelView.getItemCount();
            }
            // 计算实际宽度
            float result = getPaddingLeft() + getPaddingRight() + 2 * dotRadius * count; // translate
                                                                                         // width
            result += 2 * dotRadius * (count - 1); // spacing width
            // One pixel is added before the int cast truncates. With r = 3, count 3 and no
            // padding: 18 + 12 + 1 = 31.
            result += 1.0f;
            final int desiredWidth = (int) result;
            if (measureSpecModeWidth == View.MeasureSpec.AT_MOST) {
                // AT_MOST caps the desired size at the parent's limit, while UNSPECIFIED takes it
                // as is.
                measureWidth = Math.min(desiredWidth, measureWidth);
            } else {
                measureWidth = desiredWidth;
            }
        }
        final int measureSpecModeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
        measureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (measureSpecModeHeight == View.MeasureSpec.EXACTLY) {
        } else {
            // Height fits one row: padding plus one diameter plus one pixel, which is 7 for r = 3.
            float result = getPaddingTop() + getPaddingBottom() + 2 * dotRadius; // radius
            result += 1.0f;
            final int desiredHeight = (int) result;
            if (measureSpecModeHeight == View.MeasureSpec.AT_MOST) {
                measureHeight = Math.min(desiredHeight, measureHeight);
            } else {
                measureHeight = desiredHeight;
            }
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }
}

/*
 * Stand-in for PageIndicatorView (com.romandanylyk pageindicatorview, package com.rd; not served
 * by the registry here). Written from the app's call sites only: pick/PickHeaderHolder.java calls
 * setAnimationDuration(250L) and setCount(n), and hands the view to CustomViewPager.attachIndicator
 * (a class the first commit lacks), whose pager moves the highlighted dot with setSelection(position).
 * Draws `count` dots in a centred row; the selected dot is drawn in the selected colour, and a
 * change of selection cross-fades the two dots over the animation duration.
 */
package com.rd;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    /**
     * Both colours are fixed in this stub, while the library's view lets layouts and setters
     * choose the selected and unselected colours.
     */
    private static final int UNSELECTED_COLOR = Color.parseColor("#33000000");
    private static final int SELECTED_COLOR = Color.parseColor("#DE000000");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argb = new ArgbEvaluator();
    private final float radius;
    private final float spacing;

    private int count;
    private int selection;
    private int lastSelection = -1;
    private long animationDuration;
    private float fraction = 1f;
    private ValueAnimator animator;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the density and the fixed 3dp radius and 8dp spacing set the dot size here: the
     * AttributeSet is passed to View and never read, unlike the library's view, which reads its
     * own XML attributes such as count and radius.
     */
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setCount(int count) {
        if (count < 0) {
            count = 0;
        }
        this.count = count;
        if (selection >= count) {
            selection = Math.max(0, count - 1);
        }
        lastSelection = -1;
        requestLayout();
        invalidate();
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    public void setSelection(int position) {
        if (position < 0 || position >= count || position == selection) {
            return;
        }
        lastSelection = selection;
        selection = position;
        if (animator != null) {
            animator.cancel();
        }
        if (animationDuration > 0) {
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            fraction = 0f;
            animator.start();
        } else {
            fraction = 1f;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float rowWidth = count * 2 * radius + (count - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            int color = UNSELECTED_COLOR;
            if (i == selection) {
                color = (int) argb.evaluate(fraction, UNSELECTED_COLOR, SELECTED_COLOR);
            } else if (i == lastSelection) {
                color = (int) argb.evaluate(fraction, SELECTED_COLOR, UNSELECTED_COLOR);
            }
            paint.setColor(color);
            canvas.drawCircle(left + radius + i * (2 * radius + spacing), cy, radius, paint);
        }
    }
}

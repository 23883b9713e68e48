/*
 * Draws a row of equal dots, one per page, with the dot at the current index in the selected color
 * and the rest in the normal color. Each setter stores its value and asks for a redraw; the count
 * setter also asks for a new measure, because the row's width depends on the count.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one drawn in the selected color.
 */
public class BRIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 3 dp in pixels and the gap between dots is three radii, so at density 2 a dot
     * is 12 px wide with 18 px between dots.
     */
    private final float radius = 3 * getResources().getDisplayMetrics().density;
    private final float gap = 3 * radius;

    private int normalColor = Color.LTGRAY;
    private int selectedColor = Color.DKGRAY;
    private int count;
    private int index;

    public BRIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
        invalidate();
    }

    public void setIndicatorCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 1 with a count of 3: three 6 px dots plus two 9 px gaps give 36 px,
        // plus horizontal padding. A count of 0 gives the padding only.
        int w = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred in the view.
        float total = count * 2 * radius + Math.max(0, count - 1) * gap;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 leaves every dot in the normal color.
            paint.setColor(i == index ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}

// Stand-in for the RollViewPager library (not served by any registry here): a View drawing one
// dot per page, the current one in the focus color and the others in the normal color.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ColorPointHintView extends View {

    private final int focusColor;
    private final int normalColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotSize;
    private final int gap;
    private int count;
    private int current;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = (int) (8 * density);
        gap = (int) (6 * density);
    }

    /** Called by RollPagerView with the number of real pages. */
    public void initView(int count) {
        this.count = count;
        this.current = 0;
        requestLayout();
        invalidate();
    }

    /** Called by RollPagerView with the real position of the page shown. */
    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count == 0 ? 0 : count * dotSize + (count - 1) * gap;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(count == 0 ? 0 : dotSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(i * (dotSize + gap) + radius, radius, radius, paint);
        }
    }
}

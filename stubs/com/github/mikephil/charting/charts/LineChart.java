// Stand-in for the chart library (not served by any registry here): a plain line chart View.
// onDraw draws each data set's line in the set's colour, scaled to the view, with the x axis
// labels below it; with no data it draws NO_DATA_TEXT in the no-data colour. Touch, drag, zoom
// and animation settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    public static final String NO_DATA_TEXT = "No chart data available.";

    /**
     * The description, legend and both y axes are only handed out for configuring; onDraw never
     * draws them, whereas the library draws each one that is enabled.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private int noDataTextColor = Color.rgb(247, 189, 51);
    /**
     * The touch, drag, scale, pinch-zoom, highlight and grid-background flags are only stored.
     * This view handles no touch events and draws no grid background, while the library's chart
     * pans, zooms and highlights on touch.
     */
    private boolean touchEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private boolean highlightPerDragEnabled = true;
    private boolean pinchZoom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** No animation in this stand-in: the chart is simply redrawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Sets the data (null for none) and redraws. */
    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** The current data, or null when none was set or after clear(). */
    public LineData getData() {
        return data;
    }

    /** Drops the data and redraws. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Redraws after the data changed; call LineData.notifyDataChanged() first. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextSize(dp(12f));
            canvas.drawText(NO_DATA_TEXT, width / 2f, height / 2f, textPaint);
            return;
        }

        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float pad = dp(8f);
        float labelSpace = textPaint.getTextSize() * (xAxis.getLabelRotationAngle() != 0 ? 3f : 1.5f);
        float left = pad;
        float right = width - pad;
        float top = pad;
        float bottom = height - pad - labelSpace;

        float xMin = data.getXMin();
        float xMax = data.getXMax();
        // The y range is the data's exact minimum and maximum, so the lines reach the top and
        // bottom of the plot area; the library's y axis adds space above and below.
        float yMin = data.getYMin();
        float yMax = data.getYMax();
        float xRange = xMax > xMin ? xMax - xMin : 1f;
        float yRange = yMax > yMin ? yMax - yMin : 1f;

        // Only each set's line is drawn. The circles, value text, fills and highlight indicators
        // that the library draws are left out.
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - xMin) / xRange * (right - left);
                float py = bottom - (e.getY() - yMin) / yRange * (bottom - top);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, linePaint);
        }

        // Labels are spread evenly from the first to the last x value.
        int count = xAxis.getLabelCount();
        float labelY = bottom + pad + textPaint.getTextSize();
        for (int i = 0; i < count; i++) {
            float value = count == 1 ? xMin : xMin + (xMax - xMin) * i / (count - 1);
            float px = count == 1 ? left : left + (right - left) * i / (count - 1);
            String label = xAxis.getValueFormatter().getFormattedValue(value);
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), px, labelY);
            canvas.drawText(label, px, labelY, textPaint);
            canvas.restore();
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

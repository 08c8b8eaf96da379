// Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart 2.x, not served by a
// registry here). Plain view that keeps the data it is given and draws one slice per entry in its
// data set's colour, with the formatted value on each slice; the settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {

    private PieData data;
    private final Legend legend = new Legend();
    private boolean usePercentValues;
    /**
     * Kept but never drawn; the library draws the description text on the chart.
     */
    private String description = "Description";
    /**
     * Hole settings are only kept: slices are painted whole, where the library cuts a centre hole
     * of holeRadius percent of the radius.
     */
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;
    /**
     * Rotation, tap and drag settings are only kept, as the stub handles no touches; the library
     * rotates on drag and highlights a slice on tap.
     */
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float[] extraOffsets = new float[4];
    /**
     * Highlights are stored but not drawn; the library draws a highlighted slice enlarged.
     */
    private Highlight[] highlighted;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.extraOffsets = new float[]{left, top, right, bottom};
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void highlightValues(Highlight[] highs) {
        this.highlighted = highs;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in draws the final state at once. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float sum = data.getYValueSum();
        if (sum <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        float radius = size / 2f;

        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(radius / 6f);
        if (data.getValueTypeface() != null) {
            valuePaint.setTypeface(data.getValueTypeface());
        }

        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getYVals().get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            if (sweep > 0) {
                float value = usePercentValues ? Math.abs(e.getVal()) / sum * 100f : e.getVal();
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value, e, 0) : String.valueOf(value);
                double mid = Math.toRadians(angle + sweep / 2f);
                canvas.drawText(text, oval.centerX() + (float) Math.cos(mid) * radius * 0.6f,
                        oval.centerY() + (float) Math.sin(mid) * radius * 0.6f, valuePaint);
            }
            angle += sweep;
        }
    }
}

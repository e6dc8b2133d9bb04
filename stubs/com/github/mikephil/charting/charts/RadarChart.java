// Stand-in for MPAndroidChart 2.x's RadarChart (that line is not served by Maven Central): a plain
// View that draws the web, a label at each spoke, each data set as a closed line (filled when asked)
// and a legend of the data sets, with the members the test screen calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.List;

public class RadarChart extends View {

    private static final int WEB_RINGS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private RadarData data;
    private int skipWebLineCount;
    private String description = "";
    private float phase = 1f;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(RadarData data) { this.data = data; }

    /** The chart is never turned by touch here. */
    public void setRotationEnabled(boolean enabled) { }

    /** Nothing is highlighted by touch here. */
    public void setHighlightEnabled(boolean enabled) { }

    public void setSkipWebLineCount(int count) { skipWebLineCount = count; }

    public void setDescription(String description) { this.description = description; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getYAxis() { return yAxis; }

    /** Grows the data sets from the centre, over the longer of the two durations. */
    public void animateXY(int durationX, int durationY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        // easingX is ignored here and both directions share one phase, unlike MPAndroidChart,
        // which animates the X and Y phases each with its own duration and easing.
        animator.setInterpolator(easingY);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // The first spoke points up and the others follow clockwise.
    private float[] point(int index, int count, float radius) {
        double angle = -Math.PI / 2 + 2 * Math.PI * index / count;
        return new float[]{getWidth() / 2f + (float) (radius * Math.cos(angle)),
                getHeight() / 2f + (float) (radius * Math.sin(angle))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing is drawn here, unlike MPAndroidChart, which draws its no-data text,
        // so a test that records drawn texts sees none.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        List<String> labels = data.getXVals();
        int count = labels.size();
        float textSize = dp(xAxis.getTextSize());
        float radius = Math.min(getWidth(), getHeight()) / 2f - 3 * textSize;

        //ウェブ
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        for (int i = 0; i < count; i += skipWebLineCount + 1) {
            float[] end = point(i, count, radius);
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f, end[0], end[1], paint);
        }
        for (int ring = 1; ring <= WEB_RINGS; ring++) {
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                float[] p = point(i, count, radius * ring / WEB_RINGS);
                if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        //データ
        float range = yAxis.getAxisMaxValue() - yAxis.getAxisMinValue();
        paint.setStrokeWidth(dp(2));
        for (RadarDataSet set : data.getDataSets()) {
            Path path = new Path();
            List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float r = radius * phase * (entry.getVal() - yAxis.getAxisMinValue()) / range;
                float[] p = point(entry.getXIndex(), count, r);
                if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
            }
            path.close();
            paint.setColor(set.getColor());
            if (set.isDrawFilled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(80);
                canvas.drawPath(path, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        //ラベル、凡例、説明
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < count; i++) {
            float[] p = point(i, count, radius + 1.5f * textSize);
            canvas.drawText(labels.get(i), p[0], p[1] + textSize / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        float x = textSize;
        for (RadarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, getHeight() - 1.5f * textSize, x + textSize, getHeight() - 0.5f * textSize, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x + 1.5f * textSize, getHeight() - 0.6f * textSize, paint);
            x += 2.5f * textSize + paint.measureText(set.getLabel());
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - textSize, getHeight() - 0.6f * textSize, paint);
    }
}

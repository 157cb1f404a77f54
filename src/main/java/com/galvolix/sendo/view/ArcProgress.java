package com.galvolix.sendo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An open ring of 270 degrees, gap at the bottom, with a text in its middle. The part from the
 * lower left up to progress / max of the ring is drawn in the progress colour, the rest in the
 * remaining colour. For example, progress 30 of 100 colours the first 81 degrees.
 */
public class ArcProgress extends View {

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private int mMax = 100;
    private int mProgress;
    private String mText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(Color.parseColor("#FF424242"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float inset = mArcPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        float progressSweep = SWEEP_ANGLE * mProgress / mMax;
        mArcPaint.setColor(Color.parseColor("#FFD6D8F0"));
        canvas.drawArc(mArcBounds, START_ANGLE + progressSweep, SWEEP_ANGLE - progressSweep, false, mArcPaint);
        mArcPaint.setColor(Color.parseColor("#FF30389B"));
        canvas.drawArc(mArcBounds, START_ANGLE, progressSweep, false, mArcPaint);

        mTextPaint.setTextSize(size / 6);
        // Centred vertically on the ring's middle, from the font's ascent and descent.
        float baseline = mArcBounds.centerY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(mText, mArcBounds.centerX(), baseline, mTextPaint);
    }
}

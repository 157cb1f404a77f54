/*
 * A square ImageView that draws a two-pixel border in a fixed colour over its image, plus an
 * L-shaped marker in the laser colour inside each corner.
 */
package com.galvolix.sendo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galvolix.sendo.R;

public class QRCodeImageView extends ImageView {

    private final Paint paint;
    public QRCodeImageView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public QRCodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the measured width, so the view is always square whatever height the
        // parent offers.
        int width = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        setMeasuredDimension(width,width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(Color.parseColor("#FF30389B"));
        // Four 2-pixel bars along the top, left, right and bottom edges form the border.
        canvas.drawRect(0,0,getWidth(),2,paint);
        canvas.drawRect(0,0,2,getHeight(),paint);
        canvas.drawRect(getWidth() - 2,0,getWidth(),getHeight(),paint);
        canvas.drawRect(0,getHeight() - 2,getWidth(),getHeight(),paint);
        paint.setColor(getContext().getResources().getColor(R.color.zxing_viewfinder_laser));
        // Each corner gets two 4-pixel-thick bars that start inside the border and reach 20 pixels
        // from the edge. For the top-left they span x 2..6, y 2..20 and x 2..20, y 2..6.
        canvas.drawRect(2,2,6, 20, paint);
        canvas.drawRect(2,2,20,6, paint);
        canvas.drawRect(getWidth() - 20,2,getWidth() - 2,6, paint);
        canvas.drawRect(getWidth() - 6,2,getWidth() - 2,20, paint);
        canvas.drawRect(2,getHeight() - 20,6, getHeight() - 2, paint);
        canvas.drawRect(2,getHeight() - 6,20,getHeight() - 2, paint);
        canvas.drawRect(getWidth() - 6,getHeight() - 20,getWidth() - 2, getHeight() - 2, paint);
        canvas.drawRect(getWidth() - 20,getHeight() - 6,getWidth() - 2,getHeight() - 2,paint);

    }
}

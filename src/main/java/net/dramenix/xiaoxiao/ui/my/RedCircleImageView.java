/*
 * Draws an image with an optional red badge in its top-right corner that holds a single digit,
 * sized from XML attributes read once at construction. init reads the styled attributes and builds
 * the text and circle paints. onMeasure enlarges the view by one radius in each direction. onDraw
 * paints the circle and digit over the image whenever the count is positive, and setRedNumber
 * changes the count and requests a redraw.
 */
package net.dramenix.xiaoxiao.ui.my;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.dramenix.xiaoxiao.R;

public class RedCircleImageView extends AppCompatImageView {

    float scale = 1f;

    float scalePx = 0f;

    float scalePy = 0f;

    int predefinedScaleType = 0;

    /**
     * Count shown in the badge: zero or negative hides the badge, and any value above 9 is drawn
     * as "9".
     */
    int redNumber;

    /**
     * Badge radius in pixels from a dimension attribute; with the default 0 the circle has no size
     * and onMeasure adds nothing.
     */
    float radius;

    float numberSize;

    Paint numberPaint; // 数字画笔

    Paint redCirclePaint;

    public RedCircleImageView(Context context) {
        this(context, null);
    }

    public RedCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RedCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled once all values are read, which happens at the end of
        // init.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.RedCircleImageView);
        redNumber = t.getInteger(R.styleable.RedCircleImageView_red_number, 0);
        scale = t.getFloat(R.styleable.RedCircleImageView_scale, 1.0f);
        scalePx = t.getFloat(R.styleable.RedCircleImageView_scale_px, 0);
        scalePy = t.getFloat(R.styleable.RedCircleImageView_scale_py, 0);
        predefinedScaleType = t.getInteger(R.styleable.RedCircleImageView_predefined_scale_type, 0);
        radius= t.getDimension(R.styleable.RedCircleImageView_radius, 0);
        numberSize= t.getDimension(R.styleable.RedCircleImageView_number_size, 0);

        numberPaint = new TextPaint();
        numberPaint.setAntiAlias(true); //  抗锯齿功能
        // Centered alignment makes the x passed to drawText the horizontal middle of the digit, so
        // it lines up with the circle's center.
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(numberSize);
        numberPaint.setColor(Color.WHITE);

        redCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redCirclePaint.setColor(Color.RED);
        t.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHeight() > 0 && getWidth() > 0) {
            if (redNumber > 0) {
                // The center sits one radius in from the right edge and one radius down from the
                // top, so the circle touches both edges; e.g. width 100 and radius 10 give center
                // (90, 10).
                float x = getWidth() - radius;
                canvas.drawCircle(x, radius, radius, redCirclePaint);
                if (redNumber > 9) {
                    // The baseline sits half a radius below the circle's center; with radius 10
                    // the center is at y 10 and the baseline at 15.
                    canvas.drawText("9", x, 1.5f * radius, numberPaint);
                } else {
                    canvas.drawText(String.valueOf(redNumber), x, 1.5f * radius, numberPaint);
                }
            }
        }
    }

    public void setRedNumber(int redNumber) {
        this.redNumber = redNumber;
        // Only schedules onDraw; the view is not re-measured, since its size depends on radius and
        // not on the count.
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adds the radius on top of the size the image view measured, rounding up; e.g. 48 wide
        // with radius 7.5 becomes 56.
        setMeasuredDimension((int) Math.ceil(getMeasuredWidth() + radius),
                (int) Math.ceil(getMeasuredHeight() + radius));
    }
}

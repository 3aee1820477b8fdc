/*
 * An ImageView that shows its content cropped to the largest circle centred in the view. onDraw
 * first lets the image draw normally. It then paints a filled circle into an offscreen mask bitmap
 * and composites that mask over the canvas with DST_IN, which keeps only the pixels under the
 * circle. The mask bitmap and its canvas are kept between draws.
 */
package net.dramenix.xiaoxiao.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 说明：圆形图
 */
public class CircleImageViewDeprecated extends AppCompatImageView {
    /**
     * When true, a green background is drawn, and the mask is drawn with the plain red paint
     * instead of DST_IN, so the circle shows on screen rather than cutting the image.
     */
    static boolean debug = false;
    Path path;
    Paint paint;
    Paint paintDstIn;
    Bitmap bitmap;
    Canvas bitmapCanvas;

    public CircleImageViewDeprecated(Context context) {
        this(context, null);
    }

    public CircleImageViewDeprecated(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewDeprecated(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
        //路径
        path = new Path();
        //画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);

        paintDstIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画笔
        paintDstIn.setColor(Color.BLACK);

        //与显示的目标图片相重合的部分显示，Xfermode是图片重叠的处理方式
        paintDstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (debug) {
            canvas.drawColor(Color.GREEN); //背景色
        }
        //绘制
        {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }

            // The mask bitmap is made at the first non-zero size seen, and again when the size
            // changes.
            if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                bitmap = Bitmap.createBitmap(getWidth(),//
                        getHeight(), Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
            }

            // Integer division happens before the float conversion, so a 101 by 60 view has its
            // centre at (50, 30) and a radius of 30.
            float x = getWidth() / 2;
            float y = getHeight() / 2;
            float radius = Math.min(x, y);

            {
                path.reset();
                path.addCircle(x, y, radius, Path.Direction.CCW);
                // The mask is cleared to fully transparent, so outside the circle its alpha is
                // zero and DST_IN removes those pixels.
                bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                bitmapCanvas.drawPath(path, paint);
            }

            if (debug) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, paintDstIn);
            }
        }
    }
}

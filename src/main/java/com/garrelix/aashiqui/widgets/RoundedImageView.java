/*
 * Draws an image view's bitmap as a circle with a thin ring. onDraw takes the drawable's bitmap,
 * copies it and hands it to getCroppedBitmap. That method scales the bitmap's shorter side to the
 * view width and masks the top-left square to a circle, and the ring is then stroked with the
 * paint from createPaint. Only the view's width sets the size, and the normal ImageView drawing is
 * not called.
 */
package com.garrelix.aashiqui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrelix.aashiqui.R;

/**
 * The App circular image View
 */
public class RoundedImageView extends ImageView {

    private final Context mContext;
    private Paint paint;

    public RoundedImageView(@NonNull Context context) {
        super(context);
        mContext = context;
        // The ring starts transparent, so it stays invisible until createPaint is called with
        // another color.
        createPaint(ContextCompat.getColor(context, R.color.transparent));
    }

    public RoundedImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        createPaint(ContextCompat.getColor(context, R.color.transparent));
    }

    public RoundedImageView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        createPaint(ContextCompat.getColor(context, R.color.transparent));
    }

    /**
     * diameter is also the side length of the square output. Example: a 400x300 bitmap with
     * diameter 150 gives factor 2, so it is scaled to 200x150. The top-left 150x150 square is then
     * masked to a circle.
     */
    private static Bitmap getCroppedBitmap(@NonNull Bitmap mBitmap, int diameter) {
        Bitmap canvasBitmap;
        if (mBitmap.getWidth() != diameter || mBitmap.getHeight() != diameter) {
            // Dividing both sides by shorter side over diameter makes the shorter side equal
            // diameter, so the square drawn below fits inside the scaled bitmap.
            float smallest = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            float factor = smallest / diameter;
            canvasBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() / factor), (int) (mBitmap.getHeight() / factor), false);
        } else {
            canvasBitmap = mBitmap;
        }

        // One pixel larger than diameter. With diameter 100, the mask circle is centered at 50.7
        // with radius 50.1.
        Bitmap output = Bitmap.createBitmap(diameter + 1,
                diameter + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, diameter, diameter);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Integer division: for odd diameter 101 the center is 50.7 and the radius 50.1, the same
        // as for 100.
        canvas.drawCircle((diameter / 2) + 0.7f, (diameter / 2)
                + 0.7f, (diameter / 2) + 0.1f, paint);
        // SRC_IN keeps bitmap pixels only where the circle was painted, leaving the rest
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(canvasBitmap, rect, rect, paint);
        return output;
    }

    /**
     * Creates the stroke paint used for the circular border.
     */
    public void createPaint(int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException
        // here.
        Bitmap mBitmap = ((BitmapDrawable) drawable).getBitmap();
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_pic);
        }
        // A new mutable ARGB_8888 copy is made on every draw.
        Bitmap bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);

        bitmap = getCroppedBitmap(bitmap, getWidth());
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The output is one pixel wider than the view: width 200 gives a 201-pixel bitmap, center
        // 100 and ring radius 201/2.05, about 98.05.
        canvas.drawCircle((bitmap.getWidth() / 2), (bitmap.getHeight() / 2),
                (bitmap.getWidth() / 2.05f), paint);

    }
}

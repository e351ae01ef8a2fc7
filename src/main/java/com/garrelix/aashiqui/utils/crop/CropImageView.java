package com.garrelix.aashiqui.utils.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image with a crop window over it: the largest window of the set aspect ratio that fits
 * the image (the whole image when the ratio is not fixed), centred at first and moved by dragging.
 * Outside the window the image is dimmed. getCroppedImage returns the part under the window,
 * masked to an oval for OVAL.
 */
public class CropImageView extends ImageView {

    /**
     * The shape of the crop window.
     */
    public enum CropShape {
        RECTANGLE, OVAL
    }

    @Nullable
    private Bitmap mBitmap;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private CropShape mCropShape = CropShape.RECTANGLE;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimPaint = new Paint();
    /** How far the user dragged the window from the centre, in image pixels. */
    private float mOffsetX;
    private float mOffsetY;
    private float mLastTouchX;
    private float mLastTouchY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3f);
        mBorderPaint.setColor(Color.WHITE);
        mDimPaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    /**
     * Sets the image to crop.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mOffsetX = 0;
        mOffsetY = 0;
        super.setImageBitmap(bitmap);
        invalidate();
    }

    /**
     * Whether the crop window keeps the ratio given to setAspectRatio; when not, it covers the
     * whole image.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        invalidate();
    }

    /**
     * Sets the width to height ratio of the crop window, for example 15, 10. Both must be positive.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        invalidate();
    }

    /**
     * Sets the shape of the crop window.
     */
    public void setCropShape(CropShape cropShape) {
        mCropShape = cropShape;
        invalidate();
    }

    /**
     * @return the part of the image under the crop window, transparent outside the oval for OVAL,
     * or null when no image is set
     */
    @Nullable
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect window = getCropWindow(mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(mBitmap, window.left, window.top, window.width(), window.height());
        if (mCropShape != CropShape.OVAL) {
            return cropped;
        }
        Bitmap oval = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, cropped.getWidth(), cropped.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return oval;
    }

    /**
     * The largest window of the crop ratio inside an image of the given size, centred and then
     * moved by the dragged offset as far as the image allows, in image pixels.
     */
    private Rect getCropWindow(int imageWidth, int imageHeight) {
        if (!mFixAspectRatio) {
            return new Rect(0, 0, imageWidth, imageHeight);
        }
        int width = imageWidth;
        int height = (int) ((long) width * mAspectRatioY / mAspectRatioX);
        if (height > imageHeight) {
            height = imageHeight;
            width = (int) ((long) height * mAspectRatioX / mAspectRatioY);
        }
        width = Math.max(1, width);
        height = Math.max(1, height);
        int left = clamp(Math.round((imageWidth - width) / 2 + mOffsetX), imageWidth - width);
        int top = clamp(Math.round((imageHeight - height) / 2 + mOffsetY), imageHeight - height);
        return new Rect(left, top, left + width, top + height);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * Dragging moves the crop window; the view's distance is turned into image pixels through the
     * scale FIT_CENTER applies, and the window stops at the image's edges.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float[] matrix = new float[9];
            getImageMatrix().getValues(matrix);
            float scale = matrix[Matrix.MSCALE_X];
            Rect window = getCropWindow(mBitmap.getWidth(), mBitmap.getHeight());
            int centredLeft = (mBitmap.getWidth() - window.width()) / 2;
            int centredTop = (mBitmap.getHeight() - window.height()) / 2;
            // Keep the offset at the edge the window reached, so dragging back moves it at once.
            mOffsetX = window.left - centredLeft + (event.getX() - mLastTouchX) / scale;
            mOffsetY = window.top - centredTop + (event.getY() - mLastTouchY) / scale;
            invalidate();
        }
        mLastTouchX = event.getX();
        mLastTouchY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // The window in image pixels, mapped to the view through the matrix FIT_CENTER applies.
        RectF imageRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF windowRect = new RectF(getCropWindow(mBitmap.getWidth(), mBitmap.getHeight()));
        getImageMatrix().mapRect(imageRect);
        getImageMatrix().mapRect(windowRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        windowRect.offset(getPaddingLeft(), getPaddingTop());

        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (mCropShape == CropShape.OVAL) {
            outside.addOval(windowRect, Path.Direction.CW);
            canvas.drawPath(outside, mDimPaint);
            canvas.drawOval(windowRect, mBorderPaint);
        } else {
            outside.addRect(windowRect, Path.Direction.CW);
            canvas.drawPath(outside, mDimPaint);
            canvas.drawRect(windowRect, mBorderPaint);
        }
    }
}

/* Stand-in for Android-Image-Cropper's CropImageView: an ImageView with a crop rectangle chosen by touch. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Extends ImageView and draws its own outline, whereas the library's CropImageView is a
 * FrameLayout with a separate crop overlay.
 */
public class CropImageView extends ImageView {
    private final Paint paint = new Paint();
    private final Rect rect = new Rect();
    private Bitmap bitmap;
    private float downX;
    private float downY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm != null) {
            rect.set(0, 0, bm.getWidth(), bm.getHeight());
        }
    }

    public Rect getCropRect() {
        return bitmap == null ? null : new Rect(rect);
    }

    public void setCropRect(Rect r) {
        if (bitmap == null) {
            return;
        }
        int left = Math.min(Math.max(r.left, 0), bitmap.getWidth() - 1);
        int top = Math.min(Math.max(r.top, 0), bitmap.getHeight() - 1);
        rect.set(left, top, Math.max(left + 1, Math.min(r.right, bitmap.getWidth())),
                Math.max(top + 1, Math.min(r.bottom, bitmap.getHeight())));
        invalidate();
    }

    public Bitmap getCroppedImage() {
        return bitmap == null ? null : Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = p[0];
            downY = p[1];
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Each drag draws a new rectangle from the press point to the finger, whereas the
            // library moves and resizes an existing crop window by its edges and corners.
            setCropRect(new Rect((int) Math.min(downX, p[0]), (int) Math.min(downY, p[1]),
                    (int) Math.max(downX, p[0]), (int) Math.max(downY, p[1])));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF r = new RectF(rect);
            getImageMatrix().mapRect(r);
            canvas.drawRect(r, paint);
        }
    }
}

// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView (library not served by any registry),
// written from its callers: an ImageView that shows the picked image under a square crop frame the user can move
// and resize, and hands back the framed part as a bitmap no larger than the output maximum.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image fitted and centred, dims everything outside a crop frame kept in bitmap pixels,
 * and lets a drag inside the frame move it or a drag at a corner resize it; getCroppedBitmap cuts
 * that region out and scales it down to the output maximum. The frame here is always square and is
 * reset to the centred largest square when a new bitmap drawable is set, whereas SimpleCropView
 * also offers other crop modes through setCropMode.
 */
public class CropImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap imageBitmap;
    /** The crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private int overlayColor = 0xAA1C1C1C;
    private int frameColor = 0xFFFFFFFF;
    private int handleColor = 0xFFFFFFFF;
    private int guideColor = 0xAAFFFFFF;
    private int outputMaxWidth;
    private int outputMaxHeight;
    private int touchMode; // 0 none, 1 move, 2 resize
    private float anchorX;
    private float anchorY;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Largest size of the bitmap getCroppedBitmap returns; 0 means no limit. */
    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable only clears the display; the bitmap stays available to getImageBitmap until
        // another image is set.
        if (drawable instanceof BitmapDrawable) {
            imageBitmap = ((BitmapDrawable) drawable).getBitmap();
            resetFrame();
        }
    }

    /** The bitmap last given to this view (also after the display was cleared with a null drawable). */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /** The part of the image inside the crop frame, scaled down to the output maximum; null without an image. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = imageBitmap;
        if (source == null || source.isRecycled() || frame.isEmpty()) {
            return null;
        }
        int x = Math.max(0, Math.round(frame.left));
        int y = Math.max(0, Math.round(frame.top));
        int w = Math.min(source.getWidth() - x, Math.round(frame.width()));
        int h = Math.min(source.getHeight() - y, Math.round(frame.height()));
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(source, x, y, w, h);
        float scale = 1f;
        if (outputMaxWidth > 0) {
            scale = Math.min(scale, outputMaxWidth / (float) w);
        }
        if (outputMaxHeight > 0) {
            scale = Math.min(scale, outputMaxHeight / (float) h);
        }
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
            if (scaled != cropped && cropped != source) {
                cropped.recycle();
            }
            cropped = scaled;
        }
        return cropped;
    }

    private void resetFrame() {
        if (imageBitmap == null || imageBitmap.isRecycled()) {
            frame.setEmpty();
        } else {
            int w = imageBitmap.getWidth();
            int h = imageBitmap.getHeight();
            int side = Math.min(w, h);
            frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        }
        invalidate();
    }

    private boolean hasImage() {
        return getDrawable() != null && imageBitmap != null && !imageBitmap.isRecycled() && !frame.isEmpty();
    }

    /** View pixels per bitmap pixel with the image fitted and centred in the padded area. */
    private float scale() {
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(availW / imageBitmap.getWidth(), availH / imageBitmap.getHeight());
    }

    private RectF imageRect() {
        float s = scale();
        float w = imageBitmap.getWidth() * s;
        float h = imageBitmap.getHeight() * s;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    private RectF frameOnView() {
        float s = scale();
        RectF image = imageRect();
        return new RectF(image.left + frame.left * s, image.top + frame.top * s,
                image.left + frame.right * s, image.top + frame.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasImage() || scale() <= 0) {
            return;
        }
        RectF image = imageRect();
        RectF f = frameOnView();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawRect(image.left, image.top, image.right, f.top, paint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(guideColor);
        for (int i = 1; i < 3; i++) {
            float x = f.left + f.width() * i / 3f;
            float y = f.top + f.height() * i / 3f;
            canvas.drawLine(x, f.top, x, f.bottom, paint);
            canvas.drawLine(f.left, y, f.right, y, paint);
        }
        paint.setStrokeWidth(2 * density);
        paint.setColor(frameColor);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        float r = 7 * density;
        canvas.drawCircle(f.left, f.top, r, paint);
        canvas.drawCircle(f.right, f.top, r, paint);
        canvas.drawCircle(f.left, f.bottom, r, paint);
        canvas.drawCircle(f.right, f.bottom, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !hasImage() || scale() <= 0) {
            return false;
        }
        float s = scale();
        RectF image = imageRect();
        // touch position in bitmap pixels
        float x = (event.getX() - image.left) / s;
        float y = (event.getY() - image.top) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float reach = 24 * density / s;
                float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                        {frame.left, frame.bottom}, {frame.right, frame.bottom}};
                touchMode = 0;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                        touchMode = 2;
                        anchorX = corners[3 - i][0];
                        anchorY = corners[3 - i][1];
                    }
                }
                if (touchMode == 0 && frame.contains(x, y)) {
                    touchMode = 1;
                }
                lastX = x;
                lastY = y;
                if (touchMode != 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchMode != 0;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    float dx = Math.max(-frame.left, Math.min(x - lastX, imageBitmap.getWidth() - frame.right));
                    float dy = Math.max(-frame.top, Math.min(y - lastY, imageBitmap.getHeight() - frame.bottom));
                    frame.offset(dx, dy);
                } else if (touchMode == 2) {
                    resizeTo(x, y, 48 * density / s);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                invalidate();
                return true;
            default:
                return touchMode != 0;
        }
    }

    /** Keeps the frame square, with the corner opposite the touched one fixed. */
    private void resizeTo(float x, float y, float minSide) {
        // Resizing only ever keeps the frame square, unlike SimpleCropView's free and ratio crop
        // modes, which let width and height change separately.
        float dirX = x >= anchorX ? 1 : -1;
        float dirY = y >= anchorY ? 1 : -1;
        float side = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY));
        float limitX = dirX > 0 ? imageBitmap.getWidth() - anchorX : anchorX;
        float limitY = dirY > 0 ? imageBitmap.getHeight() - anchorY : anchorY;
        side = Math.min(side, Math.min(limitX, limitY));
        side = Math.max(side, Math.min(minSide, Math.min(limitX, limitY)));
        float ox = anchorX + dirX * side;
        float oy = anchorY + dirY * side;
        frame.set(Math.min(anchorX, ox), Math.min(anchorY, oy), Math.max(anchorX, ox), Math.max(anchorY, oy));
    }
}

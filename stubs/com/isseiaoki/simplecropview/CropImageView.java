// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview): shows the image, turned
// by the view's rotation, under a crop frame of the chosen aspect ratio that the user drags (inside
// it to move, at a corner to resize), and crops the image to that frame in source pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** Frame aspect ratios; FREE starts at the image's own ratio and resizes freely. */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4);

        final int ratioX, ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    /** Turns, clockwise in degrees. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final float HANDLE_DP = 16;
    private static final int NO_DRAG = -1, MOVE = 4;

    private Bitmap source;
    /** The view's rotation of the source: 0, 90, 180 or 270. */
    private int angle;
    /** Frame aspect ratio; 0 for free. */
    private int ratioX, ratioY;
    private float initialFrameScale = 1f;
    private int minFrameSizeDp = 50;
    private boolean handleShadowEnabled = true;
    /** The crop frame, in pixels of the rotated image. */
    private final RectF frame = new RectF();
    /** NO_DRAG, MOVE, or the corner being dragged: bit 0 set = right edge, bit 1 set = bottom edge. */
    private int drag = NO_DRAG;
    private float lastX, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows a new image, unrotated, with a fresh frame. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        source = bitmap;
        angle = 0;
        resetFrame();
    }

    /** Smallest side the user can drag the frame down to. */
    public void setMinFrameSizeInDp(int minDp) {
        minFrameSizeDp = minDp;
    }

    /** Size of a new frame, as a part (0.01..1) of the largest frame that fits the image. */
    public void setInitialFrameScale(float scale) {
        initialFrameScale = Math.max(0.01f, Math.min(1f, scale));
        resetFrame();
    }

    /** Only the library's own saving encodes; getCroppedBitmap returns a bitmap, so nothing to keep. */
    public void setCompressFormat(Bitmap.CompressFormat format) {
    }

    public void setHandleShadowEnabled(boolean enabled) {
        handleShadowEnabled = enabled;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        ratioX = mode.ratioX;
        ratioY = mode.ratioY;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        angle = ((angle + degrees.degrees) % 360 + 360) % 360;
        resetFrame();
    }

    /** The rotated image cut to the frame (a new bitmap), or null with no image. */
    public Bitmap getCroppedBitmap() {
        if (source == null)
            return null;
        Bitmap rotated = source;
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        int w = rotated.getWidth(), h = rotated.getHeight();
        int left = clamp(Math.round(frame.left), 0, w - 1), top = clamp(Math.round(frame.top), 0, h - 1);
        int right = clamp(Math.round(frame.right), left + 1, w), bottom = clamp(Math.round(frame.bottom), top + 1, h);
        Bitmap cropped = Bitmap.createBitmap(rotated, left, top, right - left, bottom - top);
        // createBitmap hands back the source itself for a whole unrotated image; callers may recycle the result.
        if (cropped == source)
            cropped = source.copy(Bitmap.Config.ARGB_8888, false);
        return cropped;
    }

    /** Centres a frame of the current ratio, initialFrameScale times the largest one that fits. */
    private void resetFrame() {
        frame.setEmpty();
        if (source != null) {
            float iw = imageWidth(), ih = imageHeight();
            boolean fixed = ratioX > 0 && ratioY > 0;
            float rx = fixed ? ratioX : iw, ry = fixed ? ratioY : ih;
            float fit = Math.min(iw / rx, ih / ry) * initialFrameScale;
            frame.set((iw - rx * fit) / 2, (ih - ry * fit) / 2, (iw + rx * fit) / 2, (ih + ry * fit) / 2);
        }
        invalidate();
    }

    private int imageWidth() {
        return angle % 180 == 0 ? source.getWidth() : source.getHeight();
    }

    private int imageHeight() {
        return angle % 180 == 0 ? source.getHeight() : source.getWidth();
    }

    /** View pixels per image pixel, with the rotated image fitted into the view. */
    private float scale() {
        float vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(vw / imageWidth(), vh / imageHeight()));
    }

    private float offsetX(float scale) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - imageWidth() * scale) / 2;
    }

    private float offsetY(float scale) {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - imageHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s;
        if (source == null || (s = scale()) <= 0)
            return;
        float ox = offsetX(s), oy = offsetY(s), iw = imageWidth() * s, ih = imageHeight() * s;
        canvas.save();
        canvas.translate(ox + iw / 2, oy + ih / 2);
        canvas.rotate(angle);
        canvas.scale(s, s);
        canvas.drawBitmap(source, -source.getWidth() / 2f, -source.getHeight() / 2f, paint);
        canvas.restore();

        RectF f = new RectF(ox + frame.left * s, oy + frame.top * s, ox + frame.right * s, oy + frame.bottom * s);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xaa000000);
        canvas.drawRect(ox, oy, ox + iw, f.top, paint);
        canvas.drawRect(ox, f.bottom, ox + iw, oy + ih, paint);
        canvas.drawRect(ox, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, ox + iw, f.bottom, paint);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xffffffff);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        float r = 5 * density;
        for (int corner = 0; corner < 4; corner++) {
            float cx = (corner & 1) == 0 ? f.left : f.right, cy = (corner & 2) == 0 ? f.top : f.bottom;
            if (handleShadowEnabled) {
                paint.setColor(0x66000000);
                canvas.drawCircle(cx + density, cy + density, r, paint);
            }
            paint.setColor(0xffffffff);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }

    /** A touch inside the frame moves it; one at a corner resizes it, keeping the ratio if fixed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float s;
        if (source == null || (s = scale()) <= 0)
            return false;
        float x = (event.getX() - offsetX(s)) / s, y = (event.getY() - offsetY(s)) / s;
        float density = getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = frame.contains(x, y) ? MOVE : NO_DRAG;
                float reach = HANDLE_DP * density / s;
                for (int corner = 0; corner < 4; corner++) {
                    float cx = (corner & 1) == 0 ? frame.left : frame.right, cy = (corner & 2) == 0 ? frame.top : frame.bottom;
                    if (Math.abs(x - cx) <= reach && Math.abs(y - cy) <= reach)
                        drag = corner;
                }
                lastX = x;
                lastY = y;
                return drag != NO_DRAG;
            case MotionEvent.ACTION_MOVE:
                if (drag == MOVE)
                    frame.offset(clamp(x - lastX, -frame.left, imageWidth() - frame.right),
                            clamp(y - lastY, -frame.top, imageHeight() - frame.bottom));
                else if (drag != NO_DRAG)
                    resizeTo(x, y, minFrameSizeDp * density / s);
                lastX = x;
                lastY = y;
                invalidate();
                return drag != NO_DRAG;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = NO_DRAG;
                return true;
        }
        return true;
    }

    /** Moves the dragged corner to (x, y), the opposite corner staying put, within the image. */
    private void resizeTo(float x, float y, float min) {
        int sx = (drag & 1) == 0 ? -1 : 1, sy = (drag & 2) == 0 ? -1 : 1;
        float ax = sx > 0 ? frame.left : frame.right, ay = sy > 0 ? frame.top : frame.bottom;
        float maxW = sx > 0 ? imageWidth() - ax : ax, maxH = sy > 0 ? imageHeight() - ay : ay;
        float w = Math.min(Math.max(sx * (x - ax), min), maxW), h = Math.min(Math.max(sy * (y - ay), min), maxH);
        if (ratioX > 0 && ratioY > 0) {
            float k = ratioX / (float) ratioY;
            if (w / h > k)
                w = h * k;
            else
                h = w / k;
            float grow = Math.max(1f, min / Math.min(w, h));
            grow = Math.min(grow, Math.min(maxW / w, maxH / h));
            w *= grow;
            h *= grow;
        }
        frame.set(Math.min(ax, ax + sx * w), Math.min(ay, ay + sy * h), Math.max(ax, ax + sx * w), Math.max(ay, ay + sy * h));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}

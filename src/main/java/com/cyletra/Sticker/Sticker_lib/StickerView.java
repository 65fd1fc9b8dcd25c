/*
 * Keeps an ordered list of stickers over its child views and edits them by touch. addSticker
 * appends a sticker and selects it. It is centred at once, or in onSizeChanged when the view has
 * no size yet. onTouchEvent picks the top-most sticker under the first finger and moves it to the
 * end of the list. On each move it rebuilds that sticker's matrix from a snapshot: translated for
 * one finger, scaled and rotated about the fingers' mid point for two. dispatchDraw paints every
 * sticker in list order, then the selected one's frame and delete icon.
 */
package com.cyletra.Sticker.Sticker_lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import static com.cyletra.Actions.Collage.CollageView.midPoint;
import static com.cyletra.Actions.Collage.CollageView.rotation;
import static com.cyletra.Actions.Collage.CollageView.spacing;

/**
 * Layer of stickers over a picture. One finger drags the touched sticker, two fingers zoom and
 * rotate it around their mid point, and the round icon at its top-left corner deletes it. The
 * selected sticker shows a frame and that icon on screen only; createBitmap renders the stickers
 * alone on a transparent bitmap of the view's size.
 */
public class StickerView extends FrameLayout {

    /**
     * Drawing order: later entries are drawn over earlier ones, and touch searches from the end,
     * so the last one is the top-most.
     */
    private ArrayList<Sticker> Stickers = new ArrayList<>();
    /** Stickers added before the view had a size; they are placed in onSizeChanged. */
    private ArrayList<Sticker> Unplaced = new ArrayList<>();
    /**
     * The selected sticker, or null when none; it gets the frame and delete icon and receives
     * drags.
     */
    private Sticker handling;
    private BitmapStickerIcon DeleteIcon;
    private Paint FramePaint;

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE until a first finger lands on a sticker; a second finger switches to ZOOM, and lifting
     * any finger returns to NONE.
     */
    private int mode = NONE;

    // Remember some things for zooming
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing at ACTION_POINTER_DOWN, the denominator of the zoom scale.
     */
    private float oldDist = 1f;
    /**
     * Angle between the two fingers at ACTION_POINTER_DOWN; moves rotate by the change from it.
     */
    private float startRotation = 0f;

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        FramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        FramePaint.setColor(Color.parseColor("#00c8ff"));
        FramePaint.setStyle(Paint.Style.STROKE);
        FramePaint.setStrokeWidth(2f);

        // 28 dp in pixels; at density 2 the icon is 56 px, so taps within 28 px of its centre
        // delete.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#f86233"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(size / 10f);
        canvas.drawLine(size * 0.3f, size * 0.3f, size * 0.7f, size * 0.7f, paint);
        canvas.drawLine(size * 0.7f, size * 0.3f, size * 0.3f, size * 0.7f, paint);
        DeleteIcon = new BitmapStickerIcon(new BitmapDrawable(getResources(), icon));
    }

    public void addSticker(Bitmap bitmap) {
        addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
    }

    public void addSticker(Sticker sticker) {
        Stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            Unplaced.add(sticker);
        }
        handling = sticker;
        invalidate();
    }

    /** Centres the sticker, scaled to fit half the view's width and height. */
    private void place(Sticker sticker) {
        // Example: a 400x200 sticker in a 1000x800 view gives min(2.5, 4)/2 = 1.25, so it becomes
        // 500x250 and is translated to (250, 275).
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2f;
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
    }

    public void removeAllStickers() {
        Stickers.clear();
        Unplaced.clear();
        handling = null;
        invalidate();
    }

    /** The stickers only, at the view's size, on a transparent background. */
    public Bitmap createBitmap() {
        // Needs a laid-out view, since Bitmap.createBitmap rejects a zero width or height; no
        // frame or icon is drawn here.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : Stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the waiting stickers until a later, real size arrives.
        if (w > 0 && h > 0) {
            for (Sticker sticker : Unplaced) {
                place(sticker);
            }
            Unplaced.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : Stickers) {
            sticker.draw(canvas);
        }
        if (handling != null) {
            float[] corners = handling.getMappedCorners();
            // Joins corner i to the next, wrapping with % 8 so the left-bottom corner closes back
            // to left-top.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], FramePaint);
            }
            placeDeleteIcon();
            DeleteIcon.draw(canvas);
        }
    }

    /** Puts the delete icon's centre on the selected sticker's top-left corner. */
    private void placeDeleteIcon() {
        float[] corners = handling.getMappedCorners();
        // The stored x, y is the corner itself, the centre onTouchEvent measures the tap distance
        // from; only the matrix is shifted by half the icon.
        DeleteIcon.setX(corners[0]);
        DeleteIcon.setY(corners[1]);
        DeleteIcon.getMatrix().setTranslate(corners[0] - DeleteIcon.getWidth() / 2f, corners[1] - DeleteIcon.getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshes the icon's place first, since otherwise it is only updated when drawn.
                if (handling != null) {
                    placeDeleteIcon();
                    if (Math.hypot(x - DeleteIcon.getX(), y - DeleteIcon.getY()) <= DeleteIcon.getWidth() / 2f) {
                        // Deleting ends the handling of this tap, so it selects no other sticker.
                        Stickers.remove(handling);
                        handling = null;
                        mode = NONE;
                        break;
                    }
                }
                // The top-most sticker under the finger is picked and brought to the front.
                handling = null;
                for (int i = Stickers.size() - 1; i >= 0; i--) {
                    if (Stickers.get(i).contains(x, y)) {
                        // Removing and re-adding moves it to the end of the list, drawing it on
                        // top.
                        handling = Stickers.remove(i);
                        Stickers.add(handling);
                        break;
                    }
                }
                if (handling != null) {
                    // Moves rebuild the matrix from this snapshot, so deltas never add up twice.
                    savedMatrix.set(handling.getMatrix());
                    start.set(x, y);
                    mode = DRAG;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A spacing of 10 px or less is ignored, keeping the later newDist / oldDist
                // division from a near-zero denominator.
                if (handling != null && oldDist > 10f) {
                    savedMatrix.set(handling.getMatrix());
                    midPoint(mid, event);
                    startRotation = rotation(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handling == null) {
                    break;
                }
                // Example: fingers 100 px apart at ACTION_POINTER_DOWN and 150 px now give scale
                // 1.5 about mid, plus the rotation change since then.
                if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        float scale = newDist / oldDist;
                        handling.getMatrix().set(savedMatrix);
                        handling.getMatrix().postScale(scale, scale, mid.x, mid.y);
                        handling.getMatrix().postRotate(rotation(event) - startRotation, mid.x, mid.y);
                    }
                } else if (mode == DRAG) {
                    handling.getMatrix().set(savedMatrix);
                    handling.getMatrix().postTranslate(x - start.x, y - start.y);
                }
                break;
            // Lifting any finger ends the gesture; a finger left on screen does nothing until a
            // new ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        // Returning true keeps the gesture's events coming to this view, even when no sticker is
        // touched.
        invalidate();
        return true;
    }
}

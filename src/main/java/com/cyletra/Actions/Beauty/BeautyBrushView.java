package com.cyletra.Actions.Beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.cyletra.SelectionDrawingView;

/**
 * Base of the Beauty brush views: the photo given to setImage is turned into an effect layer (the
 * whole photo with the tool's effect), and the brush reveals that layer where it paints. The
 * result handed to Beauty is the layer cut to the painted area, transparent elsewhere, so Beauty
 * can overlay it on FINAL_BITMAP.
 */
abstract class BeautyBrushView extends SelectionDrawingView {

    private Bitmap Effect_Layer;
    private final Paint MaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BeautyBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Beauty sets no colour for Acne and Firm, and colour 0 would paint nothing.
        setBrushColor(Color.parseColor("#f86233"));
        setBrushSize(30);
    }

    /** The whole photo with this tool's effect, at the photo's size; null shows the plain strokes. */
    protected abstract Bitmap makeEffect(Bitmap photo);

    /** A new photo starts a new edit: its effect layer is built and earlier strokes are dropped. */
    @Override
    public void setImage(Bitmap bitmap) {
        super.setImage(bitmap);
        updateEffect();
        reset();
    }

    protected void updateEffect() {
        Effect_Layer = OBitmap == null ? null : makeEffect(OBitmap);
        invalidate();
    }

    /** Discards the strokes, back to the photo of the last setImage. */
    public void reset() {
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        mPath.reset();
        circlePath.reset();
        invalidate();
    }

    @Override
    protected void drawSelection(Canvas canvas) {
        if (Effect_Layer == null || mBitmap == null) {
            super.drawSelection(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawBitmap(Effect_Layer, 0, 0, null);
        canvas.drawBitmap(mBitmap, 0, 0, MaskPaint);
        canvas.restoreToCount(layer);
    }

    /** The effect layer where painted, transparent elsewhere, scaled to width x height. */
    @Override
    public Bitmap getScaleBitmap(int width, int height) {
        return Bitmap.createScaledBitmap(AlphaCut(Effect_Layer, mBitmap), width, height, true);
    }

    /** The retouched area as a layer, transparent elsewhere, at width x height. */
    public Bitmap getBitmap(int width, int height) {
        return getScaleBitmap(width, height);
    }
}

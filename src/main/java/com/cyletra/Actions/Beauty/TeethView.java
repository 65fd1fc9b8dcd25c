/*
 * Builds the teeth brush's layer: each pixel is desaturated, then scaled and lifted, into a new
 * bitmap of the photo's size that BeautyBrushView reveals where painted.
 */
package com.cyletra.Actions.Beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Teeth whitening brush: under the brush the photo loses most of its colour cast (yellow) and is
 * brightened.
 */
public class TeethView extends BeautyBrushView {

    public TeethView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap makeEffect(Bitmap photo) {
        ColorMatrix whiten = new ColorMatrix();
        whiten.setSaturation(0.3f);
        // postConcat applies this after the saturation step, so a grey channel of 100 becomes
        // 100*1.1+25 = 135, 255 clamps at 255, and alpha is kept.
        whiten.postConcat(new ColorMatrix(new float[]{
                1.1f, 0, 0, 0, 25,
                0, 1.1f, 0, 0, 25,
                0, 0, 1.1f, 0, 25,
                0, 0, 0, 1, 0}));
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(whiten));
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(photo, 0, 0, paint);
        return result;
    }
}

package com.cyletra.Actions.Beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.cyletra.SHO_Filters;

/**
 * Firming brush: under the brush the skin is smoothed (a light blur laid over the photo), keeping
 * part of its texture.
 */
public class FirmView extends BeautyBrushView {

    public FirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap makeEffect(Bitmap photo) {
        Bitmap blurred = new SHO_Filters().Shoblur(photo.copy(Bitmap.Config.ARGB_8888, true), 4f, getContext());
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setAlpha(170);
        new Canvas(result).drawBitmap(blurred, 0, 0, paint);
        return result;
    }
}

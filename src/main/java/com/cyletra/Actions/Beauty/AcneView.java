package com.cyletra.Actions.Beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.cyletra.SHO_Filters;

/**
 * Acne brush: a spot painted over is replaced by a strong blur of the skin around it.
 */
public class AcneView extends BeautyBrushView {

    public AcneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap makeEffect(Bitmap photo) {
        return new SHO_Filters().Shoblur(photo.copy(Bitmap.Config.ARGB_8888, true), 12f, getContext());
    }
}

package com.cyletra.Actions.Beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.cyletra.Fx.Myfilters;

/**
 * Hair colour brush: the painted area takes the colour chosen with setColor, blended over the
 * photo (overlay) so the hair keeps its light and shade.
 */
public class HairColorView extends BeautyBrushView {

    private String ColorCode;

    public HairColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** colorCode is "#rrggbb", from CommonStuff.colors. */
    public void setColor(String colorCode) {
        ColorCode = colorCode;
        updateEffect();
    }

    @Override
    protected Bitmap makeEffect(Bitmap photo) {
        if (ColorCode == null) {
            return null;
        }
        return new Myfilters(getContext()).ColorFilter(photo, ColorCode, 6);
    }
}

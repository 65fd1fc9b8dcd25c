package com.cyletra.Actions.Beauty;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lips colour brush: the hair colour brush, on the lips; the painted area takes the colour chosen
 * with setColor, blended over the photo (overlay) so the lips keep their light and shade.
 */
public class LipsColorView extends HairColorView {

    public LipsColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

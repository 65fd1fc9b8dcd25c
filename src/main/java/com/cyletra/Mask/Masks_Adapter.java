package com.cyletra.Mask;

import android.content.Context;

import com.cyletra.Actions.Dispersion.Dispersion_Textures_Adapter;
import com.cyletra.Util.CommonStuff;

/**
 * Grid adapter for the mask picker: the texture picker's cells over CommonStuff.masks, whose
 * position is also the mask index the click listener uses.
 */
public class Masks_Adapter extends Dispersion_Textures_Adapter {

    public Masks_Adapter(Context context) {
        super(context);
        Textures_R = new CommonStuff().masks;
    }
}

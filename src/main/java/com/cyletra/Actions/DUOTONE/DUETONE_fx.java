/*
 * Builds a duotone version of a bitmap: it tone-adjusts the input, runs White_BG, then combines
 * the result with a solid shadow-color layer and next with a solid highlight-color layer through
 * SHO_Filters.ProcessingBitmap.
 */
package com.cyletra.Actions.DUOTONE;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyletra.Fx.Myfilters;
import com.cyletra.SHO_Filters;


public class DUETONE_fx {


    Myfilters myfilters;
    SHO_Filters sho_filters;
    private Context context;

    public DUETONE_fx(Context context) {

        myfilters = new Myfilters(context);
        sho_filters = new SHO_Filters();
        this.context = context;


    }


    public Bitmap DUETONE(Bitmap original, String[] colors) {


        // Solid layers the same size as the input, filled with colors[0] and colors[1]; parseColor
        // throws on a malformed string.
        Bitmap Shadows_Replacer = Bitmap.createBitmap(original.getWidth()
                , original.getHeight(), Bitmap.Config.ARGB_4444);
        Bitmap Highlights_Replacer = Bitmap.createBitmap(original.getWidth()
                , original.getHeight(), Bitmap.Config.ARGB_4444);

        Shadows_Replacer.eraseColor(Color.parseColor(colors[0]));
        Highlights_Replacer.eraseColor(Color.parseColor(colors[1]));


        // The shadow layer is applied first with argument 7, then the highlight layer with
        // argument 2. The adjustment numbers are fixed, so every color pair shares one tone
        // adjustment.
        return sho_filters.ProcessingBitmap(sho_filters.ProcessingBitmap(myfilters.White_BG((myfilters
                .setAdj_fx(original, -5f, 1f, 0
                        , 1.1f, 1.06f, 1.13f, 0.83f)))
                , Shadows_Replacer, 7), Highlights_Replacer, 2);


    }

}

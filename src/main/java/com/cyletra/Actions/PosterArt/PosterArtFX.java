/*
 * Turns a photo into flat poster art with up to six colours. The photo is copied six times at
 * rising brightness, each copy is blocked, black pixels are made transparent and white pixels take
 * one palette colour. The six layers are then stacked and laid on a solid fill of the last palette
 * colour. The palette passed in must have at least six parseable entries.
 */
package com.cyletra.Actions.PosterArt;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyletra.SHO_Filters;
import com.cyletra.Util.CommonStuff;

import net.alhazmy13.imagefilter.ImageFilter;

public class PosterArtFX {
    CommonStuff commonStuff = new CommonStuff();
    SHO_Filters sho_filters = new SHO_Filters();

    public Bitmap PosterArtFx(Bitmap bitmap, String[] color) {

        // Each layer starts from its own ARGB_4444 copy, with contrast 1 and brightness offsets
        // rising from -80 to 100. color[0] goes to the darkest offset and color[5] to the
        // brightest.
        Bitmap I1 = Layer_Adjust(commonStuff.convertConfig(bitmap, Bitmap.Config.ARGB_4444), -80, color[0]);
        Bitmap I2 = Layer_Adjust(commonStuff.convertConfig(bitmap, Bitmap.Config.ARGB_4444), -50, color[1]);
        Bitmap I3 = Layer_Adjust(commonStuff.convertConfig(bitmap, Bitmap.Config.ARGB_4444), -20, color[2]);
        Bitmap I4 = Layer_Adjust(commonStuff.convertConfig(bitmap, Bitmap.Config.ARGB_4444), 30, color[3]);
        Bitmap I5 = Layer_Adjust(commonStuff.convertConfig(bitmap, Bitmap.Config.ARGB_4444), 60, color[4]);
        Bitmap I6 = Layer_Adjust(commonStuff.convertConfig(bitmap, Bitmap.Config.ARGB_4444), 100, color[5]);

        // The nested overlay calls combine the layers in the order I6, I5, I4, I3, I2, I1. BG then
        // puts that stack over a solid fill of color[5].
        return BG(
                sho_filters.overlay(
                        sho_filters.overlay(
                                sho_filters.overlay(
                                        sho_filters.overlay(
                                                sho_filters.overlay(I6, I5), I4), I3), I2), I1), color[5]);
    }

    /**
     * Shifts brightness and applies the library's BLOCK filter. It then makes black pixels
     * transparent and turns white ones into the given colour.
     */
    private Bitmap Layer_Adjust(Bitmap bitmap, float DeltaValue, String color) {
        Bitmap result = sho_filters.changeBitmapContrastBrightness(bitmap, 1f, DeltaValue);
        result = ImageFilter.applyFilter(result, ImageFilter.Filter.BLOCK);
        // Replace Black To Transparent
        result = sho_filters.replaceColor(result, 0, 0, 0, 0, 0, 0, 0);
        // Replace White To Color
        result = sho_filters.replaceColor(result, 255, 255, 255, 255, 255, 255, Color.parseColor(color));

        return result;
    }

    private Bitmap BG(Bitmap bitmap, String color) {
        // The fill is an opaque ARGB_8888 bitmap with the same size as the stack, and
        // Color.parseColor throws on an unparseable colour string.
        Bitmap background = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.parseColor(color));

        return sho_filters.overlay(background, bitmap);
    }

}

/*
 * Turns an input Bitmap into a restyled image through numbered filter presets. Each preset chains
 * a few shared steps: contrast/brightness, saturation and channel scaling through setAdj_fx,
 * compositing onto white with White_BG, alpha fading with adjustOpacity, solid-colour tinting with
 * ColorFilter, and blends with drawable textures. The blending and several colour operations are
 * delegated to the SHO_Filters instance and the ImageFilter library. Textures are decoded through
 * the stored Context and scaled to the input's width and height so they line up pixel for pixel.
 * Some presets build on others; for example, Filter_13 starts from Filter_6, and Filter_14 and
 * Filter_30 start from Filter_5.
 */
package com.cyletra.Fx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.cyletra.R;
import com.cyletra.SHO_Filters;

import net.alhazmy13.imagefilter.ImageFilter;

public class Myfilters {

    /**
     * Needed by every preset that decodes a drawable or blurs through Shoblur, so the
     * constructor's argument must not be null for those presets.
     */
    private Context context;
    /**
     * Each texture preset picks one slot: Filter_24 uses index 0, Filter_22 index 1, Filter_21
     * index 2, Filter_20 index 3 and Filter_10 index 4.
     */
    public int Filters_BGs[] = {R.drawable.filterbg_1, R.drawable.filterbg_2, R.drawable.filterbg_3, R.drawable.filterbg_4, R.drawable.filterbg_5};
    SHO_Filters sho_filters = new SHO_Filters();

    /**
     * Set Context
     *
     * @param context
     */
    public Myfilters(Context context) {
        this.context = context;
    }

    public Bitmap Filter_1(Bitmap bitmap) {
        // Worked trace: brightness -43 and contrast 1.34 go to setContrast_Brightness, saturation
        // 114 becomes a factor of 1.14, ColorScale gets red 1.06, green 1.01, blue 1.04 and alpha
        // 0.82, and White_BG then fills the partly transparent result with white.
        return White_BG(setAdj_fx(bitmap, -43f, 1.34f, 114, 1.06f, 1.01f, 1.04f, 0.82f));
    }

    public Bitmap Filter_2(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -64f, 1.74f, 114, 1.1f, 1.06f, 1.06f, 0.75f));
    }

    public Bitmap Filter_3(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -64f, 1.74f, 114, 1.1f, 1.06f, 1.11f, 1.07f));
    }

    public Bitmap Filter_4(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -57f, 1.12f, 114, 1.1f, 1.06f, 1.11f, 0.76f));
    }

    public Bitmap Filter_5(Bitmap bitmap) {
        // The adjusted image is faded to alpha 128 of 255, roughly half, and drawn over the
        // untouched original, so the output mixes about half of each.
        return overlay(bitmap, adjustOpacity(White_BG(setAdj_fx(bitmap, -23f, 1.74f, 114, 1.1f, 1.06f, 1.14f, 1.24f)), 128));
    }

    public Bitmap Filter_6(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -125f, 2.02f, 128, 1.1f, 1.06f, 1.13f, 0.73f));
    }

    public Bitmap Filter_7(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, 7f, 1f, 0, 1.1f, 1.06f, 1.13f, 1.09f));
    }

    public Bitmap Filter_8(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -125f, 2.02f, 0, 1.1f, 1.06f, 1.13f, 0.83f));
    }

    public Bitmap Filter_9(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -34f, 1.9f, 0, 1.1f, 1.06f, 1.13f, 0.83f));
    }

    public Bitmap Filter_10(Bitmap bitmap) {
        // The texture is decoded again on each call and scaled to the input size with filtering
        // off (the false argument), so it matches the adjusted bitmap for ProcessingBitmap.
        return sho_filters.ProcessingBitmap(White_BG(setAdj_fx(bitmap, 30f, 1f, 0, 1.1f, 1.06f, 1.13f, 0.73f)), Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Filters_BGs[4]), bitmap.getWidth(), bitmap.getHeight(), false), 3);
    }

    public Bitmap Filter_11(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -3f, 1f, 108, 1.49f, 1.26f, 1.13f, 0.83f));
    }

    public Bitmap Filter_12(Bitmap bitmap) {
        // The image is first combined with a blurred copy of itself (radius 10f) using mode 6, and
        // then tinted with an opaque brown layer using mode 7.
        return ColorFilter(sho_filters.ProcessingBitmap(bitmap, sho_filters.Shoblur(bitmap, 10f, context), 6), "#493c28", 7);
    }

    public Bitmap Filter_13(Bitmap bitmap) {
        return ColorFilter(Filter_6(bitmap), "#ffffeb", 2);
    }

    public Bitmap Filter_14(Bitmap bitmap) {
        // Builds on Filter_5, applies two successive tints, then fades the result to alpha 148 and
        // lays it over the original input.
        return overlay(bitmap, adjustOpacity(ColorFilter(ColorFilter(Filter_5(bitmap), "#725546", 6), "#054e61", 5), 148));
    }

    public Bitmap Filter_15(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, 7f, 1f, 140, 1.57f, 1.16f, 0.84f, 0.77f));
    }

    public Bitmap Filter_16(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -80f, 1.6f, 46, 1.49f, 1.16f, 0.84f, 0.77f));
    }

    public Bitmap Filter_17(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -74f, 1f, 46, 1.48f, 1.16f, 0.84f, 0.77f));
    }

    public Bitmap Filter_18(Bitmap bitmap) {
        Bitmap colorLayerBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        // A solid opaque colour layer the size of the input; it is mutable, so eraseColor can fill
        // it.
        colorLayerBmp.eraseColor(Color.parseColor("#6c2133"));
        return sho_filters.ProcessingBitmap(bitmap, colorLayerBmp, 5);
    }

    public Bitmap Filter_19(Bitmap bitmap) {
        return White_BG(setAdj_fx(bitmap, -16f, 1f, 170, 1.17f, 0.97f, 1.27f, 0.85f));
    }

    public Bitmap Filter_20(Bitmap bitmap) {
        return sho_filters.ProcessingBitmap(bitmap, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Filters_BGs[3]), bitmap.getWidth(), bitmap.getHeight(), false), 6);
    }

    public Bitmap Filter_21(Bitmap bitmap) {
        Bitmap map = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Filters_BGs[2]), bitmap.getWidth(), bitmap.getHeight(), false);
        // The same scaled texture is applied twice in a row with mode 6, which strengthens its
        // effect compared with Filter_20, Filter_22 and Filter_24.
        return sho_filters.ProcessingBitmap(sho_filters.ProcessingBitmap(bitmap, map, 6), map, 6);
    }

    public Bitmap Filter_22(Bitmap bitmap) {
        return sho_filters.ProcessingBitmap(bitmap, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Filters_BGs[1]), bitmap.getWidth(), bitmap.getHeight(), false), 6);
    }

    public Bitmap Filter_23(Bitmap bitmap) {
        // Filter_3 output is faded to alpha 90 and composited over the input through
        // sho_filters.overlay. Filter_28 repeats this chain and differs only in its second tint
        // colour.
        return ColorFilter(ColorFilter(sho_filters.overlay(bitmap, adjustOpacity(Filter_3(bitmap), 90)), "#3f0f40", 7), "#81ae80", 6);
    }

    public Bitmap Filter_24(Bitmap bitmap) {
        return sho_filters.ProcessingBitmap(bitmap, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Filters_BGs[0]), bitmap.getWidth(), bitmap.getHeight(), false), 6);
    }

    public Bitmap Filter_25(Bitmap bitmap) {
        return sho_filters.overlay(bitmap, adjustOpacity(White_BG(setAdj_fx(bitmap, -37f, 1.83f, 71, 0.74f, 0.90f, 1.35f, 0.85f)), 128));
    }

    public Bitmap Filter_26(Bitmap bitmap) {
        return ColorFilter(bitmap, "#3d107b", 7);
    }

    public Bitmap Filter_27(Bitmap bitmap) {
        // Contrast stays at 1, and only brightness is raised by 80 before the layer is faded to
        // alpha 90 and tinted twice.
        return ColorFilter(ColorFilter(sho_filters.overlay(bitmap, adjustOpacity(setContrast_Brightness(bitmap, 1f, 80f), 90)), "#724549", 5), "#834d69", 6);
    }

    public Bitmap Filter_28(Bitmap bitmap) {
        return ColorFilter(ColorFilter(sho_filters.overlay(bitmap, adjustOpacity(Filter_3(bitmap), 90)), "#3f0f40", 7), "#80aeab", 6);
    }

    public Bitmap Filter_29(Bitmap bitmap) {
        return ColorFilter(bitmap, "#205a85", 6);
    }

    /**
     * Sketch Filter
     *
     * @param bitmap
     * @return bitmap
     */
    public Bitmap Filter_30(Bitmap bitmap) {
        Bitmap bitmapBG = Filter_5(bitmap);
        // The BLOCK and SKETCH versions are both taken from the same Filter_5 output, so the two
        // layers match in size and tone.
        Bitmap bitmapBlock = ImageFilter.applyFilter(bitmapBG, ImageFilter.Filter.BLOCK);
        Bitmap sketch = ImageFilter.applyFilter(bitmapBG, ImageFilter.Filter.SKETCH);
        sketch = sho_filters.ProcessingBitmap(sketch, bitmapBlock, 2);
        // The merged sketch goes through Filter_5 a second time, then is faded to alpha 128 before
        // being blended onto the original input with mode 6.
        sketch = Filter_5(sketch);
        sketch = adjustOpacity(sketch, 128);
        return sho_filters.ProcessingBitmap(bitmap, sketch, 6);
    }

    /**
     * Sketch Filter on an inverted sketch texture
     *
     * @param bitmap
     * @return bitmap
     */
    public Bitmap Filter_31(Bitmap bitmap) {
        Bitmap bitmapBG = Filter_5(bitmap);
        // The paper-like texture is scaled to the input size, then inverted before it is blended
        // in as the top layer.
        Bitmap texture = sho_filters.doInvert(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sketch_texture), bitmap.getWidth(), bitmap.getHeight(), false));

        Bitmap sketch = ImageFilter.applyFilter(bitmapBG, ImageFilter.Filter.SKETCH);
        Bitmap bitmapBlock = ImageFilter.applyFilter(bitmapBG, ImageFilter.Filter.BLOCK);
        // Unlike Filter_30, the block image is the base and the sketch is the layer here, and the
        // original input is not blended back in.
        sketch = sho_filters.ProcessingBitmap(bitmapBlock, sketch, 2);

        return sho_filters.ProcessingBitmap(sketch, texture, 5);
    }

    /**
     * Sharp focus Filter
     *
     * @param bitmap
     * @return bitmap
     */
    public Bitmap Filter_32(Bitmap bitmap) {
        Bitmap bitmapBG = sho_filters.ProcessingBitmap(bitmap, sho_filters.Shoblur(bitmap, 10f, context), 6);
        return ImageFilter.applyFilter(bitmapBG, ImageFilter.Filter.SHARPEN);
    }

    /**
     * Oil Filter
     *
     * @param bitmap
     * @return bitmap
     */
    public Bitmap Filter_33(Bitmap bitmap) {
        return ImageFilter.applyFilter(bitmap, ImageFilter.Filter.OIL);
    }

    public Bitmap Filter_34(Bitmap bitmap) {
        Bitmap bitmapBG = setContrast_Brightness(bitmap, 1f, 40f);
        // A saturation of 250 means a factor of 2.5, which exaggerates colours before replaceColor
        // picks out ranges of them.
        Bitmap Over_neon = setSaturation(bitmapBG, 250);
        Over_neon = sho_filters.replaceColor(Over_neon, 50, 255, 0, 100, 0, 100, 0);
        Over_neon = sho_filters.replaceColor(Over_neon, 190, 255, 0, 130, 0, 255, 0);

        // cut the replaced-color layer out of the brightened image
        Bitmap neonCutOut = AlphaCut(bitmapBG, Over_neon);

        White_BG(Over_neon);
        Bitmap grayscale = sho_filters.toGrayscale(bitmapBG);

        // The cut-out is blurred strongly (40f), faded to alpha 128, and laid over a grayscale
        // copy; the final saturation boost then acts on the recoloured glow.
        Bitmap blurred = sho_filters.Shoblur(neonCutOut, 40f, this.context);
        blurred = adjustOpacity(blurred, 128);
        grayscale = sho_filters.overlay(grayscale, blurred);
        return setSaturation(grayscale, 250);
    }


    /**
     * Old Paper Filter
     *
     * @param bitmap
     * @return bitmap
     */
    public Bitmap Filter_35(Bitmap bitmap) {
        Bitmap paperTexture = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.old_paper), bitmap.getWidth(), bitmap.getHeight(), false);
        // Grayscale conversion comes before the texture blend, so any colour in the result comes
        // from the paper texture.
        bitmap = sho_filters.toGrayscale(bitmap);
        return sho_filters.ProcessingBitmap(bitmap, paperTexture, 2);

    }

    /**
     * Lavender color layer Filter
     * @param bitmap
     * @return bitmap
     */

    public Bitmap Filter_36(Bitmap bitmap) {
        Bitmap colorLayerBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        colorLayerBmp.eraseColor(Color.parseColor("#bd59d4"));
        // The lavender layer is faded to alpha 100 of 255 before blending with mode 5, which
        // weakens the tint compared with the full-opacity layer in Filter_18.
        colorLayerBmp = adjustOpacity(colorLayerBmp,100);
        return sho_filters.ProcessingBitmap(bitmap, colorLayerBmp, 5);
    }
    /**
     * White BG For Transparent Bitmap
     *
     * @param bitmap
     * @return bitmap
     */
    public Bitmap White_BG(Bitmap bitmap) {
        Bitmap map = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Opaque white base: wherever the drawn bitmap is fully transparent, the output is white,
        // and partly transparent pixels are mixed toward white.
        map.eraseColor(0xffffffff);
        return overlay(map, bitmap);
    }

    /**
     * Black BG For Transparent Bitmap
     *
     * @param bitmap
     * @return bitmap
     */
    private Bitmap Black_BG(Bitmap bitmap) {
        Bitmap map = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        map.eraseColor(0xff000000);
        return overlay(map, bitmap);
    }

    /**
     * Applies contrast/brightness, saturation and color scale in one step
     *
     * @param bitmap
     * @param Brightness
     * @param Contrast
     * @param sat  Saturation in percent
     * @param Red
     * @param Green
     * @param Blue
     * @param Alpha
     * @return Return bitmap
     */
    public Bitmap setAdj_fx(Bitmap bitmap, float Brightness, float Contrast, int sat, float Red, float Green, float Blue, float Alpha) {
        // setAdj_fx takes brightness before contrast, but setContrast_Brightness takes contrast
        // first, so the arguments are swapped here on purpose. The three steps run in this order:
        // contrast/brightness, then saturation, then ColorScale.
        bitmap = setContrast_Brightness(bitmap, Contrast, Brightness);
        bitmap = setSaturation(bitmap, sat);
        return sho_filters.ColorScale(bitmap, Red, Green, Blue, Alpha);
    }


    /**
     * Contrast and brightness
     *
     * @param src Original bitmap
     * @return Returns the adjusted bitmap.
     */
    public Bitmap setContrast_Brightness(Bitmap src, float contrast, float brightness) {
        return sho_filters.changeBitmapContrastBrightness(src, contrast, brightness);
    }

    /**
     * Saturation
     *
     * @param src        Original bitmap
     * @param saturation Saturation param
     * @return Returns a mutable bitmap.
     */

    public Bitmap setSaturation(Bitmap src, int saturation) {

        ColorMatrix cm = new ColorMatrix();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        Paint paint = new Paint();
        paint.setColorFilter(filter);

        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The integer percent becomes a float factor, so 100 leaves colours unchanged, 0 gives
        // grayscale and 250 gives 2.5; dividing by 100.0f avoids integer truncation, which would
        // turn 114 into 1.
        cm.setSaturation(saturation / 100.0f);
        filter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(filter);
        canvas.drawBitmap(src, 0, 0, paint);

        return output;
    }


    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {

        // The output always takes bmp1's size. bmp2 is drawn at the origin with normal source-over
        // blending, so any part of it beyond bmp1's bounds is clipped.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);

        return bmOverlay;
    }
    /**
     * Alpha Cut one bitmap by other bitmap alpha channel
     *
     * @param originalBitmap
     * @param RemoveBitmap
     * @return
     */

    private Bitmap AlphaCut(Bitmap originalBitmap,Bitmap RemoveBitmap){

        // The result uses originalBitmap's size and config.
        Bitmap mutableBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint2 = new Paint();
        // The original must be drawn first so that the following DST_OUT draw has destination
        // pixels to erase.
        canvas.drawBitmap(originalBitmap, 0, 0, paint1);
        // DST_OUT erases the already drawn originalBitmap wherever RemoveBitmap is opaque. Where
        // RemoveBitmap is transparent, originalBitmap is kept.
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(RemoveBitmap, 0, 0, paint1);
        return mutableBitmap;
    }

    /**
     * Alpha fx on bitmap
     * @param bitmap
     * @param alpha
     * @return
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int alpha) {
        // Canvas needs a mutable bitmap. An immutable input is copied as ARGB_8888, while a
        // mutable input is changed in place and the same object is returned.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(bitmap);
        // Only the low 8 bits are kept, so 300 becomes 44; the colour is black with that alpha.
        int colour = (alpha & 0xFF) << 24;
        // DST_IN keeps existing pixels but multiplies their alpha by alpha/255; for example, 128
        // turns an opaque pixel into about half-transparent, and 255 leaves alpha unchanged.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return bitmap;
    }

    /**
     * Color filter
     *
     * @param bitmap
     * @param colorCode
     * @param Mode
     * @return
     */
    public Bitmap ColorFilter(Bitmap bitmap, String colorCode, int Mode) {
        Bitmap colorLayerBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Color.parseColor throws IllegalArgumentException for a malformed code; a six-digit code
        // gives an opaque colour.
        colorLayerBmp.eraseColor(Color.parseColor(colorCode));
        // With alpha 255, DST_IN leaves the already opaque layer as it is; the fresh bitmap is
        // mutable, so it is edited in place.
        colorLayerBmp = adjustOpacity(colorLayerBmp,255);
        return sho_filters.ProcessingBitmap(bitmap, colorLayerBmp, Mode);
    }
}

/*
 * Builds glitch effects on bitmaps through ten indexed presets. A preset may first pre-filter the
 * input with Myfilters and may blend in a texture, colour or flare drawable with SHO_Filters mode
 * 7. It then hands the result to doGlitch. doGlitch builds red, green and blue layers from the
 * input with mode 2 and shifts one of them right. It cuts a masked copy of the input, shifts that
 * left, and restacks the layers with mode 5 or overlay. Drawable ids come from the Glitch_Buttons
 * tables, and every call decodes and scales its resources anew.
 */
package com.cyletra.Actions.Glitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.cyletra.Fx.Myfilters;
import com.cyletra.R;
import com.cyletra.SHO_Filters;

public class GlitchFx {
    Glitch_Buttons glitch_buttons = new Glitch_Buttons();
    SHO_Filters sho_filters = new SHO_Filters();

    private Context context;
    private Myfilters myfilters;

    public GlitchFx(Context context){
        this.context = context;
        myfilters = new Myfilters(this.context);
    }

    /**
     * Indexes 0 to 9 pick the same filter and method pairing as ChooseGlitch, but with shifts of
     * only 1 to 3 pixels and a stronger 200 opacity at case 6. Any other index returns null.
     */
    public Bitmap ChooseGlitchIcons(Bitmap bitmap,int glitch_index){
        switch (glitch_index){
            case 0:
                return  Glitch_1(bitmap,2,1);
            case 1:
                return Glitch_6(bitmap,2,1);
            case 2:
                Bitmap bm_2 = myfilters.Filter_13(bitmap);
                return Glitch_9(bm_2,2,1);
            case 3:
                Bitmap bm_3 = myfilters.Filter_11(bitmap);
                return Glitch_4(bm_3,2,1);
            case 4:
                return  Glitch_5(bitmap,2,1);
            case 5:
                Bitmap bm_5 = myfilters.Filter_10(bitmap);
                return Glitch_2(bm_5,2,1);
            case 6:
                Bitmap bm_6 = myfilters.Filter_8(bitmap);
                // Fades the filtered copy to 200 of 255 alpha and lays it over the unfiltered
                // original before the glitch runs.
                bm_6 = myfilters.adjustOpacity(bm_6,200);
                bm_6 = myfilters.overlay(bitmap,bm_6);
                return Glitch_7(bm_6,2,1);
            case 7:
                return Glitch_3(bitmap,3,1);
            case 8:
                Bitmap bm_8 = myfilters.Filter_4(bitmap);
                return Glitch_8(bm_8,1,1);
            case 9:
                Bitmap bm_9 = myfilters.Filter_4(bitmap);
                return Glitch_10(bm_9,1,1);
            default:
                return null;
        }
    }

    /**
     * The full-strength variant. For example, index 5 applies Filter_10, then Glitch_2 shifts red
     * 20 px right and the masked cut layer 15 px left.
     */
    public Bitmap ChooseGlitch(Bitmap bitmap,int glitch_index){
        switch (glitch_index){
            case 0:
                return  Glitch_1(bitmap,20,10);
            case 1:
                return Glitch_6(bitmap,20,12);
            case 2:
                Bitmap bm_2 = myfilters.Filter_13(bitmap);
                return Glitch_9(bm_2,20,12);
            case 3:
                Bitmap bm_3 = myfilters.Filter_11(bitmap);
                return Glitch_4(bm_3,20,6);
            case 4:
                return  Glitch_5(bitmap,20,10);
            case 5:
                Bitmap bm_5 = myfilters.Filter_10(bitmap);
                return Glitch_2(bm_5,20,15);
            case 6:
                Bitmap bm_6 = myfilters.Filter_8(bitmap);
                // An alpha of 128 is about half of 255, so the filtered copy shows more faintly
                // over the original than at icon size.
                bm_6 = myfilters.adjustOpacity(bm_6,128);
                bm_6 = myfilters.overlay(bitmap,bm_6);
                return Glitch_7(bm_6,20,6);
            case 7:
                return Glitch_3(bitmap,30,8);
            case 8:
                Bitmap bm_8 = myfilters.Filter_4(bitmap);
                return Glitch_8(bm_8,15,10);
            case 9:
                Bitmap bm_9 = myfilters.Filter_4(bitmap);
                return Glitch_10(bm_9,10,20);
            default:
                return null;
        }
    }

    /**
     * RSFX is the right shift in pixels for the chosen colour layer, and LSFX is the left shift
     * for the masked cut layer. Both are passed through to doGlitch.
     */
    public Bitmap Glitch_1(Bitmap bitmap,int RSFX,int LSFX){
        Bitmap filter = BitmapFactory.decodeResource(context.getResources(), R.drawable.glitch_texture_1);
        // The mutable RGB_565 copy drops any alpha the texture had before it is scaled and
        // blended.
        filter = filter.copy(Bitmap.Config.RGB_565, true);
        // Scaling to the input's exact width and height lets the texture line up pixel for pixel
        // in the mode 7 blend. The false argument turns off bilinear filtering.
        filter = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap = sho_filters.ProcessingBitmap(bitmap,filter,7);
        return doGlitch(bitmap,Color.RED,RSFX,LSFX,glitch_buttons.Glitch_Masks[0]);
    }

    public Bitmap Glitch_2(Bitmap bitmap,int RSFX,int LSFX){
        return doGlitch(bitmap,Color.RED,RSFX,LSFX,glitch_buttons.Glitch_Masks[1]);
    }

    public Bitmap Glitch_3(Bitmap bitmap,int RSFX,int LSFX){
        Bitmap filter = BitmapFactory.decodeResource(context.getResources(), glitch_buttons.Glitch_color[1]);
        filter = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap = sho_filters.ProcessingBitmap(bitmap,filter,7);
        return doGlitch(bitmap,Color.BLUE,RSFX,LSFX,glitch_buttons.Glitch_Masks[2]);
    }

    public Bitmap Glitch_4(Bitmap bitmap,int RSFX,int LSFX){
        Bitmap filter = BitmapFactory.decodeResource(context.getResources(), glitch_buttons.Glitch_color[2]);
        filter = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap = sho_filters.ProcessingBitmap(bitmap,filter,7);
        return doGlitch(bitmap,Color.GREEN,RSFX,LSFX,glitch_buttons.Glitch_Masks[0]);
    }

    public Bitmap Glitch_5(Bitmap bitmap,int RSFX,int LSFX){
        return doGlitch(bitmap,Color.GREEN,RSFX,LSFX,glitch_buttons.Glitch_Masks[3]);
    }

    public Bitmap Glitch_6(Bitmap bitmap,int RSFX,int LSFX){
        Bitmap filter = BitmapFactory.decodeResource(context.getResources(), glitch_buttons.Glitch_color[3]);
        filter = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap = sho_filters.ProcessingBitmap(bitmap,filter,7);
        return doGlitch(bitmap,Color.RED,RSFX,LSFX,glitch_buttons.Glitch_Masks[7]);
    }

    public Bitmap Glitch_7(Bitmap bitmap,int RSFX,int LSFX){
        return doGlitch(bitmap,Color.RED,RSFX,LSFX,glitch_buttons.Glitch_Masks[5]);
    }

    public Bitmap Glitch_8(Bitmap bitmap,int RSFX,int LSFX){
        Bitmap filter = BitmapFactory.decodeResource(context.getResources(), R.drawable.dust_1);
        filter = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap = sho_filters.ProcessingBitmap(bitmap,filter,7);
        return doGlitch(bitmap,Color.RED,RSFX,LSFX,glitch_buttons.Glitch_Masks[6]);
    }

    public Bitmap Glitch_9(Bitmap bitmap,int RSFX,int LSFX){
        Bitmap filter = BitmapFactory.decodeResource(context.getResources(), glitch_buttons.Glitch_color[4]);
        filter = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap = sho_filters.ProcessingBitmap(bitmap,filter,7);
        return doGlitch(bitmap,Color.RED,RSFX,LSFX,glitch_buttons.Glitch_Masks[7]);
    }

    public Bitmap Glitch_10(Bitmap bitmap,int RSFX,int LSFX){
        Bitmap filter = BitmapFactory.decodeResource(context.getResources(), glitch_buttons.Glitch_Flares[6]);
        filter = Bitmap.createScaledBitmap(filter, bitmap.getWidth(), bitmap.getHeight(), false);
        // The flare is faded to alpha 200 before blending, so the image underneath stays partly
        // visible through it.
        filter = myfilters.adjustOpacity(filter,200);
        bitmap = sho_filters.ProcessingBitmap(bitmap,filter,7);
        filter = BitmapFactory.decodeResource(context.getResources(), glitch_buttons.Glitch_Flares[6]);
        return doGlitch(bitmap,Color.RED,RSFX,LSFX,glitch_buttons.Glitch_Masks[9]);
    }

   /**
    * channel must be Color.RED, Color.BLUE or Color.GREEN. Any other value returns the RGB_565
    * copy with no glitch applied. mask is a drawable id whose alpha decides which pixels enter the
    * shifted cut layer.
    */
   public Bitmap doGlitch(Bitmap bitmap,int channel,int RSFX,int LSFX,int mask){

       Bitmap duplicate = bitmap.copy(Bitmap.Config.RGB_565, true);//------>(Lost Alpha Here)

       // Each colour layer starts as a solid bitmap of the input's size filled with one colour,
       // which mode 2 then combines with the input.
       Bitmap redBM = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.RGB_565);
       redBM.eraseColor(Color.RED);
       redBM = sho_filters.ProcessingBitmap(bitmap,redBM,2);

       Bitmap blueBM = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.RGB_565);
       blueBM.eraseColor(Color.BLUE);
       blueBM = sho_filters.ProcessingBitmap(bitmap,blueBM,2);

       Bitmap greenBM = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.RGB_565);
       greenBM.eraseColor(Color.GREEN);
       greenBM = sho_filters.ProcessingBitmap(bitmap,greenBM,2);




       // The mask is scaled to the input size so AlphaCut can match it pixel for pixel. The cut
       // piece is then slid left by LSFX.
       Bitmap cutLayer = AlphaCut(bitmap,Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), mask), bitmap.getWidth(), bitmap.getHeight(), false));
       cutLayer = GlitchLShiftBitmap(cutLayer,LSFX);

       // In the red case the cut layer is the base of the mode 5 stack. In the blue and green
       // cases the colour layers are blended first and the cut layer is overlaid on top.
       switch(channel){
        case Color.RED:
            // Only the chosen channel moves right, and the other two layers stay aligned with the
            // input, so the offset shows as a colour fringe.
            redBM = RShiftBitmap(redBM,RSFX);
            bitmap = sho_filters.ProcessingBitmap(cutLayer,greenBM,5);
            bitmap = sho_filters.ProcessingBitmap(bitmap,blueBM,5);
            bitmap = sho_filters.ProcessingBitmap(bitmap,redBM,5);
            return bitmap;
        case Color.BLUE:
            blueBM = RShiftBitmap(blueBM,RSFX);
            bitmap = sho_filters.ProcessingBitmap(greenBM,redBM,5);
            bitmap = sho_filters.ProcessingBitmap(bitmap,blueBM,5);
            bitmap = sho_filters.overlay(bitmap,cutLayer);
            return bitmap;
        case Color.GREEN:
            greenBM = RShiftBitmap(greenBM,RSFX);
            bitmap = sho_filters.ProcessingBitmap(blueBM,redBM,5);
            bitmap = sho_filters.ProcessingBitmap(bitmap,greenBM,5);
            bitmap = sho_filters.overlay(bitmap,cutLayer);
            return bitmap;
        default:
            return duplicate;

    }
    }

    /**
     * The source is drawn at x = delta_r onto a blank bitmap of the same size and config. With
     * width 100 and delta_r 20, result columns 20 to 99 get source columns 0 to 79, and columns 0
     * to 19 keep the new bitmap's initial zeroed pixels.
     */
    private Bitmap RShiftBitmap(Bitmap src,int delta_r) {
        // original image size
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap rShiftBitmap = Bitmap.createBitmap(width, height,src.getConfig());

        Canvas canvas = new Canvas(rShiftBitmap);

        // draw the source bitmap shifted right by delta_r
        canvas.drawBitmap(src, delta_r, 0, null);
        return rShiftBitmap;
    }

    /**
     * Crops the columns from lShift to the right edge and paints them from x = 0 with a CLAMP
     * shader, so the last lShift columns repeat the crop's final column instead of staying blank.
     * With width 100 and lShift 10, columns 90 to 99 repeat source column 99. lShift must be at
     * least 0 and below the width, or the crop throws IllegalArgumentException.
     */
    private Bitmap GlitchLShiftBitmap(Bitmap image,int lShift) {
        int width = image.getWidth();
        int height = image.getHeight();

        Bitmap imageResult = Bitmap.createBitmap(width, height, image.getConfig());
        Bitmap shifted = Bitmap.createBitmap(image,lShift,0,width-lShift,height);
        Canvas canvas = new Canvas(imageResult);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(shifted, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        return imageResult;
    }

    /**
     * The source is drawn into an ARGB_8888 canvas, and the layer is then drawn with DST_IN. This
     * keeps each source pixel scaled by the layer's alpha and ignores the layer's colours, so the
     * result has real transparency even when the source is RGB_565. The layer is drawn at 0,0
     * unscaled, so callers size it to the source.
     */
    private Bitmap AlphaCut(Bitmap source, Bitmap layer) {
        Bitmap bmOverlay = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint2 = new Paint();

        canvas.drawBitmap(source, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(layer, 0 , 0, paint);
        return bmOverlay;
    }
}

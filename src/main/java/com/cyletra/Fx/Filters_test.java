/*
 * An activity that opens the image named by the "Edit_img_URI" intent extra, shows it, and lets
 * nine seek bars adjust it. The hue bar redraws on every step by tinting the original bitmap. Each
 * of the other bars only stores its raw value in a float field while it moves. When that bar is
 * released, setIMG scales the stored values and runs setAdj_fx, a fixed chain: contrast and
 * brightness, then saturation, then colour scaling, then sharpening. Each redraw starts again from
 * Original_Bitmap, so edits don't build on one another.
 */
package com.cyletra.Fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyletra.R;
import com.cyletra.SHO_Filters;

import java.io.IOException;

public class Filters_test extends AppCompatActivity {
    /**
     * The bitmap read from the intent. Every adjustment, hue included, starts from it, so results
     * never compound across redraws.
     */
    Bitmap Original_Bitmap;
    SHO_Filters imageProcessor;

    ImageView imgV;
    TextView txtV;

    SeekBar hue_bar, contrast_bar, brightness_bar, saturation_bar,
            sharpness_bar, red_bar, green_bar, blue_bar, alpha_bar;

    /**
     * Raw seek-bar values shared by the listeners and read by setIMG, which scales them. For
     * example, a red_factor of 100 becomes 1.0.
     */
    float alpha_factor = 30, blue_factor = 100, brightness_factor = 0, contrast_factor = 0, green_factor = 30, hue_factor = 100, red_factor = 100, saturation_factor = 100, sharpness_factor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fx);

        imgV = (ImageView) findViewById(R.id.Fx_imgV);

        hue_bar = (SeekBar) findViewById(R.id.Fx_hue_bar);
        contrast_bar = (SeekBar) findViewById(R.id.Fx_contrast_bar);
        brightness_bar = (SeekBar) findViewById(R.id.Fx_brightness_bar);
        saturation_bar = (SeekBar) findViewById(R.id.Fx_saturation_bar);
        sharpness_bar = (SeekBar) findViewById(R.id.Fx_sharpness_bar);
        red_bar = (SeekBar) findViewById(R.id.Fx_red_bar);
        green_bar = (SeekBar) findViewById(R.id.Fx_green_bar);
        blue_bar = (SeekBar) findViewById(R.id.Fx_blue_bar);
        alpha_bar = (SeekBar) findViewById(R.id.Fx_alfa_bar);

        txtV = (TextView) findViewById((R.id.Fx_txtV));

        imageProcessor = new SHO_Filters();

        // These calls run before any listener is attached, so they never reach onProgressChanged.
        // hue_factor and contrast_factor keep their initial values until the user moves those
        // bars.
        hue_bar.setProgress(30);
        contrast_bar.setProgress(100);


        // Without this extra, or when its image can't be opened, no listener is attached and moving
        // the bars changes nothing.
        if (getIntent().hasExtra("Edit_img_URI")) {
            try {
                Original_Bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(getIntent().getStringExtra("Edit_img_URI")));
                imgV.setImageBitmap(Original_Bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }


            hue_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Unlike the other bars, this one redraws on each progress step and passes
                    // only the hue value. Its result replaces the setIMG output, and the next
                    // release of any other bar replaces it in turn.
                    hue_factor = progress;
                    imgV.setImageBitmap(imageProcessor.tintImage(Original_Bitmap, (int) hue_factor));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            contrast_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This only stores the value. The image is rebuilt in onStopTrackingTouch, so
                    // the whole chain runs once per drag rather than on every step.
                    contrast_factor = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();

                }
            });
            brightness_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // shift the bar so that 250 means unchanged brightness
                    brightness_factor = progress - 250;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();

                }
            });
            red_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The +1 keeps the channel scale above zero: progress 0 becomes 0.01 in
                    // setIMG, and progress 99 becomes 1.0.
                    red_factor = progress + 1;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();
                }
            });
            green_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    green_factor = progress + 1;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();
                }
            });
            blue_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    blue_factor = progress + 1;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();
                }
            });

            alpha_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    alpha_factor = progress + 1;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();

                }
            });

            sharpness_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    sharpness_factor = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();

                }
            });

            saturation_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    saturation_factor = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setIMG();

                }
            });
        }
    }


    public void setIMG() {
        // All divisions are float because the fields are float. Contrast becomes 1 + progress/50,
        // so progress 0 gives 1.0 and 100 gives 3.0. Sharpness and the four channels are divided
        // by 100. Brightness and saturation pass through unscaled; saturation is divided later in
        // setSaturation.
        imgV.setImageBitmap(setAdj_fx(Original_Bitmap, (1 + (contrast_factor / 50)), brightness_factor, (int) saturation_factor, (sharpness_factor / 100), (red_factor / 100), (blue_factor / 100), (green_factor / 100), (alpha_factor / 100)));

    }


    public Bitmap setAdj_fx(Bitmap bitmap, float contrast, float brightness, int saturation, float sharpness, float red, float blue, float green, float alpha) {
        Bitmap result;
        // The label shows the values as this method receives them, that is, after setIMG has
        // scaled them.
        txtV.setText("Br: " + String.valueOf(brightness) + "/ Con: " + String.valueOf(contrast) + "/ Sat: " + String.valueOf(saturation) + "/ Sha: " + String.valueOf(sharpness) + "/ R: " + String.valueOf(red) + "/ G: " + String.valueOf(green) + "/ B: " + String.valueOf(blue) + "/ A: " + String.valueOf(alpha));
        // Each step takes the previous step's bitmap. Reordering the steps changes the result, for
        // example sharpening before or after colour scaling.
        result = this.setContrast_Brightness(bitmap, contrast, brightness);
        result = this.setSaturation(result, saturation);
        result = new SHO_Filters().ColorScale(result, red, green, blue, alpha);
        result = this.sharpen(result, sharpness);
        return result;
    }

    public Bitmap setContrast_Brightness(Bitmap bitmap, float contrast, float brightness) {
        // Thin wrapper so setAdj_fx can call every step through this activity.
        return imageProcessor.changeBitmapContrastBrightness(bitmap, contrast, brightness);
    }


    private Bitmap sharpen(Bitmap bmpOriginal, float level) {
        Bitmap bmpSharpened = null;


        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();


        // The output has the same size as the input and uses ARGB_8888. That matches the four-byte
        // U8_4 element the convolution script is created with.
        bmpSharpened = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);


        // 3x3 sharpening kernel: boosts the centre pixel against its four neighbours
        float[] sharpConfig = new float[]{
                0.0f, -level * 1, 0.0f, -level * 1, level * 4 + 1, -level * 1, 0.0f, -level * 1, 0.0f};

        // A fresh RenderScript context is created on every call and destroyed before returning.
        RenderScript rs = RenderScript.create(this);
        Allocation allocIn = Allocation.createFromBitmap(rs, bmpOriginal);
        Allocation allocOut = Allocation.createFromBitmap(rs, bmpSharpened);

        ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));

        script.setInput(allocIn);
        script.setCoefficients(sharpConfig);
        script.forEach(allocOut);
        // The result is copied out of the allocation into bmpSharpened before the context is
        // destroyed, which is why this line must come before rs.destroy().
        allocOut.copyTo(bmpSharpened);

        rs.destroy();


        return bmpSharpened;

    }


    public Bitmap setSaturation(Bitmap bitmap, int saturation) {

        ColorMatrix saturationMatrix = new ColorMatrix();
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(saturationMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);
        // The output is sized from Original_Bitmap, not from the bitmap argument.
        Bitmap result = Bitmap.createBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The percentage becomes a ColorMatrix saturation factor: 100 gives 1.0 (unchanged), 0
        // gives grayscale, and values above 100 boost saturation. The paint gets a new filter
        // because this change is made after the first filter was built.
        saturationMatrix.setSaturation(saturation / 100.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
        // The input is drawn at the origin through the saturation filter, so the result holds the
        // adjusted pixels.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return result;


    }


}

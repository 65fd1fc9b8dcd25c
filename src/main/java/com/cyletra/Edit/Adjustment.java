/*
 * Runs an image-adjustment screen. It loads a bitmap from an app-private file named by the
 * launching intent's "IMG" extra and shows it in a GPUImageView. Six sliders, each 0 to 100, drive
 * a GPU filter chain of contrast, brightness, saturation, white balance, vignette and sharpness.
 * Each slider change stores its value in a field and rebuilds the whole filter group from all six
 * fields. The six tool buttons highlight themselves, show only their own slider and start a
 * background CPU rendering of the same adjustments into FINAL_BITMAP. The confirm button reads
 * back the GPU-filtered bitmap, writes it as a PNG and opens the Edit screen with its file name,
 * while back first shows a warning panel unless a stored preference skips it.
 */
package com.cyletra.Edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.Util.CommonStuff;
import com.cyletra.android_image_editing_filters.filter.Vignette;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Fields ending in _opacity or _Opacity hold the raw 0–100 slider values; they become filter
 * parameters only when filters are built, in applyFilters for the GPU preview and in setIMG for
 * the CPU path.
 */
public class Adjustment extends Activity {
    GPUImageFilterGroup filterGroup;
    /**
     * Indexed by button number minus one, as passed to AdjButtonsSelected: contrast 0, brightness
     * 1, saturation 2, vignette 3, warm 4, sharpen 5.
     */
    private ImageView[] Adjbtns = new ImageView[6];
    private Button Warning_cancelbtn,Warning_setbtn;
    private ImageView back_btn;
    /**
     * Assigned only here, so setIMG keeps taking its Blur_opacity == 0 branch.
     */
    private float Blur_opacity = 0;
    /**
     * Starting values match the slider defaults set in onCreate; 50 for contrast, brightness,
     * saturation and warm is what applyFilters maps to contrast 1.0, brightness 0, saturation 1.0
     * and temperature 5000.
     */
    private float Brightness_opacity = 50;
    private float Contrast_opacity = 50;
    /**
     * Set to 1 only by the warning panel's set button, which lets onBackPressed close the screen
     * instead of showing the warning again.
     */
    private int FinishActivityFlag = 0;
    private float Saturation_opacity = 50;
    private float Sharpen_Opacity = 0;
    /**
     * Gates FilterImageTask's rendering; 1 is its only value in this class, so every run renders.
     */
    private int Thread_Flag = 1;
    /**
     * Vignette mask layer, created in onCreate at the source's size and then replaced on each CPU
     * render by ProcessingBitmap, which receives the previous mask as input.
     */
    private Bitmap Vignette_Bitmap = null;
    private float Vignette_opacity = 0;
    private float Warm_opacity = 50;
    private GPUImageBrightnessFilter BrightnessFilter;
    private GPUImageContrastFilter ContrastFilter;
    private GPUImageSaturationFilter SatFilter;
    private GPUImageWhiteBalanceFilter WarmFilter;
    private LinearLayout Warning_Panel;
    private ImageView contrast_btn;
    private Slider brightness_seek,warm_seek, saturation_seek, contrast_seek, sharpen_seek, vignette_seek;
    private GPUImageView mGPUImage;
    private ImageView brightness_btn, warm_btn, true_btn, saturation_btn, sharpen_btn, vignette_btn;
    private FrameLayout progressBarLayout;
    private ProgressView progressBar;
    private CheckBox checkBox;

    /**
     * A single instance reused by every filter group applyFilters builds; only its start distance
     * changes per build, while the center, color and end set in onCreate stay.
     */
    private GPUImageVignetteFilter VignetteFilter;

    private Bitmap Original_Bitmap;
    /**
     * Holds the result of the latest background CPU render.
     */
    private Bitmap FINAL_BITMAP;

    /**
     * Normalized image coordinates, so (0.5, 0.5) centers the vignette.
     */
    PointF centerPoint = new PointF();
    private CommonStuff commonStuff = new CommonStuff();
    private List<GPUImageFilter> filters = new LinkedList<>();


    /**
     * Shows the progress overlay on the UI thread, writes and hands on the bitmap in the
     * background, then hides the overlay again.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {
        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Clears "Native" from the Edit screen's stored intent, if present, before the new
            // image is sent there.
            if (Edit.Edit_Intent.hasExtra("Native")) {
                Edit.Edit_Intent.removeExtra("Native");
            }

            // params[0] is the GPU-filtered bitmap read on the UI thread when the task was
            // started; sendBitmap recycles it after writing, so it cannot be drawn or read
            // afterwards.
            sendBitmap(params[0], Edit.class, "IMG");
            return null;
        }
    }

    /**
     * Renders the adjustments on the CPU, off the UI thread, from Original_Bitmap into
     * FINAL_BITMAP; the on-screen preview comes from the GPU filters instead.
     */
    private class FilterImageTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (Thread_Flag == 1) {
                // Starts from the unmodified source on each run, so adjustments do not stack; the
                // shared Vignette_Bitmap is the one piece carried from run to run.
                FINAL_BITMAP = setIMG(Original_Bitmap);
            }
            return FINAL_BITMAP;
        }
    }

    /**
     * Binds views, loads the source image, then wires sliders and buttons; Adjbtns must be fully
     * filled before AdjButtonsSelected is first called, since that method walks all six entries.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjustment);
        Warning_Panel = (LinearLayout) findViewById(R.id.Adj_warning_panel);
        progressBar = (ProgressView) findViewById(R.id.progressBarAdj);
        Warning_cancelbtn = (Button) findViewById(R.id.Adj_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Adj_warning_setbtn);
        checkBox = (CheckBox)findViewById(R.id.Warning_CheckBox_Adj);
        back_btn = (ImageView) findViewById(R.id.Adj_Back_Btn);
        true_btn = (ImageView) findViewById(R.id.Adj_True_Btn);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarAdj_Layout);

        // The warning panel and progress overlay start hidden; ShowPop and SendTask's onPreExecute
        // reveal them later.
        Warning_Panel.setVisibility(View.INVISIBLE);
        progressBar.stop();
        progressBarLayout.setVisibility(View.INVISIBLE);

        sho_filters = new SHO_Filters();


        mGPUImage = (GPUImageView) findViewById(R.id.Adj_imageV);

        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;
        // Black vignette with start 0.3 and end 0.75; applyFilters overwrites the start on every
        // build, so 0.3 holds only until the first slider change.
        VignetteFilter = new GPUImageVignetteFilter(
                centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);


        // Without an "IMG" extra no image is loaded or shown.
        if (getIntent().hasExtra("IMG")) {

            // retrieveBitmap yields null when the file cannot be opened or decoded.
            Original_Bitmap = retrieveBitmap("IMG");
            // Vignette Set
            Vignette_Bitmap = Bitmap.createBitmap(
                    Original_Bitmap.getWidth(), Original_Bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // Vignette builds the initial mask from a blank bitmap the size of the source.
            Vignette v = new Vignette(Vignette_Bitmap);
            Vignette_Bitmap = v.executeFilter();

            mGPUImage.setImage(Original_Bitmap);
        }

        PointF center = new PointF();
        center.x = 0.5f;
        center.y = 0.5f;

        contrast_btn = (ImageView) findViewById(R.id.Adj_Contrast_btn);
        brightness_btn = (ImageView) findViewById(R.id.Adj_Brightness_btn);
        saturation_btn = (ImageView) findViewById(R.id.Adj_Saturation_btn);
        vignette_btn = (ImageView) findViewById(R.id.Adj_Vignette_btn);
        sharpen_btn = (ImageView) findViewById(R.id.Adj_Sharpen_btn);
        warm_btn = (ImageView) findViewById(R.id.Adj_Warm_btn);

        // Slots follow the numbers the click handlers pass to AdjButtonsSelected, not the order of
        // these lines: warm passes 5 and sits at index 4, sharpen passes 6 and sits at index 5.
        Adjbtns[0] = contrast_btn;
        Adjbtns[1] = brightness_btn;
        Adjbtns[2] = saturation_btn;
        Adjbtns[5] = sharpen_btn;
        Adjbtns[3] = vignette_btn;
        Adjbtns[4] = warm_btn;

        // Contrast starts highlighted, matching the only slider made visible below.
        AdjButtonsSelected(1);

        contrast_seek = (Slider) findViewById(R.id.Contrast_Slider);
        brightness_seek = (Slider) findViewById(R.id.Brightness_Slider);
        saturation_seek = (Slider) findViewById(R.id.Saturation_Slider);
        vignette_seek = (Slider) findViewById(R.id.Vignette_Slider);
        sharpen_seek = (Slider) findViewById(R.id.Sharpen_Slider);
        warm_seek = (Slider) findViewById(R.id.Warm_Slider);

        contrast_seek.setVisibility(View.VISIBLE);
        brightness_seek.setVisibility(View.GONE);
        saturation_seek.setVisibility(View.GONE);
        vignette_seek.setVisibility(View.GONE);
        sharpen_seek.setVisibility(View.GONE);
        warm_seek.setVisibility(View.GONE);

        // All sliders share the 0–100 range, so range() can map each onto its own filter
        // parameter.
        contrast_seek.setValueRange(0, 100, false);
        brightness_seek.setValueRange(0, 100, false);
        saturation_seek.setValueRange(0, 100, false);
        vignette_seek.setValueRange(0, 100, false);
        sharpen_seek.setValueRange(0, 100, false);
        warm_seek.setValueRange(0, 100, false);

        contrast_seek.setValue(50, false);
        brightness_seek.setValue(50, false);
        saturation_seek.setValue(50, false);
        vignette_seek.setValue(0, false);
        sharpen_seek.setValue(0, false);
        warm_seek.setValue(50, false);

        // Each tool button highlights its slot, shows only its own slider and starts a CPU render
        // with the current values.
        warm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjButtonsSelected(5);
                contrast_seek.setVisibility(View.GONE);
                brightness_seek.setVisibility(View.GONE);
                saturation_seek.setVisibility(View.GONE);
                vignette_seek.setVisibility(View.GONE);
                sharpen_seek.setVisibility(View.GONE);
                warm_seek.setVisibility(View.VISIBLE);
                onFilterChange();
            }
        });

        vignette_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjButtonsSelected(4);
                contrast_seek.setVisibility(View.GONE);
                brightness_seek.setVisibility(View.GONE);
                saturation_seek.setVisibility(View.GONE);
                vignette_seek.setVisibility(View.VISIBLE);
                sharpen_seek.setVisibility(View.GONE);
                warm_seek.setVisibility(View.GONE);
                onFilterChange();
            }
        });

        sharpen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjButtonsSelected(6);
                contrast_seek.setVisibility(View.GONE);
                brightness_seek.setVisibility(View.GONE);
                saturation_seek.setVisibility(View.GONE);
                vignette_seek.setVisibility(View.GONE);
                sharpen_seek.setVisibility(View.VISIBLE);
                warm_seek.setVisibility(View.GONE);
                onFilterChange();
            }
        });

        contrast_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjButtonsSelected(1);
                contrast_seek.setVisibility(View.VISIBLE);
                brightness_seek.setVisibility(View.GONE);
                saturation_seek.setVisibility(View.GONE);
                vignette_seek.setVisibility(View.GONE);
                sharpen_seek.setVisibility(View.GONE);
                warm_seek.setVisibility(View.GONE);
                onFilterChange();
            }
        });

        saturation_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjButtonsSelected(3);
                contrast_seek.setVisibility(View.GONE);
                brightness_seek.setVisibility(View.GONE);
                saturation_seek.setVisibility(View.VISIBLE);
                vignette_seek.setVisibility(View.GONE);
                sharpen_seek.setVisibility(View.GONE);
                warm_seek.setVisibility(View.GONE);
                onFilterChange();
            }
        });

        brightness_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjButtonsSelected(2);
                contrast_seek.setVisibility(View.GONE);
                brightness_seek.setVisibility(View.VISIBLE);
                saturation_seek.setVisibility(View.GONE);
                vignette_seek.setVisibility(View.GONE);
                sharpen_seek.setVisibility(View.GONE);
                warm_seek.setVisibility(View.GONE);
                onFilterChange();
            }
        });

        // Each slider stores its new integer value and rebuilds the GPU filter group from all six
        // stored values, so moving one slider keeps the effects of the others.
        contrast_seek
                .setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

                    @Override
                    public void onPositionChanged(Slider view,
                                                  boolean fromUser, float oldPos, float newPos,
                                                  int oldValue, int newValue) {
                        Contrast_opacity = newValue;
                        RefreshFilters();
                    }
                });

        brightness_seek
                .setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

                    @Override
                    public void onPositionChanged(Slider view,
                                                  boolean fromUser, float oldPos, float newPos,
                                                  int oldValue, int newValue) {
                        Brightness_opacity = newValue;
                        RefreshFilters();
                    }
                });

        vignette_seek
                .setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

                    @Override
                    public void onPositionChanged(Slider view,
                                                  boolean fromUser, float oldPos, float newPos,
                                                  int oldValue, int newValue) {
                        Vignette_opacity = newValue;
                        RefreshFilters();
                    }
                });

        saturation_seek
                .setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

                    @Override
                    public void onPositionChanged(Slider view,
                                                  boolean fromUser, float oldPos, float newPos,
                                                  int oldValue, int newValue) {
                        Saturation_opacity = newValue;
                        RefreshFilters();
                    }
                });

        warm_seek
                .setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

                    @Override
                    public void onPositionChanged(Slider view,
                                                  boolean fromUser, float oldPos, float newPos,
                                                  int oldValue, int newValue) {
                        Warm_opacity = newValue;
                        RefreshFilters();
                    }
                });

        sharpen_seek
                .setOnPositionChangeListener(new Slider.OnPositionChangeListener() {

                    @Override
                    public void onPositionChanged(Slider view,
                                                  boolean fromUser, float oldPos, float newPos,
                                                  int oldValue, int newValue) {
                        Sharpen_Opacity = newValue;
                        // Same call RefreshFilters makes, with the arguments written out.
                        applyFilters(Contrast_opacity, Brightness_opacity, Saturation_opacity, Vignette_opacity, Warm_opacity, Sharpen_Opacity);
                    }
                });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SetFiltersToSave is evaluated here on the UI thread before the task starts; only
                // writing the file and starting Edit happen in the background.
                new SendTask().execute(SetFiltersToSave());
            }
        });

        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the choice makes later back presses skip the warning; commit writes
                // synchronously before the screen is left.
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = getSharedPreferences("cyletra", MODE_PRIVATE).edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // Must be set before onBackPressed, which otherwise shows the warning again.
                FinishActivityFlag = 1;
                onBackPressed();
            }
        });

        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Warning_Panel);
            }
        });

    }

    /**
     * Each call starts a new task, which reads the _opacity fields when it actually runs, not when
     * it was started.
     */
    public void onFilterChange() {
        new FilterImageTask().execute();
    }

    /**
     * CPU pipeline: contrast and brightness, then saturation, then ColorScale with warm as its
     * first factor; that result also goes to ProcessingBitmap with the previous mask, the new mask
     * is scaled with vignette as its last factor and drawn over the warmed image. Vignette_Bitmap
     * is overwritten, so each call changes what the next one starts from.
     */
    public Bitmap setAdj_fx_withoutBlur(Bitmap source,
                                        float contrast, float brightness, int sat, float vignette,
                                        float warm) {

        SHO_Filters filters = new SHO_Filters();
        Bitmap b = setContrast_Brightness(source, contrast,
                brightness);
        b = setSaturation(b, sat);
        Bitmap warm_bitmap = filters.ColorScale(b, warm, 1, 1, 1);

        // Vignette
        Vignette_Bitmap = filters.ProcessingBitmap(warm_bitmap,
                Vignette_Bitmap, 2);

        Bitmap vignetteFin_Bitmap = filters.ColorScale(Vignette_Bitmap, 1, 1, 1,
                vignette);
        return overlay(warm_bitmap, vignetteFin_Bitmap);
    }

    /**
     * Turns the raw 0–100 fields into pipeline arguments; with the defaults, contrast is 50/50 + 1
     * = 2, brightness 50 is passed as is, saturation 50, vignette 0/100 = 0 and warm 50/100 = 0.5.
     */
    public Bitmap setIMG(Bitmap source) {

        Bitmap res = null;


        if (Blur_opacity == 0) {
                res = setAdj_fx_withoutBlur(source,
                        (Contrast_opacity / 50) + 1, Brightness_opacity,
                        (int) Saturation_opacity, Vignette_opacity / 100, Warm_opacity / 100);

        } else {
                res = setAdj_fx(source,
                        (Contrast_opacity / 50) + 1, Brightness_opacity,
                        (int) Saturation_opacity, Vignette_opacity / 100, Blur_opacity, Warm_opacity / 100);
        }

        return res;
    }


    /**
     * Same steps in the same order as setAdj_fx_withoutBlur, including the overwrite of
     * Vignette_Bitmap.
     */
    public Bitmap setAdj_fx(Bitmap source,
                            float contrast, float brightness, int sat, float vignette,
                            float blur, float warm) {

        SHO_Filters filters = new SHO_Filters();
        Bitmap b = setContrast_Brightness(source, contrast,
                brightness);
        b = setSaturation(b, sat);

        Bitmap warm_bitmap = filters.ColorScale(b, warm, 1, 1, 1);

        // Vignette
        Vignette_Bitmap = filters.ProcessingBitmap(warm_bitmap,
                Vignette_Bitmap, 2);

        Bitmap vignetteFin_Bitmap = filters.ColorScale(Vignette_Bitmap, 1, 1, 1,
                vignette);
        return overlay(warm_bitmap, vignetteFin_Bitmap);
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bmp1, with bmp1 drawn first and bmp2 on top at
     * the origin; any part of bmp2 beyond bmp1's bounds is clipped, and bmp2's alpha decides how
     * much of bmp1 shows through.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
                bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    public Bitmap setContrast_Brightness(Bitmap source,
                                         float contrast, float brightness) {
        SHO_Filters filters = new SHO_Filters();
        return filters.changeBitmapContrastBrightness(source, contrast,
                brightness);
    }

    public Bitmap setSaturation(Bitmap source, int sat) {

        ColorMatrix cm_saturation = new ColorMatrix();
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm_saturation);
        Paint paint = new Paint();
        // This identity filter is replaced below, before any drawing, so only the saturation
        // matrix reaches the output.
        paint.setColorFilter(cf);

        // Output takes Original_Bitmap's size, not source's, and source is drawn at the origin, so
        // a larger source is clipped.
        Bitmap res_Bitmap = Bitmap.createBitmap(Original_Bitmap.getWidth(),
                Original_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(res_Bitmap);
        // ColorMatrix saturation 0 is grayscale and 1 leaves colors unchanged; dividing by 100
        // maps 50 to 0.5 and 100 to 1.0.
        cm_saturation.setSaturation((float) sat / 100);
        paint.setColorFilter(new ColorMatrixColorFilter(cm_saturation));
        c.drawBitmap(source, 0, 0, paint);

        return res_Bitmap;
    }

    private SHO_Filters sho_filters;

    /**
     * Kernel with center 4w+1, the four edge neighbours at -w and corners at 0; the weights sum to
     * 1, so flat areas keep their color while edges are boosted. With w = 0.5 the center is 3 and
     * each neighbour -0.5.
     */
    private Bitmap sharpen(Bitmap src, float weight) {
        float[] matrix = new float[]{0.0f, -weight, 0.0f, -weight,
                (4.0f * weight) + 1.0f, -weight, 0.0f, -weight, 0.0f};
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        // A new RenderScript context per call, destroyed before returning.
        RenderScript rs = RenderScript.create(this);
        Allocation bitmapIn = Allocation.createFromBitmap(rs, src);
        Allocation bitmapOut = Allocation.createFromBitmap(rs, result);
        // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps.
        ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(
                rs, Element.U8_4(rs));
        script.setInput(bitmapIn);
        script.setCoefficients(matrix);
        script.forEach(bitmapOut);
        bitmapOut.copyTo(result);
        rs.destroy();
        return result;
    }

    /**
     * Scales so the longer side becomes 1280 pixels and the other keeps the aspect ratio,
     * truncated: 4000×3000 becomes 1280×960 and 3000×4000 becomes 960×1280. Squares take the
     * second branch and become 1280×1280, and smaller images are enlarged the same way; false
     * turns off bilinear filtering.
     */
    public static Bitmap ScaleDownBitmap(Bitmap src) {
        float _width = src.getWidth();
        float _height = src.getHeight();
        Bitmap res = null;

        if (_width > _height) {
            float ratio = _height / _width;
            int _fw = 1280;
            int _fh = (int) (ratio * _fw);
            res = Bitmap.createScaledBitmap(src, _fw, _fh, false);
        } else {
            float ratio = _width / _height;
            int _fh = 1280;
            int _fw = (int) (ratio * _fh);
            res = Bitmap.createScaledBitmap(src, _fw, _fh, false);
        }
        return res;
    }

    /**
     * number is 1-based, 1 to 6, and any other value throws ArrayIndexOutOfBoundsException; every
     * background is cleared before the chosen one is marked, so exactly one button is highlighted.
     */
    public void AdjButtonsSelected(int number) {

        for (ImageView adj : Adjbtns) {
            adj.setBackgroundColor(Color.TRANSPARENT);
        }
        Adjbtns[number - 1].setBackgroundResource(R.drawable.select);
    }

    /**
     * key names an intent extra whose value is a file name in app-private storage; decodeStream
     * returns null for undecodable data, and any exception is printed and also leaves null.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bmp = null;
        try {
            FileInputStream is = Adjustment.this
                    .openFileInput(getIntent().getStringExtra(key));
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    public void onBackPressed() {
        // The warning shows first, unless "checkbox" is set or its set button set the flag.
        if (FinishActivityFlag != 1 && !getSharedPreferences("cyletra", MODE_PRIVATE).getBoolean("checkbox", false)) {
            commonStuff.ShowPop(Warning_Panel);
            return;
        }
        // Reached once the warning is dismissed by its set button or turned off by the stored
        // preference.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Runs on SendTask's background thread, which is why the failure toast is posted through
     * runOnUiThread.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        try {
            // Always the same file name in app-private storage, so each send overwrites the last.
            // The receiver gets the name under key.
            FileOutputStream os = Adjustment.this.openFileOutput("bitmap.png",
                    MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            // The bitmap cannot be drawn or read after this point.
            bitmap.recycle();

            Intent intent = new Intent(Adjustment.this, activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(Adjustment.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        // Runs only once the picture is handed on; after a failure both screens stay open.
        overridePendingTransition(0, 0);
        // Closes the Edit screen instance held in Edit's static field, leaving the Edit screen
        // just started as the one that receives the image.
        Edit.Edit_Activity.finish();
        System.gc();
        finish();
    }


    /**
     * Builds a new group in fixed order, contrast, brightness, saturation, white balance,
     * vignette, sharpen, and installs it on the view in place of the previous group. Each value is
     * cast to int, then mapped by range(); the defaults of 50 give contrast 1.0, brightness 0 and
     * saturation 1.0.
     */
    private void applyFilters(float Contrast, float Brightness, float Saturation, float Vignette, float Warm, float Sharpen) {

        filterGroup = new GPUImageFilterGroup();


        filterGroup.addFilter(new GPUImageContrastFilter(range((int) Contrast, 0, 2)));

        filterGroup.addFilter(new GPUImageBrightnessFilter(range((int) Brightness, -0.5f, 0.5f)));

        filterGroup.addFilter(new GPUImageSaturationFilter(range((int) Saturation, 0, 2)));

        // Temperature runs from 2000 at 0 to 8000 at 100, so the neutral 5000 at the default 50.
        // The tint stays neutral.
        filterGroup.addFilter(new GPUImageWhiteBalanceFilter(range((int) Warm, 2000, 8000), 0));

        // The start falls as the slider rises: 0 gives 0.75, equal to the end set in onCreate, 50
        // gives 0.375 and 100 gives 0, so higher values let the vignette begin nearer the center.
        VignetteFilter.setVignetteStart(range((int) Vignette, .75f, 0.f));
        filterGroup.addFilter(VignetteFilter);

        // Maps 0–100 onto 0 to 2; the default 0 gives a sharpness of 0.
        filterGroup.addFilter(new GPUImageSharpenFilter(range((int) Sharpen, 0, 2)));

        mGPUImage.setFilter(filterGroup);

    }

    private void RefreshFilters() {
        applyFilters(Contrast_opacity, Brightness_opacity, Saturation_opacity, Vignette_opacity, Warm_opacity, Sharpen_Opacity);
    }

    /**
     * Returns a new bitmap of the image with the installed filter group applied, the same
     * adjustments the preview shows.
     */
    private Bitmap SetFiltersToSave() {
        return mGPUImage.getGPUImage().getBitmapWithFilterApplied();
    }

    /**
     * Linear map of a 0–100 slider value onto start..end, so start may exceed end to run
     * backwards. For example, range(50, 0, 2) is 1.0, range(50, -0.5f, 0.5f) is 0, range(50, 2000,
     * 8000) is 5000, and range(100, .75f, 0) is 0. Callers cast to int first, so fractional slider
     * values are truncated.
     */
    protected float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 100.0f + start;
    }

}

/*
 * Lets the user paint a mask over a loaded picture and turns the masked area into a fading trail
 * of shifted copies, cut through a tiled texture. The picture path comes in the "Native" intent
 * extra and is loaded by Glide. Once the image view has been measured, the drawing canvas and a
 * DispersionView overlay are sized to it. The brush and eraser edit the mask in
 * SelectionDrawingView, and the set button copies it into Mask_bm and redraws the overlay. The
 * sliders for stretch, direction and scale change distance, Xangle/Yangle and ratio, which
 * DispersionView.onDraw reads on every redraw. The confirm button overlays the last rendered
 * effect on the full-size picture and passes it to Edit through a PNG file in app-private storage.
 */
package com.cyletra.Actions.Dispersion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyletra.Edit.Edit;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.SelectionDrawingView;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The fields below are shared by onCreate's listeners, the inner listener classes and
 * DispersionView, so each redraw uses whatever values the controls last set.
 */
public class Dispersion extends AppCompatActivity {


    //Dispersions
    private DispersionView dispersionView;

    //dispersion vairbles
    int Angle = 0;
    /**
     * Unit for brush and eraser sizes and for the texture button icon, which is Brush_Size * 6
     * pixels square. The initial 100 is replaced in onCreate by an integer resource.
     */
    private int Brush_Size = 100;
    private LinearLayout Tutorial_view;
    private ImageView i_btn;
    private ImageView imgv;
    private ProgressView progressBar;
    private FrameLayout progressBarLayout;
    private SelectionDrawingView canvasView;
    private ImageView BrushSize1;
    private ImageView BrushSize2;
    private ImageView BrushSize3;
    private ImageView BrushSize4;
    private ImageView BrushSize5;
    private ImageView[] BrushSizes;
    private LinearLayout BrushSize_Panel;
    private LinearLayout Dispersion_setting_view;
    private Slider DirectionSlider;
    private FrameLayout DispersionLayout;
    private ImageView EraserSize1;
    private ImageView EraserSize2;
    private ImageView EraserSize3;
    private ImageView EraserSize4;
    private ImageView EraserSize5;
    private LinearLayout EraserSize_Panel;
    private ImageView[] EraserSizes;
    private ImageView Set_btn;
    private ImageView Texture_btn;
    private Slider StretchSlider;
    private Slider ScaleSlider;
    private Button IgotIt;
    private GridView Textures_Grid;
    private LinearLayout Textures_Screen;
    private ImageView Textures_Screen_downbtn;
    private LinearLayout Warning_Panel;
    private Button Warning_cancelbtn;
    private Button Warning_setbtn;
    private ImageView back_btn;
    private ImageView brush_btn;
    private ImageView Dispersion_Setting_btn;
    private ImageView down_btn;
    private ImageView erase_btn;
    private ImageView true_btn;
    /**
     * Rendered effect at view size, replaced on every DispersionView.onDraw. The confirm button
     * scales it to the picture's size.
     */
    private Bitmap DispersionBitmap = null;
    /**
     * Tap counters for the eraser and the brush. A tap on a tool that is already selected (count
     * reaches 2) opens its size panel. The brush count starts at 1 because the brush begins
     * selected, so the first brush tap opens its panel at once. The first eraser tap only selects
     * it.
     */
    private int ErasenumberOfclicks = 0;
    private int BrushnumberOfclicks = 1;
    /**
     * Starts at 30 to match the setBrushSize(30) done once the canvas is sized.
     */
    private int CurrentBrushSize = 30;
    private int CurrentEraserSize = 30;
    /**
     * Becomes 1 when the exit warning is confirmed or suppressed. onBackPressed only closes the
     * activity when it is 1.
     */
    private int FinishActivityFlag = 0;
    /**
     * Picture loaded from the "Native" path. It stays null when that extra is absent.
     */
    private Bitmap Original_Bitmap;
    private Bitmap Texture_bm = null;
    /**
     * Parallel to Textures_R by grid position: entry i is the small icon shown on the texture
     * button for the texture at Textures_R[i].
     */
    private int[] Textures_Icons_R = {R.drawable.dispersion_icon1, R.drawable.dispersion_icon2,
            R.drawable.dispersion_icon3, R.drawable.dispersion_icon4, R.drawable.dispersion_icon5,
            R.drawable.dispersion_icon6, R.drawable.dispersion_icon7, R.drawable.dispersion_icon8,
            R.drawable.dispersion_icon9, R.drawable.dispersion_icon10, R.drawable.dispersion_icon11,
            R.drawable.dispersion_icon12};

    private int[] Textures_R = {R.drawable.dispersion1, R.drawable.dispersion2,
            R.drawable.dispersion3, R.drawable.dispersion4, R.drawable.dispersion5,
            R.drawable.dispersion6, R.drawable.dispersion7, R.drawable.dispersion8,
            R.drawable.dispersion9, R.drawable.dispersion10, R.drawable.dispersion11,
            R.drawable.dispersion12};
    CheckBox checkBox;
    /**
     * Unit direction vector of the trail: (cos, sin) of Angle in degrees. The start (1, 0) matches
     * Angle 0, so the copies step to the right.
     */
    float Xangle = 1;
    float Yangle = 0;
    /**
     * One layout, with the measured image size and centred, shared by the effect layout and the
     * drawing canvas so that mask strokes line up with the effect.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Working bitmap that holds the trail of shifted copies before the texture cut. DispersionView
     * reallocates it on every draw.
     */
    private Bitmap mBitmap;
    private ImageView stretch_btn;
    private ImageView direction_btn;
    private ImageView scale_btn;
    private CommonStuff commonStuff = new CommonStuff();
    /**
     * Result handed to SendTask. sendBitmap recycles it after writing.
     */
    private Bitmap final_Bitmap;
    /**
     * Pixel step between two neighbouring copies of the trail; StretchChangeListener sets it to
     * the stretch slider value divided by 5. It starts at 10, for the slider's first value of 50,
     * which is set before that listener.
     */
    int distance = 10;
    /**
     * Measured size of the image view, which is also the size of every bitmap DispersionView draws
     * with. The 100 values are only used until the pre-draw handler measures the view.
     */
    private int finalHeight = 100;
    private int finalWidth = 100;
    /**
     * Texture tile scale taken from the scale slider (slider value / 100). The slider's initial
     * 100 gives 1.
     */
    private float ratio=1;
    /**
     * Mask at view size. It stays null until the set button is pressed, and both onDraw and the
     * confirm button check it.
     */
    private Bitmap Mask_bm;
    private SHO_Filters sho_filters = new SHO_Filters();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispersion);
        IgotIt = (Button) findViewById(R.id.Dispersion_Tutorial_got_btn);
        Tutorial_view = (LinearLayout) findViewById(R.id.Dispersion_Tutorial_view);
        i_btn = (ImageView) findViewById(R.id.Dispersion_i_btn);
        imgv = (ImageView) findViewById(R.id.Dispersion_draw_imgv);
        canvasView = (SelectionDrawingView) findViewById(R.id.Dispersion_draw_layout);
        DispersionLayout = (FrameLayout) findViewById(R.id.Dispersion_action_layout);
        Dispersion_setting_view = (LinearLayout) findViewById(R.id.Dispersion_setting_view);
        true_btn = (ImageView) findViewById(R.id.Dispersion_True_Btn);
        back_btn = (ImageView) findViewById(R.id.Dispersion_Back_Btn);
        BrushSize_Panel = (LinearLayout) findViewById(R.id.Dispersion_brush_size_panel);
        EraserSize_Panel = (LinearLayout) findViewById(R.id.Dispersion_eraser_size_panel);
        erase_btn = (ImageView) findViewById(R.id.Dispersion_erase_btn);
        brush_btn = (ImageView) findViewById(R.id.Dispersion_brush_btn);
        Set_btn = (ImageView) findViewById(R.id.Dispersion_draw_setbtn);
        StretchSlider = (Slider) findViewById(R.id.Dispersion_Slider_stretch);
        DirectionSlider = (Slider) findViewById(R.id.Dispersion_Slider_direction);
        ScaleSlider = (Slider) findViewById(R.id.Dispersion_Slider_scale);
        down_btn = (ImageView) findViewById(R.id.Dispersion_down_btn);
        BrushSize1 = (ImageView) findViewById(R.id.Dispersion_BrushSize_1);
        BrushSize2 = (ImageView) findViewById(R.id.Dispersion_BrushSize_2);
        BrushSize3 = (ImageView) findViewById(R.id.Dispersion_BrushSize_3);
        BrushSize4 = (ImageView) findViewById(R.id.Dispersion_BrushSize_4);
        BrushSize5 = (ImageView) findViewById(R.id.Dispersion_BrushSize_5);
        EraserSize1 = (ImageView) findViewById(R.id.Dispersion_EraserSize_1);
        EraserSize2 = (ImageView) findViewById(R.id.Dispersion_EraserSize_2);
        EraserSize3 = (ImageView) findViewById(R.id.Dispersion_EraserSize_3);
        EraserSize4 = (ImageView) findViewById(R.id.Dispersion_EraserSize_4);
        EraserSize5 = (ImageView) findViewById(R.id.Dispersion_EraserSize_5);
        progressBar = (ProgressView) findViewById(R.id.progressBarDispersion);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarDispersion_Layout);
        Warning_Panel = (LinearLayout) findViewById(R.id.Dispersion_warning_panel);
        Warning_cancelbtn = (Button) findViewById(R.id.Dispersion_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Dispersion_warning_setbtn);
        Dispersion_Setting_btn = (ImageView) findViewById(R.id.Dispersion_setting_btn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Dispersion);
        stretch_btn = (ImageView) findViewById(R.id.Dispersion_stretch_btn);
        direction_btn = (ImageView) findViewById(R.id.Dispersion_direction_btn);
        scale_btn = (ImageView) findViewById(R.id.Dispersion_scale_btn);
        Texture_btn = (ImageView) findViewById(R.id.Dispersion_pattern_btn);
        Textures_Screen_downbtn = (ImageView) findViewById(R.id.Dispersion_Textures_screen_down_btn);
        Textures_Grid = (GridView) findViewById(R.id.Dispersion_Textures_Grid);
        Textures_Screen = (LinearLayout) findViewById(R.id.Dispersion_Textures_Screen);
        BrushSizes = new ImageView[5];
        BrushSizes[0] = BrushSize1;
        BrushSizes[1] = BrushSize2;
        BrushSizes[2] = BrushSize3;
        BrushSizes[3] = BrushSize4;
        BrushSizes[4] = BrushSize5;
        EraserSizes = new ImageView[5];
        EraserSizes[0] = EraserSize1;
        EraserSizes[1] = EraserSize2;
        EraserSizes[2] = EraserSize3;
        EraserSizes[3] = EraserSize4;
        EraserSizes[4] = EraserSize5;
        // These icons are all redrawn once the listeners are attached, and at that point the third
        // preset is marked as selected.
        BrushButtonsSelected(5);
        EraserButtonsSelected(5);
        brush_btn.setBackgroundResource(R.drawable.select);
        Warning_Panel.setVisibility(View.INVISIBLE);
        BrushSize_Panel.setVisibility(View.INVISIBLE);
        EraserSize_Panel.setVisibility(View.INVISIBLE);
        Dispersion_setting_view.setVisibility(View.INVISIBLE);
        progressBarLayout.setVisibility(View.INVISIBLE);
        Tutorial_view.setVisibility(View.INVISIBLE);
        StretchSlider.setVisibility(View.VISIBLE);
        DirectionSlider.setVisibility(View.INVISIBLE);
        ScaleSlider.setVisibility(View.INVISIBLE);
        Textures_Screen.setVisibility(View.INVISIBLE);
        // The icons drawn just above used the field's initial 100. The later icon drawing and the
        // Glide target sizes below use this resource value.
        Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);
        progressBar.start();

        stretch_btn.setBackgroundResource(R.drawable.select);


        // Shows the icon of the first texture on the texture button, matching the texture
        // preloaded just below.
        Glide.with(this)
                .load(R.drawable.dispersion_icon1)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(Brush_Size*6, Brush_Size*6) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        Texture_btn.setImageBitmap(Bitmap.createScaledBitmap(resource,Brush_Size*6,Brush_Size*6,true));

                    }
                });
        // Preloads the first texture as the default. Until it arrives, Texture_bm is null and
        // DispersionView draws nothing.
        Glide.with(this)
                .load(R.drawable.dispersion1)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(1280, 1280) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        Texture_bm = resource;

                    }
                });
        // Without a "Native" extra no picture loads, the progress indicator keeps running and
        // DispersionView is never created. The listeners below check dispersionView for null
        // because of this.
        if(getIntent().hasExtra("Native")) {
            Glide.with(this)
                    .load(new File(getIntent().getStringExtra("Native")))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            Original_Bitmap = commonStuff.ScaleDownBitmap(resource);
                            imgv.setImageBitmap(Original_Bitmap);
                            // The image view's measured size is only known after layout, so sizing
                            // and creating the overlay waits for the next pre-draw pass.
                            imgv.getViewTreeObserver().addOnPreDrawListener(
                                    new PreDrawHandler());
                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);
                            // Check runs before memory, so the tutorial pops up only on the first
                            // picture ever loaded here. Every later load finds the flag already
                            // stored.
                            TutorialCheck();
                            TutorialMemory();

                        }

                        class PreDrawHandler implements ViewTreeObserver.OnPreDrawListener {

                            @Override
                            public boolean onPreDraw() {
                                // Removed first so that this sizing happens once and not on every
                                // frame. Returning true lets the frame draw.
                                imgv.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = imgv.getMeasuredHeight();
                                finalWidth = imgv.getMeasuredWidth();
                                params = new FrameLayout.LayoutParams(
                                        finalWidth, finalHeight, Gravity.CENTER);

                                DispersionLayout.setLayoutParams(params);
                                // Must come after finalWidth and finalHeight are set, because the
                                // DispersionView constructor allocates its bitmaps at that size.
                                dispersionView = new DispersionView(Dispersion.this);
                                DispersionLayout.addView(dispersionView);
                                canvasView.setLayoutParams(params);
                                canvasView.setBrushColor(Color.parseColor("#f86233"));
                                canvasView.setBrushSize(30);
                                // The canvas shows the picture at the same size as the mask it
                                // produces, which keeps strokes and the effect in register.
                                canvasView.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth,
                                        finalHeight, true));

                                return true;
                            }

                        }
                    });
        }
        Textures_Grid.setOnItemClickListener(new TexturesItemClickListener());
        // Ranges are set before values so that 50 and 100 fall inside them. The listeners are
        // attached only afterwards, so these initial values fire no callback, and distance (10 =
        // 50 / 5) and ratio (1 = 100 / 100) already match them.
        StretchSlider.setValueRange(1, 100, false);
        StretchSlider.setValue(50, false);
        // No value is set here. The direction state starts from Angle 0 and Xangle 1, Yangle 0.
        DirectionSlider.setValueRange(0, 360, false);
        ScaleSlider.setValueRange(1, 200, false);
        ScaleSlider.setValue(100, false);
        StretchSlider.setOnPositionChangeListener(new StretchChangeListener());
        DirectionSlider.setOnPositionChangeListener(new DirectionChangeListener());
        ScaleSlider.setOnPositionChangeListener(new ScaleChangeListener());
        stretch_btn.setOnClickListener(new StretchClickListener());
        direction_btn.setOnClickListener(new DirectionClickListener());
        // One slider is visible at a time, and the matching button is highlighted while the other
        // two are reset to white.
        scale_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StretchSlider.setVisibility(View.INVISIBLE);
                DirectionSlider.setVisibility(View.INVISIBLE);
                ScaleSlider.setVisibility(View.VISIBLE);
                scale_btn.setBackgroundResource(R.drawable.select);
                direction_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                stretch_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
        Texture_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.ShowBar(Textures_Screen);
                // The grid adapter is attached in GridTask.onPostExecute, on the UI thread, after
                // the panel starts to show.
                new GridTask().execute();
            }
        });
        Textures_Screen_downbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.HideBar(Textures_Screen);
            }
        });
        Dispersion_Setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.ShowBar(Dispersion_setting_view);
            }
        });
        down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.HideBar(Dispersion_setting_view);

            }
        });
        // Selecting the eraser turns drawing back on, which the set button requires before it
        // redraws the effect.
        erase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgv.setImageBitmap(Original_Bitmap);
                canvasView.setBrushSize(CurrentEraserSize);
                canvasView.setAvailability(true);
                ErasenumberOfclicks = ErasenumberOfclicks + 1;
                erase_btn.setBackgroundResource(R.drawable.select);
                brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                // A second consecutive tap opens the size panel. The count drops back to 1, so
                // every further tap while the eraser is still selected opens it again.
                if (ErasenumberOfclicks == 2) {
                    commonStuff.ShowBar(EraserSize_Panel);

                    ErasenumberOfclicks = 1;
                }
                // Resetting the brush count means that a brush tap after the eraser only selects
                // the brush and does not open its panel.
                BrushnumberOfclicks = 0;

                canvasView.setEraser();
            }
        });
        brush_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgv.setImageBitmap(Original_Bitmap);
                // The mode is switched back from eraser before the brush size is applied.
                canvasView.setBrush();
                canvasView.setBrushSize(CurrentBrushSize);
                canvasView.setAvailability(true);
                BrushnumberOfclicks = BrushnumberOfclicks + 1;
                brush_btn.setBackgroundResource(R.drawable.select);
                erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                if (BrushnumberOfclicks == 2) {
                    commonStuff.ShowBar(BrushSize_Panel);
                    BrushnumberOfclicks = 1;
                }
                ErasenumberOfclicks = 0;

            }
        });
        Set_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the picture has loaded and its views are made there is nothing to mask.
                if (dispersionView == null) return;
                ErasenumberOfclicks = 0;
                BrushnumberOfclicks = 0;
                brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                // The mask is read back at the original picture's resolution, then scaled to the
                // view size, because DispersionView composites at finalWidth x finalHeight.
                Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(),
                        Original_Bitmap.getHeight());
                Mask_bm = Bitmap.createScaledBitmap(Mask_bm, finalWidth, finalHeight, true);
                // Only while drawing is enabled (a brush or eraser tap turns it on) is the effect
                // redrawn. After this, drawing is disabled until the next brush or eraser tap.
                if (canvasView.getAvailability()) {
                    imgv.setImageBitmap(Original_Bitmap);
                    dispersionView.invalidate();
                }
                canvasView.setAvailability(false);
            }
        });
        // Each preset button captures its own index in a final local, because the loop variable
        // cannot be used inside the listener.
        for (int i = 0; i < BrushSizes.length; i++) {
            final int sizeIndex = i;
            BrushSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The size index is 0-based, so the five buttons give 1 to 5 times Brush_Size.
                    // For example, a Brush_Size of 10 gives 10, 20, 30, 40 and 50.
                    CurrentBrushSize = Brush_Size * (sizeIndex + 1);
                    BrushButtonsSelected(sizeIndex + 1);
                    canvasView.setBrushSize(CurrentBrushSize);
                    commonStuff.HideBar(BrushSize_Panel);
                }
            });
        }
        for (int i = 0; i < EraserSizes.length; i++) {
            final int sizeIndex = i;
            EraserSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same scale as the brush presets: index 0 to 4 gives 1 to 5 times Brush_Size.
                    CurrentEraserSize = Brush_Size * (sizeIndex + 1);
                    EraserButtonsSelected(sizeIndex + 1);
                    canvasView.setBrushSize(CurrentEraserSize);
                    commonStuff.HideBar(EraserSize_Panel);
                }
            });
        }
        // The multiplication happens before the division to keep precision with odd values. For
        // example, with Brush_Size 15, 3 * 15 / 2 gives 22, whereas 3 * (15 / 2) would give 21.
        BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2 * Brush_Size / 2, Brush_Size));
        // The third preset is drawn as selected, although CurrentBrushSize and CurrentEraserSize
        // start at 30, not at 3 * Brush_Size.
        BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3 * Brush_Size / 2, Brush_Size));
        BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4 * Brush_Size / 2, Brush_Size));
        BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5 * Brush_Size / 2, Brush_Size));
        EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2 * Brush_Size / 2, Brush_Size));
        EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3 * Brush_Size / 2, Brush_Size));
        EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4 * Brush_Size / 2, Brush_Size));
        EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5 * Brush_Size / 2, Brush_Size));
        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-null mask means the set button has been pressed at least once since the
                // picture loaded.
                if (Mask_bm != null) {
                    // DispersionBitmap is at view size, so it is scaled up to the picture's own
                    // dimensions before being combined with it. The original picture keeps its
                    // full resolution.
                    final_Bitmap=commonStuff.OverlayBitmap(Original_Bitmap,Bitmap.createScaledBitmap(DispersionBitmap,Original_Bitmap.getWidth()
                            ,Original_Bitmap.getHeight(),true));
                    new SendTask().execute(final_Bitmap);
                } else {
                    Toast.makeText(Dispersion.this, "Oops...Make sure you draw and hit play !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    // A stored "checkbox" value of true makes onBackPressed skip the exit
                    // warning from then on.
                    SharedPreferences preferences = getSharedPreferences("cyletra", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // The flag makes the onBackPressed call that follows close the activity, whether
                // or not the box was checked.
                FinishActivityFlag = 1;
                onBackPressed();
            }
        });
        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.HidePop(Warning_Panel);

            }

        });
        i_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commonStuff.ShowPop(Tutorial_view);

            }

        });
        IgotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commonStuff.HidePop(Tutorial_view);

            }

        });
    }

    /**
     * num is 1-based (1 to 5); any other value throws ArrayIndexOutOfBoundsException. Each icon
     * shows half the size its preset applies, and the selected one half the current brush size.
     */
    public void BrushButtonsSelected(int num) {
        //Brush Icons
        for (int i = 0; i < BrushSizes.length; i++) {
            BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * (i + 1) / 2, Brush_Size));
        }
        BrushSizes[num - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentBrushSize / 2, Brush_Size));
    }

    public void EraserButtonsSelected(int num) {

        //Eraser Icons
        for (int i = 0; i < EraserSizes.length; i++) {
            EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * (i + 1) / 2, Brush_Size));
        }
        EraserSizes[num - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentEraserSize / 2, Brush_Size));
    }

    /**
     * The intent extra under key names a file in app-private storage, as sendBitmap writes it.
     * Because the return sits in finally, any failure (missing extra, missing file, decode error)
     * yields null instead of an exception.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bm = null;
        try {
            FileInputStream fis = this.openFileInput(getIntent().getStringExtra(key));
            bm = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return bm;
        }
    }
    /**
     * Output has bg's size. bg is drawn first, and DST_IN then keeps each bg pixel only as far as
     * patt is opaque at the same spot, so areas patt does not cover, or covers with transparency,
     * become transparent. patt is drawn unscaled at the top-left.
     */
    public Bitmap AlphaCut(Bitmap bg,Bitmap patt){
        int w, h;
        w = bg.getWidth();
        h = bg.getHeight();
        Bitmap out = null;
        out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paintDefault = new Paint();
        canvas.drawBitmap(bg, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(patt, 0, 0, paint);
        return out;
    }

    /**
     * Cheap blur by resampling: for example, factor 4 on 400 x 300 shrinks to 100 x 75 and
     * stretches back with filtering. A factor larger than either side gives a zero dimension,
     * which Bitmap.createScaledBitmap rejects with an IllegalArgumentException.
     */
    private Bitmap BlurBitmap(Bitmap bitmap, int factor){
        Bitmap small = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/factor, bitmap.getHeight()/factor, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Blurs side with radius 20 and uses the result as an alpha mask over the original picture
     * through AlphaCut, so the picture shows with soft edges wherever side is opaque.
     */
    private Bitmap doSpeed(Bitmap side){
        return AlphaCut(Original_Bitmap,blur(side,20));}


    /**
     * The result is base-sized and ARGB_4444. bmp is drawn unscaled at the top-left, so any part
     * larger than base is cropped and any uncovered area stays transparent.
     */
    private Bitmap Textures_Fit(Bitmap base,Bitmap bmp){
        Bitmap target=Bitmap.createBitmap(base.getWidth(),base.getHeight(),Bitmap.Config.ARGB_4444);
        Canvas canvas=new Canvas(target);
        canvas.drawBitmap(bmp,0,0,null);
        return target;
    }
    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25. setRadius throws outside that range.
     * The U8_4 element expects ARGB_8888 pixel data in the allocations made from these bitmaps.
     */
    public Bitmap blur(Bitmap image,float radius) {
        int width = Math.round(image.getWidth() * 0.4f);
        int height = Math.round(image.getHeight() * 0.4f);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);
        // The output allocation is made from a copy of the input so both have the same size and
        // config. The blur result is then copied back into it.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(this);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }
    @Override
    public void onBackPressed() {

        // A stored "checkbox" value of true means the user chose to skip the warning, so the
        // activity closes straight away. Otherwise the warning panel opens and the flag decides
        // whether this call also closes.
        SharedPreferences preferences = getSharedPreferences("cyletra", MODE_PRIVATE);
        boolean checked = preferences.getBoolean("checkbox", false);

        if (checked == true) {
            FinishActivityFlag = 1;

        } else {
            commonStuff.ShowPop(Warning_Panel);
        }
        if (FinishActivityFlag == 1) {
            super.onBackPressed();


            // The transition override comes right after the back press, before finish, so the exit
            // slides out to the right.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * This runs on SendTask's background thread. It writes "bitmap.png" to app-private storage
     * (PNG ignores the quality value) and passes only the file name, under key, to the activity.
     * The bitmap is recycled afterwards, so the caller must not use it again. If writing fails,
     * this activity stays open and says so.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        try {

            FileOutputStream fos = this.openFileOutput("bitmap.png", MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            Intent nextActivity = new Intent(this, activity);
            nextActivity.putExtra(key, "bitmap.png");
            startActivity(nextActivity);
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on a background thread, so the Toast is posted to the UI thread.
            runOnUiThread(() -> Toast.makeText(Dispersion.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        // Reached only when writing succeeded, because the catch returns early.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    private Bitmap saveSpeed(Bitmap Side , Bitmap Top){
        // Converts trail offsets from view pixels to Side's pixels. For example, Side 2000 high
        // and finalHeight 1000 give size 2, so each step is twice as many pixels as on screen.
        float size = (float) Side.getHeight() / finalHeight  ;
        Bitmap result = Bitmap.createBitmap(Side.getWidth(),
                Side.getHeight(),
                Bitmap.Config.ARGB_8888);
        Bitmap Output = Bitmap.createBitmap(Side.getWidth(),
                Side.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas blurCanvas = new Canvas();
        Canvas tmpCanvas = new Canvas(result);
        Canvas resultCanvas = new Canvas(Output);
        Matrix transform = new Matrix();
        Paint ResultPaint = new Paint();
        blurCanvas.drawBitmap(Side,transform,ResultPaint);
        ResultPaint.setAlpha(0x33);


        for (int k=0 ; k < 17; k++){
            transform.setTranslate(k*distance*Xangle*size,  k*distance*Yangle*size);
            tmpCanvas.drawBitmap(Side, transform, ResultPaint);

        }

        return sho_filters.overlay(Output, Top);
    }

    /**
     * Records that the tutorial has been shown. TutorialCheck must read the flag before this runs.
     */
    private void TutorialMemory() {
        SharedPreferences preferences = getSharedPreferences("cyletra", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("dispersion_tut", true);
        editor.commit();
    }

    private void TutorialCheck() {
        SharedPreferences preferences = getSharedPreferences("cyletra", MODE_PRIVATE);
        boolean check = preferences.getBoolean("dispersion_tut", false);
        if (check == true) {
            Tutorial_view.setVisibility(View.INVISIBLE);

        } else {
            commonStuff.ShowPop(Tutorial_view);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
    /**
     * Shows the progress overlay on the UI thread, writes and forwards the bitmap in the
     * background, then hides the overlay.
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
        protected String doInBackground(Bitmap... bmp) {
            sendBitmap(bmp[0], Edit.class, "IMG");
            return null;
        }
    }

    /**
     * The background step does no work. The point is that onPostExecute attaches the grid adapter
     * on the UI thread.
     */
    private class GridTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Textures_Grid.setAdapter(new Dispersion_Textures_Adapter(Dispersion.this));

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return true;
        }
    }

    /**
     * Renders the effect over the image view. Each draw masks the scaled picture with Mask_bm and
     * stamps 15 translated, semi-transparent copies along the direction vector. It then keeps the
     * trail only where the tiled texture is opaque. The result is stored in DispersionBitmap and
     * drawn to the screen.
     */
    private class DispersionView extends View {


        Matrix Texture_Matrix = new Matrix();
        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        // creat some initial bitmaps

        Bitmap src ;
        Bitmap Pattern_bm;
        Bitmap Original_scaled;
        Bitmap dst =Bitmap.createBitmap(finalWidth,finalHeight, Bitmap.Config.ARGB_8888);


    private Canvas mCanvas;
    private Canvas DispersionCanvas;
    private Canvas PatternCanvas;


    /**
     * Reads finalWidth, finalHeight and Original_Bitmap, so it may only be constructed after the
     * picture has loaded and the image view has been measured.
     */
    public DispersionView(Context context) {
        super(context);

        mBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        // Both are RGB_565 copies of the picture at view size. src is replaced with the masked
        // picture on each draw, while Original_scaled stays as the unmasked source.
        src = Bitmap.createScaledBitmap(Original_Bitmap.copy(Bitmap.Config.RGB_565,true), finalWidth, finalHeight, true);
        Original_scaled = Bitmap.createScaledBitmap(Original_Bitmap.copy(Bitmap.Config.RGB_565,true), finalWidth, finalHeight, true);
        Pattern_bm = Bitmap.createBitmap(finalWidth,finalHeight, Bitmap.Config.ARGB_8888);

    }
    /**
     * Decodes the resource and sets it as a repeating shader on the paint that onDraw uses to
     * stamp the trail copies, then requests a redraw.
     */
    public void setTexture(int asset) {

        BitmapShader shader =
                new BitmapShader(BitmapFactory.decodeResource(getResources(), asset),
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        invalidate();
    }
@Override

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Fresh bitmaps on every draw keep trails from earlier settings from building up.
        // Replacing DispersionBitmap also means the confirm button always gets the most recent
        // rendering.
        mBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        DispersionBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Pattern_bm = Bitmap.createBitmap(finalWidth,finalHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        DispersionCanvas = new Canvas(DispersionBitmap);
        PatternCanvas = new Canvas(Pattern_bm);
        // Both the mask and a texture are needed. If either is missing, nothing is drawn and the
        // picture in the image view shows alone.
        if (Mask_bm != null) {
            if (Texture_bm != null) {
                Bitmap DestinationBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                Canvas myCanvas = new Canvas(DestinationBitmap);
                Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint paintDefault = new Paint();
                // The unmasked picture is drawn first, then DST_IN with the mask keeps it only
                // where the user painted, scaled by the mask's alpha.
                myCanvas.drawBitmap(Original_scaled, 0, 0, myPaint);
                myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                myCanvas.drawBitmap(Mask_bm, 0, 0, myPaint);
                src = DestinationBitmap;
                // 0x33 is 51 of 255, about 20% opacity, so where copies overlap they add up to a
                // denser core that fades toward the trail's end.
                paint.setAlpha(0x33);
                // Copy i is shifted by i * distance along the direction. With distance 10 and
                // Angle 0, copies sit at x = 0, 10, ... 140, so the trail reaches 140 pixels to
                // the right.
                for (int i = 0; i < 15; i++) {
                    matrix.setTranslate(i * distance * Xangle, i * distance * Yangle);
                    mCanvas.drawBitmap(src, matrix, paint);
                }

                Texture_Matrix = new Matrix();
                Texture_Matrix.postScale(ratio, ratio);


                Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


                // The trail goes down first. cutPaint gets DST_IN only afterwards, so the texture
                // drawn later with it erases the trail wherever the texture is transparent.
                DispersionCanvas.drawBitmap(mBitmap, 0, 0, cutPaint);
                cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


                Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Tile the texture scaled by the current ratio over the whole view.

                texturePaint.setShader(new BitmapShader(Bitmap.createScaledBitmap(Texture_bm, (int) (Texture_bm.getWidth() * ratio),
                        (int) (Texture_bm.getHeight() * ratio), true), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                // The tiles fill the full view rect because the shader repeats. For example, ratio
                // 0.5 on a 1280-pixel texture gives 640-pixel tiles.
                PatternCanvas.drawRect(0, 0, finalWidth, finalHeight, texturePaint);

                DispersionCanvas.drawBitmap(Pattern_bm, 0, 0, cutPaint);
                // Drawn without a paint at the origin, since DispersionBitmap already has the
                // view's size.
                canvas.drawBitmap(DispersionBitmap, 0, 0, null);
            }
        }


    }
}
/**
 * Recomputes the direction vector from Angle off the UI thread and redraws once done.
 * DirectionChangeListener computes the same values inline.
 */
private class DistanceTask extends AsyncTask<Bitmap, Context, String> {
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the UI thread, where invalidate must be called.
        dispersionView.invalidate();
    }

    @Override
    protected String doInBackground(Bitmap... bmp) {
        Xangle = (float) Math.cos(Angle * (Math.PI / 180));
        Yangle = (float) Math.sin(Angle * (Math.PI / 180));
        return null;
    }
}

/**
 * Degrees become a unit vector. For example, 90 gives (0, 1), so the trail runs downward (canvas y
 * grows down), and 180 gives (-1, 0), which points left.
 */
class DirectionChangeListener implements Slider.OnPositionChangeListener {
    @Override
    public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        Angle = newValue;
        Xangle = (float) Math.cos(Angle * (Math.PI / 180));
        Yangle = (float) Math.sin(Angle * (Math.PI / 180));
        if (dispersionView != null) dispersionView.invalidate();
    }
}

class StretchChangeListener implements Slider.OnPositionChangeListener {
    @Override
    public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
        // Integer division maps 1 to 100 onto 0 to 20. For example, 37 gives 7, and values 1 to 4
        // give 0, so all copies stack in place and no trail shows.
        distance = newValue / 5;
        if (dispersionView != null) dispersionView.invalidate();
    }
}
    class ScaleChangeListener implements Slider.OnPositionChangeListener {
        @Override
        public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            // Maps the slider's 1 to 200 onto 0.01 to 2.0. For example, 50 gives 0.5, which halves
            // the texture tiles.
            ratio = (float)newValue/100;
            if (dispersionView != null) dispersionView.invalidate();
        }
    }

    /**
     * Shows only the direction slider and highlights its button, resetting the other two to white.
     */
    class DirectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StretchSlider.setVisibility(View.INVISIBLE);
            DirectionSlider.setVisibility(View.VISIBLE);
            ScaleSlider.setVisibility(View.INVISIBLE);
            direction_btn.setBackgroundResource(R.drawable.select);
            stretch_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            scale_btn.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Shows only the stretch slider and highlights its button, resetting the other two to white.
     */
    class StretchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            StretchSlider.setVisibility(View.VISIBLE);
            DirectionSlider.setVisibility(View.INVISIBLE);
            ScaleSlider.setVisibility(View.INVISIBLE);
            stretch_btn.setBackgroundResource(R.drawable.select);
            direction_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            scale_btn.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }
    /**
     * The grid position indexes both Textures_R and Textures_Icons_R, so the loaded texture and
     * the icon on the texture button always match. The progress overlay stays up until Glide
     * delivers the texture.
     */
    class TexturesItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {

            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
            Glide.with(Dispersion.this)
                    .load(Textures_R[position])
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(1280, 1280) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            // The new texture takes effect on the next redraw, which is requested
                            // right away when the overlay exists. Otherwise it waits until the
                            // overlay is created and drawn.
                            Texture_bm = resource;
                            if (dispersionView != null) dispersionView.invalidate();
                            Texture_btn.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), Textures_Icons_R[position]),
                                    Brush_Size * 6, Brush_Size * 6, true));
                            commonStuff.HideBar(Textures_Screen);
                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);

                        }

                    });


        }
    }
}

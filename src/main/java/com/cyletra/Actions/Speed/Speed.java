/*
 * Android screen that adds a motion-streak effect to a photo passed in by file path, limited to a
 * region the user paints. Glide loads the photo, then a one-time pre-draw listener measures the
 * image view and builds both the live preview (speedView) and the painting canvas at that size.
 * The distance and angle sliders only update the shared distance, Xangle and Yangle fields that
 * the preview and saveSpeed both read. Tapping the set button turns the painted region into a
 * feathered cut-out of the original. Confirming renders the streak at full resolution, and
 * SendTask writes the result to private storage and opens Edit, after an interstitial ad when one
 * has loaded.
 */
package com.cyletra.Actions.Speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

public class Speed extends Activity {

    private ImageView i_btn, imgv;
    private Button IgotIt;
    private LinearLayout Tutorial_view;
    private ImageView brush_btn, erase_btn, BGs_btn;
    private SelectionDrawingView canvasView;
    private Bitmap Original_Bitmap;
    private Bitmap Mask_bm;
    private LinearLayout brushSize_Panel, eraserSize_Panel;
    private LinearLayout speed_setting_view;

    private Slider Xslider, AngleSlider;
    private ImageView back_btn, true_btn;
    private FrameLayout.LayoutParams params;

    private ImageView Speed_Setting_btn, down_btn;

    /**
     * Degrees from AngleSlider, 0 to 180; DistanceTask turns it into the Xangle/Yangle vector.
     */
    int Angle = 0;

    private FrameLayout speedLayout;
    private speedView speedview;

    private Bitmap mBitmap;
    /**
     * Unit for the five brush and eraser sizes; replaced in onCreate by the Brush_Size_ratio
     * resource.
     */
    private int Brush_Size = 100;

    private ImageView BrushSize1,BrushSize2,BrushSize3,BrushSize4,BrushSize5;
    private ImageView[] BrushSizes = new ImageView[5];
    /**
     * Counts brush-button taps; it starts at 1 because the brush starts selected, so the first tap
     * reaches 2 and opens the size panel.
     */
    private int BrushnumberOfclicks = 1;
    private int CurrentBrushSize = 30;

    private int CurrentEraserSize = 30;
    private ImageView EraserSize1,EraserSize2,EraserSize3,EraserSize4,EraserSize5;
    private ImageView[] EraserSizes = new ImageView[5];
    /**
     * Starts at 0, so the first eraser tap only selects the eraser and a second tap opens its size
     * panel.
     */
    private int ErasenumberOfclicks = 0;

    private FrameLayout progressBarLayout;
    private ProgressView progressBar;
    private LinearLayout Warning_Panel;
    private Button Warning_cancelbtn, Warning_setbtn;
    /**
     * onBackPressed finishes the screen only once this is 1, set by the warning's set button or by
     * the stored "checkbox" preference.
     */
    private int FinishActivityFlag = 0;

    /**
     * Unit direction of the streaks; (1, 0) points right and matches the slider's starting angle
     * of 0.
     */
    float Xangle = 1;
    float Yangle = 0;

    private CommonStuff commonStuff = new CommonStuff();

    /**
     * Pixel step between streak copies in the preview; the distance slider sets it to its value
     * divided by 5.
     */
    int distance = 2;

    private Bitmap final_Bitmap;

    /**
     * Measured size of the image view, filled in by PreDrawListener; 100 is used only until that
     * runs.
     */
    private int finalHeight = 100;
    private int finalWidth = 100;
    private SHO_Filters sho_filters= new SHO_Filters();

    private InterstitialAd mInterstitialAd;
    /**
     * True only between showing an ad and that ad closing or failing, so navigation waits for it.
     */
    private boolean waitingForAd =false;

    /**
     * Built by sendBitmap and started by openNextScreen, so it must be set before openNextScreen
     * runs.
     */
    private Intent nextIntent;
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        IgotIt = (Button) findViewById(R.id.Speed_Tutorial_got_btn);
        Tutorial_view = (LinearLayout) findViewById(R.id.Speed_Tutorial_view);
        i_btn = (ImageView) findViewById(R.id.Speed_i_btn);
        imgv = (ImageView) findViewById(R.id.Speed_draw_imgv);
        canvasView = (SelectionDrawingView) findViewById(R.id.Speed_draw_layout);
        speedLayout = (FrameLayout) findViewById(R.id.Speed_action_layout);
        speed_setting_view = (LinearLayout) findViewById(R.id.Speed_setting_view);
        true_btn = (ImageView) findViewById(R.id.Speed_True_Btn);
        back_btn = (ImageView) findViewById(R.id.Speed_Back_Btn);

        brushSize_Panel = (LinearLayout) findViewById(R.id.Speed_brush_size_panel);
        eraserSize_Panel = (LinearLayout) findViewById(R.id.Speed_eraser_size_panel);

        erase_btn = (ImageView) findViewById(R.id.Speed_erase_btn);
        brush_btn = (ImageView) findViewById(R.id.Speed_brush_btn);
        BGs_btn  = (ImageView) findViewById(R.id.Speed_draw_setbtn);

        Xslider = (Slider) findViewById(R.id.Speed_Slider_Distance);
        AngleSlider = (Slider) findViewById(R.id.Speed_Slider_Angle);

        down_btn = (ImageView) findViewById(R.id.Speed_down_btn);

        BrushSize1 = (ImageView) findViewById(R.id.Speed_BrushSize_1);
        BrushSize2 = (ImageView) findViewById(R.id.Speed_BrushSize_2);
        BrushSize3 = (ImageView) findViewById(R.id.Speed_BrushSize_3);
        BrushSize4 = (ImageView) findViewById(R.id.Speed_BrushSize_4);
        BrushSize5 = (ImageView) findViewById(R.id.Speed_BrushSize_5);

        EraserSize1 = (ImageView) findViewById(R.id.Speed_EraserSize_1);
        EraserSize2 = (ImageView) findViewById(R.id.Speed_EraserSize_2);
        EraserSize3 = (ImageView) findViewById(R.id.Speed_EraserSize_3);
        EraserSize4 = (ImageView) findViewById(R.id.Speed_EraserSize_4);
        EraserSize5 = (ImageView) findViewById(R.id.Speed_EraserSize_5);

        progressBar = (ProgressView) findViewById(R.id.progressBarSpeed);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarSpeed_Layout);

        Warning_Panel = (LinearLayout) findViewById(R.id.Speed_warning_panel);
        Warning_cancelbtn = (Button) findViewById(R.id.Speed_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Speed_warning_setbtn);

        Speed_Setting_btn = (ImageView)findViewById(R.id.Speed_setting_btn);

        checkBox = (CheckBox)findViewById(R.id.Warning_CheckBox_Speed);

        // Index i holds the button for size level i + 1; the click loops and the *ButtonsSelected
        // methods depend on this order.
        BrushSizes[0] = BrushSize1;
        BrushSizes[1] = BrushSize2;
        BrushSizes[2] = BrushSize3;
        BrushSizes[3] = BrushSize4;
        BrushSizes[4] = BrushSize5;

        EraserSizes[0] = EraserSize1;
        EraserSizes[1] = EraserSize2;
        EraserSizes[2] = EraserSize3;
        EraserSizes[3] = EraserSize4;
        EraserSizes[4] = EraserSize5;

        // These calls run before Brush_Size is read from resources, so their icons use the default
        // of 100.
        BrushButtonsSelected(5);
        EraserButtonsSelected(5);

        // The brush is the starting tool, matching BrushnumberOfclicks starting at 1.
        brush_btn.setBackgroundResource(R.drawable.select);

        Warning_Panel.setVisibility(View.INVISIBLE);
        brushSize_Panel.setVisibility(View.INVISIBLE);
        eraserSize_Panel.setVisibility(View.INVISIBLE);
        speed_setting_view.setVisibility(View.INVISIBLE);
        progressBarLayout.setVisibility(View.INVISIBLE);
        Tutorial_view.setVisibility(View.INVISIBLE);

        // Read after the two selection calls above, so the icons drawn below replace the ones
        // those calls drew.
        Brush_Size = this.getResources().getInteger(R.integer.Brush_Size_ratio);

        // The spinner runs until onResourceReady stops it.
        progressBar.start();

        // Only a "Native" extra starts a load; without it Original_Bitmap stays null, and the set
        // button returns early.
        if (getIntent().hasExtra("Native")) {
            // Glide decodes the file within a commonStuff.square box on each side, and the
            // callback runs on the main thread.
            Glide.with(this).load(new File(getIntent().getStringExtra("Native"))).asBitmap().into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                    // This scaled copy is the source for the preview, the mask size and the final
                    // render.
                    Original_Bitmap = commonStuff.ScaleDownBitmap(resource);

                    imgv.setImageBitmap(Original_Bitmap);
                    // The preview and the painting canvas need the view's measured size, which is
                    // known only once a draw pass is about to run.
                    imgv.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
                    progressBar.stop();
                    progressBarLayout.setVisibility(View.INVISIBLE);
                    // Checking before storing the flag means the tutorial appears on the first
                    // visit only.
                    TutorialCheck();
                    TutorialMemory();

                }
            });
        }

        // With the division by 5 in DistanceChangeListener, positions 1 to 30 give a step of 0 to
        // 6 pixels.
        Xslider.setValueRange(1, 30, false);
        Xslider.setValue(15, false);
        // Copies go both ways along the line, so 0 to 180 degrees reaches every streak direction.
        AngleSlider.setValueRange(0, 180, false);

        Xslider.setOnPositionChangeListener(new DistanceChangeListener());
        AngleSlider.setOnPositionChangeListener(new AngleChangeListener());
        Speed_Setting_btn.setOnClickListener(new SettingClickListener());
        down_btn.setOnClickListener(new DownClickListener());
        erase_btn.setOnClickListener(new EraserClickListener());
        brush_btn.setOnClickListener(new BrushClickListener());
        BGs_btn.setOnClickListener(new BGsClickListener());

        for (int i = 0; i < BrushSizes.length; i++) {
            final int level = i;
            BrushSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // level runs 0..4, so sizes are 1 to 5 times Brush_Size. With 10 that is 10 to
                    // 50.
                    CurrentBrushSize = (Brush_Size*(level + 1));
                    BrushButtonsSelected(level+1);
                    canvasView.setBrushSize(CurrentBrushSize);
                    commonStuff.HideBar(brushSize_Panel);
                }
            });
        }
        for (int i = 0; i < EraserSizes.length; i++) {
            final int level = i;
            EraserSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The eraser has its own size field, so switching tools restores each tool's
                    // last size.
                    CurrentEraserSize = (Brush_Size*(level + 1));
                    EraserButtonsSelected(level+1);
                    canvasView.setBrushSize(CurrentEraserSize);
                    commonStuff.HideBar(eraserSize_Panel);
                }
            });
        }

        // Each icon gets half of its size level as its first argument; the third level starts as
        // the selected one.
        BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 1)/2, Brush_Size));
        BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 2)/2, Brush_Size));
        BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon((Brush_Size * 3)/2, Brush_Size));
        BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 4)/2, Brush_Size));
        BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 5)/2, Brush_Size));

        EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 1)/2, Brush_Size));
        EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 2)/2, Brush_Size));
        EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon((Brush_Size * 3)/2, Brush_Size));
        EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 4)/2, Brush_Size));
        EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 5)/2, Brush_Size));

        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mask_bm exists only after the set button has been tapped; until then the
                // tutorial is shown again.
                if(Mask_bm != null) {
                    // final_Bitmap, the feathered cut-out, goes in as saveSpeed's MaskBitmap. The
                    // full-size streak is combined with it and then laid over the original.
                    final_Bitmap = commonStuff.OverlayBitmap(Original_Bitmap, saveSpeed(Original_Bitmap, final_Bitmap));
                    // Compressing and writing the PNG run off the main thread in SendTask.
                    new SendTask().execute(final_Bitmap);
                }
                else{
                    commonStuff.ShowPop(Tutorial_view);
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored "checkbox" flag makes later back presses leave without this warning.
                if (checkBox.isChecked()){
                    SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("checkbox", true);
                    edit.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // With the flag set, the onBackPressed call below finishes the screen instead of
                // showing the panel again.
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

        // Loading starts here so that an ad may be ready by the time the user confirms.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // waitingForAd is true only while navigation waits behind an ad. Clearing it first
                // makes openNextScreen run once.
                if (waitingForAd) {
                    waitingForAd = false;
                    openNextScreen();
                }
            }

            @Override
            public void onAdLoaded() {
            }

            // Navigation that was held back for the ad continues once the user closes it.
            @Override
            public void onAdClosed() {
                if (waitingForAd) {
                    waitingForAd = false;
                    openNextScreen();
                }
            }
        });

        LoadAds();
    }

    private void LoadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when an ad was actually shown; the caller then leaves navigation to the ad
     * callbacks.
     */
    private boolean ShowAdIfLoaded(){
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Starts the screen in nextIntent and finishes this one, so back from the next screen does not
     * return here.
     */
    private void openNextScreen(){
        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Redraws all five icons unselected, then the 1-based selected slot with CurrentBrushSize.
     * selected must be 1 to 5 (2 redraws index 1), and CurrentBrushSize must be updated first.
     */
    public void BrushButtonsSelected(int selected) {
        for (int i = 0; i < BrushSizes.length; i++) {
            BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * (i + 1)) / 2, Brush_Size));
        }
        BrushSizes[selected - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon((CurrentBrushSize)/2, Brush_Size));
    }

    /**
     * Same as BrushButtonsSelected, for the eraser icons and CurrentEraserSize.
     */
    public void EraserButtonsSelected(int selected) {
        for (int i = 0; i < EraserSizes.length; i++) {
            EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * (i + 1)) / 2, Brush_Size));
        }
        EraserSizes[selected - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon((CurrentEraserSize)/2, Brush_Size));
    }

    /**
     * Takes the intent extra under key as a file name in app-private storage. Returns null when
     * the extra, the file or the decoding fails.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap = null;
        try {
            FileInputStream is = openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws the picture, then the mask in DST_IN mode, which keeps each picture pixel scaled by
     * the mask's alpha there. The mask is drawn unscaled at the origin, so it should match the
     * picture's size.
     */
    public Bitmap AlphaCut(Bitmap PicBitmap, Bitmap MaskBitmap){
        Bitmap cutBitmap = Bitmap.createBitmap(PicBitmap.getWidth(), PicBitmap.getHeight(), Bitmap.Config.ARGB_8888); //dst
        Canvas canvas = new Canvas(cutBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint1 = new Paint();
        canvas.drawBitmap(PicBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(MaskBitmap,0,0,paint);
        return cutBitmap;
    }

    /**
     * Shrinks by the factor distance and scales back with filtering, a cheap blur; at 4, an
     * 800-pixel width becomes 200 and then 800 again. distance must be at least 1, since it
     * divides both sides.
     */
    private Bitmap BlurBitmap(Bitmap bmp, int distance) {
        Bitmap result = bmp;
        result = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/distance, bmp.getHeight()/distance, true);
        result = Bitmap.createScaledBitmap(result, bmp.getWidth(), bmp.getHeight(), true);

        return result;
    }
    /**
     * Feathers the painted mask with a radius-20 blur so the cut-out edges fade, then cuts
     * Original_Bitmap with it.
     */
    private Bitmap doSpeed(Bitmap MaskBitmap) {

        Bitmap blurMaskBitmap = blur(MaskBitmap, 20);

        return AlphaCut(Original_Bitmap, blurMaskBitmap);
    }

    /**
     * bottomBitmap supplies only the size; only topBitmap is drawn, at the origin, into an
     * ARGB_4444 bitmap.
     */
    private Bitmap Textures_Fit(Bitmap bottomBitmap, Bitmap topBitmap){
        Bitmap bmp = null;
        bmp = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        return bmp;
    }

    /**
     * Runs RenderScript's ScriptIntrinsicBlur on a same-size copy and writes the result into a
     * second copy, which is returned. The intrinsic accepts radii above 0 and up to 25. Every
     * RenderScript object is destroyed before returning, so each call builds a new context.
     */
    public Bitmap blur(Bitmap image, float BLUR_RADIUS) {
        int width = Math.round(image.getWidth() * 0.4f);
        int height = Math.round(image.getHeight() * 0.4f);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);

        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(Speed.this);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;

    }

    @Override
    public void onBackPressed() {

        SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        boolean silent = prefs.getBoolean("checkbox", false);
        if(silent) {
            FinishActivityFlag = 1;
        } else {
            commonStuff.ShowPop(Warning_Panel);
        }
        if(FinishActivityFlag == 1){
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
    /**
     * Runs on SendTask's background thread. It writes a PNG named bitmap.png to private storage,
     * passes that name to the next screen under key, and recycles the bitmap, so it cannot be
     * drawn afterwards.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key){
        try {
            FileOutputStream fos = openFileOutput("bitmap.png", MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            nextIntent = new Intent(Speed.this, activity);
            nextIntent.putExtra(key, "bitmap.png");
            // Showing the ad and starting activities must happen on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(ShowAdIfLoaded()){
                        waitingForAd = true;
                    }else{
                        waitingForAd = false;
                        openNextScreen();
                    }
                }
            });

        } catch (Exception e){
            e.printStackTrace();
            // Any failure to write or compress ends here, and the user stays on this screen with a
            // message.
            runOnUiThread(() -> Toast.makeText(Speed.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Repeats the preview's streak at full resolution by scaling each offset by the
     * original-to-preview height ratio. With a 1200-pixel original, a 600-pixel preview, distance
     * 3 and angle 0, the copies sit 0, 6, 12 ... 96 pixels to the right.
     */
    private Bitmap saveSpeed(Bitmap OriginBitmap, Bitmap MaskBitmap){
        float ScaleDown_VS_Origin = (float)OriginBitmap.getHeight()/finalHeight;
        Bitmap MoveBmpA = Bitmap.createBitmap(OriginBitmap.getWidth(), OriginBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap MoveBmpB = Bitmap.createBitmap(OriginBitmap.getWidth(), OriginBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas ogCv = new Canvas();
        Canvas aCv = new Canvas(MoveBmpA);
        Canvas bCv = new Canvas(MoveBmpB);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        ogCv.drawBitmap(OriginBitmap, matrix, paint);
        // Each copy is drawn at alpha 51 (255 / 5), so the 17 overlapping copies build up opacity
        // gradually.
        paint.setAlpha(255 / 5);
        for (int i = 0; i < 17; i++) {
            matrix.setTranslate(i*distance*Xangle*ScaleDown_VS_Origin, i*distance*Yangle*ScaleDown_VS_Origin);
            aCv.drawBitmap(OriginBitmap, matrix, paint);
        }
        // The second pass shifts the accumulated layer back by the same steps, which spreads the
        // streak to both sides of the subject.
        for (int i = 0; i < 17; i++) {
            matrix.setTranslate(-i*distance*Xangle*ScaleDown_VS_Origin, -i*distance*Yangle*ScaleDown_VS_Origin);
            bCv.drawBitmap(MoveBmpA, matrix, paint);
        }
        return sho_filters.overlay(MoveBmpB, MaskBitmap);
    }

    /**
     * Stores that the tutorial has been seen, read by TutorialCheck on later visits.
     */
    private void TutorialMemory(){
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("speed_tut", true);
        edit.commit();
    }

    /**
     * Shows the tutorial popup unless the "speed_tut" flag has been stored.
     */
    private void TutorialCheck(){
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        boolean tut = prefs.getBoolean("speed_tut", false);
        if(tut){
            Tutorial_view.setVisibility(View.INVISIBLE);
        }
        else{
            commonStuff.ShowPop(Tutorial_view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Recycles each held bitmap and drops references to the helpers and views. No field it clears
     * may be used afterwards.
     */
    private void ReleaseBitmapMemory(){
        if(final_Bitmap != null){
            final_Bitmap.recycle();
            final_Bitmap = null;
        }
        if(Original_Bitmap != null){
            Original_Bitmap.recycle();
            Original_Bitmap = null;
        }
        if(Mask_bm != null){
            Mask_bm.recycle();
            Mask_bm = null;
        }
        if(mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }
        if (sho_filters != null){
            sho_filters = null;
        }
        if (commonStuff != null){
            commonStuff = null;
        }

        if(speedview != null){
            speedview.destroy();
            speedview = null;
        }
        if(canvasView != null){
            canvasView = null;
        }
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Shows the progress overlay on the main thread, runs sendBitmap in the background, and hides
     * the overlay when done.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String>{

        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            sendBitmap(params[0], Edit.class, "IMG");
            return null;
        }
    }

    /**
     * Recomputes the direction vector from Angle off the main thread, then redraws the preview on
     * the main thread.
     */
    private class DistanceTask extends AsyncTask<Bitmap, Context, String>{


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Redraw after the direction vector is updated, once the preview exists.
            if (speedview != null)
                speedview.invalidate();

        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Multiplying by π/180 converts degrees to radians; 60 degrees gives the vector (0.5,
            // 0.866).
            Xangle = (float) Math.cos(Angle*0.0174532925199432957692222);
            Yangle = (float) Math.sin(Angle*0.0174532925199432957692222);

            return null;
        }
    }

    /**
     * Shows the unprocessed picture again and switches the canvas to painting. availability is set
     * to true so the next set tap recomputes, and a second tap in a row opens the size panel.
     */
    class BrushClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            imgv.setImageBitmap(Original_Bitmap);
            canvasView.setBrush();
            canvasView.setBrushSize(CurrentBrushSize);
            canvasView.setAvailability(true);
            BrushnumberOfclicks++;
            brush_btn.setBackgroundResource(R.drawable.select);
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            if(BrushnumberOfclicks == 2){
                commonStuff.ShowBar(brushSize_Panel);
                BrushnumberOfclicks = 1;
            }
            // Resetting the eraser count makes the next eraser tap only select it.
            ErasenumberOfclicks = 0;

        }
    }

    /**
     * Mirror of BrushClickListener for the eraser; setEraser is called after the size is set.
     */
    class EraserClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            imgv.setImageBitmap(Original_Bitmap);
            canvasView.setBrushSize(CurrentEraserSize);
            canvasView.setAvailability(true);
            ErasenumberOfclicks++;
            erase_btn.setBackgroundResource(R.drawable.select);
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            if(ErasenumberOfclicks == 2){
                commonStuff.ShowBar(eraserSize_Panel);
                ErasenumberOfclicks = 1;
            }
            BrushnumberOfclicks = 0;
            canvasView.setEraser();
        }
    }

    /**
     * Builds the mask at the original's size, and recomputes the effect only if a brush or eraser
     * tap has enabled the canvas since the last time.
     */
    class BGsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Nothing to cut out until the photo has loaded.
            if (Original_Bitmap == null)
                return;
            ErasenumberOfclicks = 0;
            BrushnumberOfclicks = 0;
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
            if (canvasView.getAvailability()) {
                final_Bitmap = doSpeed(Mask_bm);
                imgv.setImageBitmap(final_Bitmap);
            }

            // Disabling the canvas makes repeated set taps reuse the current final_Bitmap until a
            // tool is tapped again.
            canvasView.setAvailability(false);
        }
    }

    /**
     * Swaps the toolbar for the slider panel; DownClickListener swaps them back.
     */
    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            commonStuff.ShowBar(speed_setting_view);
            commonStuff.HideBarVisible(findViewById(R.id.Speed_Tool_bar));
        }
    }

    class DownClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            commonStuff.HideBar(speed_setting_view);
            commonStuff.ShowBar(findViewById(R.id.Speed_Tool_bar));
        }
    }


    class DistanceChangeListener implements Slider.OnPositionChangeListener {
        @Override
        public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            // Integer division: 15 gives 3, and 1 to 4 give 0, which stacks every copy in place.
            distance = (newValue/5);
            // speedview exists only after the first pre-draw pass, and that pass follows the image
            // load. Until then the value is kept for the preview to come.
            if (speedview != null)
                speedview.invalidate();

        }
    }

    class AngleChangeListener implements Slider.OnPositionChangeListener {
        @Override
        public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            // The vector is recomputed asynchronously, and DistanceTask redraws the preview once
            // it is ready.
            Angle = (newValue);
            new DistanceTask().execute();

        }
    }

    /**
     * Live preview at the image view's size. It needs Original_Bitmap and the measured finalWidth
     * and finalHeight, which is why PreDrawListener creates it. mBitmap is an activity field, so
     * ReleaseBitmapMemory frees it.
     */
    private class speedView extends View{

        private Canvas mCanvas;
        private Paint paint;

        Bitmap src;
        Bitmap dst = null;
        private Canvas fCanvas;
        Matrix matrix;
        public speedView(Context context){
            super(context);
            matrix = new Matrix();
            paint = new Paint();
            mBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            src = Bitmap.createScaledBitmap(Original_Bitmap.copy(Bitmap.Config.RGB_565, true), finalWidth, finalHeight, true);
            dst  = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);

        }

        /**
         * Frees both preview bitmaps; onDraw must not run after this.
         */
        public void destroy() {
            dst.recycle();
            src.recycle();
            dst = null;
            src = null;
        }

        /**
         * Same two-pass streak as saveSpeed with no scaling; distance 3 at angle 0 places copies 0
         * to 48 pixels apart.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mCanvas = new Canvas(mBitmap);
            fCanvas = new Canvas(dst);
            // Each draw starts its streaks afresh, over the picture drawn in place and opaque.
            mBitmap.eraseColor(Color.TRANSPARENT);
            dst.eraseColor(Color.TRANSPARENT);
            canvas.drawBitmap(src, 0, 0, null);
            paint.setAlpha(255 / 5);

            // First pass: forward-shifted faint copies of the picture go into mBitmap.
            for (int i = 0; i < 17; i++) {
                matrix.setTranslate(i*distance*Xangle, i*distance*Yangle);
                mCanvas.drawBitmap(src, matrix, paint);
            }
            // Second pass: mBitmap is shifted backward into dst, which is drawn over the opaque
            // picture.
            for (int i = 0; i < 17; i++) {
                matrix.setTranslate(-i*distance*Xangle, -i*distance*Yangle);
                fCanvas.drawBitmap(mBitmap, matrix, paint);
            }

            canvas.drawBitmap(dst, 0, 0, null);
        }

    }
    /**
     * Runs once, since it removes itself first; later layout passes keep the first measured size.
     */
    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener{
        @Override
        public boolean onPreDraw() {
            imgv.getViewTreeObserver().removeOnPreDrawListener(this);

            finalHeight = imgv.getMeasuredHeight();
            finalWidth= imgv.getMeasuredWidth();
            // The preview and the painting canvas take the image view's exact size and are
            // centered, so strokes line up with the picture.
            params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
            speedLayout.setLayoutParams(params);
            speedview = new speedView(Speed.this);
            speedLayout.addView(speedview);
            canvasView.setLayoutParams(params);

            canvasView.setBrushColor(Color.parseColor("#f86233"));
            canvasView.setBrushSize(30);
            // The canvas shows the picture at view size; getScaleBitmap later maps the strokes
            // back to the original's size.
            canvasView.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));

            return true;
        }

    }
}

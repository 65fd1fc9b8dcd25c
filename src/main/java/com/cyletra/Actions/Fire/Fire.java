/*
 * Lets the user paint a region over a photo and renders a fire effect into it. onCreate loads the
 * photo named by the "Native" extra and three texture bitmaps through Glide, sizes the drawing
 * view to the displayed image, and wires the brush, eraser, size, apply, send and back controls.
 * The apply button takes the painted mask at the photo's pixel size and runs FireTask, which blurs
 * the mask at several scales, cuts the textures to those shapes, tints and layers them onto
 * Original_Bitmap, and leaves the result in FINAL_BITMAP for imgv. The send button writes a copy
 * of FINAL_BITMAP to private storage on a background task and opens Edit with its file name.
 * Shared preferences remember whether the tutorial was seen and whether the leave warning should
 * be skipped.
 */
package com.cyletra.Actions.Fire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.cyletra.Fx.Myfilters;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.SelectionDrawingView;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("ALL")
public class Fire extends Activity {

    /**
     * Result shown in imgv and sent onward; it starts as the same object as Original_Bitmap and is
     * replaced by the composite each time FireTask finishes.
     */
    private Bitmap FINAL_BITMAP = null;
    /**
     * Measured size of imgv, filled in by the pre-draw listener; the 100 defaults only hold until
     * the first layout pass.
     */
    private int finalHeight = 100, finalWidth = 100;
    /**
     * Photo after CommonStuff scaling; the textures and fire layers are all fitted to its width
     * and height, and brush or eraser clicks put it back on screen.
     */
    private Bitmap Original_Bitmap = null;
    private ImageView imgv;
    private FrameLayout.LayoutParams params;
    private Intent nextIntent;
    private SelectionDrawingView canvasView;
    private ImageView back_btn, true_btn, erase_btn, brush_btn, i_btn, BGs_btn;
    private ProgressView progressBar;

    private FrameLayout progressBarLayout;
    /**
     * Gate for onBackPressed: 0 shows the warning panel, 1 lets the activity finish. It becomes 1
     * from the warning's set button or when the skip preference is stored.
     */
    private int FinishActivityFlag = 0;
    /**
     * Step size in pixels for both size panels; replaced in onCreate by the Brush_Size_ratio
     * resource, and entry i applies Brush_Size * (i + 1).
     */
    private int Brush_Size = 100;

    private ImageView BrushSize1, BrushSize2, BrushSize3, BrushSize4, BrushSize5;
    private ImageView EraserSize1, EraserSize2, EraserSize3, EraserSize4, EraserSize5;
    private ImageView[] BrushSizes = new ImageView[5];
    /**
     * Click counters that make a second click on the tool already in use open its size panel; the
     * two tool listeners hold the sequence.
     */
    private int BrushnumberOfclicks = 1, CurrentBrushSize = 30, CurrentEraserSize = 30;
    private LinearLayout BrushSize_Panel, EraserSize_Panel;
    private int ErasenumberOfclicks = 0;
    private ImageView[] EraserSizes = new ImageView[5];
    private Button IgotIt;
    private CheckBox checkBox;
    private CommonStuff commonStuff = new CommonStuff();
    private LinearLayout Tutorial_view;
    private LinearLayout Warning_Panel;
    private Button Warning_setbtn, Warning_cancelbtn;
    /**
     * Fire_bm, Dust_bm and flames_bm arrive asynchronously from Glide and must be set before an
     * apply, since fire() draws each one onto a canvas. Mask_bm holds the last mask taken by the
     * apply button and also unlocks the send button.
     */
    private Bitmap Fire_bm = null, Dust_bm = null, Mask_bm = null, flamesMask = null, flames_bm = null;
    private Myfilters myfilters = new Myfilters(this);
    private SHO_Filters sho_filters = new SHO_Filters();
    private InterstitialAd mInterstitialAd;
    private boolean waitingForAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire);
        imgv = (ImageView) findViewById(R.id.Fire_draw_imgv);
        canvasView = findViewById(R.id.Fire_draw_layout);
        true_btn = (ImageView) findViewById(R.id.Fire_True_Btn);
        back_btn = (ImageView) findViewById(R.id.Fire_Back_Btn);
        BrushSize_Panel = (LinearLayout) findViewById(R.id.Fire_brush_size_panel);
        EraserSize_Panel = (LinearLayout) findViewById(R.id.Fire_eraser_size_panel);
        Tutorial_view = (LinearLayout) findViewById(R.id.Fire_Tutorial_view);
        erase_btn = (ImageView) findViewById(R.id.Fire_erase_btn);
        brush_btn = (ImageView) findViewById(R.id.Fire_brush_btn);
        i_btn = (ImageView) findViewById(R.id.Fire_i_btn);
        BGs_btn = (ImageView) findViewById(R.id.Fire_draw_setbtn);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarFire_Layout);

        BrushSize1 = (ImageView) findViewById(R.id.Fire_BrushSize_1);
        BrushSize2 = (ImageView) findViewById(R.id.Fire_BrushSize_2);
        BrushSize3 = (ImageView) findViewById(R.id.Fire_BrushSize_3);
        BrushSize4 = (ImageView) findViewById(R.id.Fire_BrushSize_4);
        BrushSize5 = (ImageView) findViewById(R.id.Fire_BrushSize_5);

        EraserSize1 = (ImageView) findViewById(R.id.Fire_EraserSize_1);
        EraserSize2 = (ImageView) findViewById(R.id.Fire_EraserSize_2);
        EraserSize3 = (ImageView) findViewById(R.id.Fire_EraserSize_3);
        EraserSize4 = (ImageView) findViewById(R.id.Fire_EraserSize_4);
        EraserSize5 = (ImageView) findViewById(R.id.Fire_EraserSize_5);
        progressBar = (ProgressView) findViewById(R.id.progressBarFire);
        Warning_Panel = (LinearLayout) findViewById(R.id.Fire_warning_panel);
        Warning_cancelbtn = (Button) findViewById(R.id.Fire_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Fire_warning_setbtn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Fire);
        IgotIt = (Button) findViewById(R.id.Fire_Tutorial_got_btn);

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

        // This runs while Brush_Size still holds its field default. The icons are redrawn below
        // once the resource value is read.
        BrushButtonsSelected(5);
        EraserButtonsSelected(5);


        brush_btn.setBackgroundResource(R.drawable.select);
        // Every size computed after this line, in the size listeners and the icon redraws below,
        // uses this resource ratio.
        Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);
        // All overlay panels start hidden; the tutorial is shown later, after the photo loads and
        // only on a first visit.
        Warning_Panel.setVisibility(View.INVISIBLE);
        BrushSize_Panel.setVisibility(View.INVISIBLE);
        EraserSize_Panel.setVisibility(View.INVISIBLE);
        Tutorial_view.setVisibility(View.INVISIBLE);
        progressBar.start();
        //Load textures as bitmaps
        Glide.with(this)
                .load(R.drawable.fire_texture).
                asBitmap()
                .into(new SimpleTarget<Bitmap>(1280, 1280) { // Width and height
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Only the fire texture passes through ScaleDownBitmap; dust and flames
                        // are kept as Glide delivered them. Textures_Fit later crops or pads all
                        // three to the photo's size.
                        Fire_bm = commonStuff.ScaleDownBitmap(resource);
                    }
                });

        Glide.with(this)
                .load(R.drawable.dust).
                asBitmap()
                .into(new SimpleTarget<Bitmap>(1280, 1280) { // Width and height
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Dust_bm = resource;
                    }
                });

        Glide.with(this)
                .load(R.drawable.flames).
                asBitmap()
                .into(new SimpleTarget<Bitmap>(1280, 1280) { // Width and height
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        flames_bm = resource;
                    }
                });
        //=====Native part
        if (getIntent().hasExtra("Native")) {
            //Import image as bitmap
            Glide.with(this)
                    .load(new File(getIntent().getStringExtra("Native"))).
                    asBitmap()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) { // Width and height
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // FINAL_BITMAP starts as this same object and stays so until FireTask
                            // replaces it.
                            Original_Bitmap = commonStuff.ScaleDownBitmap(resource);
                            FINAL_BITMAP = Original_Bitmap;
                            imgv.setImageBitmap(Original_Bitmap);
                            // The drawing view can only be sized after imgv has been laid out with
                            // the new bitmap, so the sizing waits for the next pre-draw.
                            imgv.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());

                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);

                            // TutorialCheck must run before TutorialMemory: on a first visit the
                            // check reads fire_tut as false and shows the tutorial, then the flag
                            // is stored so later visits skip it.
                            TutorialCheck();
                            TutorialMemory();
                        }

                        class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
                            @Override
                            public boolean onPreDraw() {
                                // Removed first so the sizing runs once rather than before every
                                // frame.
                                imgv.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = imgv.getMeasuredHeight();
                                finalWidth = imgv.getMeasuredWidth();
                                // Sizing canvasView to imgv's measured box and giving it the photo
                                // scaled to that same box keeps strokes aligned with the displayed
                                // pixels; the apply button later asks for the mask back at the
                                // photo's own size.
                                params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
                                canvasView.setLayoutParams(params);
                                canvasView.setBrushColor(Color.parseColor("#f86233"));
                                canvasView.setBrushSize(30);
                                canvasView.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));
                                return true;
                            }
                        }

                    });
        }

        //Listeners
        erase_btn.setOnClickListener(new EraseClickListener());
        brush_btn.setOnClickListener(new BrushClickListener());

        BGs_btn.setOnClickListener(new BgsClickListener());
        i_btn.setOnClickListener(new InfoClickListener());
        IgotIt.setOnClickListener(new GotItClickListener());
        //Top brush sizes onclicks
        for (int i = 0; i < BrushSizes.length; i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int sizeIndex = i;
            BrushSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Button i sets Brush_Size * (i + 1). With a ratio of 10 the five buttons give
                    // 10, 20, 30, 40 and 50.
                    CurrentBrushSize = Brush_Size * (sizeIndex + 1);
                    BrushButtonsSelected(sizeIndex + 1);
                    canvasView.setBrushSize(CurrentBrushSize);
                    commonStuff.HideBar(BrushSize_Panel);

                }
            });
        }
        for (int j = 0; j < EraserSizes.length; j++) {
            final int sizeIndex = j;
            EraserSizes[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same steps as the brush entries but kept in CurrentEraserSize, so switching
                    // tools restores each tool's own width.
                    CurrentEraserSize = Brush_Size * (sizeIndex + 1);
                    EraserButtonsSelected(sizeIndex + 1);
                    canvasView.setBrushSize(CurrentEraserSize);
                    commonStuff.HideBar(EraserSize_Panel);
                }
            });
        }
        // The third icon starts as the selected one. Each icon gets half of its size, for example
        // Brush_Size * 3 / 2.
        BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * 2 / 2, Brush_Size));
        BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(Brush_Size * 3 / 2, Brush_Size));
        BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * 4 / 2, Brush_Size));
        BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * 5 / 2, Brush_Size));
        EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * 2 / 2, Brush_Size));
        EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(Brush_Size * 3 / 2, Brush_Size));
        EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * 4 / 2, Brush_Size));
        EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * 5 / 2, Brush_Size));

        //Send to Edit Page
        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mask_bm is set only by the apply button, so before any apply the tutorial is
                // shown instead of leaving. sendBitmap recycles what it gets, so it gets a copy of
                // the bitmap that imgv shows.
                if (Mask_bm != null)
                    new SendTask().execute(FINAL_BITMAP.copy(FINAL_BITMAP.getConfig(), false));
                else
                    commonStuff.ShowPop(Tutorial_view);
            }

        });
        //Page Backbtn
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
                    // Stored only when the box is ticked; from then on onBackPressed finishes
                    // directly on every back press, in this and later visits.
                    SharedPreferences sp = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // Set before calling onBackPressed so that call takes the finishing branch instead
                // of showing the panel again.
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


        //Load ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // waitingForAd is cleared before openNextScreen runs, so it runs at most once per click.
                if (waitingForAd) {
                    waitingForAd = false;
                    openNextScreen();
                }
            }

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

    /**
     * Writes the bitmap out and opens Edit. sendBitmap also finishes this activity once written.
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
            // Runs on the worker thread, so the PNG encode and file write stay off the UI thread;
            // the failure toast inside sendBitmap is posted back through runOnUiThread.
            sendBitmap(params[0], Edit.class, "IMG");
            return null;
        }
    }


    /**
     * Builds the fire composite from the mask passed to execute on a worker thread, then shows
     * FINAL_BITMAP in onPostExecute, which runs on the UI thread after doInBackground has
     * returned.
     */
    private class FireTask extends AsyncTask<Bitmap, Context, String> {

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
            imgv.setImageBitmap(FINAL_BITMAP);

        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // First pass: the layered fire from fire() is overlaid once more on the untouched
            // photo and becomes FINAL_BITMAP.
            FINAL_BITMAP = myfilters.overlay(Original_Bitmap,fire(params[0]));
            //Flames layer from the blurred mask
            flamesMask = params[0];
            flamesMask = BlurBitmap(BlurBitmap(flamesMask, 150), 20);
            // The blurred mask is overlaid on itself twice before it becomes the alpha for the
            // flames texture; the cut flames are then blended onto the first pass.
            flamesMask = sho_filters.overlay(flamesMask, flamesMask);
            flamesMask = sho_filters.overlay(flamesMask, flamesMask);
            // flames_bm was fitted to the photo's size inside fire() during the first pass, so
            // both inputs here share that size.
            flamesMask = AlphaCut(flames_bm, flamesMask);
            FINAL_BITMAP = sho_filters.ProcessingBitmap(FINAL_BITMAP, flamesMask, 7);
            return null;
        }
    }

    class GotItClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            commonStuff.HidePop(Tutorial_view);
        }
    }

    class InfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
          commonStuff.ShowPop(Tutorial_view);
        }
    }

    /**
     * Apply button: clears both tool highlights and counters, takes the painted mask at the
     * photo's pixel size, and runs FireTask only while canvasView reports availability, which the
     * brush and eraser clicks set and this click clears. So a repeated apply starts no new task
     * unless something sets availability again.
     */
    class BgsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            ErasenumberOfclicks = 0;
            BrushnumberOfclicks = 0;
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            // Mask_bm is assigned even when no task runs, and it is what the send button checks.
            Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
            if (canvasView.getAvailability()) {
                new FireTask().execute(Mask_bm);
            }
            canvasView.setAvailability(false);

        }
    }

    /**
     * Brush click: puts the plain photo back on screen so strokes are drawn over it, switches
     * canvasView to the brush at the brush width and enables it. BrushnumberOfclicks starts at 1,
     * so while the brush is the tool a click lifts it to 2, opens the size panel and drops back to
     * 1. After the eraser or apply has reset it to 0, the first click only selects and the second
     * opens the panel.
     */
    class BrushClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            imgv.setImageBitmap(Original_Bitmap);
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
    }

    /**
     * Eraser click: same pattern with ErasenumberOfclicks, which starts at 0, so the first eraser
     * click selects the tool and the second opens the eraser size panel. It also resets the brush
     * counter, so the next brush click only selects.
     */
    class EraseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            imgv.setImageBitmap(Original_Bitmap);
            ErasenumberOfclicks = ErasenumberOfclicks + 1;
            canvasView.setBrushSize(CurrentEraserSize);
            canvasView.setAvailability(true);
            erase_btn.setBackgroundResource(R.drawable.select);
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            if (ErasenumberOfclicks == 2) {
                commonStuff.ShowBar(EraserSize_Panel);
                ErasenumberOfclicks = 1;
            }
            BrushnumberOfclicks = 0;
            canvasView.setEraser();

        }
    }

    /**
     * position is 1-based, from 1 to 5; any other value throws ArrayIndexOutOfBoundsException.
     * Each icon shows half the size its entry applies, and the selected one half the current size.
     */
    public void BrushButtonsSelected(int position) {
        for (int i = 0; i < BrushSizes.length; i++) {
            BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((i + 1) * Brush_Size / 2, Brush_Size));
        }
        BrushSizes[position - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentBrushSize / 2, Brush_Size));
    }

    /**
     * Same as BrushButtonsSelected for the eraser row, with position from 1 to 5 and the
     * highlighted icon drawn at CurrentEraserSize / 2. With a ratio of 10 and an eraser size of
     * 40, the plain icons are 5, 10, 15, 20 and 25 and the fourth is redrawn highlighted at 20.
     */
    public void EraserButtonsSelected(int position) {
        for (int i = 0; i < EraserSizes.length; i++) {
            EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((i + 1) * Brush_Size / 2, Brush_Size));
        }
        EraserSizes[position - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentEraserSize / 2, Brush_Size));
    }

    /**
     * Returns a new bitmap of mainImage's size whose pixels are mainImage's colours scaled by
     * maskImage's alpha, because DST_IN keeps the destination only as far as the source covers it.
     * Both are drawn unscaled at the origin, so callers pass images of equal size; fully
     * transparent mask pixels remove the texture there.
     */
    public Bitmap AlphaCut(Bitmap mainImage, Bitmap maskImage) {
        Bitmap result = Bitmap.createBitmap(mainImage.getWidth(), mainImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCanvas.drawBitmap(mainImage, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(maskImage, 0, 0, paint);
        return result;
    }

    /**
     * Blur by resampling: with scale 20 a 1000x800 bitmap goes to 50x40 and back, and bilinear
     * filtering spreads each sample over about 20 pixels. Each side must be at least scale pixels,
     * since a zero target size makes createScaledBitmap throw.
     */
    private Bitmap BlurBitmap(Bitmap bmp, int scale) {
        // Downscale, then scale back up to the original size
        return Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(bmp, bmp.getWidth() / scale, bmp.getHeight() / scale, true),
                bmp.getWidth(), bmp.getHeight(), true);
    }

    /**
     * Returns a new composite of Original_Bitmap with four glow layers built from maskImage. Each
     * layer blurs the mask with a different pair of scales: dust (100, 20) is the widest and
     * fire_3 (10, 20) the tightest. The texture fields are replaced by versions fitted to the
     * photo's size so AlphaCut lines them up.
     */
    private Bitmap fire(Bitmap maskImage) {
        Fire_bm = Textures_Fit(Original_Bitmap, Fire_bm);
        Dust_bm = Textures_Fit(Original_Bitmap, Dust_bm);
        flames_bm = Textures_Fit(Original_Bitmap, flames_bm);
        Bitmap originalImage = Original_Bitmap;
        Bitmap dust = (BlurBitmap(BlurBitmap(maskImage, 100), 20));
        Bitmap fire_1 = (BlurBitmap(BlurBitmap(maskImage, 60), 60));
        Bitmap fire_2 = (BlurBitmap(BlurBitmap(maskImage, 30), 40));
        Bitmap fire_3 = (BlurBitmap(BlurBitmap(maskImage, 10), 20));
        // Cutting each texture by its blurred mask gives textured shapes that fade out along the
        // blur.
        dust = AlphaCut(Dust_bm, dust);
        fire_1 = AlphaCut(Fire_bm, fire_1);
        fire_2 = AlphaCut(Fire_bm, fire_2);
        fire_3 = AlphaCut(Fire_bm, fire_3);
        dust = sho_filters.overlay(dust, dust);
        // Each layer is tinted and then cut again by its own untinted self, so the tinted colours
        // keep that layer's alpha shape.
        dust = AlphaCut(myfilters.ColorFilter(dust, "#fff1af", 7), dust);
        fire_1 = AlphaCut(myfilters.ColorFilter(fire_1, "#fe4e1f", 6), fire_1);
        fire_2 = AlphaCut(myfilters.ColorFilter(fire_2, "#fe4e1f", 6), fire_2);
        fire_3 = AlphaCut(myfilters.ColorFilter(fire_3, "#ff9600", 6), fire_3);

        // Layers go on from widest to tightest, so the sharper core colours end up on top of the
        // broad dust and outer fire.
        originalImage = sho_filters.overlay(originalImage, dust);
        originalImage = sho_filters.overlay(originalImage, fire_1);
        originalImage = sho_filters.ProcessingBitmap(originalImage, fire_2, 7);
        originalImage = sho_filters.ProcessingBitmap(originalImage, fire_3, 7);
        return originalImage;
    }

    /**
     * Draws texture unscaled at the top-left of a transparent bitmap the size of originalImage: a
     * larger texture is cropped at the right and bottom, and a smaller one leaves those margins
     * transparent.
     */
    private Bitmap Textures_Fit(Bitmap originalImage, Bitmap texture) {
        Bitmap Background = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(Background);
        canvas.drawBitmap(texture, 0, 0, null);
        return Background;
    }

    @Override
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        boolean silent = settings.getBoolean("checkbox", false);
        if (silent) {
            FinishActivityFlag = 1;
        } else {
            commonStuff.ShowPop(Warning_Panel);

        }

        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            // The slide transition is applied after super has started finishing the activity.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    private void openNextScreen() {

    }

    /**
     * Saves the bitmap as bitmap.png in app-private storage and passes the file name, not the
     * pixels, under key. The bitmap is recycled after writing, so it must not be one on screen.
     */
    public void sendBitmap(Bitmap bitmap, Class<?> activity, String key) {
        try {
            // Always the same file name, so each send replaces the previous file.
            FileOutputStream fos = this.openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            nextIntent = new Intent(this, activity);
            nextIntent.putExtra(key, "bitmap.png");
            startActivity(nextIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // The screen stays open with the edit, and the user is told.
            runOnUiThread(() -> Toast.makeText(Fire.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        // Reached only after a successful write and start; the exception path returns before this
        // and keeps the activity open.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
    /**
     * Requests one interstitial; the results arrive through the listener set in onCreate.
     */
    private void LoadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial and returns true only if one has finished loading; false means
     * nothing was shown and the caller goes on by itself.
     */
    private boolean ShowAdIfLoaded() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            return false;

        }
    }

    /**
     * Marks the tutorial as seen; commit writes synchronously, so the flag is stored before any
     * later check.
     */
    private void TutorialMemory() {
        SharedPreferences sp = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("fire_tut", true);
        editor.commit();
    }

    /**
     * Shows the tutorial only when fire_tut is absent or false; otherwise keeps it hidden.
     */
    private void TutorialCheck() {
        SharedPreferences sp = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        boolean silent = sp.getBoolean("fire_tut", false);
        if (silent) {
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
     * Recycles each bitmap field that is set and nulls it, then drops the helper objects and asks
     * for a collection. Any later read of these fields sees null, so nothing may use them after
     * this runs.
     */
    private void ReleaseBitmapMemory() {
        if (FINAL_BITMAP != null) {
            FINAL_BITMAP.recycle();
            FINAL_BITMAP = null;
        }
        if (Original_Bitmap != null) {
            Original_Bitmap.recycle();
            Original_Bitmap = null;
        }
        if (Mask_bm != null) {
            Mask_bm.recycle();
            Mask_bm = null;
        }
        if (flamesMask != null) {
            flamesMask.recycle();
            flamesMask = null;
        }
        if (flames_bm != null) {
            flames_bm.recycle();
            flames_bm = null;
        }
        if (Dust_bm != null) {
            Dust_bm.recycle();
            Dust_bm = null;
        }
        if (Fire_bm != null) {
            Fire_bm.recycle();
            Fire_bm = null;
        }

        if (myfilters != null) {
            myfilters = null;
        }
        if (sho_filters != null) {
            sho_filters = null;
        }
        if (commonStuff != null) {
            commonStuff = null;
        }

        Runtime.getRuntime().gc();
        System.gc();
    }
}

/*
 * Paints a user-chosen region of a photo to keep it sharp while the rest is blurred, then hands
 * the combined image to the Edit screen. The source arrives either as a private file name under
 * "IMG" or as a file path under "Native". Both routes end in one Glide target that scales the
 * image, builds a blurred copy and sizes the drawing canvas to the displayed image. The brush and
 * eraser listeners turn on drawing in canvasView, and the apply listener turns the drawing into a
 * soft alpha mask on a background task. The check button then combines the layers and writes them
 * to bitmap.png before navigating, sometimes after an interstitial ad. Shared preferences under
 * "cyletra" remember whether the tutorial was seen and whether the exit warning was turned off for
 * good.
 */
package com.cyletra.Actions.Focus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * Bitmap fields are written both on the UI thread and inside AsyncTask background methods, and the
 * results are read back in onPostExecute on the UI thread.
 */
public class Focus extends AppCompatActivity {

    /**
     * Blur radius passed to Shoblur when the slider is released. The slider's 1–100 value is
     * halved with integer division, so 50 gives 25 and 1 gives 0.
     */
    int Blur_Intensity=50;
    private ImageView imgv, blured_imgv,i_btn, true_btn, back_btn, erase_btn, brush_btn, set_btn, setting_btn, down_btn,
            BrushSize1,BrushSize2,BrushSize3,BrushSize4,BrushSize5,EraserSize1,EraserSize2,EraserSize3,
            EraserSize4,EraserSize5;
    private SelectionDrawingView canvasView;
    /**
     * Original_Bitmap is the scaled source and BG_bitmap a mutable copy of it. Blured_bm is the
     * blurred background, Mask_bm the drawn mask at source size, top_Bitmap the sharp masked
     * layer, and final_Bitmap the exported composite.
     */
    private Bitmap Original_Bitmap, final_Bitmap, Mask_bm, top_Bitmap, BG_bitmap,Blured_bm;
    /**
     * Size step read from resources in onCreate. Size button n (1–5) sets n times this value, so
     * with a step of 20 the third button gives 60.
     */
    private  int Brush_Size=100;
    private ImageView[] BrushSizes = new ImageView[5];
    /**
     * Starts at 1 because the brush is preselected, so the first brush tap reaches 2 and opens the
     * size panel at once.
     */
    private int BrushnumberOfclicks = 1;
    private  int CurrentBrushSize=30;
    private  int CurrentEraserSize=30;
    private int DRAW = 0;
    /**
     * Starts at 0, so choosing the eraser takes one tap and a second tap opens its size panel.
     */
    private int ErasenumberOfclicks = 0;
    private ImageView[] EraserSizes= new ImageView[5];
    /**
     * Set to 1 only by the warning's confirm button. onBackPressed finishes the activity when this
     * is 1 or when the stored "checkbox" preference is true.
     */
    int FinishActivityFlag = 0;
    CommonStuff commonStuff= new CommonStuff();
    private FrameLayout.LayoutParams params;
    /**
     * Measured size of imgv, captured once before the first draw and used to size canvasView so
     * that drawing coordinates match the shown image.
     */
    private int finalHeight=100,finalWidth=100;
    LinearLayout BrushSize_Panel, EraserSize_Panel,Warning_Panel,Tutorial_view;
    CheckBox checkBox;
    public Path path = new Path();
    /**
     * Built by sendBitmap before any ad is shown, because openNextScreen may run later from the ad
     * listener and reads it then.
     */
    private Intent nextIntent;
    private Button Warning_cancelbtn,Warning_setbtn,IgotIt;
    private int setFlag = 0;
    private SHO_Filters sho_filters =new SHO_Filters();

    private Slider blur_seek;
    private ProgressView progressBar;
    private FrameLayout progressBarLayout;
    /**
     * True only while an interstitial shown by sendBitmap is pending, so an ad that closes or
     * fails outside that case does not navigate.
     */
    private boolean waitingForAd;
    private InterstitialAd mInterstitialAd;
    private LinearLayout setting_view;
 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);

        IgotIt = findViewById(R.id.Focus_Tutorial_got_btn);
        Tutorial_view = findViewById(R.id.Focus_Tutorial_view);

        i_btn = findViewById(R.id.Focus_i_btn);
        imgv = findViewById(R.id.Focus_draw_imgv);
        blured_imgv = findViewById(R.id.Focus_blur_imgv);

        canvasView = findViewById(R.id.Focus_draw_layout);
        true_btn = findViewById(R.id.Focus_True_Btn);
        back_btn = findViewById(R.id.Focus_Back_Btn);
        BrushSize_Panel= findViewById(R.id.Focus_brush_size_panel);
        EraserSize_Panel = findViewById(R.id.Focus_eraser_size_panel);
        erase_btn = findViewById(R.id.Focus_erase_btn);
        brush_btn = findViewById(R.id.Focus_brush_btn);
        setting_btn = findViewById(R.id.Focus_setting_btn);
        set_btn= findViewById(R.id.Focus_draw_setbtn);
        setting_view = findViewById(R.id.Focus_setting_view);
        down_btn= findViewById(R.id.Focus_down_btn);

        blur_seek = findViewById(R.id.Focus_Slider_Blur);

        BrushSize1 = findViewById(R.id.Focus_BrushSize_1);
        BrushSize2 = findViewById(R.id.Focus_BrushSize_2);
        BrushSize3 = findViewById(R.id.Focus_BrushSize_3);
        BrushSize4 = findViewById(R.id.Focus_BrushSize_4);
        BrushSize5 = findViewById(R.id.Focus_BrushSize_5);

        EraserSize1 = findViewById(R.id.Focus_EraserSize_1);
        EraserSize2 = findViewById(R.id.Focus_EraserSize_2);
        EraserSize3 = findViewById(R.id.Focus_EraserSize_3);
        EraserSize4 = findViewById(R.id.Focus_EraserSize_4);
        EraserSize5 = findViewById(R.id.Focus_EraserSize_5);

        progressBar =   findViewById(R.id.progressBarFocus);
        Warning_Panel = findViewById(R.id.Focus_warning_panel);
        progressBarLayout = findViewById(R.id.progressBarFocus_Layout);
        Warning_cancelbtn = findViewById(R.id.Focus_warning_closebtn);
        Warning_setbtn = findViewById(R.id.Focus_warning_setbtn);
        checkBox =  findViewById(R.id.Warning_CheckBox_Focus);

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

        // Both panels start with their fifth icon marked. The icon calls further down redraw all
        // ten icons once Brush_Size holds the resource value.
        BrushButtonsSelected(5);
        EraserButtonsSelected(5);

        brush_btn.setBackgroundResource(R.drawable.select);

        Warning_Panel.setVisibility(View.INVISIBLE);
        BrushSize_Panel.setVisibility(View.INVISIBLE);
        EraserSize_Panel.setVisibility(View.INVISIBLE);
        setting_view.setVisibility(View.INVISIBLE);
        Tutorial_view.setVisibility(View.INVISIBLE);
        // Read after the two selection calls above, so those calls drew their icons with the
        // field's initial 100.
        Brush_Size=getResources().getInteger(R.integer.Brush_Size_ratio);

        progressBar.start();
        // retrieveBitmap returns null on any read failure. In that case the target below is never
        // called unless a "Native" path is also present.
        if (getIntent().hasExtra("IMG")) {
            Original_Bitmap = retrieveBitmap("IMG");
        }
        // A stored file (IMG) is shown through the same target that Glide fills from a path (Native).
        SimpleTarget<Bitmap> loaded =
                    new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                            // final_Bitmap starts as the same object as Original_Bitmap, while
                            // BG_bitmap is a separate mutable ARGB_8888 copy.
                            Original_Bitmap=commonStuff.ScaleDownBitmap(resource);
                            final_Bitmap=Original_Bitmap;
                            BG_bitmap=Original_Bitmap.copy( Bitmap.Config.ARGB_8888, true);
                            // The first blur uses radius 50 directly. After that the slider drives
                            // it through Blur_Intensity.
                            Blured_bm=Shoblur(Original_Bitmap,50);

                            imgv.setImageBitmap(BG_bitmap);
                            blured_imgv.setImageBitmap(Blured_bm);

                            final ViewTreeObserver observer= imgv.getViewTreeObserver();
                            // Layout sizes are only known after measurement, so canvasView is
                            // sized in a pre-draw callback. Removing the listener first makes it
                            // run once, and returning true lets that frame draw.
                            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw()   {
                                    imgv.getViewTreeObserver().removeOnPreDrawListener(this);

                                    finalHeight = imgv.getMeasuredHeight();
                                    finalWidth = imgv.getMeasuredWidth();
                                    params = new FrameLayout.LayoutParams(finalWidth, finalHeight,Gravity.CENTER);
                                    canvasView.setLayoutParams(params);
                                    canvasView.setBrushColor(Color.parseColor("#f86233"));
                                    canvasView.setBrushSize(30);
                                    // The canvas gets the source scaled to the on-screen size, so
                                    // a 1080x1080 bitmap shown at 720x720 is drawn at 720x720.
                                    // ApplyClickListener scales the mask back to the source size.
                                    canvasView.setImage(Bitmap.createScaledBitmap(Original_Bitmap,finalWidth,finalHeight,true));

                                    return true;
                                }
                            });

                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);

                            // Checking before recording matters: TutorialMemory sets focus_tut to
                            // true, so only the first load shows the tutorial on its own.
                            TutorialCheck();
                            TutorialMemory();
                        }
                    };
        // A "Native" path is loaded whenever present. With neither extra, or with an unreadable
        // IMG file, the target never runs and the progress bar keeps spinning.
        if (getIntent().hasExtra("Native"))
            Glide.with(this).load(new File(getIntent().getStringExtra("Native"))).asBitmap().into(loaded);
        else if (Original_Bitmap != null)
            loaded.onResourceReady(Original_Bitmap, null);


        i_btn.setOnClickListener(new TutorialClickListener());

        erase_btn.setOnClickListener(new EraseClickListener());

        brush_btn.setOnClickListener(new BrushClickListener());

        set_btn.setOnClickListener(new ApplyClickListener());
        setting_btn.setOnClickListener(new SettingClickListener());
        down_btn.setOnClickListener(new DownClickListener());


        // index is copied into a final local so that each anonymous listener keeps its own button
        // position.
        for (int i = 0; i <BrushSizes.length; i++) {

            final int index = i;
            BrushSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With Brush_Size 20, index 2 gives 60, and BrushButtonsSelected then draws
                    // the icon at half of that.
                    CurrentBrushSize=(index+1)*(Brush_Size);
                    BrushButtonsSelected(index+1);
                    canvasView.setBrushSize(CurrentBrushSize);
                    commonStuff.HideBar(BrushSize_Panel);

                }
            });
        }

        for (int i = 0; i <EraserSizes.length; i++) {

            final int index = i;
            EraserSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The eraser uses the same step as the brush but keeps its own size, so
                    // switching tools restores each tool's last size.
                    CurrentEraserSize=(index+1)*(Brush_Size);
                    EraserButtonsSelected(index+1);
                    canvasView.setBrushSize(CurrentEraserSize);
                    commonStuff.HideBar(EraserSize_Panel);

                }
            });
        }


        // Each icon shows half the stroke size of its step, with the third one marked as selected.
        // This replaces the fifth-button marking made earlier in onCreate.
        BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(1*Brush_Size/2,Brush_Size));
        BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2*Brush_Size/2,Brush_Size));
        BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3*Brush_Size/2,Brush_Size));
        BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4*Brush_Size/2,Brush_Size));
        BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5*Brush_Size/2,Brush_Size));

        EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(1*Brush_Size/2,Brush_Size));
        EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2*Brush_Size/2,Brush_Size));
        EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3*Brush_Size/2,Brush_Size));
        EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4*Brush_Size/2,Brush_Size));
        EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5*Brush_Size/2,Brush_Size));



        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // top_Bitmap is non-null only after a FocusTask has finished, so pressing check
                // before applying a selection shows the tutorial instead of exporting.
                if (top_Bitmap!=null)
                {
                    // Two passes through sho_filters.overlay combine the blurred layer, the sharp
                    // masked layer and the source into final_Bitmap, which SendTask then writes on
                    // a background thread.
                    final_Bitmap=sho_filters.overlay(Blured_bm,top_Bitmap);
                    final_Bitmap=sho_filters.overlay(Original_Bitmap,final_Bitmap);
                    new SendTask().execute(final_Bitmap);

                }
                else {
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

                // A checked box stores "checkbox" as true, so later back presses skip this warning
                // entirely.
                if (checkBox.isChecked()) {
                    SharedPreferences preferences = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }

                commonStuff.HidePop(Warning_Panel);
                // With the flag at 1, onBackPressed finishes even when the preference is still
                // false. In that case it shows the warning panel again just before finishing.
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


        // The slider runs from 1 to 100 and starts at 50, which halves to a radius of 25.
        blur_seek.setValueRange(1,100,true);
        blur_seek.setValue(50,true);

    blur_seek.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
        @Override
        public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {

Blur_Intensity=newValue/2;
        }
    });


    // The blur is recomputed only on release, not on every position change. Returning false leaves
    // the slider to handle the touch itself.
    blur_seek.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {

                new BlurImageTask().execute();
            }
            return false;
        }
    });


        IgotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            commonStuff.HidePop(Tutorial_view);
            }
        });

        // Replaces the TutorialClickListener set earlier on i_btn, because a view holds only one
        // click listener.
        i_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            commonStuff.ShowPop(Tutorial_view);
            }
        });

    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
    mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);

            // waitingForAd is true only when sendBitmap showed an ad instead of navigating. Whether
            // the ad closes or fails, navigation happens once and the flag is cleared so it cannot
            // repeat.
            if (waitingForAd == true) {
                waitingForAd = false;
                openNextScreen();
            }
        }

        @Override
        public void onAdClosed() {

            if (waitingForAd == true) {
                waitingForAd = false;
                openNextScreen();
            }

        }


    });

    // The ad is requested once, at creation. ShowAdIfLoaded shows it only if loading has finished
    // by the time the image is sent.
    LoadAds();

    }



    private void LoadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns whether an ad was actually shown, which tells sendBitmap whether navigation must
     * wait for the ad listener.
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
     * Needs nextIntent to have been built by sendBitmap. finish removes this screen, so going back
     * from Edit does not return here.
     */
    private void openNextScreen() {

        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }


    // Blurs a half-size copy and scales the result back to the source size
    private  Bitmap Shoblur(Bitmap Notblured_bitmap, int radius)
    {

        Bitmap halfSize = Notblured_bitmap.copy( Bitmap.Config.ARGB_8888, true);
        // A 1000x800 source is blurred at 500x400 and scaled back to 1000x800, so the filter works
        // on a quarter of the pixels. A source 1 pixel wide or high scales to 0, and
        // createScaledBitmap throws.
        halfSize=Bitmap.createScaledBitmap(halfSize,Notblured_bitmap.getWidth()/2, Notblured_bitmap.getHeight()/2, true);
        Bitmap blured= sho_filters.Shoblur(halfSize, radius,this);
        blured=Bitmap.createScaledBitmap(blured,Notblured_bitmap.getWidth(), Notblured_bitmap.getHeight(), true);


        return blured;

    }

    /**
     * Takes a 1-based button number from 1 to 5. Every icon is redrawn unselected, then the chosen
     * one is redrawn selected at half of CurrentBrushSize. Passing 0 or more than 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public  void BrushButtonsSelected( int selectedButton)
    {

        for (int i=0;i<BrushSizes.length;i++)
        {

            BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((i+1)*Brush_Size/2,Brush_Size));
        }

        BrushSizes[selectedButton-1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentBrushSize/2,Brush_Size));
    }

    /**
     * Same scheme as BrushButtonsSelected, but sized from CurrentEraserSize.
     */
    public  void EraserButtonsSelected( int selectedButton)
    {

        for (int i=0;i<EraserSizes.length;i++)
        {

            EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((i+1)*Brush_Size/2,Brush_Size));
        }

        EraserSizes[selectedButton-1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentEraserSize/2,Brush_Size));
    }

    /**
     * Reads the private app file whose name is stored under key in the launching intent. Any
     * exception is printed and null is returned, and null also comes back for data BitmapFactory
     * cannot decode.
     */
    public Bitmap retrieveBitmap(String key) {
        FileInputStream in;
        Bitmap bitmap = null;
        try {
            in = openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * DST_IN keeps mainImage's pixels only where maskImage is opaque, scaled by maskImage's alpha.
     * maskImage is drawn unscaled at 0,0, so it must match mainImage's size.
     */
    public Bitmap AlphaCut(Bitmap mainImage, Bitmap maskImage) {
        // The result starts fully transparent, so every area the mask does not cover stays
        // transparent in the returned bitmap.
        Bitmap bmOverlay = Bitmap.createBitmap(mainImage.getWidth(), mainImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint2 = new Paint();
        canvas.drawBitmap(mainImage, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskImage, 0, 0, paint);
        return bmOverlay;
    }

    /**
     * Blurs by shrinking and re-enlarging with filtering: radius 10 takes a 1000x800 bitmap to
     * 100x80 and back to 1000x800. Radius 0 divides by zero, and a bitmap smaller than radius on
     * either side scales to 0 and throws.
     */
    private Bitmap BlurBitmap(Bitmap b, int radius) {
        Bitmap b2 = Bitmap.createScaledBitmap(b, b.getWidth() / (radius), b.getHeight() / (radius), true);
        b2 = Bitmap.createScaledBitmap(b2, b.getWidth(), b.getHeight(), true);
        return b2;
    }

    /**
     * Softens the painted mask in two passes, at 1/10 and then 1/20 of full size (1000 wide gives
     * 100, then 50), so the sharp region fades out instead of ending at a hard edge. It then cuts
     * Original_Bitmap with that mask, which must match its size, as getScaleBitmap in
     * ApplyClickListener ensures.
     */
    private Bitmap FOCUS(Bitmap mask) {
        return AlphaCut(Original_Bitmap, BlurBitmap(BlurBitmap(mask, 10), 20));
    }


    /**
     * Copies mask unscaled onto a new ARGB_4444 bitmap the size of neutral. Parts of mask beyond
     * those bounds are clipped, and uncovered areas stay transparent.
     */
    private Bitmap Textures_Fit(Bitmap neutral, Bitmap mask) {
        Bitmap bmOverlay = Bitmap.createBitmap(neutral.getWidth(), neutral.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmOverlay);
        c.drawBitmap(mask, 0, 0, null);
        return bmOverlay;
    }

   /**
    * Without the stored "checkbox" preference and with FinishActivityFlag at 0, a back press only
    * shows the warning panel. Its confirm button then sets the flag and calls this method again.
    */
   @Override
    public void onBackPressed() {

        SharedPreferences shrd = getSharedPreferences("cyletra", MODE_PRIVATE);
        if (shrd.getBoolean("checkbox", false) == true) {

            FinishActivityFlag = 1;
        } else {
            commonStuff.ShowPop(Warning_Panel);
        }
        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Runs on SendTask's background thread. It writes the bitmap as a PNG to the private file
     * bitmap.png, replacing any earlier one, and stores that name under key for the target
     * activity. The bitmap is recycled after writing, and since it is final_Bitmap, that field
     * must not be drawn afterwards.
     */
    public void sendBitmap( Bitmap bitmap,Class activity,String key) {

        // Write file
        FileOutputStream stream = null;
        try {
            stream = this.openFileOutput("bitmap.png", Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            bitmap.recycle();
            // Pass the filename using an intent.

            nextIntent = new Intent(Focus.this,activity);
            nextIntent.putExtra(key, "bitmap.png");

            // The ad and the navigation touch UI state, so they are posted to the main thread
            // rather than run from the background task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // If an ad is shown, navigation waits for onAdClosed or onAdFailedToLoad.
                    // Otherwise it happens at once.
                    if (ShowAdIfLoaded()) {

                        waitingForAd = true;

                    } else {
                        waitingForAd = false;

                        openNextScreen();
                    }
                }
            });

        } catch (Exception e) {
            // When writing fails, no activity is started and the user stays on this screen with a
            // toast.
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(Focus.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
        }
    }


    /**
     * Marks the tutorial as seen. commit writes synchronously, so the flag is stored before the
     * method returns.
     */
    private void TutorialMemory() {
        SharedPreferences preferences = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("focus_tut", true);
        editor.commit();
    }

    /**
     * Pops up the tutorial only while focus_tut is not yet stored as true.
     */
    private void TutorialCheck() {
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        if (prefs.getBoolean("focus_tut", false) == true) {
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
     * Recycles every bitmap held and clears its field, so any later use must check for null. The
     * two gc calls only request a collection.
     */
    private void ReleaseBitmapMemory()  {

        if (final_Bitmap!=null) {final_Bitmap.recycle(); final_Bitmap=null;}
        if (Original_Bitmap!=null) {Original_Bitmap.recycle(); Original_Bitmap=null;}
        if (Mask_bm!=null) {Mask_bm.recycle(); Mask_bm=null;}
        if (top_Bitmap!=null) {top_Bitmap.recycle(); top_Bitmap=null;}
        if (BG_bitmap!=null) {BG_bitmap.recycle(); BG_bitmap=null;}
        if (Blured_bm!=null) {Blured_bm.recycle(); Blured_bm=null;}

        Runtime.getRuntime().gc();
        System.gc();

    }

    /**
     * Builds top_Bitmap from the mask off the UI thread. onPostExecute runs on the UI thread after
     * doInBackground returns, so the field is set before imgv shows it.
     */
    private class FocusTask extends AsyncTask<Bitmap, Context, String> {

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

            // imgv now shows the sharp cut-out. The brush and eraser listeners put Original_Bitmap
            // back into imgv while editing.
            imgv.setImageBitmap(top_Bitmap);

        }

        @Override
        protected String doInBackground(Bitmap... arg0) {


           top_Bitmap = FOCUS(arg0[0]);


            return null;
        }

    }
    /**
     * Keeps PNG compression off the UI thread. The progress overlay is hidden when doInBackground
     * returns, while navigation is posted separately from sendBitmap.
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
        protected String doInBackground(Bitmap... arg0) {

            sendBitmap(arg0[0],Edit.class, "IMG");
            return null;
        }

    }

    class TutorialClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            commonStuff.ShowPop(Tutorial_view);
        }
    }


    /**
     * Choosing the eraser also resets the brush counter to 0, so going back to the brush takes two
     * taps before its size panel opens.
     */
    class EraseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            commonStuff.HideBar(setting_view);


            // Shows the unmasked source while editing, replacing any focus preview from an earlier
            // apply.
            imgv.setImageBitmap(Original_Bitmap);

            ErasenumberOfclicks = ErasenumberOfclicks + 1;
            canvasView.setBrushSize(CurrentEraserSize);
            canvasView.setAvailability(true);
            erase_btn.setBackgroundResource(R.drawable.select);
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));

            // Once the counter reaches 2 it drops back to 1, so each further tap on the active
            // eraser reopens the panel.
            if (ErasenumberOfclicks == 2) {

                commonStuff.ShowBar(EraserSize_Panel);
                ErasenumberOfclicks = 1;

            }


            BrushnumberOfclicks = 0;

            canvasView.setEraser();
            setFlag = DRAW;

        }
    }

    class BrushClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            commonStuff.HideBar(setting_view);
            imgv.setImageBitmap(Original_Bitmap);

            canvasView.setBrush();
            canvasView.setBrushSize(CurrentBrushSize);
            canvasView.setAvailability(true);

            BrushnumberOfclicks = BrushnumberOfclicks + 1;

            brush_btn.setBackgroundResource(R.drawable.select);
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));

            // From a fresh start, the first tap raises the counter from 1 to 2 and opens the
            // panel. After the eraser was used the counter is 0, so the first brush tap only
            // selects the brush.
            if (BrushnumberOfclicks == 2) {

                commonStuff.ShowBar(BrushSize_Panel);
                BrushnumberOfclicks = 1;


            }

            ErasenumberOfclicks = 0;

            setFlag = DRAW;

        }
    }

    /**
     * The mask is scaled from the on-screen canvas up to Original_Bitmap's size, as AlphaCut
     * requires. The focus task runs only while canvasView reports availability, which the brush
     * and eraser listeners switch on and this listener switches off after each apply, so repeated
     * applies without picking a tool do not recompute.
     */
    class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            setFlag = 12;
            ErasenumberOfclicks = 0;
            BrushnumberOfclicks = 0;
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));

            Mask_bm=canvasView.getScaleBitmap(Original_Bitmap.getWidth(),Original_Bitmap.getHeight());
            if(canvasView.getAvailability()==true)
            {
                new FocusTask().execute(Mask_bm);

            }

            commonStuff.HideBar(setting_view);
            canvasView.setAvailability(false);
        }
    }

    /**
     * Opens the blur settings, hides the tool bar and clears both tool highlights and tap
     * counters. The down button restores the tool bar.
     */
    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            BrushnumberOfclicks = 0;
            ErasenumberOfclicks = 0;
            commonStuff.ShowBar(setting_view);
            commonStuff.HideBarVisible(findViewById(R.id.Focus_Tool_bar));

            setFlag = 12;
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    class DownClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            commonStuff.HideBar(setting_view);
            commonStuff.ShowBar( findViewById(R.id.Focus_Tool_bar));
        }
    }

    /**
     * Recomputes Blured_bm from Original_Bitmap with the current radius. The check button uses
     * whatever Blured_bm holds when pressed, and tasks started by several releases run one after
     * another on AsyncTask's default serial executor.
     */
    private class BlurImageTask extends AsyncTask<Void, Void, Bitmap> {


        @Override
        protected void onPostExecute(Bitmap blured_bm) {
            super.onPostExecute(blured_bm);

            blured_imgv.setImageBitmap(blured_bm);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
           Blured_bm=Shoblur(Original_Bitmap ,Blur_Intensity);
            return  Blured_bm;
        }

    }

}

/*
 * Shows an image loaded from the file path in the "Native" extra and lets the user pick one of
 * twelve duotone color pairs, fade it with a slider, and save the result. On load, a small square
 * thumbnail runs through every color pair to give each button its preview. A click runs the chosen
 * pair on the full image in an AsyncTask and hands the result to imgV. Saving blends the filtered
 * bitmap over the original, writes it as a PNG and opens Edit, after an interstitial ad if one has
 * loaded. Back shows a warning panel unless a stored preference skips it.
 */
package com.cyletra.Actions.DUOTONE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyletra.Edit.Edit;
import com.cyletra.ImgView;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.File;
import java.io.FileOutputStream;

public class DUETONE extends Activity {


    /**
     * Once 1, onBackPressed finishes without the warning; SetClickListener sets it before calling
     * onBackPressed so that this second pass leaves the screen.
     */
    int FinishActivityFlag = 0;

    private Slider Opacity_Slider;
    /**
     * Scaled slider value passed to imgV.setOpacity; it stays 100 until the slider moves.
     */
    private int Opacity = 100;

    ImageView BG_imgV;

    CommonStuff commonStuff = new CommonStuff();
    SHO_Filters sho_filters;

    private ImgView imgV;
    LinearLayout Filters_view, Warning_Panel;
    private ImageView back_btn, true_btn;


    Button Warning_setbtn, Warning_cancelbtn;
    CheckBox checkBox;
    private FrameLayout progressBarLayout;
    private ProgressView progressBar;

    private Bitmap Filtered_Bitmap, IconSelected_Bitmap;
    /**
     * Original_Bitmap is the loaded, scaled-down source and stays null until Glide delivers it,
     * which the click handlers check; FINAL_BITMAP starts as that same object and is replaced by
     * each filter run and again by the blend on save.
     */
    Bitmap Icon_Bitmap, FINAL_BITMAP, Original_Bitmap;
    DUETONE_fx duetoneFx = new DUETONE_fx(this);
    DUETONE_Buttons duetone_buttons = new DUETONE_Buttons();
    int Filters_View_Icon_Size;

    int Filters_View_Icon_Round_Size;

    int Filters_View_Icon_Stroke_Size;


    /**
     * One preview button per id, so Buttons_Ids and DUETONE_Buttons.colors must be the same
     * length, since the icon loop indexes both with the same i.
     */
    ImageView[] Filters_Buttons = new ImageView[duetone_buttons.Buttons_Ids.length];


    /**
     * Measured size of the background view; it stays 100 by 100 until the pre-draw listener runs,
     * and ActionTask scales its result to it.
     */
    private int finalHeight = 100, finalWidth = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duetone);

        BG_imgV = (ImageView) findViewById(R.id.DUETONE_BGImgv);
        imgV = (ImgView) findViewById(R.id.DUETONE_imageV);
        Filters_view = (LinearLayout) findViewById(R.id.DUETONE_Toolbar);

        Warning_Panel = (LinearLayout) findViewById(R.id.DUETONE_warning_panel);

        progressBar = (ProgressView) findViewById(R.id.progressBarDUETONE);
        Warning_cancelbtn = (Button) findViewById(R.id.DUETONE_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.DUETONE_warning_setbtn);

        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Duetone);

        back_btn = (ImageView) findViewById(R.id.DUETONE_Back_Btn);
        true_btn = (ImageView) findViewById(R.id.DUETONE_True_Btn);

        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarDUETONE_Layout);

        Opacity_Slider = (Slider) findViewById(R.id.Duetone_Opacity_Seek);


        Warning_Panel.setVisibility(View.INVISIBLE);



        Filters_View_Icon_Size = getResources().getInteger(R.integer.Filters_View_Icon_Size);
        Filters_View_Icon_Round_Size = getResources().getInteger(R.integer.Filters_View_Icon_Round_Size);

        Filters_View_Icon_Stroke_Size = getResources().getInteger(R.integer.Filters_View_Icon_Stroke_Size);


        // The spinner runs until the image arrives, and this placeholder icon is replaced at that
        // point.
        progressBar.start();
        Icon_Bitmap = Bitmap.createBitmap(Filters_View_Icon_Size,
                Filters_View_Icon_Size, Bitmap.Config.ARGB_4444);



        for (int i = 0; i < duetone_buttons.Buttons_Ids.length; i++) {
            Filters_Buttons[i] = (ImageView) findViewById(duetone_buttons.Buttons_Ids[i]);
        }



        sho_filters = new SHO_Filters();


        // Without the Native extra no image loads, Original_Bitmap stays null, and the filter and
        // save buttons return at once.
        if (getIntent().hasExtra("Native")) {
            Glide.with(this)
                    .load(new File(getIntent().getStringExtra("Native")))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {


                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Original_Bitmap = commonStuff.ScaleDownBitmap(resource);
                            BG_imgV.setImageBitmap(Original_Bitmap);

                            FINAL_BITMAP = Original_Bitmap;
                            Filtered_Bitmap = Original_Bitmap;


                            // The thumbnail is squared and shrunk to icon size once, so the twelve
                            // previews run the duotone on a small bitmap instead of the full
                            // image.
                            Icon_Bitmap = commonStuff.ScaleSquare(Original_Bitmap);
                            Icon_Bitmap = Bitmap.createScaledBitmap(Icon_Bitmap,
                                    Filters_View_Icon_Size, Filters_View_Icon_Size,
                                    false);

                            for (int i = 0; i < Filters_Buttons.length; i++) {
                                Filters_Buttons[i].setBackground(new BitmapDrawable(
                                        getResources(), Icon_Shape(duetoneFx.DUETONE(
                                        Icon_Bitmap, duetone_buttons.colors[i]))));
                            }


                            // imgV is sized from BG_imgV only after layout, because the measured
                            // size is zero before the view has been measured.
                            BG_imgV.getViewTreeObserver().addOnPreDrawListener(
                                    new PreDrawListener());
                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);


                        }

                        class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
                            @Override
                            public boolean onPreDraw() {
                                // Removed first so the sizing runs once; returning true lets this
                                // frame draw.
                                BG_imgV.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = BG_imgV.getMeasuredHeight();
                                finalWidth = BG_imgV.getMeasuredWidth();

                                imgV.setLayoutParams(new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER));
                                // imgV gets a copy scaled exactly to the background view's
                                // measured width and height.
                                imgV.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));

                                imgV.setAvailability(true);
                                return true;
                            }
                        }


                    });
        }

        Opacity_Slider.setOnPositionChangeListener(new PositionChangeListener());

        IconSelected_Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poster_selected);
        IconSelected_Bitmap = Icon_Shape(IconSelected_Bitmap);

        for (int i = 0; i < Filters_Buttons.length; i++) {
            // Captured as final so each listener keeps its own index into the color pairs.
            final int position = i;
            Filters_Buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until the picture has loaded there is nothing to filter.
                    if (Original_Bitmap == null) return;
                    FilterSelectedButton(position);
                    // The filter runs off the UI thread on the full-size original, not on the
                    // preview thumbnail.
                    new ActionTask().execute(position);
                }
            });
        }

        back_btn.setOnClickListener(new BackClickListener());
        true_btn.setOnClickListener(new TrueClickListener());
        Warning_setbtn.setOnClickListener(new SetClickListener());
        Warning_cancelbtn.setOnClickListener(new CancelClickListener());
        // The ad starts loading at creation, so it may be ready by the time the user saves.
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // waitingForAd is true only while a shown ad stands between saving and the next
                // screen, so a failed load at startup does not navigate.
                if (waitingForAd){
                    waitingForAd=false;
                    openNextScreen();
                }
            }

            @Override
            public void onAdClosed() {
                // Closing the ad continues to the editor intent that sendBitmap stored in
                // nextIntent.
                if (waitingForAd){
                    waitingForAd=false;
                    openNextScreen();
                }
            }
        });
        LoadAds();

    }
    private InterstitialAd mInterstitialAd;
    private Intent nextIntent;
    private boolean waitingForAd=false;

    private void LoadAds(){
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private boolean ShowAdIfLoaded(){
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * nextIntent must already be set; sendBitmap assigns it before any path reaches here.
     */
    private void openNextScreen(){
        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        finish();
    }

    class PositionChangeListener implements Slider.OnPositionChangeListener {
        @Override
        public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            // Example: a slider value of 40 gives 100, and 41 gives 102 because the cast truncates
            // 102.5.
            Opacity = (int) (newValue * 2.5);
            imgV.setOpacity(Opacity);
        }
    }


    @Override
    public void onBackPressed() {

        // A stored checkbox preference skips the warning. Otherwise the panel opens, and this
        // press does nothing else unless the flag is already 1.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "cyletra", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("checkbox", false)) {
            FinishActivityFlag = 1;
        } else {
            commonStuff.ShowPop(Warning_Panel);
        }


        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            finish();
        }
    }


    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            commonStuff.HidePop(Warning_Panel);
        }
    }


    class SetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only a ticked checkbox stores the choice, but either way this button leaves the
            // screen.
            if (checkBox.isChecked()) {
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "cyletra", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("checkbox", true);
                editor.commit();
            }

            commonStuff.HidePop(Warning_Panel);
            FinishActivityFlag = 1;

            // Calls back in with the flag set, so this pass finishes even if it shows the warning
            // again.
            onBackPressed();
        }
    }




    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }


    class TrueClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The filtered bitmap is blended at the slider's opacity over the original, and that
            // blend is what gets saved; until the picture has loaded there is nothing to save.
            if (Original_Bitmap == null) return;
            // If no filter was picked, FINAL_BITMAP is still Original_Bitmap itself, so the
            // original is overlaid with a faded copy of itself.
            FINAL_BITMAP = commonStuff.OverlayBitmap(Original_Bitmap,
                    sho_filters.adjustOpacity(FINAL_BITMAP, imgV.getOpacity()));

            new SaveTask().execute();
        }
    }

    private Bitmap Icon_Shape(Bitmap bitmap) {

        // Scales to the icon size, squares it, then rounds the corners with the radius and stroke
        // read from resources, so the selection marker and the previews share one shape.
        return sho_filters.roundCorner(commonStuff.ScaleSquare(Bitmap.createScaledBitmap(bitmap,
                Filters_View_Icon_Size, Filters_View_Icon_Size, true))
                , Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size);
    }


    /**
     * Writes the bitmap as PNG to private storage, overwriting any earlier "bitmap.png". It then
     * recycles the bitmap and passes only the file name under key. On any exception it prints the
     * trace and stays on this screen.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        FileOutputStream fos;// Saving Bitmap to app storage
        try {

            fos = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();

            Intent intent = new Intent(DUETONE.this, activity);
            // Only the file name travels in the intent, not the pixels.
            intent.putExtra(key,
                    "bitmap.png");
            nextIntent=intent;
            // sendBitmap runs on SaveTask's background thread, so showing the ad and starting the
            // activity are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With an ad on screen, navigation waits for the listener's onAdClosed or
                    // onAdFailedToLoad; otherwise the editor opens at once.
                    if (ShowAdIfLoaded()){
                        waitingForAd=true;
                    }else{
                        waitingForAd=false;
                        openNextScreen();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * execute() passes no bitmaps and doInBackground reads FINAL_BITMAP from the field, so
     * TrueClickListener must finish the blend before it calls execute.
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            sendBitmap(FINAL_BITMAP, Edit.class, "IMG");

            return null;
        }
    }

    private class ActionTask extends AsyncTask<Integer, Context, String> {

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

            // Runs on the UI thread after doInBackground has replaced FINAL_BITMAP, and gives imgV
            // a copy scaled to the measured view size.
            imgV.setEffectedImage(Bitmap.createScaledBitmap(FINAL_BITMAP,
                    finalWidth, finalHeight, true));


        }

        @Override
        protected String doInBackground(Integer... integers) {
            // integers[0] is the clicked button's index, and it selects the matching color pair.
            Filtered_Bitmap = duetoneFx.DUETONE(Original_Bitmap, duetone_buttons.colors[integers[0]]);
            // Passed at 255 here; the slider's opacity is applied only when saving.
            FINAL_BITMAP = sho_filters.adjustOpacity(Filtered_Bitmap, 255);
            return null;
        }
    }

    public void FilterSelectedButton(int selectedButton) {
        for (ImageView imageView : Filters_Buttons) {
            // Previews live in each button's background, so clearing the foreground image removes
            // only the old selection marker.
            imageView.setImageBitmap(null);
        }
        Filters_Buttons[selectedButton].setImageBitmap(IconSelected_Bitmap);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void ReleaseBitmapMemory() {


        if (FINAL_BITMAP != null) {
            FINAL_BITMAP.recycle();
            FINAL_BITMAP = null;
        }
        if (Original_Bitmap != null) {
            Original_Bitmap.recycle();
            Original_Bitmap = null;
        }

        if (Icon_Bitmap != null) {
            Icon_Bitmap.recycle();
            Icon_Bitmap = null;
        }

        if (IconSelected_Bitmap != null) {
            IconSelected_Bitmap.recycle();
            IconSelected_Bitmap = null;
        }
        if (Filtered_Bitmap!=null){
            Filtered_Bitmap.recycle();
            Filtered_Bitmap=null;
        }
        Runtime.getRuntime().gc();
        System.gc();


    }



}

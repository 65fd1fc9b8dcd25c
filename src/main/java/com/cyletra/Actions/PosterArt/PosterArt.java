/*
 * Lets the user turn a photo into poster-style art and pass the result to the Edit screen.
 * onCreate loads the photo named by the "Native" extra, sizes the overlay view to the background
 * view once layout is known, and connects the ten effect buttons, the opacity slider, back/confirm
 * and an exit-warning panel. Each button click runs ActionTask, which calls PosterArtFX off the UI
 * thread and shows the result. Confirm runs SaveTask, which writes FINAL_BITMAP to a private PNG
 * and then opens Edit, after an interstitial ad if one has loaded. The fields Original_Bitmap,
 * FINAL_BITMAP, finalWidth and finalHeight are shared by these steps.
 */
package com.cyletra.Actions.PosterArt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.Toast;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PosterArt extends Activity {
    private ImgView imgV;
    private ImageView BGImgV;
    private LinearLayout Warning_Panel;
    private ProgressView progressBar;
    private Button Warning_cancelbtn;
    private Button Warning_setbtn;
    private ImageView back_btn;
    private ImageView true_btn;
    private FrameLayout progressBarLayout;
    private Intent nextIntent;
    /**
     * When this is 1, onBackPressed closes the screen. It is set by the stored "checkbox"
     * preference or by confirming the warning panel.
     */
    private int FinishActivityFlag = 0;
    private int Opacity = 100;
    /**
     * After loading, Original_Bitmap, Filtered_Bitmap and FINAL_BITMAP all refer to the same
     * scaled-down photo. Each effect run replaces Filtered_Bitmap and FINAL_BITMAP, and confirm
     * replaces FINAL_BITMAP again with the composed image.
     */
    private Bitmap Original_Bitmap, FINAL_BITMAP, IconSelected_Bitmap, Filtered_Bitmap;
    private Slider Opacity_Slider;

    CheckBox checkBox;

    private CommonStuff commonStuff = new CommonStuff();
    /**
     * The width and height of 100 are placeholders until the pre-draw listener stores BGImgV's
     * measured size. Every scaled copy given to imgV uses these two values.
     */
    private int finalHeight = 100, finalWidth = 100, Filters_View_Icon_Size, Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size;

    private PosterAct_Buttons posterAct_buttons = new PosterAct_Buttons();
    private PosterArtFX posterArtFX = new PosterArtFX();
    /**
     * Filled in the same order as Buttons_Ids, so array position i is both the button and its
     * palette index.
     */
    private ImageView[] Filters_Buttons = new ImageView[posterAct_buttons.Buttons_Ids.length];
    private SHO_Filters sho_filters;

    private GPUImage mGPUImage;

    private InterstitialAd mInterstitialAd;
    /**
     * True only while an interstitial shown from sendBitmap is on screen. The ad callbacks check
     * it so that they open the next screen only after a save, and only once.
     */
    private boolean waitingForAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);

        imgV = findViewById(R.id.PosterArt_imageV);
        BGImgV = findViewById(R.id.PosterArt_BGImgv);
        Warning_Panel = findViewById(R.id.PosterArt_warning_panel);
        progressBar = findViewById(R.id.progressBarPosterArt);
        Warning_cancelbtn = findViewById(R.id.PosterArt_warning_closebtn);
        Warning_setbtn = findViewById(R.id.PosterArt_warning_setbtn);
        checkBox = findViewById(R.id.Warning_CheckBox_Poster);
        back_btn = findViewById(R.id.PosterArt_Back_Btn);
        true_btn = findViewById(R.id.PosterArt_True_Btn);
        Opacity_Slider = findViewById(R.id.Poster_Opacity_Seek);
        progressBarLayout = findViewById(R.id.progressBarPosterArt_Layout);

        progressBarLayout.setVisibility(View.INVISIBLE);
        Warning_Panel.setVisibility(View.INVISIBLE);

        Filters_View_Icon_Size = getResources().getInteger(R.integer.Filters_View_Icon_Size);
        Filters_View_Icon_Round_Size = getResources().getInteger(R.integer.Filters_View_Icon_Round_Size);
        Filters_View_Icon_Stroke_Size = getResources().getInteger(R.integer.Filters_View_Icon_Stroke_Size);

        // The spinner runs until onResourceReady stops it. If the photo never arrives, it keeps
        // running.
        progressBar.start();

        for (int subIndex = 0; subIndex < posterAct_buttons.Buttons_Ids.length; subIndex++) {
            Filters_Buttons[subIndex] = findViewById(posterAct_buttons.Buttons_Ids[subIndex]);
        }

        sho_filters = new SHO_Filters();


        // Without the "Native" extra, nothing is loaded and Original_Bitmap stays null. The null
        // guards in the button listeners then make effects and saving do nothing.
        if (getIntent().hasExtra("Native")) {

            // Glide decodes the file into a bitmap bounded by commonStuff.square in both
            // dimensions, and delivers it on the main thread.
            Glide.with(this).
                    load(new File(getIntent().getStringExtra("Native"))).
                    asBitmap().
                    into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            progressBar.stop();

                            Original_Bitmap = commonStuff.ScaleDownBitmap(resource);
                            // All three image fields share one bitmap until the first effect is
                            // applied.
                            Filtered_Bitmap = Original_Bitmap;
                            FINAL_BITMAP = Original_Bitmap;
                            BGImgV.setImageBitmap(Original_Bitmap);

                            // BGImgV has no measured size until layout finishes, so imgV is sized
                            // in a one-shot pre-draw listener rather than here.
                            BGImgV.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
                        }

                        class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
                            @Override
                            public boolean onPreDraw() {

                                // The listener is removed first so that it runs for the first draw
                                // only. Returning true lets that draw go ahead.
                                BGImgV.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = BGImgV.getMeasuredHeight();
                                finalWidth = BGImgV.getMeasuredWidth();

                                imgV.setLayoutParams(new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER));
                                // imgV is given the original scaled to exactly BGImgV's measured
                                // size, so the two stacked views line up pixel for pixel.
                                imgV.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));
                                imgV.setAvailability(true);
                                return true;
                            }
                        }
                    });
        }

        Opacity_Slider.setOnPositionChangeListener(new OpacityChangeListener());

        // The selection marker is shaped like the button icons, and FilterSelectedButton sets it
        // as the foreground image of the chosen button.
        IconSelected_Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.poster_selected);
        IconSelected_Bitmap = Icon_Shape(IconSelected_Bitmap);

        // Set Filter Buttons Icon
        Filters_Buttons[0].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster1))));
        Filters_Buttons[1].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster2))));
        Filters_Buttons[2].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster3))));
        Filters_Buttons[3].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster4))));
        Filters_Buttons[4].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster5))));
        Filters_Buttons[5].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster6))));
        Filters_Buttons[6].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster7))));
        Filters_Buttons[7].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster8))));
        Filters_Buttons[8].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster9))));
        Filters_Buttons[9].setBackground(new BitmapDrawable(this.getResources(), Icon_Shape(BitmapFactory.decodeResource(this.getResources(), R.drawable.poster10))));

        // Each listener captures its own index, which FilterSelectedButton and ActionTask both
        // use.
        for (int index = 0; index < Filters_Buttons.length; index++) {
            final int position = index;
            Filters_Buttons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing to filter until the photo has loaded.
                    if (Original_Bitmap == null) return;
                    FilterSelectedButton(position);
                    // Every click starts a new ActionTask. With execute, tasks run one at a time
                    // in the order they were submitted, so the last click's result is the one left
                    // showing.
                    new ActionTask().execute(position);
                }
            });
        }


        back_btn.setOnClickListener(new BackClickListener());
        true_btn.setOnClickListener(new TrueClickListener());
        Warning_setbtn.setOnClickListener(new SetWarningListener());
        Warning_cancelbtn.setOnClickListener(new CancelWarningListener());

        // Inter Add

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        // Only onAdFailedToLoad and onAdClosed move on. Both do so only when a save is waiting on
        // the ad, so a failed preload at start-up does nothing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // If the ad fails after a save has started waiting for it, the next screen still
                // opens, so the user is not left on this screen.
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

        // The ad is requested once, here. ShowAdIfLoaded only shows it if loading has finished by
        // the time of the save.
        LoadAds();
    }

    class TrueClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The filtered image, at the slider's opacity, is laid over the original, and the
            // result is what gets saved. Nothing is saved until the photo has loaded.
            if (Original_Bitmap == null) return;
            FINAL_BITMAP = commonStuff.OverlayBitmap(Original_Bitmap, sho_filters.adjustOpacity(FINAL_BITMAP, imgV.getOpacity()));
            // SaveTask writes FINAL_BITMAP, which was just replaced by the composed image on the
            // line above.
            new SaveTask().execute();
        }
    }

    class SetWarningListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The "checkbox" preference remembers the choice not to be asked again. It is written
            // only when the box is ticked, and onBackPressed reads it.
            if (checkBox.isChecked()) {
                SharedPreferences.Editor editor = getSharedPreferences("cyletra", MODE_PRIVATE).edit();
                editor.putBoolean("checkbox", true);
                editor.commit();
            }
            commonStuff.HidePop(Warning_Panel);
            // The flag makes the following onBackPressed take its finishing branch.
            FinishActivityFlag = 1;
            onBackPressed();
        }
    }

    class CancelWarningListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            commonStuff.HidePop(Warning_Panel);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class OpacityChangeListener implements Slider.OnPositionChangeListener {
        @Override
        public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            // The slider value is scaled by 2.5 and truncated, for example 40 gives 100 and 100
            // gives 250.
            Opacity = (int) (2.5 * newValue);
            imgV.setOpacity(Opacity);
        }
    }

    @Override
    public void onBackPressed() {
        // Once the preference is set, back exits at once. Otherwise the warning panel appears, and
        // the screen stays open until that panel's set button raises the flag.
        SharedPreferences pref = getSharedPreferences("cyletra", MODE_PRIVATE);
        if (pref.getBoolean("checkbox", false)) {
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
     * Reads a private app file whose name is the intent extra under key. It returns null if the
     * extra is missing, the file can't be opened or decoding fails, and in each case the exception
     * is only printed.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = this.openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds an icon in three steps: scale to Filters_View_Icon_Size on both sides, apply
     * ScaleSquare, then round the corners with the configured radius and stroke size.
     */
    private Bitmap Icon_Shape(Bitmap bitmap) {
        return sho_filters.roundCorner(
                this.commonStuff.ScaleSquare(
                        Bitmap.createScaledBitmap(bitmap, Filters_View_Icon_Size, Filters_View_Icon_Size, true)),
                Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size);
    }

    /**
     * The spinner covers the whole save. onPostExecute hides it again, even when the next screen
     * has already opened.
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            // The params are ignored, and the bitmap to save is read from FINAL_BITMAP.
            sendBitmap(FINAL_BITMAP, Edit.class, "IMG");
            return null;
        }
    }


    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        try {
            // Always the same private file, so each save overwrites the previous one. The receiver
            // gets this name under key.
            FileOutputStream out = this.openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Close the streams
            out.close();
            // The pixels are freed once written, so the bitmap passed in cannot be drawn after
            // this call.
            bitmap.recycle();

            // Send the name of the bitmap file to the second activity
            nextIntent = new Intent(this, activity);
            nextIntent.putExtra(key, "bitmap.png");

            // Showing an ad and starting an activity must happen on the UI thread, while this
            // method runs in SaveTask's background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ShowAdIfLoaded())
                        waitingForAd = true;
                    else {
                        waitingForAd = false;
                        openNextScreen();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, nextIntent is not built and no screen opens. The user stays here and
            // sees a toast.
            runOnUiThread(() -> Toast.makeText(PosterArt.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
        }
    }


    private void LoadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private boolean ShowAdIfLoaded() {
        boolean mShow = false;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mShow = true;
        }
        return mShow;
    }

    /**
     * This depends on nextIntent having been set by sendBitmap, which happens before any path that
     * leads here.
     */
    private void openNextScreen() {
        startActivity(nextIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * All buttons are cleared before the chosen one is marked, so only one marker shows at a time.
     */
    public void FilterSelectedButton(int index) {

        for (ImageView button : Filters_Buttons)
            button.setImageBitmap(null);

        Filters_Buttons[index].setImageBitmap(IconSelected_Bitmap);
    }

    //region Read Bitmap
    public static Bitmap decodeSampledBitmapFromResource(Resources res, String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and has no alpha channel, which halves memory compared
        // with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The dimensions are divided by 3 before the power-of-two search. For a 3000x2400 image with
     * 200x200 requested, h=1000 and w=800. The factor grows from 1 to 2 (500 and 400 are still
     * above 200), then to 4, and stops because 800/4=200 is not above 200, so it returns 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        int h = height / 3;
        int w = width / 3;

        if (height > reqHeight || width > reqWidth) {
            // Doubling continues only while both reduced dimensions still exceed the request, so
            // the narrower side decides when to stop.
            while ((h / inSampleSize) > reqHeight
                    && (w / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Nothing is freed here beyond what Activity itself does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The background step replaces the shared image fields. onPostExecute then shows the result on
     * the UI thread.
     */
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
            // If the pre-draw listener has not run yet, this scales the result to the 100x100
            // placeholder size.
            imgV.setEffectedImage(Bitmap.createScaledBitmap(FINAL_BITMAP, finalWidth, finalHeight, true));
        }

        @Override
        protected String doInBackground(Integer... params) {
            // params[0] is the clicked button's index, which selects its six-colour palette.
            Filtered_Bitmap = posterArtFX.PosterArtFx(Original_Bitmap, posterAct_buttons.colors[params[0]]);
            FINAL_BITMAP = Filtered_Bitmap;
            return null;
        }
    }

    /**
     * The image fields can all refer to one bitmap (they do right after loading), so recycling one
     * also invalidates its aliases. The helpers are nulled too, so nothing here may be called
     * afterwards.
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
        if (IconSelected_Bitmap != null) {
            IconSelected_Bitmap.recycle();
            IconSelected_Bitmap = null;
        }
        if (Filtered_Bitmap != null) {
            Filtered_Bitmap.recycle();
            Filtered_Bitmap = null;
        }
        if (sho_filters != null) {
            sho_filters = null;
        }
        if (commonStuff != null)
            commonStuff = null;


        // Both calls only request a collection, and the runtime may ignore the request.
        Runtime.getRuntime().gc();
        System.gc();

    }
}

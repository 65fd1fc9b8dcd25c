/*
 * Shows an image file, passed by path in the "Native" extra, in a square mirror view and lets the
 * user choose one of ten mirror styles from a toolbar, marking the chosen button with an overlay.
 * Confirming takes the view's rendered bitmap and writes it as a PNG in a background task. It then
 * shows an interstitial ad if one is loaded and opens the Edit screen with the file name. The ad
 * listener and the waitingForAd flag make the next screen open after the ad closes, or if loading
 * fails while waiting. Leaving with back shows a warning panel unless the user earlier ticked its
 * checkbox, which is kept in shared preferences.
 */
package com.cyletra.Actions.Mirror;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;

public class Mirror extends AppCompatActivity {
    /**
     * Scaled-down source image; every setStyle call starts from it, so switching styles never
     * stacks one style on another.
     */
    Bitmap Original_Bitmap;
    /**
     * Starts as the source image and is replaced by the view's rendered bitmap on confirm;
     * sendBitmap recycles it.
     */
    Bitmap FINAL_BITMAP;
    Bitmap Icon_Bitmap;
    private FrameLayout progressBarLayout;
    private Bitmap IconSelected_Bitmap;
    /**
     * These three sizes come from integer resources in onCreate and are read by Icon_Shape for
     * every button icon and the selection overlay.
     */
    int Filters_View_Icon_Size;
    int Filters_View_Icon_Round_Size;
    int Filters_View_Icon_Stroke_Size;
    LinearLayout Filters_view;

    private Bitmap Filtered_Bitmap;
    /**
     * Stays 0 until leaving is allowed, either by the stored preference or by the warning panel's
     * set button; onBackPressed only finishes when it is 1, and nothing resets it.
     */
    int FinishActivityFlag = 0;
    LinearLayout Warning_Panel;
    private ProgressView progressBar;
    Button Warning_setbtn, Warning_cancelbtn;
    CheckBox checkBox;
    private int Opacity = 100;
    CommonStuff commonStuff = new CommonStuff();
    private mirror_buttons mirrorbuttons = new mirror_buttons();
    /**
     * Field initializers run in textual order, so mirrorbuttons is already built when its id count
     * sizes this array.
     */
    private ImageView Filters_Buttons[] = new ImageView[mirrorbuttons.Buttons_Ids.length];
    private ImageView back_btn, true_btn;
    SHO_Filters sho_filters;
    /**
     * True only between showing an ad and the ad's close or failure callback, so those callbacks
     * open the next screen only after a confirm.
     */
    private boolean waitingForAd = false;
    Mirror_View mirror_view;
    private InterstitialAd mInterstitialAd;
    /**
     * Built in sendBitmap and read by openNextScreen.
     */
    private Intent nextIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        mirror_view = (Mirror_View) findViewById(R.id.Mirror_draw_layout);
        Filters_view = (LinearLayout) findViewById(R.id.Mirror_Toolbar);
        Warning_Panel = (LinearLayout) findViewById(R.id.Mirror_warning_panel);
        progressBar = (ProgressView) findViewById(R.id.progressBarMirror);
        Warning_cancelbtn = (Button) findViewById(R.id.Mirror_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Mirror_warning_setbtn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Mirror);
        back_btn = (ImageView) findViewById(R.id.Mirror_Back_Btn);
        true_btn = (ImageView) findViewById(R.id.Mirror_True_Btn);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarMirror_Layout);
        Warning_Panel.setVisibility(View.INVISIBLE);
        Filters_View_Icon_Size = getResources().getInteger(R.integer.Filters_View_Icon_Size);
        Filters_View_Icon_Round_Size = getResources().getInteger(R.integer.Filters_View_Icon_Round_Size);
        Filters_View_Icon_Stroke_Size = getResources().getInteger(R.integer.Filters_View_Icon_Stroke_Size);
        // The spinner runs until Glide delivers the image.
        progressBar.start();
        // Placeholder so Icon_Bitmap has a size-correct value before the image loads.
        Icon_Bitmap = Bitmap.createBitmap(Filters_View_Icon_Size, Filters_View_Icon_Size, Bitmap.Config.ARGB_4444);
        sho_filters = new SHO_Filters();

        // Button position m is also the style index passed to setStyle on tap.
        for (int m = 0; m < mirrorbuttons.Buttons_Ids.length; m++)
            Filters_Buttons[m] = (ImageView) findViewById(mirrorbuttons.Buttons_Ids[m]);

        // Without this extra nothing is loaded, the progress overlay stays up and Original_Bitmap
        // stays null.
        if (getIntent().hasExtra("Native")) {
            Glide.with(this).load(new File(getIntent().getStringExtra("Native")))
                    .asBitmap().into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    Original_Bitmap = commonStuff.ScaleDownBitmap(bitmap);
                    // All three fields point at one bitmap object at first.
                    FINAL_BITMAP = Original_Bitmap;
                    Filtered_Bitmap = Original_Bitmap;
                    // Thumbnail: square crop, then an unfiltered scale to the icon size.
                    Icon_Bitmap = commonStuff.ScaleSquare(Original_Bitmap);
                    Icon_Bitmap = Bitmap.createScaledBitmap(Icon_Bitmap, Filters_View_Icon_Size, Filters_View_Icon_Size, false);
                    // The view becomes a centered square as wide as the screen, e.g. 1080 by 1080
                    // on a screen 1080 pixels wide.
                    int width = getResources().getDisplayMetrics().widthPixels;
                    mirror_view.setLayoutParams(new FrameLayout.LayoutParams(width, width, Gravity.CENTER));
                    // Style 0 matches button 0, which is already marked below.
                    mirror_view.setStyle(0, Original_Bitmap);
                    progressBar.stop();
                    progressBarLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        IconSelected_Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poster_selected);
        // Shaped like the icons so the overlay lines up on top of each button.
        IconSelected_Bitmap = Icon_Shape(IconSelected_Bitmap);
        // Each background is its drawable shaped by Icon_Shape, in the same order as Buttons_Ids.
        Filters_Buttons[0].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_1))));
        Filters_Buttons[1].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_2))));
        Filters_Buttons[2].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_3))));
        Filters_Buttons[3].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_4))));
        Filters_Buttons[4].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_5))));
        Filters_Buttons[5].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_6))));
        Filters_Buttons[6].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_7))));
        Filters_Buttons[7].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_8))));
        Filters_Buttons[8].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_9))));
        Filters_Buttons[9].setBackground(new BitmapDrawable(getResources(), Icon_Shape(BitmapFactory.decodeResource(getResources(), R.drawable.mirror_10))));

        FilterSelectedButton(0);
        for (int i = 0; i < Filters_Buttons.length; i++) {
            // Final copy so each listener keeps its own index.
            final int index = i;
            Filters_Buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterSelectedButton(index);
                    // A tap before the image arrives passes Original_Bitmap while it is still
                    // null.
                    mirror_view.setStyle(index, Original_Bitmap);
                }
            });
        }

        back_btn.setOnClickListener(new BackClickListener());
        true_btn.setOnClickListener(new TrueClickListener());
        Warning_setbtn.setOnClickListener(new WarningSetClickListener());
        Warning_cancelbtn.setOnClickListener(new WarningCancelClickListener());
        // Loading starts at creation so an ad may be ready by the time the user confirms.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failure before any confirm is ignored; ShowAdIfLoaded then returns false and
                // the next screen opens directly.
                if (waitingForAd) {
                    waitingForAd = false;
                    openNextScreen();
                }
            }

            @Override
            public void onAdClosed() {
                // The flag is cleared before opening so a later callback cannot open the screen
                // twice.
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
     * The result tells sendBitmap whether to wait for the ad or open the next screen now.
     */
    private boolean ShowAdIfLoaded() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else
            return false;
    }

    /**
     * nextIntent must already be set; only sendBitmap sets it.
     */
    private void openNextScreen() {
        startActivity(nextIntent);
        // finish removes this screen, so back from Edit does not return here.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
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
            // Read on the UI thread before the task starts, because doInBackground only reads this
            // field.
            FINAL_BITMAP = mirror_view.getBitmap();
            new SaveTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The "checkbox" key in the "cyletra" file is written by the warning panel's set button.
        SharedPreferences preferences = getSharedPreferences("cyletra", MODE_PRIVATE);
        Boolean Flag = preferences.getBoolean("checkbox", false);
        if (Flag == true) {
            FinishActivityFlag = 1;
        } else {
            commonStuff.ShowPop(Warning_Panel);
        }
        // When the panel was shown and the flag is still 0, nothing more happens until the user
        // acts in the panel.
        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            // The slide runs opposite to the forward transition in openNextScreen.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    class WarningSetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only a ticked box is stored, so otherwise the panel appears again on the next back
            // press.
            if (checkBox.isChecked()) {
                SharedPreferences preference = getSharedPreferences("cyletra", MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("checkbox", true);
                editor.commit();
            }
            commonStuff.HidePop(Warning_Panel);
            // The flag is set first so the re-entered onBackPressed takes the finish branch
            // whatever the stored preference is.
            FinishActivityFlag = 1;
            onBackPressed();
        }
    }

    class WarningCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            commonStuff.HidePop(Warning_Panel);
        }
    }

    private Bitmap Icon_Shape(Bitmap bitmap) {
        // Scales with filtering to the icon size, crops square, then rounds the corners with the
        // round and stroke sizes.
        return sho_filters.roundCorner(commonStuff.ScaleSquare(Bitmap.createScaledBitmap(bitmap, Filters_View_Icon_Size, Filters_View_Icon_Size, true)), Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size);
    }

    private class SaveTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success openNextScreen may already have finished the activity when this runs.
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            // Runs off the UI thread; sendBitmap posts its UI work through runOnUiThread.
            sendBitmap(FINAL_BITMAP, Edit.class, "IMG");
            return null;
        }
    }

    /**
     * Overwrites the same private file each time. Only the file name goes into the extra, under
     * the given key. The bitmap is recycled after writing and cannot be drawn again. If any step
     * throws, the screen stays and the user is told.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        try {
            // MODE_PRIVATE keeps the file in the app's own files directory.
            FileOutputStream fileOutputStream = openFileOutput("bitmap.png", MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            bitmap.recycle();
            nextIntent = new Intent(this, activity);
            nextIntent.putExtra(key, "bitmap.png");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Open the next screen after the interstitial closes, or right away if none is loaded
                    if (ShowAdIfLoaded()) {
                        waitingForAd = true;
                    } else {
                        waitingForAd = false;
                        openNextScreen();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The toast has to be posted to the UI thread because this runs inside the background
            // task.
            runOnUiThread(() -> Toast.makeText(Mirror.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Clears the overlay from every button, then marks index, which must be within 0 to length-1.
     */
    public void FilterSelectedButton(int index) {
        // Clears the overlay from all buttons so only one is marked at a time.
        for (ImageView btn : Filters_Buttons) {
            btn.setImageBitmap(null);
        }
        Filters_Buttons[index].setImageBitmap(IconSelected_Bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each bitmap is recycled and then set to null, so calling this again skips those already
     * freed.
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
        if (Icon_Bitmap != null) {
            Icon_Bitmap.recycle();
            Icon_Bitmap = null;
        }
        if (IconSelected_Bitmap != null) {
            IconSelected_Bitmap.recycle();
            IconSelected_Bitmap = null;
        }
        if (Filtered_Bitmap != null) {
            Filtered_Bitmap.recycle();
            Filtered_Bitmap = null;
        }
        // Only asks the runtime to collect; it does not force it.
        Runtime.getRuntime().gc();
        System.gc();
    }
}

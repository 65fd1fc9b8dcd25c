/*
 * Lets the user apply glitch effects to a photo, preview them at a chosen opacity, unlock five
 * paid effects through in-app billing, and hand the result to Edit. A Glide load of the file path
 * in the "Native" extra fills the shared bitmap fields and starts IconsTask, which paints a
 * preview of each effect onto its button. A button click runs ActionTask, which applies the effect
 * to Original_Bitmap off the UI thread and shows it on imgV. The confirm button blends the effect
 * over the original and runs SaveTask, whose sendBitmap writes a private PNG and then opens Edit,
 * after an interstitial if one is loaded. Leaving by back goes through a warning panel unless a
 * saved preference skips it.
 */
package com.cyletra.Actions.Glitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Registered as its own billing handler, so bp calls back here on initialization, purchases,
 * restored history and errors.
 */
public class Glitch extends Activity implements BillingProcessor.IBillingHandler
{


    private ImgView imgV;
    private InterstitialAd mInterstitialAd;

    private ImageView BG_imgV,glitch_purchase_imgv;
    private Intent nextIntent;
    /**
     * 0 makes onBackPressed stay on this screen; it becomes 1 from the saved "checkbox" preference
     * or from the warning panel's set button, after which onBackPressed finishes the activity.
     */
    private int FinishActivityFlag = 0;

    /**
     * Original_Bitmap is the scaled source that every effect reads. Filtered_Bitmap and
     * FINAL_BITMAP hold the latest effect output; until an effect runs, all three refer to the
     * same object.
     */
    private Bitmap Original_Bitmap, Filtered_Bitmap, FINAL_BITMAP, IconSelected_Bitmap, Icon_Bitmap;


    private Slider Opacity_Slider;

    private Button Buybtn ,Warning_cancelbtn, Warning_setbtn;
    private com.rey.material.widget.ImageButton Purchase_Panel_Closbtn;

    private ProgressView progressBar;
    private LinearLayout Warning_Panel,AdContainer;
    private FrameLayout Glitch_Purchase_panel, progressBarLayout;

    /**
     * The product id of the locked effect whose purchase panel is open. It is assigned from one of
     * the GlitchFx fields below, and Buy compares against those same references.
     */
    private String Purchase_ID;
    private boolean Fx1_Purchased = false, Fx2_Purchased = false, Fx3_Purchased = false, Fx4_Purchased = false, Fx5_Purchased = false;
    private String GlitchFx1 = "com.glitch_1";
    private String GlitchFx2 = "com.glitch_2";
    private String GlitchFx3 = "com.glitch_3";
    private String GlitchFx4 = "com.glitch_4";
    private String GlitchFx5 = "com.glitch_5";

    private int Filters_View_Icon_Size, Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size;
    /**
     * Filled by IconsTask in button order, so entry i is the preview for Filters_Buttons[i].
     */
    private ArrayList<Bitmap> Icons_List = new ArrayList<Bitmap>();
    private int Opacity = 100;
    private BillingProcessor bp;
    private String  Price = "USD", PriceText = "Purchase", RemoveAds_ID = "com.adremove";
    private SkuDetails skuDetails;

    CheckBox checkBox;


    private  CommonStuff commonStuff=new CommonStuff();


    /**
     * Used to size the preview until the pre-draw listener in onCreate stores BG_imgV's measured
     * size; an effect applied before that is scaled to 100 by 100.
     */
    private int finalHeight=100, finalWidth=100 ;

    private Glitch_Buttons glitch_buttons=new Glitch_Buttons();
    /**
     * Field initializers run in order, so glitch_buttons must stay declared above this line;
     * otherwise Buttons_Ids would be read from a null reference.
     */
    private ImageButton[] Filters_Buttons = new ImageButton[ glitch_buttons.Buttons_Ids.length];
    private GlitchFx glitchFx=new GlitchFx(this);
    private ImageButton back_btn, true_btn;


    private SHO_Filters sho_filters;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glitch);

        imgV = (ImgView) findViewById(R.id.Glitch_imageV);
        BG_imgV = (ImageView) findViewById(R.id.Glitch_BGImgv);

        Warning_Panel = (LinearLayout) findViewById(R.id.Glitch_warning_panel);
        progressBar = (ProgressView) findViewById(R.id.progressBarGlitch);
        Warning_cancelbtn = (Button) findViewById(R.id.Glitch_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Glitch_warning_setbtn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Glitch);
        back_btn = (ImageButton) findViewById(R.id.Glitch_Back_Btn);
        true_btn = (ImageButton) findViewById(R.id.Glitch_True_Btn);
        Glitch_Purchase_panel= (FrameLayout) findViewById(R.id.Glitch_Purchase_panel);
        Opacity_Slider=(Slider) findViewById(R.id.Glitch_Opacity_Seek);
        Buybtn =(Button) findViewById(R.id.Glitch_Buybtn);
        Purchase_Panel_Closbtn =(com.rey.material.widget.ImageButton) findViewById(R.id.Glitch_Purchase_panel_close_btn);
        glitch_purchase_imgv=(ImageView) findViewById(R.id.glitch_purchase_imgv);
        progressBarLayout= (FrameLayout) findViewById(R.id.progressBarGlitch_Layout);


        // Both panels start hidden.
        this.Warning_Panel.setVisibility(View.INVISIBLE);
        this.Glitch_Purchase_panel.setVisibility(View.INVISIBLE);

        //Retrieve Dimention
        Filters_View_Icon_Size=getResources().getInteger(R.integer.Filters_View_Icon_Size);
        Filters_View_Icon_Round_Size=getResources().getInteger(R.integer.Filters_View_Icon_Round_Size);
        Filters_View_Icon_Stroke_Size=getResources().getInteger(R.integer.Filters_View_Icon_Stroke_Size);

        // The spinner keeps running until onResourceReady stops it once the photo is loaded.
        progressBar.start();

        //Load Ads
        AdContainer = (LinearLayout) findViewById(R.id.Glitch_Ad_Container);
        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Create New Icon bitmap
        Icon_Bitmap= Bitmap.createBitmap(
                Filters_View_Icon_Size,
                Filters_View_Icon_Size,
                Bitmap.Config.ARGB_4444);

        //Set Buttons
        for (int i=0;i< glitch_buttons.Buttons_Ids.length; i++)
        {
            Filters_Buttons[i]=(ImageButton) findViewById(glitch_buttons.Buttons_Ids[i]);
        }

        sho_filters= new SHO_Filters();

        // Without a "Native" extra nothing is loaded here, and Original_Bitmap stays null.
        if(getIntent().hasExtra("Native")){
            Glide.with(this).load(new File(getIntent().getStringExtra("Native"))).asBitmap().into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The loaded image is scaled down once, and all three working bitmaps start
                    // out as that same object.
                    Original_Bitmap= commonStuff.ScaleDownBitmap(resource);
                    FINAL_BITMAP=Original_Bitmap;
                    Filtered_Bitmap=Original_Bitmap;
                    // ScaleSquare is applied before resizing to Filters_View_Icon_Size, and the
                    // resize runs without filtering.
                    Icon_Bitmap= commonStuff.ScaleSquare(Original_Bitmap);
                    Icon_Bitmap = Bitmap.createScaledBitmap(Icon_Bitmap, Filters_View_Icon_Size, Filters_View_Icon_Size, false);
                    Bitmap shapedIcon = Icon_Shape(Icon_Bitmap);
                    // Each button first gets the same plain shaped icon; IconsTask then replaces
                    // them one by one with per-effect previews.
                    for(ImageButton imageButton:Filters_Buttons){
                        imageButton.setBackground(new BitmapDrawable(getResources(), shapedIcon));
                    }
                    new IconsTask().execute();

                    BG_imgV.setImageBitmap(Original_Bitmap);
                    // The background view's size is known only after layout, so a pre-draw
                    // listener copies it onto imgV and gives imgV a copy of the photo scaled to
                    // match.
                    BG_imgV.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw()
                        {
                            // Removing the listener first makes this run once; without it every
                            // redraw would rebuild the layout params and the scaled copy.
                            BG_imgV.getViewTreeObserver().removeOnPreDrawListener(this);
                            finalHeight = BG_imgV.getMeasuredHeight();
                            finalWidth = BG_imgV.getMeasuredWidth();
                            imgV.setLayoutParams(new android.widget.FrameLayout.LayoutParams( finalWidth,finalHeight,Gravity.CENTER));
                            imgV.setImage( Bitmap.createScaledBitmap( Original_Bitmap, finalWidth, finalHeight,true));
                            imgV.setAvailability(true);
                            return true;
                        }
                    });

                    progressBar.stop();
                    progressBarLayout.setVisibility(View.INVISIBLE);
                }});


        }



        // The selection marker is given the same icon shape so it lines up over each button's
        // preview.
        IconSelected_Bitmap= BitmapFactory.decodeResource(this.getResources(),R.drawable.poster_selected);
        IconSelected_Bitmap= Icon_Shape(IconSelected_Bitmap);

        for (int i=0; i<Filters_Buttons.length;i++)
        {
            final int index = i;
            Filters_Buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Free effects are every button except the last five. For example, with ten
                    // buttons, indices 0 to 4 pass this test, and 5 to 9 go to the purchase checks
                    // below.
                    if (index < Filters_Buttons.length - 5) {
                        FilterSelectedButton(index);
                        new ActionTask().execute(index);
                        // Resetting the slider to 100 fires its listener, so each newly applied
                        // effect starts at Opacity 250.
                        Opacity_Slider.setValue(100f, true);
                    }


                    // Indices 5 to 9 map to GlitchFx1 to GlitchFx5. When unowned, the matching
                    // preview image is loaded into the purchase panel and Purchase_ID is set for
                    // Buy.
                    if (index == 5) {
                        if (Fx1_Purchased) {
                            FilterSelectedButton(index);
                            new ActionTask().execute(index);
                            Opacity_Slider.setValue(100f, true);
                        } else {
                            Glide.with(Glitch.this).load(R.drawable.glitch_preview1).into(glitch_purchase_imgv);
                            Purchase_ID = GlitchFx1;
                            commonStuff.ShowPop(Glitch_Purchase_panel);
                        }
                    }

                    if (index == 6) {
                        if (Fx2_Purchased) {
                            FilterSelectedButton(index);
                            new ActionTask().execute(index);
                            Opacity_Slider.setValue(100f, true);
                        } else {
                            Glide.with(Glitch.this).load(R.drawable.glitch_preview2).into(glitch_purchase_imgv);
                            Purchase_ID = GlitchFx2;
                            commonStuff.ShowPop(Glitch_Purchase_panel);
                        }
                    }

                    if (index == 7) {
                        if (Fx3_Purchased) {
                            FilterSelectedButton(index);
                            new ActionTask().execute(index);
                            Opacity_Slider.setValue(100f, true);
                        } else {
                            Glide.with(Glitch.this).load(R.drawable.glitch_preview3).into(glitch_purchase_imgv);
                            Purchase_ID = GlitchFx3;
                            commonStuff.ShowPop(Glitch_Purchase_panel);
                        }
                    }

                    if (index == 8) {
                        if (Fx4_Purchased) {
                            FilterSelectedButton(index);
                            new ActionTask().execute(index);
                            Opacity_Slider.setValue(100f, true);
                        } else {
                            Glide.with(Glitch.this).load(R.drawable.glitch_preview4).into(glitch_purchase_imgv);
                            Purchase_ID = GlitchFx4;
                            commonStuff.ShowPop(Glitch_Purchase_panel);
                        }
                    }
                    if (index == 9) {
                        if (Fx5_Purchased) {
                            FilterSelectedButton(index);
                            new ActionTask().execute(index);
                            Opacity_Slider.setValue(100f, true);
                        } else {
                            Glide.with(Glitch.this).load(R.drawable.glitch_preview5).into(glitch_purchase_imgv);
                            Purchase_ID = GlitchFx5;
                            commonStuff.ShowPop(Glitch_Purchase_panel);
                        }
                    }

                }
            });
        }



        Opacity_Slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener()
        {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue)
            {
                // The slider value is scaled by 2.5 and truncated to an int: value 100 gives 250,
                // and value 41 gives 102.
                Opacity =(int)(newValue*2.5);
                imgV.setOpacity(Opacity);
            }
        });


        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


        true_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The effect, at the opacity imgV currently holds, is drawn over Original_Bitmap,
                // and that combined image replaces FINAL_BITMAP before SaveTask sends it.
                FINAL_BITMAP=commonStuff.OverlayBitmap(Original_Bitmap,sho_filters.adjustOpacity(FINAL_BITMAP,imgV.getOpacity()));
               new SaveTask().execute();
            }
        });

        Warning_setbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkBox.isChecked())
                {
                    // The preference is stored only when the box is ticked; onBackPressed reads it
                    // and, while it is true, leaves without showing this panel.
                    SharedPreferences settings = getSharedPreferences("cyletra",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);

                // The flag is set before calling onBackPressed, so the activity leaves even when
                // the box was left unticked.
                FinishActivityFlag = 1;
                onBackPressed();
            }
        });

        Warning_cancelbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                commonStuff.HidePop(Warning_Panel);
            }
        });

        //Initialize BillingProcessor
        bp = new BillingProcessor(this,
                "YOUR_LICENSE_KEY",
                "YOUR_MERCHANT_ID", this);


        Buybtn.setOnClickListener(new Buy());
        Purchase_Panel_Closbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Glitch_Purchase_panel);
            }
        });


        // The flags start from bp's state and are read again in onPurchaseHistoryRestored;
        // onProductPurchased sets a single flag when a purchase completes.
        Fx1_Purchased = bp.isPurchased(GlitchFx1);
        Fx2_Purchased = bp.isPurchased(GlitchFx2);
        Fx3_Purchased = bp.isPurchased(GlitchFx3);
        Fx4_Purchased = bp.isPurchased(GlitchFx4);
        Fx5_Purchased = bp.isPurchased(GlitchFx5);

        // The listener does nothing while waitingForAd is false, so load events before a save do
        // not navigate.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Navigates only if this failure follows a show attempt from sendBitmap. A failure
                // during the first LoadAds leaves waitingForAd false and does nothing.
                if (waitingForAd)
                {
                    waitingForAd = false;
                    openNextScreen();
                }

            }

            @Override
            public void onAdClosed() {

                if (waitingForAd)
                {
                    waitingForAd = false;
                    openNextScreen();
                }

            }
        });
        // The interstitial is requested only here; sendBitmap shows it only if it has finished
        // loading by then.
        LoadAds();
    }

    private void LoadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns whether the ad was actually shown; sendBitmap relies on false to navigate
     * immediately.
     */
    private boolean ShowAdIfLoaded() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Set only in sendBitmap's posted runnable, and cleared by whichever of onAdClosed or
     * onAdFailedToLoad runs first, so openNextScreen is reached once per show.
     */
    private boolean waitingForAd = false;


    /**
     * nextIntent must already be set by sendBitmap. The ad listener reaches this only after waitingForAd was
     * set there.
     */
    private void openNextScreen() {
        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void onDestroy()
    {
        if (bp != null) {
            bp.release();

        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // bp gets the first chance at each result, which is how a purchase flow's result reaches
        // it; results it does not handle go to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed()
    {
        // With the preference unset and the flag still 0, the purchase panel is hidden, the
        // warning panel is shown, and the activity stays open.
        SharedPreferences sharedPreferences=getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        Boolean hasCheckedBox=sharedPreferences.getBoolean("checkbox",false);
       if (hasCheckedBox)
        {
            FinishActivityFlag = 1;
        } else
        {
            commonStuff.HidePop(Glitch_Purchase_panel);
            commonStuff.ShowPop(Warning_Panel);
        }
             // This test is separate from the one above, so a flag already set by the warning
             // panel's set button still leaves when the preference is false.
             if(FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * The Intent extra under key holds a file name in the app's private storage, not an image. Any
     * open or decode failure is printed and yields null.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap=null;
        try {
            FileInputStream fis = openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Scales to the icon size with filtering, squares the result, then rounds its corners with the
     * configured radius and stroke.
     */
    private Bitmap Icon_Shape(Bitmap bitmap) {
        return sho_filters.roundCorner(commonStuff.ScaleSquare(Bitmap.createScaledBitmap(bitmap, Filters_View_Icon_Size, Filters_View_Icon_Size, true)), Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size);
    }
    /**
     * Draws one vertical stripe per colour string on a blank bitmap that has the size and config
     * of ICONBMP; the pixels of ICONBMP are not used.
     */
    private Bitmap Icon(Bitmap ICONBMP,String[] colors ) {
        Bitmap bmp = Bitmap.createBitmap(ICONBMP.getWidth(), ICONBMP.getHeight(), ICONBMP.getConfig());
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        // i is advanced inside the drawRect call
        for(int i=0;i<colors.length;){
            paint.setColor(Color.parseColor(colors[i]));
            // Stripe width is width/6 in integer division. For width 64 each stripe is 10 px, so
            // six colours cover x 0 to 60 and leave 4 px undrawn; colour strings must be in a form
            // Color.parseColor accepts.
            canvas.drawRect(i*(ICONBMP.getWidth()/6), 0, (++i*(ICONBMP.getWidth()/6)), ICONBMP.getHeight(), paint);

        }

        return bmp;
    }

    /**
     * Each product id equals at most one of the five ids. A match unlocks that effect for this
     * session, closes the purchase panel, and records the id in preferences via setPurchase.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if(GlitchFx1.equals(productId))
        {
            Fx1_Purchased = true;
            commonStuff.HidePop(Glitch_Purchase_panel);
            setPurchase(GlitchFx1);
        }
        if(GlitchFx2.equals(productId))
        {
            Fx2_Purchased = true;
            commonStuff.HidePop(Glitch_Purchase_panel);
            setPurchase(GlitchFx2);
        }
        if(GlitchFx3.equals(productId))
        {
            Fx3_Purchased = true;
            commonStuff.HidePop(Glitch_Purchase_panel);
            setPurchase(GlitchFx3);
        }
        if(GlitchFx4.equals(productId))
        {
            Fx4_Purchased = true;
            commonStuff.HidePop(Glitch_Purchase_panel);
            setPurchase(GlitchFx4);
        }
        if(GlitchFx5.equals(productId))
        {
            Fx5_Purchased = true;
            commonStuff.HidePop(Glitch_Purchase_panel);
            setPurchase(GlitchFx5);
        }

    }



    /**
     * Replaces all five flags with bp's current state after a history restore.
     */
    @Override
    public void onPurchaseHistoryRestored() {

        Fx1_Purchased = bp.isPurchased(GlitchFx1);
        Fx2_Purchased = bp.isPurchased(GlitchFx2);
        Fx3_Purchased = bp.isPurchased(GlitchFx3);
        Fx4_Purchased = bp.isPurchased(GlitchFx4);
        Fx5_Purchased = bp.isPurchased(GlitchFx5);
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    /**
     * The connectivity check runs first; its onPostExecute reads the price listing from bp.
     */
    @Override
    public void onBillingInitialized() {
        new ItemCostInternet().execute();
        bp.loadOwnedPurchasesFromGoogle();

    }
    /**
     * This runs on the SaveTask worker thread, so navigation is posted to the UI thread. The
     * bitmap is recycled right after it is written and must not be drawn again. The file name, not
     * the pixels, travels in the Intent under the given key.
     */
    public void sendBitmap(Bitmap bitmap,Class activity,String key){
        try{

            FileOutputStream Fos = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, Fos);
            Fos.close();
            bitmap.recycle();
            nextIntent = new Intent(Glitch.this, activity);
            nextIntent.putExtra(key, "bitmap.png");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // When the interstitial shows, waitingForAd defers navigation to onAdClosed or
                    // onAdFailedToLoad. Otherwise the next screen opens at once.
                    if (ShowAdIfLoaded()) {
                        waitingForAd = true;
                    } else {
                        waitingForAd = false;
                        openNextScreen();
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(Glitch.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
        }
    }
    /**
     * Probes connectivity with one HTTP request and treats only a 200 response as online; any I/O
     * or URL error counts as offline.
     */
    class ItemCostInternet extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A system property can replace the probe address; without it the default is used.
                URL url = new URL(System.getProperty("cyletra.probe.url", "http://www.google.com"));
                HttpURLConnection urlLive = (HttpURLConnection) url.openConnection();
                // The three-second limit covers establishing the connection only.
                urlLive.setConnectTimeout(3000);
                urlLive.connect();
                if (urlLive.getResponseCode() == 200) {
                    return true;
                } else {
                    return false;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean s) {

            if (s) {
                // Only GlitchFx1's price is read, and it becomes the label of the single Buy
                // button shared by all five effects.
                skuDetails = bp.getPurchaseListingDetails(GlitchFx1);
                if (skuDetails != null) {
                    PriceText = "(" + skuDetails.priceText + ") Purchase";
                    Buybtn.setText(PriceText);
                }
            } else {

                // Each retry uses a new task instance, since an AsyncTask can be executed only
                // once.
                AlertDialog.Builder alert = new AlertDialog.Builder(Glitch.this);
                alert.setMessage("An internet connection is required.");
                alert.setCancelable(false);
                alert.setPositiveButton("TRY AGAIN",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                new ItemCostInternet().execute();

                            }
                        });
                alert.setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                new ItemCostInternet().execute();

            }
        }
    }


    /**
     * Reference comparison matches because Purchase_ID is always assigned one of these same
     * fields, so at most one purchase starts; if Purchase_ID is still null, nothing is bought.
     */
    class Buy implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            commonStuff.HidePop(Glitch_Purchase_panel);
            if (Purchase_ID == GlitchFx1) {


                bp.purchase(Glitch.this, GlitchFx1);


            }
            if (Purchase_ID == GlitchFx2) {


                bp.purchase(Glitch.this, GlitchFx2);


            }
            if (Purchase_ID == GlitchFx3) {


                bp.purchase(Glitch.this, GlitchFx3);


            }
            if (Purchase_ID == GlitchFx4) {


                bp.purchase(Glitch.this, GlitchFx4);


            }
            if (Purchase_ID == GlitchFx5) {


                bp.purchase(Glitch.this, GlitchFx5);


            }


        }
    }


    /**
     * Clears the foreground image of every button, then puts the selection marker on one; the
     * backgrounds holding the previews are left unchanged.
     */
    public void FilterSelectedButton(int id){
        for(ImageButton imageButton: Filters_Buttons){
            imageButton.setImageBitmap(null);
        }

        Filters_Buttons[id].setImageBitmap(IconSelected_Bitmap);
    }



    /**
     * Each field is nulled after recycling, so a second call skips it, and later code can test for
     * null rather than touch recycled pixels.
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
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Takes no arguments; doInBackground reads FINAL_BITMAP directly, which the confirm button
     * sets just before starting this task.
     */
    private class SaveTask extends AsyncTask<Bitmap,Void,Void>{

        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.stop();
            // Runs once sendBitmap returns, which can be before its posted navigation runs or
            // while the interstitial is showing.
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Bitmap... bitmap) {
            sendBitmap(FINAL_BITMAP,Edit.class,"IMG");
            return null;
        }

    }
    /**
     * Builds one shaped preview per button from Icon_Bitmap in the background and publishes each
     * index as it completes, so buttons update one at a time.
     */
    private class IconsTask extends AsyncTask<Bitmap,Integer,Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Icons_List.clear();

            // All previews are built by now, so the shared source icon is recycled and nulled;
            // nothing may read Icon_Bitmap after this point.
            Icon_Bitmap.recycle();
            Icon_Bitmap=null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Bitmap... bitmap) {
            for (int i = 0; i < Filters_Buttons.length; i++) {

                // The effect index equals the button index, matching what ActionTask applies when
                // that button is clicked.
                Icons_List.add(Icon_Shape(glitchFx.ChooseGlitchIcons(Icon_Bitmap, i)));
                publishProgress(i);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the index just published, which is always the index of
            // the item just added to Icons_List.
            Filters_Buttons[progress[0]].setBackground(new BitmapDrawable(getResources(), Icons_List.get(progress[0])));


        }
    }
    /**
     * Reads the flag that setPurchase writes under the product id; a missing key counts as not
     * purchased.
     */
    public boolean isPurchased(String key){
        SharedPreferences sharedPreferences = getSharedPreferences("cyletra", 0);
        boolean ispurchased = sharedPreferences.getBoolean(key, false);
        if(ispurchased)
            return true;
        return false;
    }
    /**
     * Stores true under the product id in the same preference file; commit writes it
     * synchronously.
     */
    public void setPurchase(String key){
        SharedPreferences sharedPreferences = getSharedPreferences("cyletra", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.commit();

    }

    /**
     * Applies one effect in the background and then shows the result on imgV, with the spinner
     * visible meanwhile.
     */
    private class ActionTask extends AsyncTask<Integer,Context,String>{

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
            // The result is scaled to the measured preview size and passed to imgV as its effect
            // image, separate from the base image set in onCreate.
            imgV.setEffectedImage(Bitmap.createScaledBitmap(FINAL_BITMAP, finalWidth, finalHeight, false));

        }

        @Override
        protected String doInBackground(Integer... id) {
            // Each effect starts from Original_Bitmap, so switching effects replaces the previous
            // result instead of stacking on it.
            Filtered_Bitmap=glitchFx.ChooseGlitch(Original_Bitmap,id[0]);
            FINAL_BITMAP = Filtered_Bitmap;

            return null;
        }

    }

}

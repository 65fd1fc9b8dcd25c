/*
 * Lets the user paint a region over a loaded photo, pick a fog texture and blend it into that
 * region, then hands the finished picture to the Edit screen. onCreate loads the image named by
 * the "Native" extra, pre-computes a blurred copy and sizes the drawing and preview views once
 * layout is known. A tap on a grid texture either opens the download or purchase panel or goes
 * straight to onFogClick. That path runs a connectivity probe (BokehInternet), takes the texture
 * from the preferences cache or from Firebase Storage, and runs FogTask, which calls FOG and shows
 * the result in imgV. The confirm button exports through SendTask and sendBitmap, which may show
 * an interstitial ad before opening Edit; purchase and download state persists in the app's
 * private SharedPreferences.
 */
package com.cyletra.Actions.Fog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cyletra.Edit.Edit;
import com.cyletra.Fx.Myfilters;
import com.cyletra.ImgView;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.SelectionDrawingView;
import com.cyletra.Util.CommonStuff;
import com.cyletra.firebase.ui.storage.images.FirebaseImageLoader;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Acts as its own billing handler; bp is created near the end of onCreate with this as the
 * handler, so billing callbacks can only arrive after that point.
 */
public class Fog extends Activity implements BillingProcessor.IBillingHandler {
    private CommonStuff commonStuff = new CommonStuff();
    private Myfilters myfilters = new Myfilters(this);
    private ImageView true_btn, back_btn, Flares_downbtn, erase_btn;
    private LinearLayout Warning_Panel, BrushSize_Panel, EraserSize_Panel,AdContainer,Tutorial_view;
    private FrameLayout Flares_Panel,Purchase_panel;
    private ImageView Texture_btn;
    /**
     * Back_Screen_Flag is 1 while the texture panel is open, which makes onBackPressed close the
     * panel instead of the screen. finalWidth and finalHeight hold 100 until the pre-draw listener
     * in onCreate measures BGimgv.
     */
    private int Back_Screen_Flag = 0, finalWidth=100, finalHeight=100;
    private ImgView imgV;
    private SelectionDrawingView canvasView;
    private GridView Flares_GridV;
    /**
     * Original_Bitmap is the scaled-down source, Blured_bm is its blurred copy made once at load,
     * Texture_bm is the current fog texture fitted to the source size, and final_Bitmap is what
     * the confirm button exports.
     */
    private Bitmap Original_Bitmap, Filtered_Bitmap, Texture_bm, final_Bitmap,Blured_bm;
    private ImageView Setting_btn, Setting_down_btn,BGimgv,i_btn;
    private StorageReference storageRef;
    private Path path = new Path();
    private ProgressView progressBar;
    private FrameLayout progressBarLayout;
    private int Brush_Size = 100;
    private ImageView brush_btn, BrushSize1, BrushSize2, BrushSize3, BrushSize4, BrushSize5;
    private ImageView EraserSize1, EraserSize2, EraserSize3, EraserSize4, EraserSize5;
    private ImageView[] BrushSizes = new ImageView[5];
    /**
     * Current sizes are in the same units passed to canvasView.setBrushSize. The click counters
     * decide whether a tool tap also opens its size panel; brush starts at 1 because the brush is
     * the tool selected at launch.
     */
    private int CurrentBrushSize = 30, CurrentEraserSize = 30, BrushnumberOfclicks = 1, ErasenumberOfclicks = 0;
    /**
     * DRAW and SET are the values written to setFlag while painting and after a texture has been
     * applied; the texture button writes 12 instead.
     */
    private int DRAW = 0, SET = 1, setFlag = 0, TempFlag = 1;
    private ImageView[] EraserSizes = new ImageView[5];
    private Slider Opacity_Slider;
    private LinearLayout Setting_view;
    private ImageView purchase_imgv;
    private com.rey.material.widget.ImageView Purchase_Panel_Closbtn;
    private String Purchase_ID;
    private Button Buybtn, IgotIt, Warning_cancelbtn, Warning_setbtn;
    CheckBox checkBox;
    private FrameLayout.LayoutParams params;
    /**
     * Product IDs for the five paid textures, which occupy the last five grid positions in order
     * Fx1 to Fx5.
     */
    private String Fx1 = "com.fog_1", Fx2 = "com.fog_2", Fx3 = "com.fog_3", Fx4 = "com.fog_4", Fx5 = "com.fog_5", RemoveAds_ID = "com.adremove";
    /**
     * FREE tells the Buy button whether the open panel is a free download (true) or a paid product
     * (false); the Fx flags mirror ownership of the matching product IDs.
     */
    private boolean Fx1_Purchased = false, Fx2_Purchased = false, Fx3_Purchased = false, Fx4_Purchased = false,Fx5_Purchased=false, Inbilling_isAvailable = false, FREE = true;
    private BillingProcessor bp;
    private SkuDetails skuDetails;
    private String PriceText = "Purchase";
    /**
     * Set to 1 once leaving is allowed, either by the saved "checkbox" preference or by the
     * warning panel's confirm button; nothing resets it to 0.
     */
    private int FinishActivityFlag = 0;
    private InterstitialAd mInterstitialAd;
    /**
     * True only between showing an interstitial and its close or failure callback, so the ad
     * listener opens the next screen only for a navigation that is actually pending.
     */
    private boolean waitingForAd = false;
    /**
     * Built by sendBitmap and read by openNextScreen, so sendBitmap must run before any navigation
     * through the ad listener.
     */
    private Intent nextIntent;
    private SHO_Filters sho_filters = new SHO_Filters();
    /**
     * POSITION is the grid index that BokehInternet reads for its cache keys once it finishes.
     * Bokeh_Position is set only for free textures and is what the Buy button downloads when FREE
     * is true.
     */
    private int Opacity = 100, Bokeh_Position, POSITION = 0,Position=0;
    private String button_Text="",Price="USD";
    private Fog fog;
    private Bitmap Mask_bm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fog);

        AdContainer=(LinearLayout) findViewById(R.id.Fog_Ad_Container);
        IgotIt=(Button) findViewById(R.id.Fog_Tutorial_got_btn);
        Tutorial_view=(LinearLayout) findViewById(R.id.Fog_Tutorial_view);
        i_btn=(ImageView) findViewById(R.id.Fog_i_btn);
        BGimgv = (ImageView) findViewById(R.id.Fog_draw_BGimgv);
        imgV = (ImgView) findViewById(R.id.Fog_imageV);
        canvasView = (SelectionDrawingView) findViewById(R.id.Fog_draw_layout);
        Flares_GridV = (GridView) findViewById(R.id.Fog_Grid);
        Flares_Panel = (FrameLayout) findViewById(R.id.Fog_Flares_screen);
        Flares_downbtn = (ImageView) findViewById(R.id.Fog_Flares_down_btn);
        true_btn = (ImageView) findViewById(R.id.Fog_True_Btn);
        back_btn = (ImageView) findViewById(R.id.Fog_Back_Btn);
        BrushSize_Panel = (LinearLayout) findViewById(R.id.Fog_brush_size_panel);
        EraserSize_Panel = (LinearLayout) findViewById(R.id.Fog_eraser_size_panel);
        erase_btn = (ImageView) findViewById(R.id.Fog_erase_btn);
        brush_btn = (ImageView) findViewById(R.id.Fog_brush_btn);
        Setting_btn = (ImageView) findViewById(R.id.Fog_draw_setting_btn);
        Texture_btn = (ImageView) findViewById(R.id.Fog_draw_texturebtn);
        BrushSize1 = (ImageView) findViewById(R.id.Fog_BrushSize_1);
        BrushSize2 = (ImageView) findViewById(R.id.Fog_BrushSize_2);
        BrushSize3 = (ImageView) findViewById(R.id.Fog_BrushSize_3);
        BrushSize4 = (ImageView) findViewById(R.id.Fog_BrushSize_4);
        BrushSize5 = (ImageView) findViewById(R.id.Fog_BrushSize_5);
        EraserSize1 = (ImageView) findViewById(R.id.Fog_EraserSize_1);
        EraserSize2 = (ImageView) findViewById(R.id.Fog_EraserSize_2);
        EraserSize3 = (ImageView) findViewById(R.id.Fog_EraserSize_3);
        EraserSize4 = (ImageView) findViewById(R.id.Fog_EraserSize_4);
        EraserSize5 = (ImageView) findViewById(R.id.Fog_EraserSize_5);
        progressBar = (ProgressView) findViewById(R.id.progressBarFog);
        Warning_Panel = (LinearLayout) findViewById(R.id.Fog_warning_panel);
        Warning_cancelbtn = (Button) findViewById(R.id.Fog_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Fog_warning_setbtn);
        checkBox=(CheckBox) findViewById(R.id.Warning_CheckBox_Fog);
        Purchase_panel=(FrameLayout) findViewById(R.id.Fog_Purchase_panel);
        Buybtn=(Button) findViewById(R.id.Fog_Buybtn);
        Purchase_Panel_Closbtn=(com.rey.material.widget.ImageView) findViewById(R.id.Fog_Purchase_panel_close_btn);
        purchase_imgv=(ImageView) findViewById(R.id.Fog_purchase_imgv);
        Opacity_Slider=(Slider) findViewById(R.id.Fog_Opacity_Slider);
        Setting_down_btn=(ImageView) findViewById(R.id.Fog_setting_down_btn);
        Setting_view=(LinearLayout) findViewById(R.id.Fog_setting_view);
        progressBarLayout=(FrameLayout) findViewById(R.id.progressBarFog_Layout);

        // Every overlay panel starts hidden and is only revealed through the commonStuff show
        // helpers.
        Purchase_panel.setVisibility(View.INVISIBLE);
        Setting_view.setVisibility(View.INVISIBLE);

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

        // Passing 5 highlights the fifth icon using CurrentBrushSize and CurrentEraserSize, which
        // are still 30 at this point; the explicit icon setup further down redraws all five icons
        // afterwards.
        BrushButtonsSelected(5);
        EraserButtonsSelected(5);

        brush_btn.setBackgroundResource(R.drawable.select);
        Warning_Panel.setVisibility(View.INVISIBLE);
        BrushSize_Panel.setVisibility(View.INVISIBLE);
        EraserSize_Panel.setVisibility(View.INVISIBLE);
        Flares_Panel.setVisibility(View.INVISIBLE);
        Tutorial_view.setVisibility(View.INVISIBLE);
        progressBar.start();

        // Brush_Size is the size step; a size button with index i sets a stroke of Brush_Size
        // times (i+1), so a step of 20 gives 20, 40, 60, 80 and 100.
        Brush_Size = this.getResources().getInteger(R.integer.Brush_Size_ratio);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Without the "Native" extra no image is loaded and Original_Bitmap stays null, so the
        // tool and confirm handlers that read it have nothing to work on.
        if (getIntent().hasExtra("Native")) {
            Glide.with(this)
                    .load(new File(getIntent().getStringExtra("Native")))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // Filtered_Bitmap and final_Bitmap start as the same object as
                            // Original_Bitmap, so exporting before any texture is applied
                            // composites the original onto itself.
                            Original_Bitmap = commonStuff.ScaleDownBitmap(resource);
                            Filtered_Bitmap = Original_Bitmap;
                            // The blur is applied to a mutable ARGB_8888 copy, leaving
                            // Original_Bitmap untouched, and is computed once here because FOG
                            // reuses Blured_bm for every texture.
                            Blured_bm=sho_filters.Shoblur(Original_Bitmap.copy(Bitmap.Config.ARGB_8888, true),70,Fog.this);
                            BGimgv.setImageBitmap(Original_Bitmap);
                            final_Bitmap = Original_Bitmap;
                            // Sizes depend on BGimgv's measured size, which is only known after
                            // layout, so the work waits for the first pre-draw pass.
                            BGimgv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
                                @Override
                                public boolean onPreDraw() {
                                    // The listener removes itself first so the sizing runs once
                                    // and not on every later frame.
                                    BGimgv.getViewTreeObserver().removeOnPreDrawListener(this);
                                    finalHeight = BGimgv.getMeasuredHeight();
                                    finalWidth = BGimgv.getMeasuredWidth();

                                    // Giving canvasView and imgV the same centred size as BGimgv
                                    // keeps the painted mask, the fog preview and the photo on top
                                    // of each other.
                                    params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
                                    canvasView.setLayoutParams(params);
                                    canvasView.setBrushColor(Color.parseColor("#f86233"));
                                    canvasView.setBrushSize(30);
                                    canvasView.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));

                                    imgV.setLayoutParams(params);
                                    imgV.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));
                                    imgV.setAvailability(true);

                                    return true;
                                }
                            });

                            // The spinner is hidden as soon as the bitmap arrives; the pre-draw
                            // sizing above happens later, on the next frame.
                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);
                            // The check must run before TutorialMemory: it shows the tutorial only
                            // while "fog_tut" is unset, and TutorialMemory then sets it, so the
                            // tutorial pops up on the first visit only.
                            TutorialCheck();
                            TutorialMemory();
                        }
                    });
        }

        erase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tool tap puts the plain original back in BGimgv, removing the applied-fog
                // view from the background while painting.
                BGimgv.setImageBitmap(Original_Bitmap);
                ErasenumberOfclicks = ErasenumberOfclicks + 1;

                canvasView.setBrushSize(CurrentEraserSize);
                canvasView.setAvailability(true);
                erase_btn.setBackgroundResource(R.drawable.select);
                brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));

                // The first eraser tap after another tool only switches tools, because that tool
                // reset this counter to 0. The second tap reaches 2, opens the size panel and
                // drops back to 1, so every further tap opens it again.
                if (ErasenumberOfclicks == 2) {
                    commonStuff.ShowBar(EraserSize_Panel);
                    ErasenumberOfclicks = 1;
                }
                // Resets the brush counter so the next brush tap only switches tools instead of
                // opening the brush size panel.
                BrushnumberOfclicks = 0;
                canvasView.setEraser();
                setFlag=DRAW;
            }
        });
        brush_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BGimgv.setImageBitmap(Original_Bitmap);
                canvasView.setBrush();
                canvasView.setBrushSize(CurrentBrushSize);
                canvasView.setAvailability(true);
                BrushnumberOfclicks = BrushnumberOfclicks + 1;
                brush_btn.setBackgroundResource(R.drawable.select);
                erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));

                // Same two-tap rule as the eraser. Because the counter starts at 1, the very first
                // brush tap after launch opens the size panel at once.
                if (BrushnumberOfclicks == 2) {
                    commonStuff.ShowBar(BrushSize_Panel);
                    BrushnumberOfclicks = 1;
                }
                ErasenumberOfclicks = 0;
                setFlag=DRAW;
            }
        });
        Texture_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlag=12;
                ErasenumberOfclicks = 0;
                BrushnumberOfclicks = 0;
                brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                // The mask is taken at the original bitmap's pixel size so it lines up with
                // Original_Bitmap in AlphaCut; a non-null Mask_bm is also what later lets the
                // confirm button export.
                Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
                Flares_GridV.setAdapter(new Fog_Flares_Adapter(Fog.this));
                commonStuff.ShowPop(Flares_Panel);
                // Marks the texture panel as open so a back press closes it rather than leaving
                // the screen.
                Back_Screen_Flag = 1;
            }
        });

        for (int i = 0; i < BrushSizes.length; i++) {
            // Each listener needs its own final copy of the loop index; the loop variable itself
            // cannot be captured by the anonymous class.
            final int sizeIndex = i;
            BrushSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Size index 0 to 4 gives one to five steps; with a step of 20, the fourth
                    // button sets 80.
                    CurrentBrushSize = (Brush_Size * (sizeIndex + 1));
                    BrushButtonsSelected(sizeIndex + 1);

                    canvasView.setBrushSize(CurrentBrushSize);
                    commonStuff.HideBarVisible(BrushSize_Panel);
                }
            });
        }

        for (int i = 0; i < EraserSizes.length; i++) {
            final int eraserSizeIndex = i;
            EraserSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CurrentEraserSize = (Brush_Size * (eraserSizeIndex + 1));
                    EraserButtonsSelected(eraserSizeIndex + 1);

                    canvasView.setBrushSize(CurrentEraserSize);
                    commonStuff.HideBarVisible(EraserSize_Panel);
                }
            });
        }

        // Icons are drawn at half of each stroke size, for example 1.5 steps for the third button,
        // which is drawn as the selected one.
        BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 2) / 2, Brush_Size));
        BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon((Brush_Size * 3) / 2, Brush_Size));
        BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 4) / 2, Brush_Size));
        BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 5) / 2, Brush_Size));

        EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 2) / 2, Brush_Size));
        EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon((Brush_Size * 3) / 2, Brush_Size));
        EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 4) / 2, Brush_Size));
        EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon((Brush_Size * 5) / 2, Brush_Size));

        Setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.ShowBar(Setting_view);
                // The settings view and the tool bar swap places; the down button below reverses
                // the swap.
                commonStuff.HideBarVisible(findViewById(R.id.Fog_Tool_bar));
            }
        });
        Setting_down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.HideBar(Setting_view);
                commonStuff.ShowBar(findViewById(R.id.Fog_Tool_bar));
            }
        });

        Opacity_Slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                // The slider value is scaled by 2.5 and truncated, so 40 gives 100 and 33 gives
                // 82.
                Opacity=(int)(newValue*2.5);
                imgV.setOpacity(Opacity);
            }
        });

        Flares_GridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With n samples, positions 0 to n-6 are free downloads and the last five are the
                // paid products; for n = 20, positions 0 to 14 are free and 15 to 19 map to Fx1 to
                // Fx5.
                if (position < commonStuff.Fog_samples.length-5) {
                    Bokeh_Position = position;
                    SharedPreferences memory=getSharedPreferences("cyletra",Context.MODE_PRIVATE);
                    // A stored "bokeh_"+position flag means this texture was downloaded before, so
                    // it is applied straight away without the download panel.
                    if (memory.getBoolean("bokeh_"+position,false)) {
                        onFogClick(position);
                    }else{
                        Buybtn.setText("Download it now");
                        Glide.with(Fog.this).load(commonStuff.Fog_samples[position]).into(purchase_imgv);
                        // FREE is set so the Buy button downloads Bokeh_Position instead of
                        // starting a purchase.
                        FREE=true;
                        commonStuff.ShowPop(Purchase_panel);
                    }
                }else {
                    // Every paid texture shows the same PriceText, which ItemCostInternet fills
                    // from the Fx1 listing only.
                    Buybtn.setText(PriceText);
                    if (position==commonStuff.Fog_samples.length-5) {
                        if (Fx1_Purchased) {
                            onFogClick(position);
                        } else {
                            Glide.with(Fog.this).load(commonStuff.Fog_samples[position]).into(purchase_imgv);
                            Purchase_ID = Fx1;
                            commonStuff.ShowPop(Purchase_panel);
                            FREE = false;
                        }
                    }
                    if(position==commonStuff.Fog_samples.length-4){
                        if (Fx2_Purchased){
                            onFogClick(position);
                        }else{
                            Glide.with(Fog.this).load(commonStuff.Fog_samples[position]).into(purchase_imgv);
                            Purchase_ID=Fx2;
                            commonStuff.ShowPop(Purchase_panel);
                            FREE=false;
                        }
                    }
                    if(position==commonStuff.Fog_samples.length-3){
                        if (Fx3_Purchased){
                            onFogClick(position);
                        }else{
                            Glide.with(Fog.this).load(commonStuff.Fog_samples[position]).into(purchase_imgv);
                            Purchase_ID=Fx3;
                            commonStuff.ShowPop(Purchase_panel);
                            FREE=false;
                        }
                    }
                    if(position==commonStuff.Fog_samples.length-2){
                        if (Fx4_Purchased){
                            onFogClick(position);
                        }else{
                            Glide.with(Fog.this).load(commonStuff.Fog_samples[position]).into(purchase_imgv);
                            Purchase_ID=Fx4;
                            commonStuff.ShowPop(Purchase_panel);
                            FREE=false;
                        }
                    }
                    if(position==commonStuff.Fog_samples.length-1){
                        if (Fx5_Purchased){
                            onFogClick(position);
                        }else{
                            Glide.with(Fog.this).load(commonStuff.Fog_samples[position]).into(purchase_imgv);
                            Purchase_ID=Fx5;
                            commonStuff.ShowPop(Purchase_panel);
                            FREE=false;
                        }
                    }
                }
            }
        });
        Flares_downbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideSlider(Flares_Panel);
                Back_Screen_Flag = 0;
            }
        });
        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mask_bm is null until the texture button or a texture application has captured
                // the mask, so in that case the tutorial is shown instead of exporting.
                if (Mask_bm == null) {
                    commonStuff.ShowPop(Tutorial_view);
                } else {
                    // Applies the preview's current opacity to the fog result and lays it over the
                    // original, so the export matches what imgV shows.
                    final_Bitmap=commonStuff.OverlayBitmap(Original_Bitmap,sho_filters.adjustOpacity(final_Bitmap,imgV.getOpacity()));
                    new SendTask().execute(final_Bitmap);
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
                // A checked box stores "checkbox" so later back presses leave at once without
                // showing this warning.
                if (checkBox.isChecked()){
                    SharedPreferences memory= getSharedPreferences("cyletra", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = memory.edit();
                    editor.putBoolean("checkbox",true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // Setting the flag before calling onBackPressed is what lets that call finish the
                // activity.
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
        IgotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Tutorial_view);
            }
        });
        i_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.ShowPop(Tutorial_view);
            }
        });
        Buybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When FREE is true the panel is a free download and the tap starts onFogClick for
                // Bokeh_Position. When false, it starts the billing flow for the product chosen by
                // the grid click, after hiding the panel.
                if (FREE) {
                    onFogClick(Bokeh_Position);
                } else {
                    commonStuff.HidePop(Purchase_panel);
                    if (Purchase_ID == Fx1) {
                        bp.purchase(Fog.this, Fx1);
                    }
                    if (Purchase_ID == Fx2) {
                        bp.purchase(Fog.this, Fx2);
                    }
                    if (Purchase_ID == Fx3) {
                        bp.purchase(Fog.this, Fx3);
                    }
                    if (Purchase_ID == Fx4) {
                        bp.purchase(Fog.this, Fx4);
                    }
                    if (Purchase_ID == Fx5) {
                        bp.purchase(Fog.this, Fx5);
                    }
                }
            }
        });
        Purchase_Panel_Closbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Purchase_panel);
            }
        });
        String licenseKey = "YOUR_LICENSE_KEY";
        String merchantId = "YOUR_MERCHANT_ID";
        bp = new BillingProcessor(this, licenseKey, merchantId, this);
        // Ownership is read right after construction and again in onPurchaseHistoryRestored, once
        // the billing library has synced.
        bp.loadOwnedPurchasesFromGoogle();

        Fx1_Purchased=bp.isPurchased(Fx1);
        Fx2_Purchased=bp.isPurchased(Fx2);
        Fx3_Purchased=bp.isPurchased(Fx3);
        Fx4_Purchased=bp.isPurchased(Fx4);
        Fx5_Purchased=bp.isPurchased(Fx5);

        // These assignments replace the values just read from bp, so at this point a texture
        // counts as owned only if setPurchase has stored its ID in preferences.
        Fx1_Purchased=isPurchased(Fx1);
        Fx2_Purchased=isPurchased(Fx2);
        Fx3_Purchased=isPurchased(Fx3);
        Fx4_Purchased=isPurchased(Fx4);
        Fx5_Purchased=isPurchased(Fx5);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Load failures matter only while a navigation is waiting; the screen then opens
                // without an ad.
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
        // Only one interstitial request is made, here in onCreate; ShowAdIfLoaded later shows it
        // only if it has finished loading by then.
        LoadAds();
    }

    private void LoadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when an ad was actually shown, which tells sendBitmap to leave navigation
     * to the ad listener.
     */
    private boolean ShowAdIfLoaded() {
        boolean isShowed = false;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            isShowed = true;
        }
        return isShowed;
    }

    /**
     * Uses nextIntent as left by the last sendBitmap call and finishes this activity, so Edit
     * replaces it rather than stacking on top of it.
     */
    private void openNextScreen() {
        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library consumes the result of its own purchase flow; only results it does
        // not handle reach the default implementation.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * selected is 1-based, from 1 to 5; other values index outside the array. All icons are reset
     * to unselected, then the chosen one is redrawn as selected at half of CurrentBrushSize, so
     * CurrentBrushSize must already hold the new size.
     */
    public void BrushButtonsSelected(int selected) {
        for (int j = 0; j < BrushSizes.length; j++) {
            BrushSizes[j].setImageBitmap(commonStuff.BrushSizeIcon(((j+1)*Brush_Size) / 2, Brush_Size));
        }
        BrushSizes[selected-1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentBrushSize / 2, Brush_Size));
    }

    /**
     * Same 1-based rule as BrushButtonsSelected, with the highlight drawn from CurrentEraserSize.
     */
    public void EraserButtonsSelected(int selected) {
        for (int k = 0;k<EraserSizes.length;k++) {
            EraserSizes[k].setImageBitmap(commonStuff.BrushSizeIcon(((k+1)*Brush_Size) / 2, Brush_Size));
        }
        EraserSizes[selected-1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentEraserSize / 2, Brush_Size));
    }
    public Bitmap AlphaCut(Bitmap bitmap , Bitmap mask){
        // The result has the source's size. The mask is drawn at the origin with DST_IN, which
        // keeps each source pixel scaled by the mask's alpha, so source pixels under fully
        // transparent mask pixels become transparent.
        Bitmap bm=Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint mPaint = new Paint();
        canvas.drawBitmap(bitmap, 0,0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0,0,paint);
        return bm;
    }
    private Bitmap BlurBitmap(Bitmap bitmap,int r){
        // Blurs by shrinking by r and scaling back up with filtering; for example 1000x800 with r
        // = 60 goes to 16x13 (integer division) and back to 1000x800. Each side must be at least
        // r, because a zero width or height makes createScaledBitmap throw.
        return Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(bitmap,(bitmap.getWidth()/r),(bitmap.getHeight()/r),true),bitmap.getWidth(),bitmap.getHeight(),true);
    }

    // Blends the blurred image, the texture and the masked original into the fog effect
    private Bitmap FOG(Bitmap bm){
        // bm is the painted mask; blurring it softens the mask edges, so the original is cut out
        // with soft borders rather than the hard stroke outline.
        Bitmap maskedOriginal=AlphaCut(Original_Bitmap.copy(Bitmap.Config.ARGB_8888, true),BlurBitmap(bm,60));
        Bitmap textured=sho_filters.ProcessingBitmap(sho_filters.overlay(Blured_bm,maskedOriginal),sho_filters.adjustOpacity(Texture_bm,200),7);
        return sho_filters.overlay(textured,sho_filters.adjustOpacity(maskedOriginal,40));
    }

    private Bitmap Textures_Fit(Bitmap mainbitmap,Bitmap smallbitmap){

        // Produces a transparent bitmap the size of mainbitmap with smallbitmap drawn at its
        // top-left corner; any part of smallbitmap beyond that size is cropped and any area it
        // does not cover stays transparent.
        Bitmap bm=Bitmap.createBitmap(mainbitmap.getWidth(),mainbitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv=new Canvas(bm);
        cv.drawBitmap(smallbitmap,0,0,null);
        return bm;
    }

    @Override
    protected void onDestroy() {
        // bp can be null if onCreate failed before constructing it; release frees the billing
        // service connection.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without the stored "checkbox" flag the warning panel is shown; its confirm button sets
        // FinishActivityFlag and calls back in here to leave.
        SharedPreferences memory=getSharedPreferences("cyletra",Context.MODE_PRIVATE);
        if (memory.getBoolean("checkbox",false)){
            FinishActivityFlag=1;
        }else {
            commonStuff.ShowPop(Warning_Panel);
        }
        // An open texture panel takes priority: it is closed and its spinner stopped, and the
        // screen stays open on this press.
        if (Back_Screen_Flag == 1) {
            commonStuff.HideBar(Flares_Panel);
            Back_Screen_Flag = 0;
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);

        }else if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
    public void sendBitmap(Bitmap bitmap,Class activity,String key) {

        // Always the same private file name, so each export overwrites the one before and the next
        // screen receives the name, not the pixels.
        String filename = "bitmap.png";
        try {
            FileOutputStream stream = this.openFileOutput(filename, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // The bitmap is recycled after compressing, so the caller's bitmap (final_Bitmap when
            // called from SendTask) is unusable afterwards.
            bitmap.recycle();

            nextIntent = new Intent(this, activity);
            nextIntent.putExtra(key,filename);
            // sendBitmap runs on SendTask's background thread, but showing an ad and starting an
            // activity must happen on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
            // Any write or compress failure leaves the user on this screen with a toast;
            // nextIntent is not rebuilt in that case.
            runOnUiThread(() -> Toast.makeText(Fog.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void onProductPurchased(String s, TransactionDetails transactionDetails) {

        // Each matching product is marked owned both in memory and, through setPurchase, in
        // preferences, so onCreate's isPurchased calls find it on the next launch. Product IDs
        // other than Fx1 to Fx5 are ignored here.
        if (Fx1.equals(s)){
            Fx1_Purchased=true;
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx1);
        }
        if (Fx2.equals(s)){
            Fx2_Purchased=true;
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx2);
        }
        if(Fx3.equals(s)){
            Fx3_Purchased=true;
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx3);
        }
        if (Fx4.equals(s)){
            Fx4_Purchased=true;
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx4);
        }
        if (Fx5.equals(s)){
            Fx5_Purchased=true;
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx5);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Refreshes the five flags from the billing library's synced state and stores each owned
        // one in preferences; products not owned keep whatever preference value they already had.
        Fx1_Purchased=bp.isPurchased(Fx1);
        Fx2_Purchased=bp.isPurchased(Fx2);
        Fx3_Purchased=bp.isPurchased(Fx3);
        Fx4_Purchased=bp.isPurchased(Fx4);
        Fx5_Purchased=bp.isPurchased(Fx5);

        if (Fx1_Purchased){
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx1);
        }
        if (Fx2_Purchased){
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx2);
        }
        if (Fx3_Purchased){
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx3);
        }
        if(Fx4_Purchased){
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx4);
        }
        if(Fx5_Purchased){
            commonStuff.HidePop(Purchase_panel);
            setPurchase(Fx5);
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {
        // Fetching the price needs both an initialized billing processor and network access, so
        // the probe starts only from this callback.
        new ItemCostInternet().execute();
        bp.loadOwnedPurchasesFromGoogle();
    }
    class ItemCostInternet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only an HTTP 200 from the probe URL counts as online; the URL comes from a system
            // property with a built-in default. The connect timeout is 3000 ms, and any exception
            // means offline.
            boolean connection = false;
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL(System.getProperty("cyletra.probe.url", "http://www.google.com")).openConnection());
                urlc.setConnectTimeout(3000);
                urlc.connect();
                if (urlc.getResponseCode() == 200) {
                    connection = true;
                } else {
                    connection = false;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                connection = false;
            } catch (IOException e) {
                e.printStackTrace();
                connection = false;
            }
            return connection;
        }

        @Override
        protected void onPostExecute(Boolean param) {
            if (param) {
                // Only Fx1's listing is looked up; if it is unavailable, PriceText keeps its
                // default "Purchase".
                skuDetails = bp.getPurchaseListingDetails(Fx1);
                if (skuDetails != null) {
                    PriceText = "(" + skuDetails.priceText + ") Purchase";
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(Fog.this);
                builder.setMessage("An internet connection is required.");
                builder.setCancelable(false);
                builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        new ItemCostInternet().execute();
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * Scales so the shorter side equals max_size, keeping the aspect ratio: 800x600 with 1280
     * becomes 1706x1280, and 600x800 becomes 1280x1706. Square input takes the else branch and
     * becomes 1280x1280.
     */
    public Bitmap FitScreenBitmap(Bitmap bitmap,int max_size){
        float width=bitmap.getWidth();
        float height=bitmap.getHeight();
        if (height>width){
            return Bitmap.createScaledBitmap(bitmap,max_size,(int)(max_size*(height/width)),true);
        }else{
            return Bitmap.createScaledBitmap(bitmap,(int)(max_size*(width/height)),max_size,true);
        }
    }

    /**
     * Shows the spinner on the UI thread, writes the image on a background thread through
     * sendBitmap, then hides the spinner; the next screen is opened from inside sendBitmap.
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
            // The key "IMG" and the file name are what Edit receives to find the exported image.
            sendBitmap(params[0],Edit.class,"IMG");
            return null;
        }
    }
    /**
     * Builds the fog image off the UI thread from the mask passed to execute, then shows a copy
     * scaled to the view size in imgV.
     */
    private class FogTask extends AsyncTask<Bitmap, Context, String> {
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
            // finalWidth and finalHeight are the sizes measured in onCreate, so the preview
            // matches the drawing canvas.
            imgV.setEffectedImage(Bitmap.createScaledBitmap(final_Bitmap,finalWidth,finalHeight,true));
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Writes both fields from the background thread; they are read by the confirm button
            // and by this task's onPostExecute after it finishes.
            Filtered_Bitmap=myfilters.overlay(Original_Bitmap,FOG(params[0]));
            final_Bitmap=Filtered_Bitmap;
            return null;
        }
    }
    private void onFogClick(int position) {
        // Positions below 12 are stored as "flare_<n>.jpg" and later ones as "flares_<n>.jpg", so
        // 3 maps to Bokeh/flare_3.jpg and 14 to Bokeh/flares_14.jpg.
        if(position<12){
            storageRef=FirebaseStorage.getInstance().getReference().child("Bokeh/flare_"+position+".jpg");
        }else{
            storageRef=FirebaseStorage.getInstance().getReference().child("Bokeh/flares_"+position+".jpg");
        }
        Position=position;
        // The current button text is saved so a failed or cancelled download can put it back.
        button_Text = Buybtn.getText().toString();
        Buybtn.setText("Downloading...");
        // POSITION must be set before the task starts, since BokehInternet reads it for the cache
        // keys only when it finishes.
        POSITION=position;
        new BokehInternet().execute();
        CommonStuff.hasConnectivity(this);
    }
    /**
     * Records that the tutorial has been seen; commit writes synchronously before returning.
     */
    private void TutorialMemory(){
        SharedPreferences memory = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memory.edit();
        editor.putBoolean("fog_tut",true);
        editor.commit();

    }
    private void TutorialCheck(){
        SharedPreferences memory = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        if (memory.getBoolean("fog_tut", false)) {
            Tutorial_view.setVisibility(View.INVISIBLE);
        } else {
            commonStuff.ShowPop(Tutorial_view);
        }
    }

    class BokehInternet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean connection = false;
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL(System.getProperty("cyletra.probe.url", "http://www.google.com")).openConnection());
                urlc.setConnectTimeout(3000);
                urlc.connect();
                if (urlc.getResponseCode() == 200) {
                    connection = true;
                } else {
                    connection = false;
                }
                urlc.disconnect();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                connection = false;
            } catch (IOException e) {
                e.printStackTrace();
                connection = false;
            }
            return connection;
        }

        @Override
        protected void onPostExecute(Boolean param) {
            // Online, a texture already cached under "bokeh_texture_"+POSITION is decoded from
            // Base64 and used without downloading; otherwise it is fetched from Firebase Storage.
            if (param){
                progressBar.start();
                progressBarLayout.setVisibility(View.VISIBLE);
                SharedPreferences memory=getSharedPreferences("cyletra",Context.MODE_PRIVATE);
                if (memory.getBoolean("bokeh_" + POSITION, false)) {
                    // The spinner stays visible here; FogTask's onPostExecute hides it once the
                    // fog image is ready.
                    progressBar.start();
                    progressBarLayout.setVisibility(View.VISIBLE);
                    commonStuff.HidePop(Flares_Panel);
                    Texture_bm=CommonStuff.decodeBase64(memory.getString("bokeh_texture_" + POSITION,null));
                    // Scaling the shorter side to 1280 and then cropping or padding from the
                    // top-left gives the texture exactly the original bitmap's dimensions.
                    Texture_bm = FitScreenBitmap(Texture_bm,1280);
                    Texture_bm = Textures_Fit(Original_Bitmap, Texture_bm);

                    canvasView.setAvailability(true);
                    // The mask is re-captured at the original's size at the moment of applying, so
                    // strokes added after the texture button was pressed are included.
                    Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
                    new FogTask().execute(Mask_bm);
                    canvasView.setAvailability(false);
                    setFlag=SET;
                    Back_Screen_Flag = 0;
                    // Returning here skips the download below, since the cached texture has
                    // already been applied.
                    return;
                }
                final BitmapTypeRequest<StorageReference> loader = Glide.with(Fog.this)
                        .using(new FirebaseImageLoader())
                        .load(storageRef)
                        .asBitmap();
                // The 1280x1280 target size caps the decoded download before FitScreenBitmap
                // rescales it.
                loader.into(new SimpleTarget<Bitmap>(1280, 1280) {
                    @Override
                    public void setRequest(Request request) {
                        super.setRequest(request);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // On failure the saved button text returns, a toast shows the error
                        // message or a fallback text, and the spinner is hidden.
                        Buybtn.setText(button_Text);
                        Toast.makeText(Fog.this, e != null && e.getMessage() != null ? e.getMessage() : "Could not download the texture", Toast.LENGTH_SHORT).show();
                        progressBar.stop();
                        progressBarLayout.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        Texture_bm=resource;
                        Texture_bm = FitScreenBitmap(Texture_bm,1280);
                        Texture_bm = Textures_Fit(Original_Bitmap, Texture_bm);

                        canvasView.setAvailability(true);
                        Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
                        new FogTask().execute(Mask_bm);
                        canvasView.setAvailability(false);
                        commonStuff.HidePop(Flares_Panel);
                        setFlag=SET;

                        SharedPreferences memory=getSharedPreferences("cyletra",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=memory.edit();
                        // Setting "bokeh_"+POSITION makes later grid taps on this texture apply it
                        // directly. The texture is kept as Base64 JPEG at quality 90, so cached
                        // copies are re-encoded rather than byte-identical to the download.
                        editor.putBoolean("bokeh_"+POSITION,true);
                        editor.putString("bokeh_texture_"+POSITION,CommonStuff.encodeToBase64(resource, Bitmap.CompressFormat.JPEG,90));
                        editor.commit();

                        commonStuff.HidePop(Purchase_panel);
                        Back_Screen_Flag = 0;
                        progressBar.stop();
                        progressBarLayout.setVisibility(View.INVISIBLE);
                    }
                });
            } else{
                AlertDialog.Builder builder=new AlertDialog.Builder(Fog.this);
                builder.setMessage("An internet connection is required.");
                builder.setCancelable(false);
                builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        new BokehInternet().execute();
                        // Retrying runs the whole probe again and reuses POSITION and storageRef
                        // as they were set by the last onFogClick.
                        Buybtn.setText("DOWNLOADING...");
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Buybtn.setText(button_Text);
                    }
                });

                // Offline: fall back to a texture cached from an earlier download
                SharedPreferences memory=getSharedPreferences("cyletra",Context.MODE_PRIVATE);
                // Offline, a cached texture is applied just as in the online case. Without one,
                // the retry dialog is shown and the button text is restored.
                if (memory.getBoolean("bokeh_" + POSITION, false)) {
                    progressBar.start();
                    progressBarLayout.setVisibility(View.VISIBLE);
                    commonStuff.HidePop(Flares_Panel);
                    fog=Fog.this;
                    fog.Texture_bm=CommonStuff.decodeBase64(memory.getString("bokeh_texture_" + POSITION,null));
                    fog=Fog.this;
                    fog.Texture_bm = FitScreenBitmap(fog.Texture_bm,1280);
                    Texture_bm = Textures_Fit(Original_Bitmap, Texture_bm);

                    canvasView.setAvailability(true);
                    Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
                    new FogTask().execute(Mask_bm);
                    canvasView.setAvailability(false);
                    setFlag=SET;
                    Back_Screen_Flag = 0;
                }else {
                    builder.create().show();
                    Buybtn.setText(button_Text);
                }
            }
        }
    }
    private void ReleaseBitmapMemory() {
        // Recycles every working bitmap that is still held and clears each field. final_Bitmap and
        // Filtered_Bitmap can be the same object as Original_Bitmap, because onCreate assigns them
        // that way, and the fields are cleared in the same pass.
        if (final_Bitmap != null) {
            final_Bitmap.recycle();
            final_Bitmap = null;
        }
        if (Mask_bm != null) {
            Mask_bm.recycle();
            Mask_bm = null;
        }
        if (Blured_bm != null) {
            Blured_bm.recycle();
            Blured_bm = null;
        }
        if (Filtered_Bitmap != null) {
            Filtered_Bitmap.recycle();
            Filtered_Bitmap = null;
        }
        if (Original_Bitmap != null) {
            Original_Bitmap.recycle();
            Original_Bitmap = null;
        }
        if (Texture_bm != null) {
            Texture_bm.recycle();
            Texture_bm = null;
        }
        // Both calls only request a collection; the runtime decides whether and when it runs.
        Runtime.getRuntime().gc();
        System.gc();
    }
    /**
     * Ownership is read from a preference stored under the product ID itself; a missing key counts
     * as not owned.
     */
    public boolean isPurchased(String productId) {
        SharedPreferences memory=getSharedPreferences("cyletra",Context.MODE_PRIVATE);
        boolean isPurchased=false;
        if(memory.getBoolean(productId,false)){
            isPurchased=true;
        }
        return isPurchased;
    }
    /**
     * Stores ownership under the product ID; commit writes synchronously, so the flag is on disk
     * before the next isPurchased call.
     */
    public void setPurchase(String s){
        SharedPreferences memory=getSharedPreferences("cyletra",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=memory.edit();
        editor.putBoolean(s,true);
        editor.commit();
    }
}

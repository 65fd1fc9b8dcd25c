/*
 * Lets the user mark a region of a photo and blend a texture into that region with a chosen blend
 * mode, then passes the result to the Edit screen. The photo path arrives in the "Native" extra.
 * Once it has loaded and the image view has been measured, the inner DrawingDoubleV view is
 * created over it. The SelectionDrawingView collects the mask while setFlag is DRAW. After a
 * texture arrives from the gallery, a Firebase Storage download or a Base64 copy cached in
 * SharedPreferences, setFlag becomes SET and DrawingDoubleV recomposes photo, mask and texture on
 * every draw, with touch gestures moving the texture. Confirming writes the opacity-adjusted
 * composite to a private file and opens the next screen, after the interstitial closes if one was
 * shown.
 */
package com.cyletra.Actions.DoubleX;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cyletra.Edit.Edit;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.SelectionDrawingView;
import com.cyletra.Util.CommonStuff;
import com.cyletra.firebase.ui.storage.images.FirebaseImageLoader;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoubleX_draw extends AppCompatActivity {

    private Button IgotIt;
    private Intent nextIntent;
    private ImageView imgv;
    /**
     * Original_Bitmap is the loaded photo after ScaleDownBitmap. Texture_bm is the current
     * texture. final_Bitmap is the composite at Size resolution, rewritten by
     * DrawingDoubleV.onDraw while setFlag is SET.
     */
    private Bitmap Original_Bitmap, Saved_Bitmap, Texture_bm, final_Bitmap;
    private FrameLayout imgv_layout;
    private FrameLayout.LayoutParams params;
    private LinearLayout BGs_Panel, Modes_Panel, Warning_Panel, Tutorial_view;
    private ImageView erase_btn, brush_btn, i_btn, BGs_btn, back_btn, true_btn, Modes_btn;
    private ImageView BGs_downbtn, Modes_downbtn;
    /**
     * 1 while the backgrounds panel is open; onBackPressed then closes the panel instead of
     * leaving the screen.
     */
    private int Back_Screen_Flag = 0;
    private ImageView BrushSize1, BrushSize2, BrushSize3, BrushSize4, BrushSize5;
    private LinearLayout BrushSize_Panel;
    /**
     * Base size step, replaced from the Brush_Size_ratio resource in onCreate. Size entry k
     * (1-based) applies Brush_Size * k.
     */
    private int Brush_Size = 100;
    private ImageView[] BrushSizes = new ImageView[5];
    /**
     * The click counters make a second consecutive tap on the brush or eraser button open its size
     * panel. The brush counter starts at 1 because the brush is preselected, so the first brush
     * tap opens its panel straight away.
     */
    private int BrushnumberOfclicks = 1, CurrentBrushSize = 30, CurrentEraserSize = 30, ErasenumberOfclicks;
    private Button Warning_cancelbtn, Warning_setbtn;
    /**
     * Copy of setFlag taken in onDraw only while it equals SET, so it is 0 until a composite has
     * been drawn and 1 afterwards. The warning's cancel button restores setFlag from it.
     */
    private int TempFlag = 0;
    /**
     * Measured size of imgv, and so the size of the overlay views. The 100 defaults hold only
     * until the pre-draw listener runs.
     */
    private int finalHeight = 100, finalWidth = 100;
    private Slider Opacity_Slider;
    /**
     * Alpha from 0 to 255 used for the preview and for the final composite.
     */
    private int Opacity = 255;
    private LinearLayout EraserSize_Panel;
    private ImageView EraserSize1, EraserSize2, EraserSize3, EraserSize4, EraserSize5;
    private ImageView[] EraserSizes = new ImageView[5];
    private DrawingDoubleV drawingV;
    /**
     * setFlag value used while the mask is being edited. onDraw draws only when setFlag equals
     * SET, so DRAW and the value 11 used by the back and background buttons both hide the
     * composite preview.
     */
    private int DRAW = 0;
    private int setFlag = 0;
    private FrameLayout DownloadingBarLayout;
    private ProgressView DownloadingBar, progressBar;
    private ImageView StopDownloadingBtn;
    private SimpleTarget<Bitmap> DownloadTarget;
    private FrameLayout progressBarLayout;
    private final int DOUBLEX_GALLERY_REQ = 1;
    /**
     * Default blend mode. It matches the second mode button, which onCreate marks as selected.
     */
    private Xfermode MODE = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    private android.widget.Button mode1_btn, mode2_btn, mode3_btn, mode4_btn, mode5_btn;
    private android.widget.Button[] Modesbtns = new android.widget.Button[5];
    private SelectionDrawingView canvasView;
    /**
     * The mask drawn on canvasView, captured at Original_Bitmap's size when a texture is picked.
     * Until then it is the empty bitmap made in the DrawingDoubleV constructor.
     */
    private Bitmap canvasMaskBitmap;
    private CommonStuff commonStuff = new CommonStuff();
    private StorageReference storageRef;
    private GridView BGs_GridV;
    private InterstitialAd mInterstitialAd;
    private boolean waitingForAd = false;
    /**
     * onBackPressed finishes the activity only when this is 1.
     */
    private int FinishActivityFlag = 0;
    private LinearLayout AdContainer;
    CheckBox checkBox;
    private int SET = 1;
    private String RemoveAds_ID = "com.adremove";
    /**
     * Length of the longer side of the working bitmaps that DrawingDoubleV composes.
     */
    int Size = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_x_draw);
        Opacity_Slider = (Slider) findViewById(R.id.DoubleX_Opacity_Slider);
        IgotIt = (Button) findViewById(R.id.DoubleX_Tutorial_got_btn);
        imgv = (ImageView) findViewById(R.id.Double_draw_imgv);
        imgv_layout = (FrameLayout) findViewById(R.id.Double_draw_layout);
        canvasView = (SelectionDrawingView) findViewById(R.id.SelectionArea_DoubleX);
        BGs_GridV = (GridView) findViewById(R.id.doubleX_sky_Grid);
        BrushSize_Panel = (LinearLayout) findViewById(R.id.doubleX_brush_size_panel);
        EraserSize_Panel = (LinearLayout) findViewById(R.id.doubleX_eraser_size_panel);
        BGs_Panel = (LinearLayout) findViewById(R.id.doubleX_BGs_screen);
        Modes_Panel = (LinearLayout) findViewById(R.id.doubleX_Modes_panel);
        Tutorial_view = (LinearLayout) findViewById(R.id.DoubleX_Tutorial_view);
        erase_btn = (ImageView) findViewById(R.id.Double_erase_btn);
        brush_btn = (ImageView) findViewById(R.id.Double_brush_btn);
        i_btn = (ImageView) findViewById(R.id.DoubleX_i_btn);
        BGs_btn = (ImageView) findViewById(R.id.Double_draw_setbtn);
        mode1_btn = (android.widget.Button) findViewById(R.id.DoubleX_Mode_1);
        mode2_btn = (android.widget.Button) findViewById(R.id.DoubleX_Mode_2);
        mode3_btn = (android.widget.Button) findViewById(R.id.DoubleX_Mode_3);
        mode4_btn = (android.widget.Button) findViewById(R.id.DoubleX_Mode_4);
        mode5_btn = (android.widget.Button) findViewById(R.id.DoubleX_Mode_5);
        back_btn = (ImageView) findViewById(R.id.Double_Back_Btn);
        true_btn = (ImageView) findViewById(R.id.Double_True_Btn);
        Modes_btn = (ImageView) findViewById(R.id.Double_modes_btn);
        BGs_downbtn = (ImageView) findViewById(R.id.doubleX_BGs_screen_down_btn);
        Modes_downbtn = (ImageView) findViewById(R.id.DoubleX_Modes_down_btn);
        BrushSize1 = (ImageView) findViewById(R.id.DoubleX_BrushSize_1);
        BrushSize2 = (ImageView) findViewById(R.id.DoubleX_BrushSize_2);
        BrushSize3 = (ImageView) findViewById(R.id.DoubleX_BrushSize_3);
        BrushSize4 = (ImageView) findViewById(R.id.DoubleX_BrushSize_4);
        BrushSize5 = (ImageView) findViewById(R.id.DoubleX_BrushSize_5);
        EraserSize1 = (ImageView) findViewById(R.id.DoubleX_EraserSize_1);
        EraserSize2 = (ImageView) findViewById(R.id.DoubleX_EraserSize_2);
        EraserSize3 = (ImageView) findViewById(R.id.DoubleX_EraserSize_3);
        EraserSize4 = (ImageView) findViewById(R.id.DoubleX_EraserSize_4);
        EraserSize5 = (ImageView) findViewById(R.id.DoubleX_EraserSize_5);
        StopDownloadingBtn = (ImageView) findViewById(R.id.DoubleX_StopDownloadingBtn);
        progressBar = (ProgressView) findViewById(R.id.progressBarDouble);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarDouble_Layout);
        DownloadingBar = (ProgressView) findViewById(R.id.DownloadingBarDouble);
        DownloadingBarLayout = (FrameLayout) findViewById(R.id.DownloadingBarDouble_Layout);
        Warning_Panel = (LinearLayout) findViewById(R.id.Double_warning_panel);
        Warning_cancelbtn = (Button) findViewById(R.id.Double_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Double_warning_setbtn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_DoubleX);
        Modesbtns[0] = mode1_btn;
        Modesbtns[1] = mode2_btn;
        Modesbtns[2] = mode3_btn;
        Modesbtns[3] = mode4_btn;
        Modesbtns[4] = mode5_btn;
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
        // These calls still see the field default Brush_Size of 100. Lines further down redraw
        // every size icon with the resource value.
        BrushButtonsSelected(5);
        EraserButtonsSelected(5);
        ModesButtonsSelected(2);
        brush_btn.setBackgroundResource(R.drawable.select);
        Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);


        Warning_Panel.setVisibility(View.INVISIBLE);
        BrushSize_Panel.setVisibility(View.INVISIBLE);
        EraserSize_Panel.setVisibility(View.INVISIBLE);
        BGs_Panel.setVisibility(View.INVISIBLE);
        Modes_Panel.setVisibility(View.INVISIBLE);
        Tutorial_view.setVisibility(View.INVISIBLE);
        DownloadingBarLayout.setVisibility(View.INVISIBLE);
        // The spinner runs until the photo has loaded.
        progressBar.start();
        DownloadingBar.stop();
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest ;
        String android_id;
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        AdContainer = (LinearLayout) findViewById(R.id.DoubleX_Ad_Container);
        adRequest = new AdRequest.Builder().build();
        AdContainer.setVisibility(View.GONE);

        // The photo is loaded only when the "Native" extra is present. Without it Original_Bitmap
        // stays null and drawingV is never created.
        if (getIntent().hasExtra("Native"))
        {


            Glide.with(this).load(new File(getIntent().getStringExtra("Native")))
                    .asBitmap().into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The bitmap delivered by Glide at commonStuff.square is passed through
                    // ScaleDownBitmap before it is shown and used everywhere else.
                    Original_Bitmap = commonStuff.ScaleDownBitmap(resource);
                    imgv.setImageBitmap(Original_Bitmap);
                    // Setting the bitmap changes imgv's measured size, so the overlay views are
                    // sized in a pre-draw pass that runs after that measurement.
                    imgv.getViewTreeObserver().addOnPreDrawListener(new ImagePreDrawListener());
                    progressBar.stop();
                    progressBarLayout.setVisibility(View.INVISIBLE);
                    // TutorialCheck runs before TutorialMemory marks the tutorial as seen, so the
                    // tutorial opens by itself only on the first load.
                    TutorialCheck();
                    TutorialMemory();

                }



                // One-shot listener that sizes the overlays to imgv and builds the drawing view.
                class ImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
                    @Override
                    public boolean onPreDraw() {
                        // Removing itself first makes the body run once. Returning true lets the
                        // pending draw go ahead.
                        imgv.getViewTreeObserver().removeOnPreDrawListener(this);
                        finalHeight = imgv.getMeasuredHeight();
                        finalWidth = imgv.getMeasuredWidth();

                        // The layout is shrunk to imgv's measured size and centred, so drawingV
                        // and canvasView cover the displayed picture pixel for pixel.
                        params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
                        imgv_layout.setLayoutParams(params);

                        // The view can only be created here, because its constructor reads
                        // Original_Bitmap and finalWidth/finalHeight.
                        drawingV = new DrawingDoubleV(DoubleX_draw.this);
                        imgv_layout.addView(drawingV);
                        canvasView.setLayoutParams(params);
                        canvasView.setBrushColor(Color.parseColor("#f86233"));
                        canvasView.setBrushSize(30);
                        // The mask canvas shows the photo at the same view size, so mask strokes
                        // line up with the composite.
                        canvasView.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));

                        return true;
                    }
                }
            });
        }
        StopDownloadingBtn.setOnClickListener(new StopDownloadingClickListener());
        erase_btn.setOnClickListener(new EraseClickListener());
        brush_btn.setOnClickListener(new BrushClickListener());
        BGs_btn.setOnClickListener(new BackgroundClickListener());
        Modes_btn.setOnClickListener(new ModesClickListener());
        back_btn.setOnClickListener(new BackClickListener());
        true_btn.setOnClickListener(new TrueClickListener());


        // Confirms leaving the screen. A ticked checkbox stores "checkbox" = true, after which
        // onBackPressed skips the warning. Setting FinishActivityFlag before calling onBackPressed
        // makes that call finish.
        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPrefEditor = prefs.edit();
                    sharedPrefEditor.putBoolean("checkbox", true);
                    sharedPrefEditor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                FinishActivityFlag = 1;
                onBackPressed();

            }
        });

        // The back button set setFlag to 11, hiding the preview. Restoring it from TempFlag brings
        // the composite back if one had been drawn.
        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.HidePop(Warning_Panel);
                setFlag = TempFlag;
                drawingV.invalidate();
            }
        });

        // Each size entry applies Brush_Size times its 1-based position. For example, with
        // Brush_Size 10, entry 3 sets 30. canvasView holds a single brush size, so the brush and
        // eraser sizes are pushed to it each time their mode is chosen.
        for (int i = 0; i < BrushSizes.length; i++) {
            final int j = i;
            BrushSizes[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CurrentBrushSize = Brush_Size * (j + 1);
                    BrushButtonsSelected(j + 1);
                    canvasView.setBrushSize(CurrentBrushSize);
                    commonStuff.HideBarVisible(BrushSize_Panel);
                }
            });
        }


        // Same rule as the brush entries, stored separately in CurrentEraserSize.
        for (int i = 0; i < EraserSizes.length; i++) {
            final int eraserIndex = i;
            EraserSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CurrentEraserSize = Brush_Size * (eraserIndex + 1);
                    EraserButtonsSelected(eraserIndex + 1);
                    canvasView.setBrushSize(CurrentEraserSize);
                    commonStuff.HideBarVisible(EraserSize_Panel);
                }
            });
        }

        // These overwrite the icons drawn by the earlier calls, so entry 3 appears selected at its
        // own size, although CurrentBrushSize stays 30 until an entry is tapped.
        BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2 * Brush_Size / 2, Brush_Size));
        BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3 * Brush_Size / 2, Brush_Size));
        BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4 * Brush_Size / 2, Brush_Size));
        BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5 * Brush_Size / 2, Brush_Size));
        EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size / 2, Brush_Size));
        EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2 * Brush_Size / 2, Brush_Size));
        EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3 * Brush_Size / 2, Brush_Size));
        EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4 * Brush_Size / 2, Brush_Size));
        EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5 * Brush_Size / 2, Brush_Size));



        // Grid item 0 opens the gallery picker. Any other item i loads texture "DoubleX/DX
        // (i).jpg" from Firebase Storage.
        BGs_GridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), DOUBLEX_GALLERY_REQ);
                    BGs_Panel.setVisibility(View.INVISIBLE);
                    Back_Screen_Flag = 0;
                } else {
                    // If the user was drawing a mask, the mask is captured at the photo's size and
                    // the drawing canvas is disabled and hidden before the texture arrives.
                    if (canvasView.getAvailability()) {
                        canvasMaskBitmap = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
                        canvasView.setAvailability(false);
                        canvasView.setVisibility(View.INVISIBLE);
                    }

                    storageRef = FirebaseStorage.getInstance().getReference().child("DoubleX/DX (" + i + ").jpg");
                    commonStuff.ShowPop(DownloadingBarLayout);
                    DownloadingBar.start();
                    // Online, the texture is downloaded and cached. Offline, only a texture cached
                    // by an earlier download can be used.
                    if (CommonStuff.hasConnectivity(DoubleX_draw.this)) {
                        DownloadTarget = Glide.with(DoubleX_draw.this /* context */)
                                .using(new FirebaseImageLoader())
                                .load(storageRef)
                                .asBitmap().into(new SimpleTarget<Bitmap>(1280, 1280) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                Toast.makeText(DoubleX_draw.this, e != null && e.getMessage() != null ? e.getMessage() : "Could not download the texture", Toast.LENGTH_SHORT).show();
                                commonStuff.HidePop(DownloadingBarLayout);
                                DownloadingBar.stop();
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                commonStuff.HidePop(DownloadingBarLayout);
                                DownloadingBar.stop();
                                // setFlag must be SET before ChangeTexture's invalidate is
                                // handled, or onDraw skips the composite.
                                setFlag = SET;
                                // Resetting the matrix places each new texture untransformed at
                                // the composite's top-left corner.
                                drawingV.matrix.reset();
                                drawingV.ChangeTexture(resource);
                                commonStuff.HidePop(BGs_Panel);
                                Back_Screen_Flag = 0;

                                SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
                                SharedPreferences.Editor sharedPrefEditor = prefs.edit();
                                // Caches a success flag and the texture as JPEG quality 90 Base64,
                                // both keyed by the grid index, for the offline branch below.
                                sharedPrefEditor.putBoolean("doubleX_" + i, true);
                                sharedPrefEditor.putString("doubleX_texture_" + i, CommonStuff.encodeToBase64(resource, Bitmap.CompressFormat.JPEG, 90));
                                sharedPrefEditor.commit();
                            }
                        });


                    } else {
                        SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
                        // The flag written after a successful download decides whether a cached
                        // texture exists for index i.
                        if (prefs.getBoolean("doubleX_" + i, false)) {
                            commonStuff.HidePop(DownloadingBarLayout);
                            DownloadingBar.stop();
                            setFlag = SET;

                            String storedTexture = prefs.getString("doubleX_texture_" + i, null);
                            Bitmap bm = CommonStuff.decodeBase64(storedTexture);
                            drawingV.matrix.reset();
                            drawingV.ChangeTexture(bm);
                            commonStuff.HidePop(BGs_Panel);
                            Back_Screen_Flag = 0;
                        } else {
                            Toast.makeText(DoubleX_draw.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            DownloadingBarLayout.setVisibility(View.INVISIBLE);
                            DownloadingBar.stop();
                        }
                    }

                }

            }
        });


        // Closing the panel turns the preview back on, but only if a texture was chosen earlier,
        // since opening the panel set setFlag to 11.
        BGs_downbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.HideSlider(BGs_Panel);
                if (Texture_bm != null) {
                    setFlag = SET;
                    drawingV.invalidate();
                }
                Back_Screen_Flag = 0;
            }
        });

        // Each mode button stores its PorterDuff mode in MODE. onDraw reads MODE on every pass,
        // and the number passed to ModesButtonsSelected is the button's 1-based position.
        mode1_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MODE = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                drawingV.ModeChange(MODE);
                ModesButtonsSelected(1);
            }
        });

        mode2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MODE = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                drawingV.ModeChange(MODE);
                ModesButtonsSelected(2);
            }
        });

        mode3_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MODE = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                drawingV.ModeChange(MODE);
                ModesButtonsSelected(3);
            }
        });

        mode4_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                drawingV.ModeChange(MODE);
                ModesButtonsSelected(4);
            }
        });

        mode5_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MODE = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                drawingV.ModeChange(MODE);
                ModesButtonsSelected(5);
            }
        });

        Modes_downbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.ShowBar(findViewById(R.id.Double_Tool_bar));
                commonStuff.HideBar(Modes_Panel);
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
        // Scales the slider value by 2.5 and truncates. For example, 100 gives 250, 40 gives 100
        // and 3 gives 7.
        Opacity_Slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                Opacity = (int) (2.5 * newValue);
                drawingV.invalidate();
            }
        });

        // The interstitial is loaded in advance so that sendBitmap can show it at once.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // waitingForAd is true only when an interstitial was shown from sendBitmap. Navigation
                // therefore waits until that ad fails or closes, and other ad events do not leave
                // the screen.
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

    private void LoadAds() {
        final AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only if it has finished loading, and reports whether it did.
     */
    private boolean ShowAdIfLoaded() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        }

        return false;
    }

    /**
     * Requires nextIntent to have been built by sendBitmap first.
     */
    private void openNextScreen() {
        startActivity(nextIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. The panel was already hidden when the picker opened, and
        // the texture and setFlag stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DOUBLEX_GALLERY_REQ:
                    Uri targetUri = data.getData();

                    // Same mask capture as for a downloaded texture, so the drawn mask survives
                    // the switch to the composite.
                    if (canvasView.getAvailability()) {
                        canvasMaskBitmap = canvasView.getScaleBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight());
                        canvasView.setAvailability(false);
                        canvasView.setVisibility(View.INVISIBLE);
                    }

                    try {
                        // The picked image is scaled down like the photo. setFlag is set after
                        // ChangeTexture, which works because invalidate only schedules a draw that
                        // runs after this method returns.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), targetUri);
                        bitmap = commonStuff.ScaleDownBitmap(bitmap);
                        drawingV.matrix.reset();
                        drawingV.ChangeTexture(bitmap);
                        commonStuff.HidePop(BGs_Panel);
                        setFlag = SET;
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not load the picture", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Distance between the first two pointers. For example, (0,0) and (30,40) give 50. The event
     * must carry two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointer positions in point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees, between -180 and 180, of the line from pointer 1 to pointer 0. For
     * example, dx 1 and dy 1 give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }


    /**
     * With the backgrounds panel open, back only closes it. Otherwise the stored "checkbox"
     * preference sets FinishActivityFlag and the screen closes. Without that preference the
     * warning appears, and only its set button, which sets FinishActivityFlag and calls this
     * again, finishes the activity.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        if (prefs.getBoolean("checkbox", false)) {
            FinishActivityFlag = 1;
        } else if (Back_Screen_Flag != 1) {
            commonStuff.ShowPop(Warning_Panel);
        }
        if (Back_Screen_Flag == 1) {
            commonStuff.HideSlider(BGs_Panel);
            Back_Screen_Flag = 0;
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        } else if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }

    }

    /**
     * Called from SendTask off the UI thread. Writes the bitmap as PNG to the private file
     * "bitmap.png" and recycles it, so callers must not use it afterwards. The intent passes the
     * file name under key, and the UI-thread part either waits for the shown ad's listener or
     * opens the next screen at once.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        try {
            FileOutputStream fos = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            nextIntent = new Intent(this, activity);
            nextIntent.putExtra(key, "bitmap.png");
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
            runOnUiThread(() -> Toast.makeText(DoubleX_draw.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Shows the spinner and runs sendBitmap in the background. onPostExecute can run before
     * navigation happens when an ad is being shown.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {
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
     * Reads the private file named by the intent extra under key. Returns null if the extra is
     * missing or the file cannot be opened or decoded.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap = null;
        try {
            FileInputStream is = this.openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * doInBackground does no work, so this task only shows the spinner briefly and sets the grid
     * adapter the first time the panel opens.
     */
    private class GridTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);

            if (BGs_GridV.getAdapter() == null) {
                BGs_GridV.setAdapter(new DoubleX_DoubleX_BGs_Adapter(DoubleX_draw.this));
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return true;
        }
    }

    public void onGridChange() {
        GridTask gridTask = new GridTask();
        gridTask.execute();
    }


    /**
     * Overlay view that composes the photo, the mask and the transformed texture and lets touch
     * gestures move, scale and rotate the texture.
     */
    public class DrawingDoubleV extends View {

        /**
         * Created anew on each composite pass in onDraw. It is null until the first draw with
         * setFlag equal to SET.
         */
        Paint AddPaint;
        float MinScaleFactor = 0.5f;
        Bitmap PreviewBitmap;
        private Bitmap mBitmap;
        private Paint Opacity_Paint = new Paint();
        private Paint paint = new Paint();
        private Path path = new Path();
        private Paint circlePaint = new Paint();
        private Path circlePath = new Path();
        /**
         * BG_bm is the photo at Size resolution, used for composing. BG_Opacity_bm is the photo at
         * view size, drawn under the preview.
         */
        Bitmap BG_bm;
        Bitmap BG_Opacity_bm;
        /**
         * The texture clipped to the mask, at Size resolution.
         */
        Bitmap TextureMaskBitmap;
        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        Bitmap MaskBitmap;
        Paint maskPaint;
        private Canvas TextureMaskCanvas;
        private Canvas TextureMaskBGCanvas;
        private float lastRotation = 0;
        private Canvas drawMaskCanvas;
        private float[] lastEvent = null;
        private int mode = NONE;
        /**
         * Texture transform applied in Size-resolution pixels while touch deltas are view pixels.
         * For a 640-pixel view showing the 1280-pixel side, a 10-pixel drag moves the texture 10
         * pixels in the composite, which is 5 on screen.
         */
        private Matrix matrix = new Matrix();
        private float newRot = 0;
        private PointF mid = new PointF();
        private float oldDist = 1f;
        private Matrix savedMatrix = new Matrix();
        private PointF start = new PointF();

        /**
         * Allocates every working bitmap from Original_Bitmap, so it may run only after the photo
         * has loaded and imgv has been measured.
         */
        public DrawingDoubleV(Context c) {
            super(c);

            Opacity_Paint.setAntiAlias(true);
            Opacity_Paint.setDither(true);

            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.parseColor("#f86233"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(30);
            paint.setShadowLayer(30, 0, 0, Color.parseColor("#f86233"));


            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.parseColor("#00c8ff"));
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);

            // All Size-resolution bitmaps share the photo's aspect ratio, with the longer side
            // Size. The mask and texture-mask bitmaps start blank and transparent.
            BG_bm = FitScreenBitmap(Original_Bitmap,Size);
            canvasMaskBitmap = CreateFitScreenBitmap(Original_Bitmap,Size);
            TextureMaskBitmap = CreateFitScreenBitmap(Original_Bitmap,Size);
            final_Bitmap = FitScreenBitmap(Original_Bitmap,Size);
            PreviewBitmap = FitScreenBitmap(Original_Bitmap,Size);
            BG_Opacity_bm = Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true);
            // TextureMaskBGCanvas draws into final_Bitmap, so each composite pass rewrites the
            // bitmap that the confirm button sends.
            drawMaskCanvas = new Canvas(canvasMaskBitmap);
            TextureMaskCanvas = new Canvas(TextureMaskBitmap);
            TextureMaskBGCanvas = new Canvas(final_Bitmap);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);

        }

        /**
         * Stores the texture in the activity's Texture_bm, which onDraw reads, and schedules a
         * redraw.
         */
        public void ChangeTexture(Bitmap texture) {
            Texture_bm = texture;
            invalidate();
        }

        public void brush() {
            paint.setAlpha(255);
            paint.setXfermode(null);
        }

        /**
         * onDraw builds a new AddPaint with the MODE field on every pass, so a mode change takes
         * effect through MODE, which callers set before calling this.
         */
        public void ModeChange(Xfermode mode) {
            AddPaint.setXfermode(mode);
            invalidate();
        }

        /**
         * Draws only when setFlag equals SET. In every other state the view is empty and the
         * SelectionDrawingView beneath shows the mask work. Each pass recomputes the whole
         * pipeline at Size resolution.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (setFlag == SET) {
                TempFlag = setFlag;
                // The mask is rescaled to Size resolution so that it aligns at 0,0 with the
                // texture mask.
                MaskBitmap = FitScreenBitmap(canvasMaskBitmap,Size);
                maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                setLayerType(View.LAYER_TYPE_HARDWARE, maskPaint);
                // A white fill, then the texture through the matrix, then DST_IN with the mask
                // keeps pixels only where the mask has alpha. Mask-covered areas the texture does
                // not reach stay white, and unmasked areas become transparent.
                TextureMaskCanvas.drawColor(Color.WHITE);
                TextureMaskCanvas.drawBitmap(Texture_bm, matrix, maskPaint);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                TextureMaskCanvas.drawBitmap(MaskBitmap, 0, 0, maskPaint);
                maskPaint.setXfermode(null);

                AddPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                setLayerType(View.LAYER_TYPE_HARDWARE, AddPaint);
                // Photo first, then the masked texture with the chosen blend mode, so final_Bitmap
                // holds the blended result at Size resolution.
                TextureMaskBGCanvas.drawBitmap(BG_bm, 0, 0, AddPaint);
                AddPaint.setXfermode(MODE);
                TextureMaskBGCanvas.drawBitmap(TextureMaskBitmap, 0, 0, AddPaint);
                AddPaint.setXfermode(null);


                // The composite is scaled to view size and drawn at Opacity over the plain photo,
                // so Opacity 0 shows only the photo.
                Opacity_Paint.setAlpha(Opacity);
                PreviewBitmap = Bitmap.createScaledBitmap(final_Bitmap, finalWidth, finalHeight, true);
                canvas.drawBitmap(BG_Opacity_bm, 0, 0, null);
                canvas.drawBitmap(PreviewBitmap, 0, 0, Opacity_Paint);

            }
        }

        /**
         * Gestures change the matrix only while a composite is shown. The view consumes every
         * event and redraws after each one.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (setFlag == SET) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // A gesture starts from a snapshot of the matrix. Later moves rebuild the
                    // matrix from that snapshot instead of adding up small steps.
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        mode = DRAG;
                        lastEvent = null;
                        break;
                    // Zoom begins only if the two fingers are more than 10 pixels apart. The
                    // rotation baseline is recorded either way.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        lastEvent = new float[4];
                        lastEvent[0] = event.getX(0);
                        lastEvent[1] = event.getX(1);
                        lastEvent[2] = event.getY(0);
                        lastEvent[3] = event.getY(1);
                        lastRotation = rotation(event);
                        break;
                    // Lifting any finger ends the zoom or drag mode until the next ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        lastEvent = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Translation is the total finger offset since ACTION_DOWN, applied to the
                        // saved matrix.
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY()
                                    - start.y);
                        } else if (mode == ZOOM) {
                            // Scale is the ratio to the distance at pointer-down, about the
                            // starting midpoint. For example, 100 to 150 pixels gives 1.5.
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                float scale = newDist / oldDist;

                                matrix.postScale(scale, scale, mid.x, mid.y);

                            }

                            float[] matrixValues = new float[9];
                            matrix.getValues(matrixValues);
                            float scaleX = matrixValues[Matrix.MSCALE_X];
                            float scaleY = matrixValues[Matrix.MSCALE_Y];
                            // r is the angle turned since the second finger went down. The pivot
                            // is the matrix translation plus half the texture size times the x
                            // scale.
                            if (lastEvent != null && event.getPointerCount() == 2) {
                                newRot = rotation(event);
                                float r = newRot - lastRotation;
                                float matrixNumbers[] = new float[9];
                                matrix.getValues(matrixNumbers);
                                float transX = matrixNumbers[Matrix.MTRANS_X];
                                float transY = matrixNumbers[Matrix.MTRANS_Y];
                                float scale = matrixNumbers[Matrix.MSCALE_X];
                                matrix.postRotate(r, transX + Texture_bm.getWidth() / 2*scale, transY + Texture_bm.getHeight() / 2*scale);

                            } else {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(event.getX() - start.x, event.getY()
                                        - start.y);
                            }
                        } else {
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x, event.getY()
                                    - start.y);
                        }

                        break;
                }
            }
            invalidate();
            return true;
        }

    }

    /**
     * Scales src so its longer side is MaxVal and keeps the aspect ratio. For example, 4000x3000
     * with 1280 gives 1280x960. Square inputs take the else branch and give MaxVal by MaxVal, and
     * the shorter side is truncated.
     */
    public Bitmap FitScreenBitmap(Bitmap src, int MaxVal) {
        Bitmap dest = null;


        float width = src.getWidth();
        float height = src.getHeight();

        if (width > height) {
            float shortSide = MaxVal * (height / width);
            dest = Bitmap.createScaledBitmap(src, MaxVal, (int) shortSide, false);
        } else {
            float shortSide = MaxVal * (width / height);
            dest = Bitmap.createScaledBitmap(src, (int) shortSide, MaxVal, false);
        }

        return dest;
    }

    /**
     * Gives the same dimensions as FitScreenBitmap, but as a new empty ARGB_8888 bitmap.
     */
    public Bitmap CreateFitScreenBitmap(Bitmap src, int MaxVal) {
        Bitmap dest = null;


        float width = src.getWidth();
        float height = src.getHeight();

        if (width > height) {
            float shortSide = MaxVal * (height / width);
            dest = Bitmap.createBitmap(MaxVal, (int) shortSide, Bitmap.Config.ARGB_8888);
        } else {
            float shortSide = MaxVal * (width / height);
            dest = Bitmap.createBitmap((int) shortSide, MaxVal, Bitmap.Config.ARGB_8888);
        }

        return dest;
    }

    /**
     * num is 1-based. All buttons are greyed first, then button num is highlighted, and a value
     * outside 1 to 5 is out of the array bounds.
     */
    public void ModesButtonsSelected(int num) {
        for (int i = 0; i < Modesbtns.length; i++) {
            Modesbtns[i].setTextColor(Color.GRAY);
            Modesbtns[i].setBackgroundResource(0);
        }
        Modesbtns[num - 1].setTextColor(Color.parseColor("#f86233"));
        Modesbtns[num - 1].setBackgroundResource(R.drawable.sticker_selected_btn);
    }

    public void BrushButtonsSelected(int num) {
        for (int i = 0; i < BrushSizes.length; i++) {
            // num is 1-based, from 1 to 5. Any other value is out of the array bounds. Each icon
            // shows half the size its entry applies, and the selected one the current size.
            BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * (i + 1) / 2, Brush_Size));
        }
        BrushSizes[num - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentBrushSize / 2, Brush_Size));
    }

    /**
     * Same rules as BrushButtonsSelected, using CurrentEraserSize for the selected icon.
     */
    public void EraserButtonsSelected(int num) {
        for (int i = 0; i < EraserSizes.length; i++) {
            EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size * (i + 1) / 2, Brush_Size));
        }
        EraserSizes[num - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentEraserSize / 2, Brush_Size));
    }



    /**
     * Hides the preview while the warning shows. The warning's cancel button restores setFlag from
     * TempFlag.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setFlag = 11;
            onBackPressed();
        }

    }

    /**
     * The modes panel opens only once a composite is shown. Zeroing both counters means the next
     * brush or eraser tap selects the tool without opening its size panel.
     */
    class ModesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (setFlag == SET) {
                commonStuff.ShowBar(Modes_Panel);
                commonStuff.HideBarVisible(findViewById(R.id.Double_Tool_bar));
                ErasenumberOfclicks = 0;
                BrushnumberOfclicks = 0;
                brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                Toast.makeText(DoubleX_draw.this, "Please Choose Texture First!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Opens the backgrounds panel and hides the preview until a texture is chosen or the panel is
     * closed. Back_Screen_Flag makes the back key close the panel.
     */
    class BackgroundClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setFlag = 11;
            ErasenumberOfclicks = 0;
            BrushnumberOfclicks = 0;
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            commonStuff.ShowPop(BGs_Panel);
            onGridChange();
            drawingV.invalidate();
            Back_Screen_Flag = 1;

        }

    }

    /**
     * Switches to mask painting. canvasView is shown and enabled, and setFlag DRAW hides the
     * composite. A second tap in a row opens the brush size panel.
     */
    class BrushClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            canvasView.setBrushSize(CurrentBrushSize);
            canvasView.setBrush();
            canvasView.setVisibility(View.VISIBLE);
            canvasView.setAvailability(true);
            BrushnumberOfclicks = BrushnumberOfclicks + 1;
            brush_btn.setBackgroundResource(R.drawable.select);
            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            if (BrushnumberOfclicks == 2) {
                commonStuff.ShowBar(BrushSize_Panel);
                BrushnumberOfclicks = 1;
            }
            ErasenumberOfclicks = 0;
            setFlag = DRAW;
            drawingV.invalidate();
        }

    }

    /**
     * Same as the brush listener, but switches canvasView to erasing and uses the eraser size and
     * counter.
     */
    class EraseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ErasenumberOfclicks = ErasenumberOfclicks + 1;
            canvasView.setBrushSize(CurrentEraserSize);
            canvasView.setAvailability(true);
            canvasView.setVisibility(View.VISIBLE);
            erase_btn.setBackgroundResource(R.drawable.select);
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
            if (ErasenumberOfclicks == 2) {
                commonStuff.ShowBar(EraserSize_Panel);
                ErasenumberOfclicks = 1;
            }
            BrushnumberOfclicks = 0;
            canvasView.setEraser();
            setFlag = DRAW;
            drawingV.invalidate();
        }
    }

    /**
     * Abandons the texture download in progress and hides its progress bar.
     */
    class StopDownloadingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Glide.with(DoubleX_draw.this).pauseRequests();
            // Cleared, the download is not started again by resumeRequests, so no texture arrives.
            Glide.clear(DownloadTarget);
            Glide.with(DoubleX_draw.this).resumeRequests();
            commonStuff.HidePop(DownloadingBarLayout);
            DownloadingBar.stop();
        }
    }

    /**
     * Records that the tutorial has been seen, so TutorialCheck keeps it hidden on later loads.
     */
    private void TutorialMemory() {

        SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = prefs.edit();

        sharedPrefEditor.putBoolean("doublex_tut", true);
        sharedPrefEditor.commit();
    }

    private void TutorialCheck() {

        SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);

        if (prefs.getBoolean("doublex_tut", false)) {

            Tutorial_view.setVisibility(View.INVISIBLE);
        } else {
            commonStuff.ShowPop(Tutorial_view);

        }
    }


    class TrueClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // final_Bitmap is null only before drawingV exists. After that it holds the scaled
            // photo until the first composite pass rewrites it.
            if (final_Bitmap != null) {

                SHO_Filters f = new SHO_Filters();
                // The opacity is applied to a mutable copy, so final_Bitmap is left unchanged for
                // the preview.
                Bitmap composite = final_Bitmap.copy(Bitmap.Config.ARGB_8888, true);
                composite = f.adjustOpacity(composite, Opacity);

                // The result combines the original photo with the opacity-adjusted composite, then
                // goes to SendTask for saving and navigation.
                Bitmap resultBitmap = commonStuff.OverlayBitmap(Original_Bitmap, composite);
                SendTask sendTask = new SendTask();
                sendTask.execute(resultBitmap);
            } else {
                commonStuff.ShowPop(Tutorial_view);
            }
        }
    }
    /**
     * True only when key has been stored as true in the "cyletra" preferences.
     */
    public boolean isPurchased(String key) {
        SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        if (prefs.getBoolean(key, false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores key as true in the "cyletra" preferences, which is what isPurchased reads.
     */
    public void setPurchase(String key) {
        SharedPreferences prefs = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = prefs.edit();
        sharedPrefEditor.putBoolean(key, true);
        sharedPrefEditor.commit();
    }

}

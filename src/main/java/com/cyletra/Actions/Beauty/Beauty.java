/*
 * Loads the picture named by the "Native" extra, shows it in BG_imgV and lets the user apply one
 * beauty tool at a time, with the open tool held in FXID (0 when none is open). Filter tools
 * (retouch, smooth, skin tone, brighten) preview through FXTask on imgV. Brush tools (firm, acne,
 * hair, lips, teeth) and accessory stickers are painted on overlay views sized to match BG_imgV.
 * Confirming with true_btn first captures a brush or sticker result into TempBitmap, then
 * FXSaveTask merges the tool into FINAL_BITMAP on a worker thread and sets FXID back to 0.
 * Confirming with FXID 0 hands a copy of FINAL_BITMAP to Edit through SaveTask and sendBitmap.
 * Back with no tool open finishes the activity, after a warning panel unless the user chose to
 * skip it.
 */
package com.cyletra.Actions.Beauty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.cyletra.Actions.Beauty.Accessories.ManAccessories;
import com.cyletra.Actions.Beauty.Accessories.WomenAccessories;
import com.cyletra.Draw.Color_Adapter;
import com.cyletra.Edit.Edit;
import com.cyletra.Fx.Myfilters;
import com.cyletra.ImgView;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.Util.CommonStuff;
import com.cyletra.firebase.ui.storage.images.FirebaseImageLoader;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;
import com.cyletra.Sticker.Sticker_lib.DrawableSticker;
import com.cyletra.Sticker.Sticker_lib.Sticker;
import com.cyletra.Sticker.Sticker_lib.StickerView;

import java.io.File;
import java.io.FileOutputStream;

public class Beauty extends AppCompatActivity
{
	/**
	 * BRIGHTEN and ACCESSORIES are FXID values too, numbered around the other tool constants
	 * below. All of them must stay distinct and non-zero, because every switch and if on FXID
	 * compares against them and 0 means no tool is open.
	 */
	private final int BRIGHTEN = 6;
	private final int ACCESSORIES = 10;
	/**
	 * Holds accessory stickers over the picture. true_btn flattens it into TempBitmap, and both
	 * confirming and backing out of a tool remove all stickers.
	 */
	private StickerView stickerView;
	private InterstitialAd mInterstitialAd;
	private LinearLayout StickerScreen;
	private LinearLayout AdContainer;
	private String RemoveAds_ID = "com.adremove";
	/**
	 * Five color strings for Color.parseColor. Index i goes with Skins[i] and is chosen through
	 * SkinID.
	 */
	private String[] SkinColors;
	/**
	 * Index into SkinColors from 0 to 4, set by the skin buttons. FXTask and FXSaveTask read it on
	 * their worker threads.
	 */
	private int SkinID = 0;
	private ProgressView progressBar;
	private FrameLayout progressBarLayout;
	/**
	 * Erase click counter. It starts at 0, so the first erase click only selects the eraser and
	 * the second opens the eraser size panel. A paint click resets it to 0.
	 */
	private int ErasenumberOfclicks = 0;
	private ImgView imgV;
	private StorageReference storageRef;
	private TextView txtV;
	/**
	 * BrushnumberOfclicks starts at 1, so the first paint click already brings it to 2 and opens
	 * the brush size panel. The sizes start at 30 to match the size 30 the hair, lips and teeth
	 * views get when the image is laid out. The third preset icon starts marked as selected, and
	 * that preset applies 3 * Brush_Size, which equals 30 only when Brush_Size is 10.
	 */
	private int BrushnumberOfclicks = 1, Brush_Size, CurrentBrushSize = 30, CurrentEraserSize = 30;
	LinearLayout Warning_Panel;
	LinearLayout Filters_view;
	CommonStuff commonStuff = new CommonStuff();
	com.rey.material.widget.Button Warning_setbtn, Warning_cancelbtn;
	/**
	 * Pixel sizes read from integer resources. Icon_Shape and the Icon_Bitmap thumbnail use them.
	 */
	int Filters_View_Icon_Size, Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size;
	private FirmView firmView;
	private AcneView acneView;
	private HairColorView hairColorView;
	private LipsColorView lipsColorView;
	private TeethView teethView;
	private ImageView acne_btn;
	private ImageView hair_btn;
	private ImageView lips_btn;
	private ImageView teeth_btn;
	private ImageView accessories_btn;
	private ImageView brighten_btn;
	private ImageView color_down_btn;
	private ImageView colors_btn;
	private ImageView paint_btn;
	private ImageView erase_btn;
	private Slider Opacity_Slider;
	private ImageView BrushSize1, BrushSize2, BrushSize3, BrushSize4, BrushSize5;
	private ImageView EraserSize1, EraserSize2, EraserSize3, EraserSize4, EraserSize5;
	/**
	 * FXID takes these values, and 0 means no tool is open.
	 */
	private final int RETOUCH = 1, SMOOTH = 2, SKIN = 3, ACNE = 4, FIRM = 5, HAIR = 7, LIPS = 8, TEETH = 9;
	/**
	 * FINAL_BITMAP is the accumulated result at the scaled-down source resolution. Every confirmed
	 * tool replaces it, and every tool preview and capture is sized from it. Original_Bitmap keeps
	 * the picture as it was first loaded.
	 */
	Bitmap FINAL_BITMAP, Original_Bitmap;
	/**
	 * TempBitmap is set by true_btn for brush tools and accessories at FINAL_BITMAP's width and
	 * height, and FXSaveTask then merges it into FINAL_BITMAP.
	 */
	private Bitmap Filtered_Bitmap, TempBitmap;
	private Sticker sticker;
	private ImageView Reset_btn;
	private LinearLayout SkinColor_Panel, Color_panel, ColorChange_Panel, EraserSize_Panel;
	private LinearLayout BrushSize_Panel;
	ImageView BG_imgV;
	/**
	 * One set of layout params with BG_imgV's measured size, centered. It is shared by every
	 * overlay view so strokes and stickers line up with the background.
	 */
	private FrameLayout.LayoutParams params;
	private Slider Skin_Slider;
	private Bitmap IconSelected_Bitmap;
	Bitmap Icon_Bitmap;
	private Intent nextIntent;
	SHO_Filters sho_filters;
	/**
	 * finalWidth and finalHeight stay 100 until BG_imgV is measured, and every view-sized preview
	 * is scaled to them. Color_Position indexes commonStuff.colors. Opacity is the alpha the
	 * filter tools are saved with.
	 */
	private int finalHeight = 100, finalWidth = 100, Color_Position = 0, Opacity = 255, FXID = 0;
	private ImageView Accessories_down_btn, Accessories_up_btn;
	private Button Accessories_Woman_btn;
	private Button Accessories_Man_btn;
	private GridView Accessories_Grid;
	private GridView Color_Grid;
	private ImageView true_btn;
	private LinearLayout Tools_Screen;
	private ImageView smooth_btn;
	private ImageView retouch_btn;
	private ImageView skin_btn;
	private ImageView firm_btn;
	private ImageView Skin1, Skin2, Skin3, Skin4, Skin5;
	private ImageView[] Skins = new ImageView[5];
	private ImageView[] EraserSizes = new ImageView[5];
	private ImageView back_btn;
	CheckBox checkBox;
	/**
	 * onBackPressed finishes the activity only when this is 1 or the "checkbox" preference is set.
	 * The warning panel's set button sets it.
	 */
	int FinishActivityFlag = 0;
	private ImageView[] BrushSizes = new ImageView[5];
	/**
	 * Either "Woman" or "Man". It builds both the storage path of an accessory and its preference
	 * keys, so switching grids also switches the cache entries.
	 */
	private String GridName = "Woman";
	/**
	 * When true, the next interstitial close or load failure runs openNextScreen once.
	 */
	private boolean waitingForAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		// The layout must be set before any findViewById below, or each lookup returns null.
		setContentView(R.layout.activity_beauty);
		AdContainer = findViewById(R.id.BEAUTY_Ad_Container);
		BG_imgV = findViewById(R.id.BEAUTY_BGImgv);
		imgV = findViewById(R.id.BEAUTY_imageV);
		firmView = findViewById(R.id.BEAUTY_FirmV);
		acneView = findViewById(R.id.BEAUTY_AcneV);
		hairColorView = findViewById(R.id.BEAUTY_HairV);
		lipsColorView = findViewById(R.id.BEAUTY_LipsV);
		teethView = findViewById(R.id.BEAUTY_TeethV);
		Filters_view = findViewById(R.id.BEAUTY_Toolbar);
		Warning_Panel = findViewById(R.id.BEAUTY_warning_panel);
		progressBar = findViewById(R.id.progressBarBEAUTY);
		Warning_cancelbtn = findViewById(R.id.BEAUTY_warning_closebtn);
		Warning_setbtn = findViewById(R.id.BEAUTY_warning_setbtn);
		checkBox = findViewById(R.id.Warning_CheckBox_BEAUTY);
		back_btn = findViewById(R.id.BEAUTY_Back_Btn);
		true_btn = findViewById(R.id.BEAUTY_True_Btn);
		progressBarLayout = findViewById(R.id.progressBarBEAUTY_Layout);
		BrushSize_Panel = findViewById(R.id.BEAUTY_brush_size_panel);
		SkinColor_Panel = findViewById(R.id.BEAUTY_Skin_Colors_panel);
		Color_panel = findViewById(R.id.BEAUTY_Color_panel);
		colors_btn = findViewById(R.id.BEAUTY_Color);
		paint_btn = findViewById(R.id.BEAUTY_Paint);
		erase_btn = findViewById(R.id.BEAUTY_Erase);
		color_down_btn = findViewById(R.id.BEAUTY_down_colors_btn);
		Reset_btn = findViewById(R.id.Beauty_Reset_btn);
		Color_Grid = findViewById(R.id.BEAUTY_Color_Grid);
		ColorChange_Panel = findViewById(R.id.BEAUTY_ColorChange);
		EraserSize_Panel = findViewById(R.id.BEAUTY_eraser_size_panel);
		Accessories_Grid = findViewById(R.id.BEAUTY_Accessories_Grid);
		StickerScreen = findViewById(R.id.BEAUTY_Accessories_Screen);
		stickerView = findViewById(R.id.BEAUTY_StickerV);
		Accessories_down_btn = findViewById(R.id.BEAUTY_Accessories_screen_down_btn);
		Accessories_up_btn = findViewById(R.id.BEAUTY_Accessories_screen_up_btn);
		Accessories_Woman_btn = findViewById(R.id.BEAUTY_Accessories_screen_Woman_btn);
		Accessories_Man_btn = findViewById(R.id.BEAUTY_Accessories_screen_Man_btn);
		// Every tool panel and overlay starts hidden. Tool buttons show them one tool at a time.
		Accessories_up_btn.setVisibility(View.GONE);
		stickerView.setVisibility(View.INVISIBLE);
		StickerScreen.setVisibility(View.INVISIBLE);
		Color_panel.setVisibility(View.INVISIBLE);
		ColorChange_Panel.setVisibility(View.INVISIBLE);
		SkinColor_Panel.setVisibility(View.GONE);
		Reset_btn.setVisibility(View.INVISIBLE);
		BrushSize1 = findViewById(R.id.BEAUTY_BrushSize_1);
		BrushSize2 = findViewById(R.id.BEAUTY_BrushSize_2);
		BrushSize3 = findViewById(R.id.BEAUTY_BrushSize_3);
		BrushSize4 = findViewById(R.id.BEAUTY_BrushSize_4);
		BrushSize5 = findViewById(R.id.BEAUTY_BrushSize_5);
		BrushSizes[0] = BrushSize1;
		BrushSizes[1] = BrushSize2;
		BrushSizes[2] = BrushSize3;
		BrushSizes[3] = BrushSize4;
		BrushSizes[4] = BrushSize5;
		EraserSize1 = findViewById(R.id.BEAUTY_EraserSize_1);
		EraserSize2 = findViewById(R.id.BEAUTY_EraserSize_2);
		EraserSize3 = findViewById(R.id.BEAUTY_EraserSize_3);
		EraserSize4 = findViewById(R.id.BEAUTY_EraserSize_4);
		EraserSize5 = findViewById(R.id.BEAUTY_EraserSize_5);
		EraserSizes[0] = EraserSize1;
		EraserSizes[1] = EraserSize2;
		EraserSizes[2] = EraserSize3;
		EraserSizes[3] = EraserSize4;
		EraserSizes[4] = EraserSize5;
		Skin1 = findViewById(R.id.BEAUTY_Skin_1);
		Skin2 = findViewById(R.id.BEAUTY_Skin_2);
		Skin3 = findViewById(R.id.BEAUTY_Skin_3);
		Skin4 = findViewById(R.id.BEAUTY_Skin_4);
		Skin5 = findViewById(R.id.BEAUTY_Skin_5);
		Skins[0] = Skin1;
		Skins[1] = Skin2;
		Skins[2] = Skin3;
		Skins[3] = Skin4;
		Skins[4] = Skin5;
		Opacity_Slider = findViewById(R.id.BEAUTY_Opacity_Seek);
		Skin_Slider = findViewById(R.id.BEAUTY_Skin_Seek);
		Warning_Panel.setVisibility(View.INVISIBLE);
		Opacity_Slider.setVisibility(View.INVISIBLE);
		Skin_Slider.setVisibility(View.INVISIBLE);
		hairColorView.setVisibility(View.INVISIBLE);
		lipsColorView.setVisibility(View.INVISIBLE);
		firmView.setVisibility(View.INVISIBLE);
		acneView.setVisibility(View.INVISIBLE);
		teethView.setVisibility(View.INVISIBLE);
		imgV.setVisibility(View.INVISIBLE);
		BrushSize_Panel.setVisibility(View.INVISIBLE);
		EraserSize_Panel.setVisibility(View.INVISIBLE);

		SkinColors = new String[]{"#8d5524", "#c68642", "#e0ac69", "#f1c27d", "#ffdbac"};
		Filters_View_Icon_Size = getResources().getInteger(R.integer.Filters_View_Icon_Size);
		Filters_View_Icon_Round_Size = getResources().getInteger(R.integer.Filters_View_Icon_Round_Size);
		Filters_View_Icon_Stroke_Size = getResources().getInteger(R.integer.Filters_View_Icon_Stroke_Size);
		// The spinner runs until the picture has been decoded and shown.
		progressBar.start();

		firm_btn = findViewById(R.id.BEAUTY_Firm);
		acne_btn = findViewById(R.id.BEAUTY_Acne);
		Tools_Screen = findViewById(R.id.BEAUTY_TOOLS);
		smooth_btn = findViewById(R.id.BEAUTY_Smooth);
		retouch_btn = findViewById(R.id.BEAUTY_Retouch);
		skin_btn = findViewById(R.id.BEAUTY_Skin);
		brighten_btn = findViewById(R.id.BEAUTY_Brighten);
		hair_btn = findViewById(R.id.BEAUTY_Hair);
		lips_btn = findViewById(R.id.BEAUTY_Lips);
		teeth_btn = findViewById(R.id.BEAUTY_Teeth);
		accessories_btn = findViewById(R.id.BEAUTY_Accessories);
		txtV = findViewById(R.id.BEAUTY_txtV);
		sho_filters = new SHO_Filters();
		// Every brush, eraser and skin icon, and every preset brush size, is a multiple of this
		// resource ratio.
		Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);
		// Icon radius is i * Brush_Size / 2 in integer division, e.g. 5 to 25 for Brush_Size 10. The
		// third icon starts marked as selected.
		BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(1 * Brush_Size / 2, Brush_Size));
		BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2 * Brush_Size / 2, Brush_Size));
		BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3 * Brush_Size / 2, Brush_Size));
		BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4 * Brush_Size / 2, Brush_Size));
		BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5 * Brush_Size / 2, Brush_Size));
		EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(1 * Brush_Size / 2, Brush_Size));
		EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2 * Brush_Size / 2, Brush_Size));
		EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3 * Brush_Size / 2, Brush_Size));
		EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4 * Brush_Size / 2, Brush_Size));
		EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5 * Brush_Size / 2, Brush_Size));
		// The banner ad loads on its own; the interstitial is set up near the end of onCreate.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		// Each skin icon is a square 5 * Brush_Size wide with a circle of radius 5 * Brush_Size /
		// 2, so the circle fills the icon. None starts marked, although SkinID starts at 0.
		for (int i = 0; i < 5; i++)
		{
			Skins[i].setImageBitmap(SkinIcon(5 * Brush_Size / 2, Brush_Size, SkinColors[i]));
		}
		// The picture's path comes from the "Native" extra. Glide decodes it as a bitmap bounded
		// by commonStuff.square on each side.
		if (getIntent().hasExtra("Native"))
		{
			// Paint starts highlighted to match the brush mode the hair, lips and teeth views are
			// put in below.
			paint_btn.setBackgroundResource(R.drawable.select);
			Glide.with(this)
					.load(new File(getIntent().getStringExtra("Native")))
					.asBitmap()
					.into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square)
					{
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
						{
							// Original_Bitmap, FINAL_BITMAP and Filtered_Bitmap all refer to the
							// same scaled-down bitmap at this point, so FINAL_BITMAP starts out as
							// the loaded picture.
							Original_Bitmap = commonStuff.ScaleDownBitmap(bitmap);
							BG_imgV.setImageBitmap(Original_Bitmap);
							FINAL_BITMAP = Original_Bitmap;
							Filtered_Bitmap = Original_Bitmap;
							// A square thumbnail at Filters_View_Icon_Size on each side.
							Icon_Bitmap = commonStuff.ScaleSquare(Original_Bitmap);
							Icon_Bitmap = Bitmap.createScaledBitmap(Icon_Bitmap, Filters_View_Icon_Size, Filters_View_Icon_Size, false);
							// BG_imgV's size is unknown until layout. This pre-draw listener
							// removes itself first so it runs once, reads the measured size, and
							// sizes every overlay view to it so drawing coordinates match the
							// shown picture.
							BG_imgV.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
							{
								public boolean onPreDraw()
								{
									BG_imgV.getViewTreeObserver().removeOnPreDrawListener(this);
									finalHeight = BG_imgV.getMeasuredHeight();
									finalWidth = BG_imgV.getMeasuredWidth();
									params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
									imgV.setLayoutParams(params);
									// imgV gets the scaled-down image stretched to the view size,
									// then is marked available.
									imgV.setImage(Bitmap.
											createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));
									imgV.setAvailability(true);
									firmView.setLayoutParams(params);
									acneView.setLayoutParams(params);
									hairColorView.setLayoutParams(params);
									// Hair, lips and teeth start from a mutable ARGB_8888 copy of
									// the bitmap as Glide delivered it, not from Original_Bitmap,
									// scaled to view size. Each is put in brush mode with size 30
									// and the same starting color.
									hairColorView.setImage
											(Bitmap.createScaledBitmap(bitmap.
													copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
									hairColorView.setBrushColor(Color.parseColor("#f86233"));
									hairColorView.setBrushSize(30);
									hairColorView.setBrush();
									lipsColorView.setLayoutParams(params);
									lipsColorView.setImage
											(Bitmap.createScaledBitmap(bitmap.
													copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
									lipsColorView.setBrushColor(Color.parseColor("#f86233"));
									lipsColorView.setBrushSize(30);
									lipsColorView.setBrush();
									teethView.setLayoutParams(params);
									teethView.setImage
											(Bitmap.createScaledBitmap(bitmap.
													copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
									teethView.setBrushColor(Color.parseColor("#f86233"));
									teethView.setBrushSize(30);
									teethView.setBrush();
									stickerView.setLayoutParams(params);
									// Returning true lets the current frame draw.
									return true;
								}
							});
							// The spinner stops as soon as the bitmap is delivered, without
							// waiting for the pre-draw listener.
							progressBar.stop();
							progressBarLayout.setVisibility(View.INVISIBLE);
						}
					});
		}

		Accessories_Woman_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The two grid buttons toggle each other's highlight and swap the grid's adapter.
				Accessories_Man_btn.setBackgroundResource(0);
				Accessories_Woman_btn.setBackgroundResource(R.drawable.sticker_selected_btn);
				GridName = "Woman";
				Accessories_Grid.setAdapter(new WomenAccessories(Beauty.this));
			}
		});
		Accessories_Man_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Accessories_Woman_btn.setBackgroundResource(0);
				Accessories_Man_btn.setBackgroundResource(R.drawable.sticker_selected_btn);
				GridName = "Man";
				Accessories_Grid.setAdapter(new ManAccessories(Beauty.this));
			}
		});
		Accessories_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// The grid position maps to a file name in Firebase Storage. Position 0 gives
				// "Beauty/Woman/woman.png", and position 2 gives "Beauty/Woman/woman (3).png", so
				// numbered names begin at 2.
				progressBar.start();
				progressBarLayout.setVisibility(View.VISIBLE);
				if (position == 0)
				{
					storageRef = FirebaseStorage.getInstance().getReference().child
							("Beauty/" + GridName + "/" + GridName.toLowerCase() + ".png");
				} else
				{
					storageRef = FirebaseStorage.getInstance().getReference().child
							("Beauty/" + GridName + "/" + GridName.toLowerCase() + " (" + (position + 1) + ").png");
				}
				// With a connection the sticker is fetched through Glide, bounded at 500 by 500.
				// Without one, only a copy cached by an earlier successful load can be used.
				if (CommonStuff.hasConnectivity(Beauty.this))
				{
					Glide.with(Beauty.this)
							.using(new FirebaseImageLoader())
							.load(storageRef).asBitmap()
							.into(new SimpleTarget<Bitmap>(500, 500)
							{
								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable)
								{
									// On a failed load the spinner is hidden and the exception
									// message is shown in a toast, and no sticker is added.
									super.onLoadFailed(e, errorDrawable);
									progressBar.stop();
									progressBarLayout.setVisibility(View.INVISIBLE);
									Toast.makeText(Beauty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
								{
									// The new sticker goes on the sticker view, the grid slides
									// away and the up button appears so the grid can be reopened.
									sticker = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
									stickerView.addSticker(sticker);
									commonStuff.HideBar(StickerScreen);
									commonStuff.ShowBar(Accessories_up_btn);
									progressBar.stop();
									progressBarLayout.setVisibility(View.INVISIBLE);

									// Each sticker has two keys. GridName + position flags that it
									// is cached, and GridName + "source" + position holds it as
									// Base64 PNG, transparency kept. The flag is checked before the
									// string is read. These keys share the "cyletra" file with
									// "checkbox" and the purchase flags.
									SharedPreferences.Editor editor = getSharedPreferences("cyletra", MODE_PRIVATE).edit();
									editor.putBoolean(GridName + position, true);
									editor.putString(GridName + "source" + position, CommonStuff.encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 90));
									editor.commit();
									progressBar.stop();
									progressBarLayout.setVisibility(View.INVISIBLE);
								}
							});
				} else
				{
					// Offline, a sticker is rebuilt from its Base64 string only if its flag was
					// stored. Otherwise a toast asks for a connection.
					SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
					if (prefs.getBoolean(GridName + position, false))
					{
						commonStuff.HidePop(progressBarLayout);
						progressBar.stop();
						sticker = new DrawableSticker(new BitmapDrawable(getResources(),
								CommonStuff.decodeBase64(prefs.getString(GridName + "source" + position, null))));
						stickerView.addSticker(sticker);
						commonStuff.HidePop(StickerScreen);
					} else
					{
						Toast.makeText(Beauty.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
						progressBarLayout.setVisibility(View.INVISIBLE);
						progressBar.stop();
					}
				}
			}
		});
		Color_Grid.setAdapter(new Color_Adapter(this));
		Color_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> container, View view, int position, long id)
			{
				// Choosing a color closes the panel, redraws the color button with it and stores
				// the index. Only an open hair or lips tool gets the new color right away.
				// hair_btn and lips_btn read Color_Position when they open, so a color chosen
				// earlier still applies.
				commonStuff.HidePop(Color_panel);
				Color_Position = position;
				colors_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[Color_Position])));
				if (FXID == HAIR)
				{
					hairColorView.setColor(commonStuff.colors[Color_Position]);
				}
				if (FXID == LIPS)
				{
					lipsColorView.setColor(commonStuff.colors[Color_Position]);
				}

			}
		});

		for (int j = 0; j < BrushSizes.length; j++)
		{
			// Copying j into a final local gives each listener its own index. Button j then stands
			// for preset j + 1.
			final int sizeIndex = j;
			BrushSizes[j].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Brush size for button index sizeIndex is Brush_Size * (sizeIndex + 1); for
					// example, Brush_Size 10 gives 10, 20, 30, 40 and 50. Only hair and lips then
					// close the size panel and bring the color panel back.
					CurrentBrushSize = Brush_Size * (sizeIndex + 1);
					BrushButtonsSelected(sizeIndex + 1);
					switch (FXID)
					{
						case FIRM:
						{
							firmView.setBrushSize(CurrentBrushSize);
							break;
						}
						case ACNE:
						{
							acneView.setBrushSize(CurrentBrushSize);
							break;
						}
						case HAIR:
						{
							hairColorView.setBrushSize(CurrentBrushSize);
							commonStuff.HideBar(BrushSize_Panel);
							commonStuff.ShowBar(ColorChange_Panel);
							break;
						}
						case LIPS:
						{
							lipsColorView.setBrushSize(CurrentBrushSize);
							commonStuff.HideBar(BrushSize_Panel);
							commonStuff.ShowBar(ColorChange_Panel);
							break;
						}
						case TEETH:
						{
							teethView.setBrushSize(CurrentBrushSize);
							break;
						}
					}

				}
			});
		}
		for (int j = 0; j < EraserSizes.length; j++)
		{
			final int sizeIndex = j;
			EraserSizes[j].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Same size rule as the brush presets, e.g. Brush_Size 10 and button index 1
					// give 20. Only hair and lips apply the eraser size; for other tools the size
					// and icons are only stored.
					CurrentEraserSize = Brush_Size * (sizeIndex + 1);
					EraserButtonsSelected(sizeIndex + 1);
					switch (FXID)
					{
						case HAIR:
						{
							hairColorView.setBrushSize(CurrentEraserSize);
							commonStuff.HideBar(EraserSize_Panel);
							commonStuff.ShowBar(ColorChange_Panel);
							break;
						}
						case LIPS:
						{
							lipsColorView.setBrushSize(CurrentEraserSize);
							commonStuff.HideBar(EraserSize_Panel);
							commonStuff.ShowBar(ColorChange_Panel);
							break;
						}
					}

				}
			});
		}
		for (int j = 0; j < Skins.length; j++)
		{
			final int skinIndex = j;
			Skins[j].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The preview is built on the UI thread straight from FINAL_BITMAP with the
					// chosen color, without FXTask, and shown through imgV's effect image.
					SkinID = skinIndex;
					SkinButtonsSelected(SkinID + 1);
					imgV.setEffectedImage(Bitmap.createScaledBitmap(SkinTone(FINAL_BITMAP, SkinColors[SkinID]),
							finalWidth, finalHeight, true));
					commonStuff.HideBar(BrushSize_Panel);
				}
			});
		}
		Reset_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only firm, acne and teeth have a reset, and Reset_btn is shown only when one of
				// those three tools opens.
				switch (FXID)
				{
					case FIRM:
					{
						firmView.reset();
						break;
					}
					case ACNE:
					{
						acneView.reset();
						break;
					}
					case TEETH:
					{
						teethView.reset();
						break;
					}
				}
			}
		});
		colors_btn.setImageBitmap(Color_Icon(Color.parseColor((commonStuff.colors[Color_Position]))));
		// The color panel replaces the tool bar. color_down_btn hides it again without choosing a
		// color.
		colors_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowPop(Color_panel);
			}
		});
		color_down_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				commonStuff.HideBar(Color_panel);
			}
		});
		firm_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Each brush tool sets FXID first, swaps the tool bar for its panel, and gives its
				// view a fresh mutable copy of FINAL_BITMAP at view size, so strokes start on top
				// of every edit confirmed so far.
				FXID = FIRM;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(BrushSize_Panel);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.VISIBLE);
				Reset_btn.setVisibility(View.VISIBLE);
				imgV.setVisibility(View.INVISIBLE);
				txtV.setText("Firm");
				firmView.setImage
						(Bitmap.createScaledBitmap(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
			}
		});
		acne_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FXID = ACNE;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(BrushSize_Panel);
				acneView.setVisibility(View.VISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.INVISIBLE);
				Reset_btn.setVisibility(View.VISIBLE);
				txtV.setText("Acne");
				acneView.setImage
						(Bitmap.createScaledBitmap(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
			}
		});
		skin_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Filter tools show imgV and start FXTask. FXTask reads FXID on its worker thread,
				// so FXID has to be set before execute().
				FXID = SKIN;
				commonStuff.ShowBar(SkinColor_Panel);
				Skin_Slider.setVisibility(View.VISIBLE);
				commonStuff.HideBar(Tools_Screen);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.VISIBLE);
				txtV.setText("Skin Tone");
				new FXTask().execute();
			}
		});
		retouch_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FXID = RETOUCH;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(Opacity_Slider);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.VISIBLE);
				txtV.setText("Retouch");
				new FXTask().execute();
			}
		});
		smooth_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FXID = SMOOTH;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(Opacity_Slider);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.VISIBLE);
				txtV.setText("Smooth");
				new FXTask().execute();
			}
		});

		brighten_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				FXID = BRIGHTEN;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(Opacity_Slider);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.VISIBLE);
				txtV.setText("Brighten");
				new FXTask().execute();
			}
		});
		hair_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FXID = HAIR;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(ColorChange_Panel);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.INVISIBLE);
				hairColorView.setVisibility(View.VISIBLE);
				txtV.setText("Hair Color");
				// The color is set before the image, then the view is put in brush mode. Lips does
				// the same in the order image, color, brush.
				hairColorView.setColor(commonStuff.colors[Color_Position]);
				hairColorView.setImage(Bitmap.
						createScaledBitmap(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
				hairColorView.setBrush();
			}
		});
		lips_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FXID = LIPS;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(ColorChange_Panel);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.INVISIBLE);
				hairColorView.setVisibility(View.INVISIBLE);
				lipsColorView.setVisibility(View.VISIBLE);
				txtV.setText("Lips Color");
				lipsColorView.setImage(Bitmap.
						createScaledBitmap(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
				lipsColorView.setColor(commonStuff.colors[Color_Position]);
				lipsColorView.setBrush();
			}
		});
		teeth_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FXID = TEETH;
				commonStuff.HideBar(Tools_Screen);
				commonStuff.ShowBar(BrushSize_Panel);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.INVISIBLE);
				teethView.setVisibility(View.VISIBLE);
				Reset_btn.setVisibility(View.VISIBLE);
				txtV.setText("Teeth");
				teethView.setImage(Bitmap.
						createScaledBitmap(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
			}
		});
		accessories_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Accessories show the sticker view and the grid. No brush panel opens.
				FXID = ACCESSORIES;
				commonStuff.HideBar(Tools_Screen);
				acneView.setVisibility(View.INVISIBLE);
				firmView.setVisibility(View.INVISIBLE);
				imgV.setVisibility(View.INVISIBLE);
				stickerView.setVisibility(View.VISIBLE);
				commonStuff.ShowBar(StickerScreen);
				commonStuff.HideBar(Accessories_up_btn);
				txtV.setText("Accessories");
				// teethView gets a fresh copy of FINAL_BITMAP here while the sticker view is
				// shown.
				teethView.setImage(Bitmap.
						createScaledBitmap(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true), finalWidth, finalHeight, true));
			}
		});
		Opacity_Slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener()
		{
			@Override
			public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue)
			{
				// The slider value is scaled by 2.5 to an alpha, e.g. 40 gives 100 and 100 gives
				// 250. imgV shows it at once, and FXSaveTask later uses the same value.
				Opacity = (int) (newValue * 2.5);
				imgV.setOpacity(Opacity);
			}
		});
		Skin_Slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener()
		{
			@Override
			public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue)
			{
				// Both sliders write the same Opacity field, so whichever moved last sets the
				// alpha of the saved filter.
				Opacity = (int) (newValue * 2.5);
				imgV.setOpacity(Opacity);
			}
		});
		// The up and down buttons swap each other with the accessory grid.
		Accessories_up_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				commonStuff.ShowBar(StickerScreen);
				commonStuff.HideBar(Accessories_up_btn);
			}
		});
		Accessories_down_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				commonStuff.ShowBar(Accessories_up_btn);
				commonStuff.HideBar(StickerScreen);
			}
		});
		IconSelected_Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poster_selected);
		// The selected-icon frame is cut to the same rounded square shape as the filter icons.
		IconSelected_Bitmap = Icon_Shape(IconSelected_Bitmap);
		erase_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each erase click switches hair or lips to the current eraser size and to eraser
				// mode. The second click in a row also opens the eraser size panel and brings the
				// counter back to 1, so each further click reopens it.
				ErasenumberOfclicks++;
				if (FXID == HAIR)
				{
					hairColorView.setBrushSize(CurrentEraserSize);
				}
				if (FXID == LIPS)
				{
					lipsColorView.setBrushSize(CurrentEraserSize);
				}
				erase_btn.setBackgroundResource(R.drawable.select);
				paint_btn.setBackgroundColor(Color.parseColor("#ffffff"));
				if (ErasenumberOfclicks == 2)
				{
					commonStuff.ShowBar(EraserSize_Panel);
					commonStuff.HideBar(ColorChange_Panel);
					ErasenumberOfclicks = 1;
				}
				// Setting the brush counter to 0 means the next paint click only selects the
				// brush.
				BrushnumberOfclicks = 0;
				if (FXID == HAIR)
				{
					hairColorView.setEraser();
				}
				if (FXID == LIPS)
				{
					lipsColorView.setEraser();
				}
			}
		});
		paint_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Paint restores brush mode and the brush size, which can differ from the eraser
				// size stored in CurrentEraserSize.
				if (FXID == HAIR)
				{
					hairColorView.setBrush();
					hairColorView.setBrushSize(CurrentBrushSize);
				}
				if (FXID == LIPS)
				{
					lipsColorView.setBrush();
					lipsColorView.setBrushSize(CurrentBrushSize);
				}
				BrushnumberOfclicks++;
				paint_btn.setBackgroundResource(R.drawable.select);
				erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
				if (BrushnumberOfclicks == 2)
				{
					commonStuff.ShowBar(BrushSize_Panel);
					commonStuff.HideBar(ColorChange_Panel);
					BrushnumberOfclicks = 1;

				}
				ErasenumberOfclicks = 0;
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no tool open this acts like the system back. Otherwise the tool closes
				// without being applied: all overlays hide, stickers are discarded and FXID goes
				// back to 0, leaving FINAL_BITMAP as it was.
				if (FXID == 0)
				{
					onBackPressed();
				} else
				{
					commonStuff.ShowBar(Tools_Screen);
					commonStuff.HideBar(Opacity_Slider);
					commonStuff.HideBar(ColorChange_Panel);
					commonStuff.HideBar(SkinColor_Panel);
					Skin_Slider.setVisibility(View.INVISIBLE);
					acneView.setVisibility(View.INVISIBLE);
					firmView.setVisibility(View.INVISIBLE);
					hairColorView.setVisibility(View.INVISIBLE);
					lipsColorView.setVisibility(View.INVISIBLE);
					teethView.setVisibility(View.INVISIBLE);
					stickerView.setVisibility(View.INVISIBLE);
					StickerScreen.setVisibility(View.INVISIBLE);
					Accessories_up_btn.setVisibility(View.INVISIBLE);
					Reset_btn.setVisibility(View.INVISIBLE);
					imgV.setVisibility(View.INVISIBLE);
					commonStuff.HideBar(BrushSize_Panel);
					stickerView.removeAllStickers();
					txtV.setText("Beauty");
					FXID = 0;
				}
			}
		});
		true_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// First the open brush tool or the sticker view is captured at FINAL_BITMAP's
				// width and height. Filter tools capture nothing here, because FXSaveTask
				// recomputes them at full size with Opacity.
				switch (FXID)
				{
					case FIRM:

					{
						TempBitmap = firmView.getBitmap(FINAL_BITMAP.getWidth(),
								FINAL_BITMAP.getHeight());
						break;
					}
					case ACNE:

					{
						TempBitmap = acneView.getBitmap(FINAL_BITMAP.getWidth(),
								FINAL_BITMAP.getHeight());
						break;
					}
					case TEETH:

					{

						TempBitmap = teethView.getScaleBitmap(FINAL_BITMAP.getWidth(),
								FINAL_BITMAP.getHeight());
						break;
					}
					case HAIR:

					{

						TempBitmap = hairColorView.getScaleBitmap(FINAL_BITMAP.getWidth(),
								FINAL_BITMAP.getHeight());
						break;
					}
					case LIPS:

					{
						TempBitmap = lipsColorView.getScaleBitmap(FINAL_BITMAP.getWidth(),
								FINAL_BITMAP.getHeight());
						break;
					}
					case ACCESSORIES:
					{
						// The sticker view renders at view size and is scaled up to the picture's
						// size. The stickers are then removed since they now live in TempBitmap.
						TempBitmap = Bitmap.createScaledBitmap(stickerView.createBitmap(), FINAL_BITMAP.getWidth(),
								FINAL_BITMAP.getHeight(), true);

						stickerView.removeAllStickers();
						break;
					}
				}
				// FXID 0 means no tool is open, so confirming saves and leaves through SaveTask.
				// Any tool closes its UI and is merged by FXSaveTask, which clears FXID only after
				// its worker has read it.
				switch (FXID)
				{
					case 0:
					{
						new SaveTask().execute();
						break;
					}
					default:
					{
						commonStuff.ShowBar(Tools_Screen);
						commonStuff.HideBar(Opacity_Slider);
						commonStuff.HideBar(BrushSize_Panel);
						commonStuff.HideBar(ColorChange_Panel);
						acneView.setVisibility(View.INVISIBLE);
						firmView.setVisibility(View.INVISIBLE);
						hairColorView.setVisibility(View.INVISIBLE);
						lipsColorView.setVisibility(View.INVISIBLE);
						teethView.setVisibility(View.INVISIBLE);
						stickerView.setVisibility(View.INVISIBLE);
						StickerScreen.setVisibility(View.INVISIBLE);
						Accessories_up_btn.setVisibility(View.INVISIBLE);
						imgV.setVisibility(View.INVISIBLE);
						commonStuff.HideBar(SkinColor_Panel);
						Skin_Slider.setVisibility(View.INVISIBLE);
						Reset_btn.setVisibility(View.INVISIBLE);
						txtV.setText("Beauty");
						new FXSaveTask().execute();
						break;
					}
				}

			}
		});

		Warning_setbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A checked box stores "checkbox" as true, so later back presses skip the warning.
				if (checkBox.isChecked())
				{
					SharedPreferences.Editor editor = getSharedPreferences("cyletra", MODE_PRIVATE).edit();
					editor.putBoolean("checkbox", true);
					editor.commit();
				}
				commonStuff.HidePop(Warning_Panel);
				// With the flag set, onBackPressed finishes the activity.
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

		// The interstitial's ad unit id comes from a string resource, and its first load starts at
		// the end of onCreate.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
		// When the interstitial closes or fails to load, an action flagged by waitingForAd runs once
		// through openNextScreen. The flag is cleared first.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int i)
			{
				super.onAdFailedToLoad(i);
				if (waitingForAd)
				{
					waitingForAd = false;
					openNextScreen();
				}
			}

			@Override
			public void onAdClosed()
			{
				if (waitingForAd)
				{
					waitingForAd = false;
					openNextScreen();
				}
			}

			@Override
			public void onAdLoaded()
			{

			}

		});
		LoadAds();
	}

	/**
	 * Requests a fresh interstitial. Each InterstitialAd shows a loaded ad once, so another load
	 * is needed before it can show again.
	 */
	private void LoadAds()
	{
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void openNextScreen()
	{
	}

	/**
	 * Shows the interstitial only when it has loaded, and reports whether it did. On false, a
	 * caller can go on at once instead of waiting for the listener.
	 */
	private boolean ShowAdIfLoaded()
	{
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
			return true;
		} else
		{
			return false;
		}

	}

	@Override
	public void onBackPressed()
	{
		// Without the stored "checkbox" preference the warning panel is shown and the activity
		// stays open, unless the panel's set button already set FinishActivityFlag to 1.
		if (FXID == 0)
		{
			SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
			if (prefs.getBoolean("checkbox", false))
			{
				FinishActivityFlag = 1;
			} else
			{
				commonStuff.ShowPop(Warning_Panel);
			}
			if (FinishActivityFlag == 1)
			{
				super.onBackPressed();
				// The slide transition runs in place of the default one for the exit.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}

		} else
		{
			// With a tool open, back closes it like back_btn, stops any spinner and resets imgV to
			// the current FINAL_BITMAP, so a filter preview is discarded.
			commonStuff.ShowBar(Tools_Screen);
			commonStuff.HideBar(Opacity_Slider);
			commonStuff.HideBar(BrushSize_Panel);
			commonStuff.HideBar(ColorChange_Panel);
			acneView.setVisibility(View.INVISIBLE);
			firmView.setVisibility(View.INVISIBLE);
			imgV.setVisibility(View.INVISIBLE);
			hairColorView.setVisibility(View.INVISIBLE);
			lipsColorView.setVisibility(View.INVISIBLE);
			teethView.setVisibility(View.INVISIBLE);
			stickerView.setVisibility(View.INVISIBLE);
			StickerScreen.setVisibility(View.INVISIBLE);
			Reset_btn.setVisibility(View.INVISIBLE);
			commonStuff.HideBar(SkinColor_Panel);
			commonStuff.HideBar(Accessories_up_btn);
			progressBar.stop();
			progressBarLayout.setVisibility(View.INVISIBLE);
			imgV.setImage(Bitmap.
					createScaledBitmap(FINAL_BITMAP, finalWidth, finalHeight, true));
			txtV.setText("Beauty");
			FXID = 0;
		}

	}

	/**
	 * Scales the bitmap to the icon size, makes it square and rounds its corners with the stroke
	 * size from resources.
	 */
	private Bitmap Icon_Shape(Bitmap bitmap)
	{
		return sho_filters.roundCorner(commonStuff.ScaleSquare(Bitmap.createScaledBitmap(bitmap,
				Filters_View_Icon_Size, Filters_View_Icon_Size, true)), Filters_View_Icon_Round_Size,
				Filters_View_Icon_Stroke_Size);
	}


	/**
	 * Writes bitmap as a PNG to the app-private file "bitmap.png", passes that file name under
	 * the extra key given as key, and starts activity. If writing throws, nothing is started and this
	 * activity stays open with a message.
	 */
	public void sendBitmap(Bitmap bitmap, Class<?> activity, String key)
	{

		try
		{
			FileOutputStream out = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The bitmap is recycled right after it is written, so callers must pass a bitmap
			// nothing else still draws.
			bitmap.recycle();
			nextIntent = new Intent(this, activity);
			nextIntent.putExtra(key, "bitmap.png");
			startActivity(nextIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
			runOnUiThread(() -> Toast.makeText(Beauty.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
			return;
		}
		// The empty transition and finish run only after the next activity was started.
		overridePendingTransition(0, 0);
		Beauty.this.finish();
	}

	/**
	 * Builds a full-size preview of the open filter tool off the UI thread. imgV then holds the
	 * current picture as its base image and the filtered result as its effect image.
	 */
	private class FXTask extends AsyncTask<Void, Void, Bitmap>
	{
		@Override
		protected void onPreExecute()
		{
			// The spinner covers the screen while the filter is computed.
			progressBar.start();
			progressBarLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			progressBar.stop();
			progressBarLayout.setVisibility(View.INVISIBLE);
			imgV.setImage(Bitmap.createScaledBitmap(FINAL_BITMAP, finalWidth, finalHeight, true));
			// Both images are scaled to the view size measured earlier, so the preview lines up
			// with BG_imgV.
			imgV.setEffectedImage(Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true));
		}

		@Override
		protected Bitmap doInBackground(Void... voids)
		{
			// Any other FXID returns FINAL_BITMAP, so the preview shows the image unchanged.
			switch (FXID)
			{
				case RETOUCH:
				{
					// Previews overlay the effect on FINAL_BITMAP without adjustOpacity. The
					// chosen alpha is applied only in imgV through setOpacity until the tool is
					// saved.
					return commonStuff.OverlayBitmap(FINAL_BITMAP, RetouchEffect(FINAL_BITMAP));
				}
				case SMOOTH:
				{
					return commonStuff.OverlayBitmap(FINAL_BITMAP, SmoothEffect(FINAL_BITMAP));
				}
				case SKIN:
				{
					return commonStuff.OverlayBitmap(FINAL_BITMAP,
							SkinTone(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true), SkinColors[SkinID]));
				}
				case BRIGHTEN:
				{
					return commonStuff.OverlayBitmap(FINAL_BITMAP, BrightenEffect(FINAL_BITMAP));
				}
			}
			return FINAL_BITMAP;
		}
	}

	/**
	 * Merges the confirmed tool into FINAL_BITMAP on a worker thread. The UI side then shows the
	 * new picture in BG_imgV and marks no tool as open.
	 */
	private class FXSaveTask extends AsyncTask<Void, Void, Bitmap>
	{
		@Override
		protected void onPreExecute()
		{
			progressBar.start();
			progressBarLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
			progressBar.stop();
			progressBarLayout.setVisibility(View.INVISIBLE);
			BG_imgV.setImageBitmap(FINAL_BITMAP);
			FXID = 0;
		}

		@Override
		protected Bitmap doInBackground(Void... voids)
		{

			// This switch reads FXID on the worker thread, and onPostExecute sets it back to 0, so
			// callers must not clear FXID before execute().
			switch (FXID)
			{
				// Filter tools are recomputed from FINAL_BITMAP and faded to alpha Opacity before
				// the overlay, so what is saved matches the slider, not the full-strength preview.
				case RETOUCH:

				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP,
							sho_filters.adjustOpacity(RetouchEffect(FINAL_BITMAP), Opacity));
					break;
				}
				case SMOOTH:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP,
							sho_filters.adjustOpacity(SmoothEffect(FINAL_BITMAP), Opacity));
					break;
				}
				case SKIN:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP,
							sho_filters.adjustOpacity(SkinTone(FINAL_BITMAP.copy(Bitmap.Config.ARGB_8888, true),
									SkinColors[SkinID]), Opacity));
					break;
				}
				// Brush tools and accessories overlay TempBitmap, which true_btn captured at
				// FINAL_BITMAP's width and height just before this task started.
				case FIRM:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP, TempBitmap);
					break;
				}
				case ACNE:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP, TempBitmap);
					break;
				}
				case BRIGHTEN:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP,
							sho_filters.adjustOpacity(BrightenEffect(FINAL_BITMAP), Opacity));
					break;
				}
				case HAIR:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP, TempBitmap);
					break;
				}
				case LIPS:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP, TempBitmap);
					break;
				}
				case TEETH:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP, TempBitmap);
					break;
				}
				case ACCESSORIES:
				{
					FINAL_BITMAP = commonStuff.OverlayBitmap(FINAL_BITMAP, TempBitmap);
					break;
				}
			}
			// FINAL_BITMAP is both stored and returned, so onPostExecute can show the field
			// directly.
			return FINAL_BITMAP;
		}
	}

	/**
	 * Builds the retouch layer in several passes. A darkened copy at alpha 80 is the back layer.
	 * The source minus the pixels picked by replaceColor is blurred twice and faded to 190 over
	 * the source as the front layer. The two are combined by ProcessingBitmap mode 7, and Filter_5
	 * at alpha 122 is overlaid on top.
	 */
	private Bitmap RetouchEffect(Bitmap bitmap)
	{
		Bitmap BackBitmap, ForeBitmap, resultBitmap;
		BackBitmap = sho_filters.changeBitmapContrastBrightness(bitmap, 1, -80);
		Myfilters iFx = new Myfilters(this);
		BackBitmap = sho_filters.adjustOpacity(BackBitmap, 80);
		ForeBitmap = AlphaCut(bitmap, sho_filters.replaceColor(bitmap, 0x8d, 0xff, 0x55, 0xe6, 0x24, 0xe6, 0x00));
		// Blurring at half size and again after scaling back up gives the cut-out layer a wide
		// blur. Each pass works on a mutable ARGB_8888 copy.
		ForeBitmap = sho_filters.Shoblur(Bitmap.createScaledBitmap(ForeBitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				true).copy(Bitmap.Config.ARGB_8888, true), 5f, this);
		ForeBitmap = sho_filters.Shoblur(Bitmap.createScaledBitmap(ForeBitmap, bitmap.getWidth(), bitmap.getHeight(), true)
				.copy(Bitmap.Config.ARGB_8888, true), 5f, this);
		ForeBitmap = sho_filters.adjustOpacity(ForeBitmap, 190);
		ForeBitmap = sho_filters.overlay(bitmap, ForeBitmap);
		resultBitmap = sho_filters.ProcessingBitmap(BackBitmap, ForeBitmap, 7);
		resultBitmap = sho_filters.overlay(resultBitmap, sho_filters.adjustOpacity(iFx.Filter_5(resultBitmap), 122));
		return resultBitmap;

	}

	/**
	 * Cuts out the pixels picked by replaceColor, blurs what is left at half size and then at full
	 * size, and keeps the blur only where the cut-out still has alpha. The blur is faded to 230
	 * and overlaid on the source.
	 */
	private Bitmap SmoothEffect(Bitmap bitmap)
	{
		Bitmap CutBitmap, ForeBitmap;
		Myfilters iFx = new Myfilters(this);
		CutBitmap = AlphaCut(bitmap, sho_filters.replaceColor(bitmap, 0x8d, 0xff, 0x55, 0xe6, 0x24, 0xe6, 0x00));
		ForeBitmap = sho_filters.Shoblur(Bitmap.createScaledBitmap(CutBitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				true).copy(Bitmap.Config.ARGB_8888, true), 5f, this);
		ForeBitmap = sho_filters.Shoblur(Bitmap.createScaledBitmap(ForeBitmap, bitmap.getWidth(), bitmap.getHeight(), true)
				.copy(Bitmap.Config.ARGB_8888, true), 5f, this);
		// The blur has spread beyond the cut-out's shape, and DST_IN trims it back to that shape.
		ForeBitmap = AlphaCut_reverse(ForeBitmap, CutBitmap);
		ForeBitmap = sho_filters.adjustOpacity(ForeBitmap, 230);
		return sho_filters.overlay(bitmap, ForeBitmap);
	}

	/**
	 * The source at alpha 80 and the source itself are combined by ProcessingBitmap mode 7.
	 * Filter_5 applied to that result at alpha 122 is overlaid to finish the effect.
	 */
	private Bitmap BrightenEffect(Bitmap bitmap)
	{
		Bitmap BackBitmap, ForeBitmap, resultBitmap;
		Myfilters iFx = new Myfilters(this);
		BackBitmap = sho_filters.adjustOpacity(bitmap.copy(Bitmap.Config.ARGB_8888, true), 80);
		resultBitmap = sho_filters.ProcessingBitmap(BackBitmap, bitmap, 7);
		ForeBitmap = iFx.Filter_5(resultBitmap);
		ForeBitmap = sho_filters.adjustOpacity(ForeBitmap, 122);
		resultBitmap = sho_filters.overlay(resultBitmap, ForeBitmap);
		return resultBitmap;

	}

	/**
	 * Output has src's size. DST_OUT removes src wherever dest is opaque: a pixel where dest has
	 * alpha 255 becomes fully transparent, and one where dest has alpha 0 keeps src. dest is drawn
	 * at the origin without scaling.
	 */
	private Bitmap AlphaCut(Bitmap src, Bitmap dest)
	{
		Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOut);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint paint2 = new Paint();
		canvas.drawBitmap(src, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(dest, 0, 0, paint);
		return bmOut;
	}

	/**
	 * Tints the bitmap with the color through ColorFilter with strength 6, fades the tint to alpha
	 * 80 and overlays it on the input. FXTask and FXSaveTask pass a mutable copy of FINAL_BITMAP,
	 * not the field itself.
	 */
	private Bitmap SkinTone(Bitmap bitmap, String Color)
	{
		Bitmap FBitmap;
		Myfilters iFx = new Myfilters(this);
		FBitmap = iFx.ColorFilter(bitmap, Color, 6);
		FBitmap = sho_filters.adjustOpacity(FBitmap, 80);
		return commonStuff.OverlayBitmap(bitmap, FBitmap);
	}

	/**
	 * Output has src's size. DST_IN keeps src only where dest has alpha, scaled by dest's alpha,
	 * so a fully transparent dest pixel clears that spot.
	 */
	public Bitmap AlphaCut_reverse(Bitmap src, Bitmap dest)
	{
		Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOut);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(src, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(dest, 0, 0, paint);
		return bmOut;
	}

	/**
	 * Position is 1-based, from 1 to 5. All icons are redrawn unselected, then Position - 1 is
	 * marked with radius CurrentBrushSize / 2. Unselected radii are (i + 1) * Brush_Size / 2, half
	 * the size each preset applies.
	 */
	public void BrushButtonsSelected(int Position)
	{
		for (int i = 0; i < BrushSizes.length; i++)
		{
			BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((i + 1) * Brush_Size / 2, Brush_Size));
		}
		BrushSizes[Position - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentBrushSize / 2, Brush_Size));
	}

	/**
	 * Works like BrushButtonsSelected for the eraser icons, marking Position - 1 at
	 * CurrentEraserSize / 2. For example, Position 3 with Brush_Size 10 marks index 2 at radius
	 * 15.
	 */
	public void EraserButtonsSelected(int Position)
	{
		for (int i = 0; i < EraserSizes.length; i++)
		{
			EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((i + 1) * Brush_Size / 2, Brush_Size));
		}
		EraserSizes[Position - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentEraserSize / 2, Brush_Size));
	}

	/**
	 * Position is SkinID + 1, from 1 to 5. Every icon is redrawn plain at full radius, then
	 * Position - 1 gets the gray ring.
	 */
	public void SkinButtonsSelected(int Position)
	{
		for (int i = 0; i < Skins.length; i++)
		{
			Skins[i].setImageBitmap(SkinIcon(5 * Brush_Size / 2, Brush_Size, SkinColors[i]));
		}
		Skins[Position - 1].setImageBitmap(SelectedSkinIcon(5 * Brush_Size / 2, Brush_Size, SkinColors[Position - 1]));
	}

	/**
	 * Draws a square ARGB_4444 icon 5 * Brush_Size wide, with a filled circle of radius size at its
	 * center. A gray ring of width 2 at radius size - 1 sits inside the fill edge. For Brush_Size
	 * 10 the icon is 50x50 with center 25, and callers pass size 25, so the fill touches the
	 * edges.
	 */
	public Bitmap SelectedSkinIcon(int size, int Brush_Size, String ColorCode)
	{
		Bitmap bitmap = Bitmap.createBitmap(5 * Brush_Size, 5 * Brush_Size, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(ColorCode));
		canvas.drawCircle(5 * Brush_Size / 2, 5 * Brush_Size / 2, size, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		canvas.drawCircle(5 * Brush_Size / 2, 5 * Brush_Size / 2, size - 1, paint);
		return bitmap;
	}

	/**
	 * Draws the same icon as SelectedSkinIcon without the gray ring. Callers pass radius 5 *
	 * Brush_Size / 2, so the fill reaches the edges.
	 */
	public Bitmap SkinIcon(int size, int Brush_Size, String ColorCode)
	{
		Bitmap bitmap = Bitmap.createBitmap(5 * Brush_Size, 5 * Brush_Size, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(ColorCode));
		canvas.drawCircle(5 * Brush_Size / 2, 5 * Brush_Size / 2, size, paint);
		return bitmap;
	}

	/**
	 * Fill radius is 5 * Brush_Size / 2 - 2, e.g. 23 for Brush_Size 10. The ring at 22 with width 2
	 * covers 21 to 23, inside the fill.
	 */
	private Bitmap Color_Icon(int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(5 * Brush_Size, 5 * Brush_Size, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(5 * Brush_Size / 2, 5 * Brush_Size / 2, 5 * Brush_Size / 2 - 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		canvas.drawCircle(5 * Brush_Size / 2, 5 * Brush_Size / 2, 5 * Brush_Size / 2 - 3, paint);
		return bitmap;
	}

	/**
	 * Returns the boolean stored under id in "cyletra"; a missing key reads as false. Ids must not
	 * clash with "checkbox" or the sticker cache keys in that file.
	 */
	public boolean isPurchased(String id)
	{
		SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
		if (prefs.getBoolean(id, false))
		{
			return true;
		} else return false;
	}

	/**
	 * Stores true under id in "cyletra". commit() writes the value before returning, so an
	 * isPurchased call right after it sees the change.
	 */
	public void setPurchase(String id)
	{
		SharedPreferences.Editor editor = getSharedPreferences("cyletra", MODE_PRIVATE).edit();
		editor.putBoolean(id, true);
		editor.commit();
	}

	/**
	 * The Bitmap parameters are never read. doInBackground takes FINAL_BITMAP straight from the
	 * field.
	 */
	private class SaveTask extends AsyncTask<Bitmap, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			progressBar.start();
			progressBarLayout.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void voids)
		{
			super.onPostExecute(voids);
			// This runs only if sendBitmap returned, i.e. when saving failed or the activity is
			// finishing.
			progressBar.stop();
			progressBarLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Bitmap... voids)
		{
			// sendBitmap recycles what it is given, so it gets a copy: FINAL_BITMAP stays shown
			// by BG_imgV until this activity has finished.
			sendBitmap(FINAL_BITMAP.copy(FINAL_BITMAP.getConfig(), false), Edit.class, "IMG");

			return null;
		}
	}

}

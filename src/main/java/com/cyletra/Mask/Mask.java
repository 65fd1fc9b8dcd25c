/*
 * Lets the user frame a picture inside a shaped mask over a solid color or tiled pattern
 * background, then passes the result to the Edit screen. The picture arrives either as a file path
 * in the "Native" extra, loaded by Glide, or as a private file name in the "IMG" extra. The
 * DrawingView is built only inside a Glide callback, after the shared paint, matrix and mask
 * bitmaps exist. Grid listeners change the paint or mask, set ThreadFlag to SET and redraw, and
 * the slider rescales the mask; DrawingView.onDraw then rebuilds the composite into final_Bitmap.
 * The confirm button writes final_Bitmap as a PNG from a background task, shows an interstitial ad
 * if one is loaded, and then opens Edit.
 */
package com.cyletra.Mask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyletra.Draw.Color_Adapter;
import com.cyletra.Edit.Edit;
import com.cyletra.Pattern_Adapter;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Slider.OnPositionChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Mask extends Activity {


	/**
	 * Shared by DrawingView and MaskSaveProcess: it holds the background color, or a repeating
	 * pattern shader, used to fill the composite.
	 */
	private Paint paint;
	/**
	 * Pan and zoom transform for the picture, changed by DrawingView touch handling and applied to
	 * the picture on each composite.
	 */
	private Matrix matrix;
	private LinearLayout Warning_Panel;
    private DrawingView dv;
    private Bitmap Maskbm;
	/**
	 * The latest full composite, CompositeSize on each side; it is replaced on every recompose and
	 * is what the confirm button sends.
	 */
	private Bitmap final_Bitmap;
	private ImageView back_btn;
	private ImageView color_downbtn;
	private ImageView pattern_downbtn;
    private ImageView masks_downbtn;
    
    private ProgressView progressBar;
	private FrameLayout progressBarLayout;


    
    private LinearLayout color_screen;
    private LinearLayout pattern_screen;
    private LinearLayout masks_screen;
    
    private ImageView BGcolor_btn;
    private ImageView BGpattern_btn;
    private ImageView Mask_btn;
    
    
    private ImageView true_btn;
    private Bitmap Original_Bitmap;
    
    
    
    
 	private Slider SizeBar;
    /**
     * Source mask; Mask_2 is always rescaled from this, never from itself, so repeated size
     * changes do not stack resampling loss.
     */
    private Bitmap Mask_Org;

    
    private Intent nextIntent;
    
    /**
     * The 50 is replaced in onCreate by a resource integer; icons on the mask and color buttons
     * are Brush_Size*5 pixels square.
     */
    private int Brush_Size=50;
    /**
     * onBackPressed leaves the screen only when this is 1, and nothing sets it back to 0.
     */
    private  int FinishActivityFlag =0;
    
    private int screenWidth;
    private FrameLayout rl;
    
    
    /**
     * 0 selects the mask grid and 1 the pattern grid when GridTask finishes; it is read only at
     * that point, so the last button tapped wins.
     */
    int GridID =0;
    private GridView Color_Grid;
    private GridView Masks_Grid;
    private GridView Pattern_Grid;

    /**
     * True when launched with the "Native" extra; openNextScreen then leaves the activity in
     * Edit.Edit_Activity running.
     */
    private boolean Native =false;
    
    
    private Bitmap Preview_bitmap= null;
    
	/**
	 * onDraw recomposes only while ThreadFlag equals SET; listeners set 2 while a panel or the
	 * warning is open, which pauses composition.
	 */
	private int SET=1;
	private int ThreadFlag=1;
    private Button Warning_cancelbtn;
	private Button Warning_setbtn;
	private CheckBox checkBox;
 
 
	private CommonStuff commonStuff = new CommonStuff();
	
	private float savedSize;
	/**
	 * Set in onCreate to 1280 divided by the screen width, for example about 1.185 on a 1080 pixel
	 * wide screen.
	 */
	private float sizeRatio;
	/**
	 * 0 until the slider first moves; after that, onDraw and mask selection use size instead of
	 * the fixed 750.
	 */
	private int flag=0;
	private InterstitialAd mInterstitialAd;
	private int maskID=0;
	private float maskSizeRatio;
	/**
	 * Mask side in composite pixels; 750 matches the slider's starting value of 75, since 1000 *
	 * 75 / 100 = 750.
	 */
	private float size= 750;
	private Bitmap Mask_2;
	
	/**
	 * Set only while an interstitial is on screen, so ad events at other times do not open the
	 * next screen.
	 */
	private boolean waitingForAd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shape);
		
       
		rl=(FrameLayout)findViewById(R.id.rl);
		SizeBar= (Slider)findViewById(R.id.Mask_Size_seek);
        Color_Grid=(GridView)findViewById(R.id.mask_color_Grid);
        Masks_Grid=(GridView)findViewById(R.id.mask_Masks_Grid);
        Pattern_Grid=(GridView)findViewById(R.id.mask_pattern_Grid);
        
		back_btn=(ImageView)findViewById(R.id.Mask_Back_Btn);
        true_btn=(ImageView)findViewById(R.id.Mask_True_Btn);
		Warning_cancelbtn=(Button)findViewById(R.id.Mask_warning_closebtn);
		Warning_setbtn=(Button)findViewById(R.id.Mask_warning_setbtn);
		checkBox=(CheckBox)findViewById(R.id.Warning_CheckBox_Mask);
        
		screenWidth=getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth,screenWidth);

		
		
		color_screen=(LinearLayout) findViewById(R.id.mask_color_screen);
        pattern_screen=(LinearLayout)findViewById(R.id.mask_pattern_screen);
        masks_screen=(LinearLayout)findViewById(R.id.mask_masks_screen);
        
		Warning_Panel=(LinearLayout)findViewById(R.id.Mask_warning_panel);
		progressBar = (ProgressView)findViewById(R.id.progressBarMask);
		progressBarLayout = (FrameLayout)findViewById(R.id.progressBarMask_Layout);

		
        color_screen.setVisibility(View.INVISIBLE);
        pattern_screen.setVisibility(View.INVISIBLE);
        masks_screen.setVisibility(View.INVISIBLE);
        
        
        color_downbtn=(ImageView) findViewById(R.id.mask_color_screen_down_btn);
        pattern_downbtn=(ImageView) findViewById(R.id.mask_pattern_screen_down_btn);
        masks_downbtn=(ImageView) findViewById(R.id.mask_masks_screen_down_btn);
        
        BGcolor_btn=(ImageView) findViewById(R.id.mask_colorbtn);
        BGpattern_btn=(ImageView) findViewById(R.id.mask_patternbtn);
        Mask_btn=(ImageView) findViewById(R.id.mask_btn);
		
		
		progressBarLayout.setVisibility(View.VISIBLE);
		Warning_Panel.setVisibility(View.INVISIBLE);
		progressBar.start();
		
		

		// Converts screen pixels to the 1280 pixel save space used by MaskSaveProcess.
		sizeRatio=1280/(float)screenWidth;

		Brush_Size =getResources().getInteger(R.integer.Brush_Size_ratio);

		// Everything that needs the picture waits in the Glide callback, because DrawingView
		// copies Original_Bitmap in a field initializer and configures paint in its constructor.
		if (getIntent().hasExtra("Native"))
		{
			Native =true;
			Glide.with(this)
			.load(new File(getIntent().getStringExtra("Native")))
			.asBitmap()
			.into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
					Original_Bitmap = resource;

                    Mask_Org= BitmapFactory.decodeResource(getResources(), commonStuff.masks[0]);
                    // Mask_2 starts at 1000 square, but MaskSize(size) a few lines down rescales
                    // it to 750.
                    Mask_2=Bitmap.createScaledBitmap(Mask_Org, 1000, 1000, true);
                    Mask_btn.setImageBitmap(Bitmap.createScaledBitmap(Mask_Org, Brush_Size*5, Brush_Size*5, true));
                    BGcolor_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[1])));
                    paint = new Paint();
                    matrix = new Matrix();
                    dv = new DrawingView(Mask.this);
                    // The view is a square as wide as the screen, matching the preview that onDraw
                    // scales to OscreenWidth.
                    rl.addView(dv, screenWidth,screenWidth);
                    dv.MaskSize(size);
                    dv.setBGcolor(Color.parseColor(commonStuff.colors[1]));
                    dv.invalidate();
                    progressBar.stop();
                    progressBarLayout.setVisibility(View.INVISIBLE);
                    
				}
			});

		}

		// The picture is read at once from the app's private files; only the mask loads
		// asynchronously, so the view appears in the callback.
		if (getIntent().hasExtra("IMG"))
		{
			Original_Bitmap = retrieveBitmap("IMG");
            Glide.with(this)
            .load(commonStuff.masks[0])
            .asBitmap()
            .into(new SimpleTarget<Bitmap>(1280 , 1280 ) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                	Mask_Org = resource;
                    Mask_2=Bitmap.createScaledBitmap(Mask_Org, 1000, 1000, true);               
                    Mask_btn.setImageBitmap(Bitmap.createScaledBitmap(resource,Brush_Size*5, Brush_Size*5, true));
                    BGcolor_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[1])));
                    paint = new Paint();
                    matrix = new Matrix();
                    dv = new DrawingView(Mask.this);
                    rl.addView(dv, screenWidth,screenWidth);
                    dv.MaskSize(size);

                    dv.setBGcolor(Color.parseColor(commonStuff.colors[1]));
                    dv.invalidate();
                    progressBar.stop();
                    progressBarLayout.setVisibility(View.INVISIBLE);
                    
                }
            });

		}


		// The listener is attached after setValue, so the starting value of 75 does not trigger a
		// resize.
		SizeBar.setValueRange(1, 100,false);
		SizeBar.setValue(75,false);
		SizeBar.setOnPositionChangeListener(new SizeChangeListener());


		BGcolor_btn.setOnClickListener(new BgColorClickListener());

		BGpattern_btn.setOnClickListener(new PatternClickListener());

		Mask_btn.setOnClickListener(new MaskClickListener());
		

		color_downbtn.setOnClickListener(new ColorDownClickListener());

		pattern_downbtn.setOnClickListener(new PatternDownClickListener());

		masks_downbtn.setOnClickListener(new MaskDownClickListener());


        // setMask loads the new mask asynchronously, so MaskSize first rescales the old Mask_Org
        // and the callback then swaps in the new one.
        Masks_Grid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, final long id) {
            	ThreadFlag=SET;
                maskID = position;
            	dv.setMask(position);
            	if (flag==1){
            		dv.MaskSize(size);}
        		else{
        	        dv.MaskSize(750);}
                Glide.with(Mask.this)
                .load(commonStuff.masks[position])
                .asBitmap()
                .into(new SimpleTarget<Bitmap>((int)size , (int)size ) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // Refreshes the mask button icon at Brush_Size*5 and closes the mask panel
                        // once the image has loaded.
                        Mask_btn.setImageBitmap(Bitmap.createScaledBitmap(resource,Brush_Size*5, Brush_Size*5, false));
                        commonStuff.HideSlider(masks_screen);    
                    }
                    
                });
           
            }

    });



		Color_Grid.setAdapter(new Color_Adapter(this));

		// Each tap sets the background color, which clears any pattern, resumes composition and
		// updates the color button icon.
		Color_Grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
							
				commonStuff.HideSlider(color_screen);
				ThreadFlag=SET;
				dv.setBGcolor(Color.parseColor(commonStuff.colors[position]));
				BGcolor_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[position])));
				
			}
		});


		Pattern_Grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				ThreadFlag=SET;
				dv.setBGpattern(commonStuff.patterns[position]);									
				commonStuff.HideSlider(pattern_screen);
			}
		});


		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses composition in case onBackPressed shows the warning panel; the warning's
				// cancel button restores SET.
				ThreadFlag=2;
				onBackPressed();
			}
		});

        // Sends whichever composite onDraw produced most recently.
        true_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SendTask().execute(final_Bitmap);
			}
		});
        
        
		Warning_setbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				commonStuff.HidePop(Warning_Panel);
				// Saving "checkbox" as true in the "cyletra" preferences makes later back presses
				// leave without the warning; commit writes it synchronously.
				if (checkBox.isChecked()){
					SharedPreferences ba =getSharedPreferences("cyletra",MODE_PRIVATE);
					SharedPreferences.Editor edit =  ba.edit();
					edit.putBoolean("checkbox", true);
					edit.commit();}
			
				// Forces onBackPressed to leave even when the preference was not saved.
				FinishActivityFlag=1;
				onBackPressed();

			}
		});

		Warning_cancelbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThreadFlag=SET;
				commonStuff.HidePop(Warning_Panel);
				dv.invalidate();
			}
		});
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));

		// The next screen opens on a load failure or on close, but only when a send is waiting for
		// the ad.
		mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            super.onAdFailedToLoad(errorCode);
				if (waitingForAd)
				{
					waitingForAd =false;
					openNextScreen();
				}
	        }
			@Override
			public void onAdClosed() {
				if (waitingForAd)
				{
					waitingForAd =false;
					openNextScreen();
				}
			}
        });
				
		LoadAds();
	}

	/**
	 * The ad is requested once, during onCreate; ShowAdIfLoaded shows it only if that load has
	 * finished by the time of sending.
	 */
	private void LoadAds(){
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	private boolean ShowAdIfLoaded(){
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			return true;
		}else{
			
			return false;}
	}
	
	/**
	 * Builds the composite and shows a screen-sized preview of it. Field initializers run before
	 * the constructor, so Original_Bitmap and paint must already be set when this is created.
	 */
	public class DrawingView extends View {

		
		/**
		 * The composite is CompositeSize pixels square, so the centering offsets in onDraw are
		 * measured from 500.
		 */
		private int CompositeSize=1000;
		int OscreenWidth = getResources().getDisplayMetrics().widthPixels;
		
		float touchX = 30 ;
		float touchY = 30;
		
		/**
		 * A mutable ARGB_8888 copy taken once at construction; later changes to Original_Bitmap do
		 * not reach the view.
		 */
		Bitmap Img_Bitmap = Original_Bitmap.copy(Bitmap.Config.ARGB_8888, true);
		private Bitmap Img_And_Mask;
		private Canvas Img_And_Mask_Can;
		
		/**
		 * The shared paint starts white and filled, and stays that way until a color or pattern is
		 * chosen.
		 */
		public DrawingView(Context context) {
			super(context);


			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(30f);
		}

		private Canvas MaskCanvas;
		private Canvas ColorCanvas;
		private static final int NONE = 0;
		private static final int DRAG = 1;
		private static final int ZOOM = 2;

		private Path path= new Path();
		int mode = NONE;
		private PointF start = new PointF();
		private PointF mid = new PointF();
		private Matrix savedMatrix = new Matrix();
		private float lastRotation = 0;
		private float oldDist = 1f;
		private float newRot = 0;
		private float[] lastEvent = null;

		public void clear() {
			path.reset();
			invalidate();
		}
		
		/**
		 * The mask is always square (side x side), with side truncated to int.
		 */
		public void MaskSize(float side){
			Mask_2=Bitmap.createScaledBitmap(Mask_Org, (int)side, (int)side, false);
			invalidate();		
		}
		
	
		/**
		 * The mask loads at the current size, for example 750 by 750 by default; the trailing
		 * invalidate redraws with the old mask until the callback runs.
		 */
		public void setMask(int index){
			Glide.with(Mask.this)
			.load(commonStuff.masks[index])
			.asBitmap()
			.into(new SimpleTarget<Bitmap>((int)size , (int)size ) {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {		                	
					Mask_Org=Bitmap.createScaledBitmap(resource, (int)size, (int)size, false);
					MaskSize(size);
					invalidate();    
				}
			});
	        		invalidate();
		}
		public void setBGcolor(int color){
			// Clearing the shader is needed because a shader on the paint would hide the plain
			// color.
			paint.setShader(null);
			paint.setColor(color);
			invalidate();
		}

		public void setBGpattern(int patternID){
            // The decoded pattern repeats in both directions to fill the whole composite.
            BitmapShader patternshader=new BitmapShader(BitmapFactory.decodeResource(getResources(), patternID),Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
			paint.setShader(patternshader);
			invalidate();
		}


		@Override
		protected  void onDraw(Canvas canvas){			
			super.onDraw(canvas);


			// When ThreadFlag is not SET, nothing is drawn beyond super.onDraw.
			if (ThreadFlag==SET) {

				// All three working bitmaps, CompositeSize square, are allocated again on every
				// recompose.
				Maskbm = Bitmap.createBitmap(CompositeSize,CompositeSize, Bitmap.Config.ARGB_4444);
				final_Bitmap= Bitmap.createBitmap(CompositeSize,CompositeSize, Bitmap.Config.ARGB_8888);
				
				Img_And_Mask=Bitmap.createBitmap(CompositeSize, CompositeSize, Config.ARGB_8888);
				Img_And_Mask_Can= new Canvas(Img_And_Mask);
				MaskCanvas = new Canvas(Maskbm);
				ColorCanvas = new Canvas(final_Bitmap);

				ColorCanvas.drawRect(0, 0, CompositeSize, CompositeSize, paint);



				// The mask is drawn at the top-left corner, so the visible window covers 0..size
				// in Img_And_Mask before it is moved to the center.
				MaskCanvas.drawBitmap(Mask_2, 0, 0, paint);


				Paint m_paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
				// Turns off hardware acceleration for this view, which also drops the view's own
				// cached layer before the Porter-Duff drawing.
				setLayerType(View.LAYER_TYPE_SOFTWARE, m_paint2);
				
				Img_And_Mask_Can.drawColor(Color.WHITE);
				
				// The picture is drawn with matrix in composite pixels, while touch deltas are in
				// screen pixels, so on-screen movement follows the finger at OscreenWidth/1000
				// scale.
				Img_And_Mask_Can.drawBitmap(Img_Bitmap, matrix, m_paint2);
				// DST_IN keeps the picture only where the mask has alpha and scales it by that
				// alpha; everything outside the mask becomes transparent.
				m_paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				Img_And_Mask_Can.drawBitmap(Maskbm, 0,0, m_paint2);
				m_paint2.setXfermode(null);
			
				if (flag ==1){
					// Centers the masked window, for example size 600 gives an offset of 500 - 300
					// = 200, so the mask spans 200..800; the else branch uses 125 for the default
					// 750.
					ColorCanvas.drawBitmap(Img_And_Mask, CompositeSize/2-size/2, CompositeSize/2-size/2, null);
					
				}else {ColorCanvas.drawBitmap(Img_And_Mask, CompositeSize/2-375, CompositeSize/2-375, null);}
				// The preview is scaled to the screen width, so the 1000 pixel composite fills the
				// square view.
				Preview_bitmap  = Bitmap.createScaledBitmap(final_Bitmap ,OscreenWidth,OscreenWidth, false);
				
				canvas.drawBitmap(Preview_bitmap, 0, 0, null);
	}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			touchX = event.getX() ;
			// ACTION_MASK removes the pointer index so that secondary fingers match the POINTER
			// cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The transform at touch-down is the base for every following move, so moves never
				// add up from one event to the next.
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				lastEvent = null;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Zoom starts only when the two fingers are more than 10 pixels apart, which also
				// avoids dividing by a tiny oldDist later.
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
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				lastEvent = null;
				// A finger still down drags on from the pinched matrix and from where it is now.
				if (event.getPointerCount() > 1) {
					int rest = event.getActionIndex() == 0 ? 1 : 0;
					savedMatrix.set(matrix);
					start.set(event.getX(rest), event.getY(rest));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Pinch scales only in zoom mode with a wide enough spread; otherwise the image is dragged
				float newDist;
				// Short-circuiting means spacing is read only in zoom mode. Example: oldDist 100
				// and newDist 150 scale by 1.5 about the midpoint; a spread of 10 or less drags
				// from start instead.
				if (mode == ZOOM && (newDist = spacing(event)) > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}else{
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				}
				break;
			}
			invalidate();
			return true;
		}
		/**
		 * Distance between the first two pointers, for example offsets of 3 and 4 give 5; the
		 * event must carry at least two pointers.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180, taken
		 * from atan2.
		 */
		private float rotation(MotionEvent event) {
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}
	}


	/**
	 * Opens the color panel and pauses composition; ColorDownClickListener or a color tap resumes
	 * it.
	 */
	class BgColorClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			commonStuff.ShowPop(color_screen);
			ThreadFlag=2;		
		}

	}
	

	class PatternClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			commonStuff.ShowPop(pattern_screen);
			ThreadFlag=2;
			// GridID is set before the 300 ms delay, so GridTask fills the pattern grid once the
			// panel has had time to open.
			GridID=1;
            new Handler().postDelayed(new ShowPatternGrid(),300);
				
		}
		
		class ShowPatternGrid implements Runnable
        {
            public void run() {	
                new GridTask().execute();
            }
        }
	}



	class MaskClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {    	
			commonStuff.ShowPop(masks_screen);
			ThreadFlag=2;
            GridID=0;
			new Handler().postDelayed(new ShowMaskGrid(),300);
		 }
		class ShowMaskGrid implements Runnable {
	        public void run() {
	            new GridTask().execute();
	        }
	    }
	}

	/**
	 * Maps the slider value from 1 to 100 to a mask side in composite pixels, for example 40 gives
	 * 1000 * 0.40 = 400. Setting flag makes onDraw center with this size.
	 */
	class SizeChangeListener implements OnPositionChangeListener{
		@Override
		public void onPositionChanged(final Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
			savedSize=newValue;
			maskSizeRatio=savedSize/100;
			size=  (1000*maskSizeRatio);
			dv.MaskSize(size);
			flag=1;
		}
	}


	class ColorDownClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Closes the panel and resumes composition, redrawing with whatever was already
			// chosen.
			commonStuff.HideBar(color_screen);
			ThreadFlag=SET;
			dv.invalidate();
		}
	}

	class PatternDownClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			commonStuff.HideBar(pattern_screen);
			ThreadFlag=SET;
			dv.invalidate();
		}
	}
	class MaskDownClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			ThreadFlag=SET;
			commonStuff.HideBar(masks_screen);	
			dv.invalidate();
		}
	}


    /**
     * Reads a bitmap from the private file named by the given intent extra. On any exception it
     * prints the trace and returns b, which is null unless decoding had already finished.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap b = null;
        try {
            FileInputStream fis = openFileInput(getIntent().getStringExtra(key));
            b = BitmapFactory.decodeStream(fis);

            fis.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * With the preference unset, a press only shows the warning; the activity leaves only after
     * FinishActivityFlag is 1, then slides out to the right.
     */
    @Override
    public void onBackPressed() {
		SharedPreferences pref =getSharedPreferences("cyletra",MODE_PRIVATE);
		
		if(pref.getBoolean("checkbox", false)==true){

			FinishActivityFlag=1;
		}
		else{	

			commonStuff.ShowPop(Warning_Panel);
		}
		if (FinishActivityFlag==1){
			super.onBackPressed();
			

			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);

			finish();
		
		}
	}


    /**
     * Runs on SendTask's background thread. It overwrites the private "bitmap.png" (PNG ignores
     * the quality of 100) and recycles the bitmap, so it cannot be drawn again. The next intent
     * carries the file name under key, the same form that retrieveBitmap reads.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {


        try {
            FileOutputStream fos = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
            bitmap.recycle();

            nextIntent = new Intent(this, activity);
            nextIntent.putExtra(key, "bitmap.png");
			 runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                // Showing the ad must happen on the UI thread. waitingForAd tells the
                                // ad listener to continue to the next screen once the ad closes.
                                // With no ad loaded, the next screen opens at once.
                                if (ShowAdIfLoaded()) {
                                    waitingForAd =true;
                                } else {
                                	waitingForAd =false;
                                	openNextScreen();
                                }
							}
						});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached either directly from sendBitmap or from the ad listener after the ad. Unless Native
     * is set, it also finishes the activity held in Edit.Edit_Activity, then this one.
     */
    private void openNextScreen()
	{
		startActivity(nextIntent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

		if (!Native)
		Edit.Edit_Activity.finish();
		finish();
	}

    /**
     * doInBackground does no work; the task only moves adapter creation to onPostExecute on the UI
     * thread, and hides the progress bar there.
     */
    private class GridTask extends AsyncTask<Object, Context, Object>
    {
		
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			switch (GridID) {
			case 0:			
				break;
			case 1:
				break;
			}
		}
		
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			progressBar.stop();
			progressBarLayout.setVisibility(View.INVISIBLE);
			if (GridID==0){
				Masks_Grid.setAdapter(new Masks_Adapter(Mask.this));
			}
			if (GridID==1){
			    Pattern_Grid.setAdapter(new Pattern_Adapter(Mask.this));
		    }}
			
		
		
		
		protected Object doInBackground(Object... param)
		{	
			

			return true;
		}	
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Each bitmap field is recycled and set to null, so a second call skips it; it then asks for
     * garbage collection twice.
     */
    private void ReleaseBitmapMemory() {
		if (final_Bitmap != null)
		{
			final_Bitmap.recycle();
            final_Bitmap = null;
		}

		if (Mask_2 != null)
		{
			Mask_2.recycle();
            Mask_2 = null;
		}
		
		if (Maskbm != null)
		{
			Maskbm.recycle();
            Maskbm = null;
		}


		if (Original_Bitmap != null)
		{
			Original_Bitmap.recycle();
            Original_Bitmap = null;
		}

		if (Mask_Org != null)
		{
			Mask_Org.recycle();
            Mask_Org = null;
		}
		
		if (Preview_bitmap != null)
		{
			Preview_bitmap.recycle();
            Preview_bitmap = null;
		}

        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * The progress bar is shown and hidden on the UI thread, while the file write in sendBitmap
     * runs in the background.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {
		
		protected void onPreExecute(){
			progressBar.start();
			progressBarLayout.setVisibility(View.VISIBLE);
		}
		protected void onPostExecute(String result){
            super.onPostExecute(result);
			progressBar.stop();
			progressBarLayout.setVisibility(View.INVISIBLE);
		}
		protected String doInBackground(Bitmap ...Bitmaps){	
			
			sendBitmap(Bitmaps[0], Edit.class, "IMG");

			return null;
			
		}
	}
  
	private Bitmap Color_Icon(int color){
		// The icon is a square Brush_Size*5 on each side. Example: Brush_Size 10 gives 50 px, with a
		// filled circle of radius 23 and a 2 px gray ring at radius 22, using integer halves.
		Bitmap b = Bitmap.createBitmap(Brush_Size*5,Brush_Size*5,Bitmap.Config.ARGB_4444);
		  Canvas cv = new Canvas(b);
		  Paint p = new Paint();
		  p.setAntiAlias(true);
		  p.setStyle(Style.FILL);
		  p.setColor(color);
		  // The ring is drawn with a stroke of 2 centered at radius 22, so it covers 21..23 over
		  // the edge of the fill; the corners stay transparent.
		  cv.drawCircle((Brush_Size*5)/2, (Brush_Size*5)/2, ((Brush_Size*5)/2)-2, p);
		  p.setStyle(Style.STROKE);
		  p.setColor(Color.GRAY);
		  p.setStrokeWidth(2);
		  cv.drawCircle((Brush_Size*5)/2, (Brush_Size*5)/2, ((Brush_Size*5)/2)-3, p);
		  return b;
		
	}
	
	/**
	 * Returns a copy of src, sized to src, with pixels removed where dst is opaque: DST_OUT keeps
	 * src scaled by one minus dst's alpha. dst is aligned at 0,0, and a fully transparent dst
	 * pixel leaves src unchanged.
	 */
	public Bitmap AlphaCut(Bitmap src, Bitmap dst)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint m_paint = new Paint();
		m_paint.setAntiAlias( true );
		canvas.drawBitmap(src, 0, 0, m_paint);

		m_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		

		canvas.drawBitmap(dst, 0, 0, m_paint);

		return result;
	}
	
	
	/**
	 * Builds a 1280 pixel square from the picture fitted to 1280, moved by m's translation times
	 * sizeRatio; only m's translation terms reach the drawing. A paint-filled layer with a
	 * centered mask-shaped hole is then laid over it.
	 */
	private Bitmap MaskSaveProcess(Bitmap Image,Matrix m)
	{
		Matrix matrix = new Matrix();
		Image =FitScreenBitmap( Image,1280);

	
		Bitmap result = Bitmap.createBitmap(1280,1280 , Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		float[] sv = new float[9];

		m.getValues(sv);
		float tx=sv[Matrix.MTRANS_X];
		float ty=sv[Matrix.MTRANS_Y];

		float sx=sv[Matrix.MSCALE_X];
		float ssy=sv[Matrix.MSKEW_Y];

	 	Math.sqrt(sx*sx+ssy*ssy);
	 	Math.round(Math.atan2(sv[Matrix.MSKEW_X], sv[Matrix.MSCALE_X])*(180/Math.PI));

		int cW = Image.getWidth();
		int cH = Image.getHeight();

		int cX = Image.getWidth()/2;
		int cY = Image.getHeight()/2;

		float sX = sv[Matrix.MSCALE_X];
		
		matrix.postTranslate(tx*sizeRatio, ty*sizeRatio);
		Toast.makeText(this, "tx= "+tx+" " , Toast.LENGTH_SHORT).show();
		 canvas.drawBitmap(Image, matrix,null);
		 

		 Bitmap Mask_Org= BitmapFactory.decodeResource(getResources(), commonStuff.masks[maskID]);
		// Mask side in save pixels; for example maskSizeRatio 0.5 gives 640, with c_Width 320, so
		// the mask is drawn from 320 to 960.
		float a=(1280*maskSizeRatio);
		Toast.makeText(this, String.valueOf(maskSizeRatio) , Toast.LENGTH_SHORT).show();
		 Bitmap Mask2 =Bitmap.createScaledBitmap(Mask_Org, (int)a, (int)a, false);
		 
		  int c_Width = ((int)a)/2;
 		  int c_Height = ((int)a)/2; 
 		  
		
		
		 Bitmap D_Bitmap =Bitmap.createBitmap(1280,1280,Bitmap.Config.ARGB_8888);
		 Canvas D_BitmapCanvas = new Canvas(D_Bitmap);
		 

		
		 D_BitmapCanvas.drawBitmap(Mask2,1280/2-c_Width, 1280/2-c_Height, null);
		 
		 
		  Bitmap Mask_1 =Bitmap.createBitmap(1280,1280,Bitmap.Config.ARGB_8888);
		 Canvas Mask_1_Canvas = new Canvas(Mask_1);
		 
		 Mask_1_Canvas.drawRect(0, 0,  1280,  1280, paint);
		 // AlphaCut cuts the mask shape out of the full background layer, so the picture shows
		 // only through the hole.
		 canvas.drawBitmap(AlphaCut(Mask_1,D_Bitmap), 0,0, null);


		return result;
	}
	
	 /**
	  * Scales so that the longer side equals width, keeping the aspect ratio and truncating to
	  * int. For example 2000x1000 at 1280 becomes 1280x640 and 800x1600 becomes 640x1280; a square
	  * goes to the else branch and becomes width by width.
	  */
	 public Bitmap FitScreenBitmap(Bitmap bitmap, int width)
	    {
	    	int IMG_width = bitmap.getWidth();
	    	int IMG_height  = bitmap.getHeight();

	  	  
	    	if (IMG_width>IMG_height){
	    	
		  	  
		  	  float div  = (float)IMG_height/IMG_width;
		  	  float NewIMG_width = width;
		  	  float NewIMG_height  = (div * width);
		  	
		  	  return Bitmap.createScaledBitmap(bitmap, (int)NewIMG_width, (int)NewIMG_height, false);
	    	}else{
	    		
	    		 float div  = (float) IMG_width/IMG_height;
			  	  float NewIMG_width = (div * width);
			  	  float NewIMG_height  = width;
			  	 bitmap=Bitmap.createScaledBitmap(bitmap, (int)NewIMG_width,(int) NewIMG_height, false);
			  	 return bitmap;
			  	
	    	}
	    	

	    }
}

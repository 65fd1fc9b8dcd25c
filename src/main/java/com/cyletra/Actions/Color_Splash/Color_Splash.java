/*
 * Runs a colour-splash editor: an image whose path comes in the "Native" intent extra is loaded
 * with Glide, scaled down and shown under a SelectionDrawingView, where the user paints or erases
 * a mask. The apply button takes the mask at the original bitmap's size. A FireTask background
 * thread then blurs it, cuts the original's colours to it and combines them with a grayscale copy
 * into FINAL_BITMAP. The confirm button, allowed only after an apply, hands a copy of FINAL_BITMAP
 * to SendTask, which writes it as a PNG and opens Edit. Shared fields (Original_Bitmap, Mask_bm,
 * the click counters, FinishActivityFlag) tie the listeners together, and SharedPreferences under
 * "cyletra" remember the tutorial and the exit-warning choice.
 */
package com.cyletra.Actions.Color_Splash;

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

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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

public class Color_Splash extends AppCompatActivity {


    /**
     * Base step for every preset: replaced in onCreate by the Brush_Size_ratio resource, and
     * preset n (1 to 5) applies n times this value.
     */
    private  int Brush_Size  = 100;
    private ImageView BrushSize1 , BrushSize2 , BrushSize3 , BrushSize4 , BrushSize5 ;
    private ImageView[] BrushSizes = new ImageView[5] ;
    /**
     * Starts at 1 because the brush is the selected tool on open, so the very first brush tap
     * already opens the size panel; an eraser tap or an apply resets it to 0.
     */
    private int BrushnumberOfclicks = 1;
    /**
     * Matches the 30 the canvas gets in the pre-draw listener, so the stored size and the canvas
     * agree before any preset is chosen.
     */
    private int CurrentBrushSize = 30;
    private int CurrentEraserSize  = 30;

    /**
     * Starts at 0: the first eraser tap only selects the eraser, the second opens its size panel
     * and drops back to 1, so each further tap opens it again.
     */
    private int ErasenumberOfclicks = 0;
    private Button IgotIt  ,Warning_cancelbtn , Warning_setbtn ;
    private  FrameLayout.LayoutParams params;
    private  ImageView erase_btn,  brush_btn   ;
    private ImageView   Set_btn;
    private ImageView i_btn;
    private ImageView EraserSize1 , EraserSize2 , EraserSize3 , EraserSize4 , EraserSize5 ;
    private ImageView[] EraserSizes = new ImageView[5] ;
    /**
     * Original_Bitmap is the scaled-down loaded image and the source for every apply; FINAL_BITMAP
     * starts as the same object and is replaced by each FireTask result.
     */
    private Bitmap FINAL_BITMAP = null  , Original_Bitmap = null;
    /**
     * Set to 1 by the warning's set button or when the stored checkbox preference is found;
     * nothing sets it back to 0, and while it is 1 onBackPressed closes the activity.
     */
    private int FinishActivityFlag = 0;

    private CheckBox checkBox;
    private LinearLayout Warning_Panel;
    private ImageView  back_btn;
    private LinearLayout BrushSize_Panel ,  EraserSize_Panel  , Tutorial_view;
    /**
     * Overwritten by the pre-draw listener with imgv's measured size, which the canvas view is
     * then laid out with.
     */
    private int finalHeight = 100  , finalWidth = 100;
    private Myfilters myfilters = new Myfilters(this);
    private FrameLayout progressBarLayout;
    private ProgressView progressBar;

    /**
     * Holds the last mask taken from the canvas at Original_Bitmap's pixel size; every apply
     * replaces it, even when no FireTask is started.
     */
    private Bitmap  Mask_bm = null;

   private CommonStuff  commonStuff = new CommonStuff();
    private SelectionDrawingView canvasView;

    private SHO_Filters sho_filters = new SHO_Filters();
    private ImageView imgv, true_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color__effect);

        imgv = findViewById(R.id.ColorFx_draw_imgv);
        canvasView =  findViewById(R.id.ColorFx_draw_layout);
        true_btn = findViewById(R.id.ColorFx_True_Btn);
        back_btn = findViewById(R.id.ColorFx_Back_Btn);
        BrushSize_Panel = findViewById(R.id.ColorFx_brush_size_panel);
        EraserSize_Panel = findViewById(R.id.ColorFx_eraser_size_panel);
        Tutorial_view = findViewById(R.id.ColorFx_Tutorial_view);
        erase_btn = findViewById(R.id.ColorFx_erase_btn);
        brush_btn = findViewById(R.id.ColorFx_brush_btn);
        i_btn = findViewById(R.id.ColorFx_i_btn);
        Set_btn = findViewById(R.id.ColorFx_draw_setbtn);
        progressBarLayout = findViewById(R.id.progressBarColorFx_Layout);
        BrushSize1 = findViewById(R.id.ColorFx_BrushSize_1);
        BrushSize2 = findViewById(R.id.ColorFx_BrushSize_2);
        BrushSize3 = findViewById(R.id.ColorFx_BrushSize_3);
        BrushSize4 = findViewById(R.id.ColorFx_BrushSize_4);
        BrushSize5 = findViewById(R.id.ColorFx_BrushSize_5);
        EraserSize1 = findViewById(R.id.ColorFx_EraserSize_1);
        EraserSize2 = findViewById(R.id.ColorFx_EraserSize_2);
        EraserSize3 = findViewById(R.id.ColorFx_EraserSize_3);
        EraserSize4 = findViewById(R.id.ColorFx_EraserSize_4);
        EraserSize5 = findViewById(R.id.ColorFx_EraserSize_5);

        progressBar = findViewById(R.id.progressBarColorFx);
        Warning_Panel = findViewById(R.id.ColorFx_warning_panel);
        Warning_cancelbtn = findViewById(R.id.ColorFx_warning_closebtn);
        Warning_setbtn = findViewById(R.id.ColorFx_warning_setbtn);

        checkBox = findViewById(R.id.Warning_CheckBox_ColorFx);
        IgotIt  = findViewById(R.id.ColorFx_Tutorial_got_btn);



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

        // These run before Brush_Size is read from resources, so they use the default 100, and
        // with CurrentBrushSize 30 the fifth icon gets a selected icon at 15; the icons set later
        // in onCreate overwrite all five.
        BrushButtonsSelected(5);
        EraserButtonsSelected(5);

        brush_btn.setBackgroundResource(R.drawable.select);

        Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);

        Warning_Panel.setVisibility(View.INVISIBLE);
        BrushSize_Panel.setVisibility(View.INVISIBLE);
        EraserSize_Panel.setVisibility(View.INVISIBLE);
        Tutorial_view.setVisibility(View.INVISIBLE);

        progressBar.start();

        // Without a Native extra no image is loaded, Original_Bitmap stays null and the progress
        // overlay keeps running.
        if (getIntent().hasExtra("Native")) {

            Glide.with(Color_Splash.this)
                    .load(new File(getIntent().getStringExtra("Native")))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            Original_Bitmap = commonStuff.ScaleDownBitmap(bitmap);
                            FINAL_BITMAP = Original_Bitmap;

                            imgv.setImageBitmap(Original_Bitmap);

                            /**
                             * Measured width and height are only known once the view is laid out,
                             * so the drawing canvas is sized in a pre-draw listener
                             */

                            imgv.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener()) ;
                            progressBar.stop();

                            progressBarLayout.setVisibility(View.INVISIBLE);
                            // TutorialCheck must run before TutorialMemory: in the reverse order
                            // the flag would already be stored and the tutorial would not appear
                            // even on first use.
                            TutorialCheck();

                            TutorialMemory();
                        }

                        class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

                            @Override
                            public boolean onPreDraw() {
                                // Removed before any work so the canvas is sized and given its
                                // image once, not on every later frame.
                                imgv.getViewTreeObserver().removeOnPreDrawListener(this);
                                finalHeight = imgv.getMeasuredHeight();
                                finalWidth = imgv.getMeasuredWidth();
                                params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);

                                canvasView.setLayoutParams(params);
                                canvasView.setBrushColor(Color.parseColor("#f86233"));
                                canvasView.setBrushSize(30);
                                // The canvas gets a copy scaled to the view's pixel size while
                                // Original_Bitmap keeps its own size; apply later asks the canvas
                                // for a mask scaled back to Original_Bitmap's size.
                                canvasView.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));
                                // Returning true lets the current frame go ahead and draw.
                                return true;
                            }
                        }
                    });
        }


        erase_btn.setOnClickListener(new EraserClickListener());

        brush_btn.setOnClickListener(new BrushClickListener());

        Set_btn.setOnClickListener(new BgsClickListener());


        i_btn.setOnClickListener(new InfoClickListener());

        IgotIt.setOnClickListener(new GotItClickListener());


        for (int i = 0; i < BrushSizes.length; i++) {
            final int sizeIndex = i;
            BrushSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Index 0 to 4 maps to 1 to 5 times Brush_Size; with Brush_Size 20 the fourth
                    // preset gives 80. The size goes to the canvas at once, whichever tool is
                    // active.
                    CurrentBrushSize = Brush_Size * (sizeIndex+1);
                    BrushButtonsSelected(sizeIndex + 1);
                    canvasView.setBrushSize(CurrentBrushSize);
                    commonStuff.HideBar(BrushSize_Panel);
                }
            });
        }
        for (int i = 0; i < EraserSizes.length; i++) {
            final int sizeIndex = i;
            EraserSizes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same scale as the brush presets but kept in its own field, so switching
                    // tools restores each tool's own size.
                    CurrentEraserSize = Brush_Size * (sizeIndex+1);
                     EraserButtonsSelected(sizeIndex + 1);
                    canvasView.setBrushSize(CurrentEraserSize);
                    commonStuff.HideBar(EraserSize_Panel);
                }
            });
        }

       // Runs after Brush_Size is read and draws the third preset as selected, each icon at half
       // its preset; integer division rounds down, so 3*Brush_Size/2 is 37 when Brush_Size is 25.
       BrushSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size/2 ,Brush_Size));
       BrushSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2*Brush_Size/2 , Brush_Size));
       BrushSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3*Brush_Size/2 , Brush_Size));
       BrushSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4*Brush_Size/2 , Brush_Size));
       BrushSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5*Brush_Size/2 , Brush_Size));

       EraserSizes[0].setImageBitmap(commonStuff.BrushSizeIcon(Brush_Size/2 ,Brush_Size));
       EraserSizes[1].setImageBitmap(commonStuff.BrushSizeIcon(2*Brush_Size/2 , Brush_Size));
       EraserSizes[2].setImageBitmap(commonStuff.SelectedBrushSizeIcon(3*Brush_Size/2 , Brush_Size));
       EraserSizes[3].setImageBitmap(commonStuff.BrushSizeIcon(4*Brush_Size/2 , Brush_Size));
       EraserSizes[4].setImageBitmap(commonStuff.BrushSizeIcon(5*Brush_Size/2 , Brush_Size));


        true_btn.setOnClickListener(new TrueClickListener());

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBox.isChecked()){
                    // Stores the "checkbox" flag that onBackPressed reads, so later exits skip the
                    // warning panel.
                    SharedPreferences sharedPref = getSharedPreferences("cyletra",MODE_PRIVATE);
                    SharedPreferences.Editor editor =  sharedPref.edit();
                    editor.putBoolean("checkbox",true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // Set before calling onBackPressed so that call closes the activity even when the
                // box was left unchecked.
                FinishActivityFlag = 1;
                onBackPressed();

            }
        });
        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FinishActivityFlag stays 0 here, so the activity remains open and the next back
                // press shows the warning again.
                commonStuff.HidePop(Warning_Panel);

            }
        });


    }
    /**
     * position is 1-based (1 to 5); anything else indexes outside BrushSizes. Each icon shows half
     * the size its preset applies, and the selected one half the current size.
     */
    public  void BrushButtonsSelected(int position){
        for (int i = 0; i < BrushSizes.length;i ++) {
            BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon(((i + 1) * Brush_Size) / 2, Brush_Size));
        }
        BrushSizes[position-1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentBrushSize/2, Brush_Size));
    }

    /**
     * Same as BrushButtonsSelected for the eraser row, with the selected icon drawn at half of
     * CurrentEraserSize; position must be 1 to 5.
     */
    public void EraserButtonsSelected(int position){
        for (int i = 0; i < EraserSizes.length;i ++) {
            EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon(((i + 1) * Brush_Size) / 2, Brush_Size));
        }

        EraserSizes[position - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(CurrentEraserSize/2, Brush_Size));
    }



    /**
     * Returns a new ARGB_8888 bitmap of src's size: src is drawn, then the mask with DST_IN, which
     * keeps each pixel scaled by the mask's alpha, so mask alpha 0 gives a transparent pixel and
     * about half alpha leaves the colour about half opaque. The mask is drawn at its own size from
     * the top-left, so it must match src to cover it.
     */
    public Bitmap AlphaCut(Bitmap src, Bitmap mask) {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmOut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawBitmap(src, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(mask, 0, 0, paint);



        return bmOut;
    }

    /**
     * Returns a new bitmap of the input's size, made by shrinking it by factor and stretching it
     * back with filtering.
     */
    private Bitmap BlurBitmap(Bitmap image, int factor) {

      // Integer division: a 1280x960 image with factor = 10 shrinks to 128x96 and is stretched
      // back, which softens the mask edges. Each side must be at least factor pixels, or the first
      // scale gets a zero size, which createScaledBitmap rejects.
      int scaledWidth = image.getWidth()/factor;
        int scaledHeight = image.getHeight()/factor;
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        image =  Bitmap.createScaledBitmap( image , scaledWidth , scaledHeight , true);
        return Bitmap.createScaledBitmap(image , originalWidth , originalHeight , true);
    }


    /**
     * Keeps the original colours inside the softened mask and lays them over a grayscale copy
     * @param mask : mask drawn by the user
     * @return grayscale image with the masked area in colour
     */
    private Bitmap action(Bitmap mask) {
        Bitmap softMask = (BlurBitmap(mask , 10));
        Bitmap coloured = AlphaCut(Original_Bitmap, softMask);
        // Both the gray and the coloured layer are made from Original_Bitmap, so every apply
        // starts again from the loaded image, not from the previous result.
        Bitmap gray = sho_filters.toGrayscale(Original_Bitmap);
        return sho_filters.overlay(gray, coloured);
    }

    /**
     * Result has b's size but none of b's pixels: c is drawn unscaled at the top-left, so any part
     * of c beyond b's size is cut off and a smaller c leaves the rest transparent.
     */
    private Bitmap Textures_Fit(Bitmap b , Bitmap c){
        Bitmap resultBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(resultBitmap);

        comboImage.drawBitmap(c , 0, 0, null);
        return resultBitmap;
    }

    /**
     * With no stored "checkbox" preference and FinishActivityFlag still 0, a back press only shows
     * the warning panel; otherwise it runs the default back handling, plays the slide-out
     * animation and finishes.
     */
    @Override
    public void onBackPressed() {

        SharedPreferences sharedPref = getSharedPreferences("cyletra", MODE_PRIVATE);
        if(sharedPref.getBoolean("checkbox",false)){
            FinishActivityFlag = 1;
        }else{
            commonStuff.ShowPop(Warning_Panel);
        }
        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            finish();
        }
    }
    /**
     * The file name is fixed, so each save overwrites the previous bitmap.png.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {

        try {
            // Written to the app's private storage as a PNG; Edit receives only the file name,
            // under the extra key given as key.
            FileOutputStream fileOutputStream = openFileOutput("bitmap.png", MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

            fileOutputStream.close();
            // The bitmap is recycled straight after writing and must not be drawn again. On any
            // exception the error is logged, Edit is not started, and the activity stays open
            // and says so.
            bitmap.recycle();
            Intent intent = new Intent(Color_Splash.this, activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Posted through runOnUiThread because sendBitmap runs on SendTask's background
            // thread.
            runOnUiThread(() -> Toast.makeText(Color_Splash.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }

        // Reached only when the write and the start of Edit both succeeded.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        finish();
    }

    /**
     * Shows the progress overlay on the UI thread, runs sendBitmap in the background and hides the
     * overlay afterwards; the result string is always null.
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
        protected String doInBackground(Bitmap... bitmaps) {
            sendBitmap(bitmaps[0], Edit.class, "IMG");
            return null;
        }
    }

    class TrueClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Mask_bm is set only by the apply button, so saving is refused until apply has been
            // pressed at least once; the tutorial is shown instead. sendBitmap recycles what it
            // gets, so it gets a copy of FINAL_BITMAP, which imgv still shows.
            if(Mask_bm!=null) {
                new SendTask().execute(FINAL_BITMAP.copy(FINAL_BITMAP.getConfig(), false));
            }else{
                commonStuff.ShowPop(Tutorial_view);
            }

        }
    }

    class GotItClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            commonStuff.HidePop(Tutorial_view);

        }
    }

    class InfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            commonStuff.ShowPop(Tutorial_view);

        }
    }

    /**
     * Clears both tool highlights and click counters, so the next brush or eraser tap only selects
     * that tool. The recompute runs only while the canvas availability flag is true; in this file
     * brush and eraser taps set it and this handler clears it, so a second apply without picking a
     * tool only refreshes Mask_bm.
     */
    class BgsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ErasenumberOfclicks = 0;
            BrushnumberOfclicks = 0;
            brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));

            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));

            Mask_bm = canvasView.getScaleBitmap(Original_Bitmap.getWidth(),Original_Bitmap.getHeight());

            if (canvasView.getAvailability()) {
                new FireTask().execute(Mask_bm);
            }
            canvasView.setAvailability(false);
        }
    }

    class BrushClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Drawing mode shows the loaded image again; FINAL_BITMAP keeps the last result, which
            // confirm would still save.
            imgv.setImageBitmap(Original_Bitmap);
            canvasView.setBrush();
            canvasView.setBrushSize(CurrentBrushSize);
            canvasView.setAvailability(true);
            BrushnumberOfclicks++;



            brush_btn.setBackgroundResource(R.drawable.select);

            erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));

            if (BrushnumberOfclicks == 2) {

                commonStuff.ShowBar(BrushSize_Panel);

                BrushnumberOfclicks = 1;
            }

            ErasenumberOfclicks = 0;


        }
    }

    class EraserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            imgv.setImageBitmap(Original_Bitmap);

            ErasenumberOfclicks++;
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
     * Computes the splash into FINAL_BITMAP off the UI thread and puts it in imgv only in
     * onPostExecute, on the UI thread; the progress overlay covers the screen in between.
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
        protected String doInBackground(Bitmap... masks) {
            FINAL_BITMAP = action(masks[0]);
            return null;
        }
    }


    /**
     * Marks the tutorial as seen; it runs after every image load, so TutorialCheck shows the
     * tutorial automatically only on the first load.
     */
    private void TutorialMemory(){
        SharedPreferences sharedPref = getSharedPreferences("cyletra",MODE_PRIVATE);
        SharedPreferences.Editor editor =  sharedPref.edit();
        editor.putBoolean("colorfx_tut",true);
        editor.commit();
    }
    private void TutorialCheck(){
        SharedPreferences sharedPref = getSharedPreferences("cyletra",MODE_PRIVATE);
        if(sharedPref.getBoolean("colorfx_tut",false)){
            Tutorial_view.setVisibility(View.INVISIBLE);
        }else{
            commonStuff.ShowPop(Tutorial_view);
        }


    }


    @Override
    protected void onDestroy(){
        super.onDestroy();


    }
    /**
     * Recycles the three bitmaps and nulls them along with the helper objects, then requests
     * garbage collection; after this, code that touches those fields would find null.
     */
    private void ReleaseBitmapMemory(){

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

/*
 * Lets the user place a photo on a square canvas, fills the empty area with a blurred copy of the
 * photo, a solid color or a tiled pattern, and then hands the result to the Edit screen. onCreate
 * decodes the photo from a file named in the intent, builds a first composite and wires the
 * controls. Every control change sets the background mode and its index, then calls onBlurChange,
 * which runs BlurImageTask to rebuild FINAL_BITMAP off the UI thread and show it. The confirm
 * button runs SendTask, which writes FINAL_BITMAP to a file and starts Edit. Leaving goes through
 * a warning panel unless its checkbox preference was stored.
 */
package com.cyletra.SquarFit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyletra.Draw.Color_Adapter;
import com.cyletra.Edit.Edit;
import com.cyletra.Pattern_Adapter;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SquarFit extends Activity {

    private Slider Blur_Slider ;
    private ImageView BlurImgV,back_btn,true_btn,blur_btn,colors_btn,patterns_btn,color_down_btn,pattern_down_btn;
    /**
     * Color_Flag picks the background the rebuild task draws: 0 for the blurred photo, 1 for the
     * solid color at Color_Position in commonStuff.colors, and 3 for the pattern at
     * Pattern_Position in commonStuff.patterns. Blur_Intensity follows the slider, whose range is
     * 1 to 100. When FinishActivityFlag is 1, onBackPressed closes the screen.
     */
    private int Blur_Intensity = 50,Brush_Size = 100,screenHeight,Color_Flag = 0,Color_Position,Pattern_Position,FinishActivityFlag = 0;
    private LinearLayout Warning_Panel,Color_panel,Pattern_panel;
    private FrameLayout progressBarLayout;
    private GridView Color_Grid,Pattern_Grid;
    private ProgressView progressBar;
    private CommonStuff commonStuff = new CommonStuff();
    private SHO_Filters sho_filters = new SHO_Filters();

    private Button Warning_cancelbtn,Warning_setbtn;
    private CheckBox checkBox;

    /**
     * Original_Bitmap is the decoded input, and TopBitmap is the same object, drawn over the
     * background. BlurBitmap holds the background being built. After SquareLayers, FINAL_BITMAP is
     * that same bitmap with the photo painted onto it.
     */
    private Bitmap BlurBitmap,TopBitmap,FINAL_BITMAP,Original_Bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_squar_fit);

        BlurImgV             = (ImageView)findViewById(R.id.SquarFit_Blur_ImgV);
        Blur_Slider          = (Slider)findViewById(R.id.SquarFit_Blur_Slider);
        Warning_Panel        = (LinearLayout)findViewById(R.id.SquareFit_warning_panel);
        Color_panel          = (LinearLayout)findViewById(R.id.SquareFit_Color_panel);
        Pattern_panel        = (LinearLayout)findViewById(R.id.SquareFit_Pattern_panel);
        progressBar          = (ProgressView)findViewById(R.id.progressBarSquareFit);
        back_btn             = (ImageView)findViewById(R.id.SquareFit_Back_Btn);
        true_btn             = (ImageView)findViewById(R.id.SquareFit_True_Btn);
        colors_btn           = (ImageView)findViewById(R.id.SquareFit_colors_btn);
        patterns_btn         = (ImageView)findViewById(R.id.SquareFit_patterns_btn);
        blur_btn             = (ImageView)findViewById(R.id.SquareFit_blur_btn);
        color_down_btn       = (ImageView)findViewById(R.id.SquareFit_top_bar_colors_btn);
        pattern_down_btn     = (ImageView)findViewById(R.id.SquareFit_top_bar_pattern_btn);
        Color_Grid           = (GridView)findViewById(R.id.SquarFit_Color_Grid);
        Pattern_Grid         = (GridView)findViewById(R.id.SquareFit_pattern_Grid);
        Warning_cancelbtn    = (Button)findViewById(R.id.SquareFit_warning_closebtn);
        Warning_setbtn       = (Button)findViewById(R.id.SquareFit_warning_setbtn);
        checkBox             = (CheckBox)findViewById(R.id.Warning_CheckBox_Squarefit);
        progressBarLayout    = (FrameLayout)findViewById(R.id.progressBarSquareFit_Layout);

        Warning_Panel.setVisibility(View.INVISIBLE);
        progressBar.stop();
        progressBarLayout.setVisibility(View.INVISIBLE);
        Color_panel.setVisibility(View.INVISIBLE);
        Pattern_panel.setVisibility(View.INVISIBLE);
        Blur_Slider.setValueRange(1, 100, false);
        Blur_Slider.setValue(Blur_Intensity, false);

        // Replaces the field's starting 100 with the resource value; here it only sizes the color
        // swatch in Color_Icon.
        Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);
        // The display height in pixels.
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        if(getIntent().hasExtra("IMG")){
            // Returns null if the file can't be opened or decoded.
            Original_Bitmap = retrieveBitmap("IMG");

            // Square crop at the short side; the branches below enlarge it to the long side.
            BlurBitmap = ScaleSquare(Original_Bitmap);

            //Bitmap Width Bigger Than Height , its Landscape image
             if(Original_Bitmap.getWidth() > Original_Bitmap.getHeight()){
                 Original_Bitmap.getHeight();
                 Original_Bitmap.getWidth();
                 TopBitmap = Original_Bitmap;
                 // A 400x300 photo gives a 300x300 crop, which is scaled to 300+100 by 300+100,
                 // that is 400x400, so the photo spans the full width.
                 BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), BlurBitmap.getHeight() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), false);
                 FINAL_BITMAP = SquareLayers(BlurBitmap , TopBitmap);
                 BlurImgV.setImageDrawable(new BitmapDrawable(getResources(), FINAL_BITMAP));
             }
            //Bitmap Height Bigger Than Width , its Portrait image
            else if(Original_Bitmap.getWidth() < Original_Bitmap.getHeight()){
                Original_Bitmap.getWidth();
                Original_Bitmap.getHeight();
                TopBitmap = Original_Bitmap;
                // A 300x400 photo gives a 300x300 crop, which is scaled to 400x400, so the photo
                // spans the full height.
                BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), BlurBitmap.getHeight() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), false);
                FINAL_BITMAP = SquareLayers(BlurBitmap , TopBitmap);
                BlurImgV.setImageDrawable(new BitmapDrawable(getResources(), FINAL_BITMAP));
            }
            //Bitmap Is Square - Its No Need to Square ...
            else {
                // TopBitmap is left unset here. The rebuild task skips square photos, so it keeps
                // returning this bitmap.
                FINAL_BITMAP = Original_Bitmap;
                BlurImgV.setImageDrawable(new BitmapDrawable(getResources(), FINAL_BITMAP));
            }

            // The swatch starts on the first color, although the background starts in blur mode.
            colors_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[0])));

        }

        Blur_Slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                // Moving the slider returns to blur mode even after a color or pattern was chosen.
                // The preview is rebuilt only when the finger lifts.
                Blur_Intensity = newValue;
                Color_Flag = 0;
            }
        });

        Blur_Slider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    onBlurChange();
                }
                // Returning false leaves the event unconsumed, so the slider still handles the
                // drag itself.
                return false;
            }
        });

        blur_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Color_Flag = 0;
                commonStuff.ShowBar(Blur_Slider);
                onBlurChange();
            }
        });

        colors_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideBar(Blur_Slider);
                commonStuff.ShowPop(Color_panel);
            }
        });

        patterns_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideBar(Blur_Slider);
                commonStuff.ShowPop(Pattern_panel);
                // A fresh adapter is set each time the panel opens.
                Pattern_Grid.setAdapter(new Pattern_Adapter(SquarFit.this));
            }
        });

        pattern_down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideBar(Pattern_panel);
            }
        });

        color_down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideBar(Color_panel);
            }
        });

        Color_Grid.setAdapter(new Color_Adapter(this));
        Color_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                commonStuff.HidePop(Color_panel);
                Color_Position = position;
                // The index and flag are read later by the background task, so both are set before
                // onBlurChange runs.
                Color_Flag = 1;
                colors_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[Color_Position])));
                onBlurChange();
            }
        });

        Pattern_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                commonStuff.HidePop(Pattern_panel);
                Pattern_Position = position;
                // Mode 3 makes the next rebuild tile the chosen pattern.
                Color_Flag = 3;
                onBlurChange();
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SendTask reads FINAL_BITMAP in the background, after the rebuilds queued before it
                // (AsyncTask runs them one at a time).
                new SendTask().execute();
            }
        });

        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a checked box is stored; the preference is never cleared on this screen.
                if(checkBox.isChecked()){
                    SharedPreferences.Editor editor = getSharedPreferences("cyletra" , MODE_PRIVATE).edit();
                    editor.putBoolean("checkbox" , true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // Setting the flag before the call makes onBackPressed close the screen even when
                // the box was left unchecked.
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

        // The composite built above uses an unblurred crop; this first rebuild runs in blur mode
        // and replaces it.
        onBlurChange();

    }

    /**
     * Crops the centered square whose side is the shorter dimension. For 400x300 the offset is
     * 400/2 - 300/2 = 50, so columns 50 to 349 are kept; for 300x400, rows 50 to 349 are kept.
     * With an odd difference, such as 301x300, the offset is 0 and the spare column falls on the
     * right.
     */
    public static Bitmap ScaleSquare(Bitmap input){
        if(input.getWidth() >= input.getHeight()){
            return Bitmap.createBitmap(input,input.getWidth()/2 - input.getHeight()/2,0,input.getHeight(),input.getHeight());
        }
        return Bitmap.createBitmap(input,0,input.getHeight()/2 - input.getWidth()/2,input.getWidth(),input.getWidth());
    }

    /**
     * Reads a file name from the intent extra under key, opens that file in the app's private
     * storage and decodes it. Any exception is printed and null is returned.
     */
    public Bitmap retrieveBitmap(String key){
        Bitmap bitmap = null;
        try {
            FileInputStream fin = this.openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(fin);
            fin.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws top unscaled at the center of background and returns background itself, so it is
     * changed in place. For a 400x300 photo on a 400x400 background, top lands at y =
     * 50.
     */
    private Bitmap SquareLayers(Bitmap background , Bitmap top){
        final Canvas canvas = new Canvas(background);
        if(top.getWidth() > top.getHeight()){
            canvas.drawBitmap( top, 0, (background.getHeight()-top.getHeight())/2 , null) ;
        }
        else {
            canvas.drawBitmap( top, (background.getWidth() - top.getWidth())/2, 0 , null) ;
        }
        return background;
    }

    /**
     * Round swatch of side Brush_Size*5: a filled circle with a 2px gray outline. With a ratio of
     * 100 it is 500x500, centered at 250, with radii 248 and 247.
     */
    private Bitmap Color_Icon(int color){
        Bitmap output = Bitmap.createBitmap(Brush_Size*5 , Brush_Size*5 , Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle((Brush_Size*5/2) , Brush_Size*5/2 , (Brush_Size*5/2)-2 , paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2f);
        canvas.drawCircle((Brush_Size*5/2) , Brush_Size*5/2 , (Brush_Size*5/2)-3 , paint);
        return output;
    }

    /**
     * Uses only the size and config of Original. The result is a new bitmap of that size filled
     * with one color.
     */
    private Bitmap ColorBG(int color , Bitmap Original){
        Bitmap output = Bitmap.createBitmap(Original.getWidth(), Original.getHeight(), Original.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0,0,Original.getWidth(),Original.getHeight(),paint);
        return output;
    }

    /**
     * Decodes the pattern drawable at Position in commonStuff.patterns and tiles it over a new
     * bitmap the size of Original, repeating in both directions from the top-left corner.
     */
    private Bitmap PatternBG(int Position , Bitmap Original){
        Bitmap output = Bitmap.createBitmap(Original.getWidth(), Original.getHeight(), Original.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), commonStuff.patterns[Position]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawRect(0, 0, Original.getWidth(), Original.getHeight(), paint);
        return output;
    }

    /**
     * Each call starts a new task. Its result reaches the ImageView in onPostExecute on the UI
     * thread.
     */
    public void onBlurChange(){
        new BlurImageTask().execute();
    }

    @Override
    protected void onPostResume() {
        // Rebuilds on every resume, so the preview matches the current mode after returning to the
        // screen.
        onBlurChange();
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        // Without the stored preference, the first press shows the warning panel and, with
        // FinishActivityFlag still 0, leaves the screen open. The panel's set button then sets the
        // flag and calls this method again.
        SharedPreferences shared = getSharedPreferences("cyletra", MODE_PRIVATE) ;
        if(!shared.getBoolean("checkbox" , false)){
            commonStuff.ShowPop(Warning_Panel);
        }
        else
        {
            FinishActivityFlag = 1;
        }
        if(FinishActivityFlag == 1){
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Rebuilds the composite in the background from Original_Bitmap and the current mode fields.
     * It writes BlurBitmap and FINAL_BITMAP and returns FINAL_BITMAP for display.
     */
    private class BlurImageTask extends AsyncTask< Void , Void , Bitmap > {

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            BlurImgV.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Square photos skip every branch and get FINAL_BITMAP back unchanged.
            if(Original_Bitmap.getHeight() > Original_Bitmap.getWidth() || Original_Bitmap.getHeight() < Original_Bitmap.getWidth()) {

                if (Color_Flag == 0){
                    // The blur runs on a fresh square crop. The blurred result is then combined
                    // with a second fresh crop through commonStuff.OverlayBitmap.
                    BlurBitmap = sho_filters.Shoblur(ScaleSquare(Original_Bitmap), Blur_Intensity, SquarFit.this);
                    BlurBitmap = commonStuff.OverlayBitmap(ScaleSquare(Original_Bitmap), BlurBitmap);
                    if(Original_Bitmap.getWidth() > Original_Bitmap.getHeight()) {
                        BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), BlurBitmap.getHeight() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), false);
                    }
                    else {
                        BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), BlurBitmap.getHeight() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), false);
                    }
                    // SquareLayers paints into the background it is given, so each rebuild starts
                    // from a newly made background instead of drawing over the last composite.
                    FINAL_BITMAP = SquareLayers(BlurBitmap , TopBitmap);
                }


                if (Color_Flag == 3) {
                    // Same enlarge-and-layer steps as blur mode, with a tiled pattern as the
                    // background.
                    BlurBitmap = PatternBG(Pattern_Position, ScaleSquare(Original_Bitmap));
                    if(Original_Bitmap.getWidth() > Original_Bitmap.getHeight()) {
                        BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), BlurBitmap.getHeight() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), false);
                    }
                    else {
                        BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), BlurBitmap.getHeight() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), false);
                    }
                    FINAL_BITMAP = SquareLayers(BlurBitmap , TopBitmap);
                }

                if (Color_Flag == 1) {
                    // Same steps again, with a solid fill of the chosen color as the background.
                    BlurBitmap = ColorBG(Color.parseColor(commonStuff.colors[Color_Position]), ScaleSquare(Original_Bitmap));
                    if(Original_Bitmap.getWidth() > Original_Bitmap.getHeight()) {
                        BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), BlurBitmap.getHeight() + (Original_Bitmap.getWidth() - BlurBitmap.getWidth()), false);
                    }
                    else {
                        BlurBitmap = Bitmap.createScaledBitmap(BlurBitmap, BlurBitmap.getWidth() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), BlurBitmap.getHeight() + (Original_Bitmap.getHeight() - BlurBitmap.getHeight()), false);
                    }
                    FINAL_BITMAP = SquareLayers(BlurBitmap , TopBitmap);
                }

            }


            // A flag value other than 0, 1 or 3 draws nothing new and returns the previous
            // composite.
            return FINAL_BITMAP;
        }
    }

    /**
     * Shows the progress view while the composite is saved and Edit is started. The generic
     * parameters go unused, because the task is run with no arguments.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String>{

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
            // Clears the "Native" extra from the shared Edit.Edit_Intent before the new picture is
            // sent.
            if(Edit.Edit_Intent.hasExtra("Native")){
                Edit.Edit_Intent.removeExtra("Native");
            }
            // A copy is sent, as the preview still shows FINAL_BITMAP.
            sendBitmap(FINAL_BITMAP.copy(FINAL_BITMAP.getConfig(), false), Edit.class, "IMG");
            return null;
        }
    }

    /**
     * Writes bitmap as a PNG to "bitmap.png" in private storage and passes only the file name
     * under key. It is recycled after writing, so the bitmap passed in can't be
     * drawn again. When writing or starting fails, the user is told and this screen stays open.
     */
    public void sendBitmap(Bitmap bitmap, Class activity , String key){
        try {
            // The file name is fixed, so each send overwrites the previous file.
            FileOutputStream fos = this.openFileOutput("bitmap.png", MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();

            Intent intent = new Intent(this , activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);

        }
        catch (Exception ex) {
            ex.printStackTrace();
            // This runs on the SendTask background thread, so the toast is posted to the UI
            // thread.
            runOnUiThread(() -> Toast.makeText(SquarFit.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        // Reached only after startActivity succeeds. It closes both the activity held in
        // Edit.Edit_Activity and this screen, leaving the newly started Edit.
        overridePendingTransition(R.anim.slide_in_right , R.anim.slide_out_left);
        Edit.Edit_Activity.finish();
        SquarFit.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Recycles each bitmap field that is set, nulls it, and then asks the runtime for garbage
     * collection.
     */
    private void ReleaseBitmapMemory(){
        if(Original_Bitmap != null) {
            Original_Bitmap.recycle();
            Original_Bitmap = null;
        }
        if(FINAL_BITMAP != null) {
            FINAL_BITMAP.recycle();
            FINAL_BITMAP = null;
        }
        if(TopBitmap != null) {
            TopBitmap.recycle();
            TopBitmap = null;
        }
        if(BlurBitmap != null) {
            BlurBitmap.recycle();
            BlurBitmap = null;
        }
        Runtime.getRuntime().gc();
        System.gc();

    }

}

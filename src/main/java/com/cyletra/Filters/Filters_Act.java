/*
 * Loads a bitmap whose private file name arrives in the launching intent, shows it, and lets the
 * user apply one of a row of filter buttons over it, with a slider setting how strongly the result
 * shows. Background AsyncTasks share the activity's bitmap fields: IconsTask renders a labelled
 * preview icon per button from a small square copy, FilterImageTask runs the chosen filter on the
 * full original and overlays it, and SaveTask writes the blended image to a PNG and starts Edit
 * with its name. Filter_ID links a button's index to its case in Filters_Choose, and back
 * navigation is gated by a warning panel unless a stored preference skips it.
 */
package com.cyletra.Filters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyletra.Edit.Edit;
import com.cyletra.Edit.Edit_Buttons;
import com.cyletra.Fx.Myfilters;
import com.cyletra.ImgView;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Filters_Act extends Activity {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Objects
    private Myfilters myfilters;                // Filters
    private SHO_Filters sho_filters;            // Icon rounding and bitmap processing


    //Image
    private ImgView imgV;                       // Effects View
    /**
     * Decoded from the file named by the "IMG" extra; it stays null when the extra is absent or
     * decoding fails, and every filter and overlay is computed from it.
     */
    private Bitmap Original_Bitmap;             // Original Bitmap Used For Every Thing ...
    /**
     * Full-size output of the chosen filter, written by FilterImageTask; Filters_Choose declares a
     * local of the same name, so only the task assigns this field.
     */
    private Bitmap Filtered_Bitmap;             // Filtered Bitmap
    private Bitmap Filtered_Bitmap_Opacity;     // Filtered Bitmap
    /**
     * The image the save button blends and saves: Filters_Choose sets it when given the original,
     * and FilterImageTask then replaces it with the overlay.
     */
    private Bitmap FINAL_BITMAP;                // FINAL Bitmap
    /**
     * Square copy scaled to the icon size; IconsTask runs every filter on it, which is far cheaper
     * than filtering the full image for each button.
     */
    private Bitmap Icon_Filtered_Bitmap;        // Bitmap Used For Creating Best Shape Icons
    /**
     * Alpha from 0 to 255, derived from the slider's 0 to 100 range.
     */
    private int Filter_Opacity = 0xFF;          // Filter Opacity


    //Layouts
    private LinearLayout Filters_view;       // Filters Carousel
    private LinearLayout Warning_Panel;         // Back Warning Panel
    private FrameLayout progressBarLayout;
    private Button Warning_cancelbtn;           // Warning Panel
    private Button Warning_setbtn;              // Warning Panel
    private ImageView back_btn, true_btn;
    private ImageView[] Filters_Buttons;              // Filters View Multi Buttons
    private Slider Filter_Opacity_Slider;       // Filter Opacity
    /**
     * Filled in button order on the background thread and read by index in onProgressUpdate, so
     * entry i is always the icon for button i; cleared once all icons are set.
     */
    private ArrayList<Bitmap> Icons_List = new ArrayList<>();
    private ProgressView progressBar;
    private CheckBox checkBox;


    //Dimens
    private int Filters_View_Icon_Size;
    private int Filters_View_Icon_Round_Size;
    private int Filters_View_Icon_Stroke_Size;

    //Integers
    private int Filter_ID = 0; // Filter ID As An Integer As A case number
    /**
     * Set to 1 when back navigation may finish the activity, either from the saved preference or
     * from the warning panel's confirm button.
     */
    int FinishActivityFlag = 0;
    private ImageView BGimgView;
    int Thread_Flag = 0;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //Objects
    private CommonStuff commonStuff = new CommonStuff();
    private Edit_Buttons edit_buttons = new Edit_Buttons();

    /**
     * Placeholder sizes used until the pre-draw listener measures the background view.
     */
    private int finalHeight = 100;
    private int finalWidth = 100;
    ///////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters_);

        //Get the Views
        imgV = findViewById(R.id.Filters_imageV);
        BGimgView = findViewById(R.id.Filters_BGImgv);
        Filter_Opacity_Slider = findViewById(R.id.Filter_Opacity_Seek);
        Filters_view = findViewById(R.id.Filters_Toolbar);
        Warning_Panel = findViewById(R.id.filters_warning_panel);
        progressBar = findViewById(R.id.progressBarFilters);
        Warning_cancelbtn = findViewById(R.id.filters_warning_closebtn);
        Warning_setbtn = findViewById(R.id.filters_warning_setbtn);
        checkBox = findViewById(R.id.Warning_CheckBox_Filters);
        back_btn = findViewById(R.id.Filters_Back_Btn);
        true_btn = findViewById(R.id.Filters_True_Btn);
        progressBarLayout = findViewById(R.id.progressBarFilters_Layout);

        // Hide Objects First
        Warning_Panel.setVisibility(View.INVISIBLE);
        progressBar.stop();
        progressBarLayout.setVisibility(View.INVISIBLE);


        // Icon size, corner radius and stroke width come from integer resources, so every icon
        // path below shares one geometry.
        Filters_View_Icon_Size = getResources().getInteger(R.integer.Filters_View_Icon_Size);
        Filters_View_Icon_Round_Size = getResources().getInteger(R.integer.Filters_View_Icon_Round_Size);
        Filters_View_Icon_Stroke_Size = getResources().getInteger(R.integer.Filters_View_Icon_Stroke_Size);

        // The slider works in percent; its listener converts that to an alpha value.
        Filter_Opacity_Slider.setValueRange(0, 100, true);


        myfilters = new Myfilters(Filters_Act.this);
        sho_filters = new SHO_Filters();

        // One ImageView per id listed in Edit_Buttons; the ids, colours and names arrays there are
        // all indexed by the same button number.
        Filters_Buttons = new ImageView[edit_buttons.Filters_Buttons_Ids.length];
        for (int i = 0; i < Filters_Buttons.length; i++) {
            Filters_Buttons[i] = findViewById(edit_buttons.Filters_Buttons_Ids[i]);
        }

        if (getIntent().hasExtra("IMG")) {
            Original_Bitmap = retrieveBitmap("IMG");

            // Before any filter runs, these fields refer to the same object as the original rather
            // than to copies.
            Filtered_Bitmap_Opacity = Original_Bitmap;


            FINAL_BITMAP = Original_Bitmap;


            Icon_Filtered_Bitmap = commonStuff.ScaleSquare(Original_Bitmap);
            // The false flag scales without bilinear filtering, which is enough for a small icon.
            Icon_Filtered_Bitmap = Bitmap.createScaledBitmap(Icon_Filtered_Bitmap, Filters_View_Icon_Size, Filters_View_Icon_Size, false);

            BGimgView.setImageDrawable(new BitmapDrawable(Resources.getSystem(), Original_Bitmap));
        }


        // Size the effects view to the measured background view
        BGimgView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // The listener removes itself first, so measuring and sizing happen on the
                        // first pre-draw only.
                        BGimgView.getViewTreeObserver().removeOnPreDrawListener(this);

                        finalHeight = BGimgView.getMeasuredHeight();
                        finalWidth = BGimgView.getMeasuredWidth();


                        // The effects view is given exactly the measured size of the background
                        // view and centred, so the two images line up.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
                        imgV.setLayoutParams(layoutParams);

                        // The preview is scaled with filtering to the measured size;
                        // FilterImageTask scales its result to the same size for the same reason.
                        imgV.setImage(Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, true));
                        imgV.setAvailability(true);

                        return true;
                    }
                });


        Filters_btns();


        Filter_Opacity_Slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                double value = newValue;

                // Computed as a double and truncated: 75 gives 191.25, so 191; 50 gives 127; 100
                // gives 255.
                Filter_Opacity = (int) (value * 255 / 100);

                // Only the view's display alpha changes here; no bitmap is rebuilt while dragging.
                imgV.setOpacity(Filter_Opacity);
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

                // Combines the original with the filtered result at the view's current opacity, so
                // the saved image matches what the slider shows. FINAL_BITMAP stays as it is, for a
                // second try after a failed save.
                new SaveTask().execute(commonStuff.OverlayBitmap(Original_Bitmap, adjustOpacity(FINAL_BITMAP, imgV.getOpacity())));
            }
        });


        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ticked box stores "checkbox" in the "cyletra" preferences, so later back
                // presses skip the panel; commit writes it synchronously.
                if (checkBox.isChecked()) {
                    SharedPreferences settings = getSharedPreferences("cyletra", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // The flag must be set before onBackPressed, or that call would just show the
                // panel again.
                FinishActivityFlag = 1;
                onBackPressed();
            }
        });

        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only hides the panel; the flag stays as it was, so the activity keeps
                // running.
                commonStuff.HidePop(Warning_Panel);
            }
        });


        // Until IconsTask finishes, every button shows the same rounded thumbnail of the
        // unfiltered image.
        Bitmap filters_img = sho_filters.roundCorner(commonStuff.ScaleSquare(Icon_Filtered_Bitmap), Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size);

        for (int i = 0; i < edit_buttons.Filters_Buttons_Ids.length; i++) {
            Filters_Buttons[i].setBackground(new BitmapDrawable(getResources(), filters_img));
        }

        // Started after the placeholders are set, so each progress update overwrites a placeholder
        // with that button's own icon.
        new IconsTask().execute();


    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // Setting Filters and View
    public Bitmap Filters_Choose(Bitmap original, int filter_id) {

        // Starts as null, so an id with no case returns null. Case 0 returns the full-size
        // original whatever bitmap is passed, which is why IconsTask builds icon 0 without calling
        // this.
        Bitmap Filtered_Bitmap = null;

        switch (filter_id) {

            // None
            case 0:
                Filtered_Bitmap = Original_Bitmap;
                break;

            case 1:
                Filtered_Bitmap = myfilters.Filter_1(original);
                break;
            case 2:
                Filtered_Bitmap = myfilters.Filter_2(original);
                break;
            case 3:
                Filtered_Bitmap = myfilters.Filter_3(original);
                break;
            case 4:
                Filtered_Bitmap = myfilters.Filter_4(original);
                break;
            case 5:
                Filtered_Bitmap = myfilters.Filter_5(original);
                break;
            case 6:
                Filtered_Bitmap = myfilters.Filter_6(original);
                break;
            case 7:
                Filtered_Bitmap = myfilters.Filter_7(original);
                break;
            case 8:
                Filtered_Bitmap = myfilters.Filter_8(original);
                break;
            case 9:
                Filtered_Bitmap = myfilters.Filter_9(original);
                break;
            case 10:
                Filtered_Bitmap = myfilters.Filter_10(original);
                break;
            case 11:
                Filtered_Bitmap = myfilters.Filter_11(original);
                break;
            case 12:
                Filtered_Bitmap = myfilters.Filter_12(original);
                break;
            case 13:
                Filtered_Bitmap = myfilters.Filter_13(original);
                break;
            case 14:
                Filtered_Bitmap = myfilters.Filter_14(original);
                break;
            case 15:
                Filtered_Bitmap = myfilters.Filter_15(original);
                break;
            case 16:
                Filtered_Bitmap = myfilters.Filter_16(original);
                break;
            case 17:
                Filtered_Bitmap = myfilters.Filter_17(original);
                break;
            case 18:
                Filtered_Bitmap = myfilters.Filter_18(original);
                break;
            case 19:
                Filtered_Bitmap = myfilters.Filter_19(original);
                break;
            case 20:
                Filtered_Bitmap = myfilters.Filter_20(original);
                break;
            case 21:
                Filtered_Bitmap = myfilters.Filter_21(original);
                break;
            case 22:
                Filtered_Bitmap = myfilters.Filter_22(original);
                break;
            case 23:
                Filtered_Bitmap = myfilters.Filter_23(original);
                break;
            case 24:
                Filtered_Bitmap = myfilters.Filter_24(original);
                break;
            case 25:
                Filtered_Bitmap = myfilters.Filter_25(original);
                break;
            case 26:
                Filtered_Bitmap = myfilters.Filter_26(original);
                break;
            case 27:
                Filtered_Bitmap = myfilters.Filter_27(original);
                break;
            case 28:
                Filtered_Bitmap = myfilters.Filter_28(original);
                break;
            case 29:
                Filtered_Bitmap = myfilters.Filter_29(original);
                break;
            case 30:
                Filtered_Bitmap = myfilters.Filter_30(original);
                break;
            case 31:
                Filtered_Bitmap = myfilters.Filter_31(original);
                break;
            case 32:
                Filtered_Bitmap = myfilters.Filter_32(original);
                break;
            case 33:
                Filtered_Bitmap = myfilters.Filter_33(original);
                break;
            case 34:
                Filtered_Bitmap = myfilters.Filter_34(original);
                break;
            case 35:
                Filtered_Bitmap = myfilters.Filter_35(original);
                break;
            case 36:
                Filtered_Bitmap = myfilters.Filter_36(original);
                break;
        }

        // A call on the full-size original replaces FINAL_BITMAP; the icon previews built in
        // IconsTask leave it alone.
        if (original == Original_Bitmap) FINAL_BITMAP = Filtered_Bitmap;

        return Filtered_Bitmap;
    }


    public void OnFilterClicked() {

        // Only reset here.
        Thread_Flag = 0;

        // The filter runs asynchronously, so the slider lines below are set before the new result
        // is shown.
        onFilterChange();
        // Default strength is 75 percent; ids 33 and 31 get 100 and ids 14 and 5 get 50, each
        // later check overriding the default.
        Filter_Opacity_Slider.setValue(75, false);
        if (Filter_ID == 33) Filter_Opacity_Slider.setValue(100, false);
        if (Filter_ID == 14) Filter_Opacity_Slider.setValue(50, false);
        if (Filter_ID == 31) Filter_Opacity_Slider.setValue(100, false);
        if (Filter_ID == 5) Filter_Opacity_Slider.setValue(50, false);
    }


    public void onFilterChange() {
        new FilterImageTask().execute();
    }


    public void Filters_btns() {

        for (int i = 0; i < Filters_Buttons.length; i++) {
            // The loop index is captured as a final copy, so each listener keeps its own button
            // number as the filter id.
            final int finalI = i;
            Filters_Buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Filter_ID = finalI;
                    FilterSelectedButton(Filter_ID);
                    OnFilterClicked();
                }
            });
        }
    }


    public void FilterSelectedButton(int id) {

        // The foreground image is cleared on every button, so at most one shows the selected
        // overlay.
        for (ImageView filters_button : Filters_Buttons) {
            filters_button.setImageBitmap(null);
        }

        // The overlay is drawn on top of whatever background the button has at that moment: the
        // shared placeholder if IconsTask has not reached it yet, otherwise its rendered icon.
        Filters_Buttons[id].setImageBitmap(Selected_Filter_Icon_Shape(((BitmapDrawable) Filters_Buttons[id].getBackground()).getBitmap(), edit_buttons.Filters_Buttons_Colors[id], edit_buttons.Filters_Buttons_Names[id]));

    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // For Moving Bitmap To Activity
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap = null;
        try {
            // The extra holds a file name in the app's private files directory, not image data;
            // any exception leaves the result null.
            FileInputStream is = openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    public Bitmap ScaleDownBitmap(Bitmap realImage) {

        // Scales so the longer side becomes 1280, keeping the aspect ratio; smaller images are
        // enlarged too.
        float ratio = (float) realImage.getWidth() / (float) realImage.getHeight();
        float maxBitmapResolutionAllowed = 1280;
        int width = realImage.getWidth();
        int height = realImage.getHeight();

        if (width > height) {
            // Landscape example: 4000x3000 gives height 3000/4000*1280 = 960 and width 1280.
            height = (int) ((float) height / (float) width * maxBitmapResolutionAllowed);
            width = (int) (maxBitmapResolutionAllowed);
            return Bitmap.createScaledBitmap(realImage, width, height, false);
        } else {
            // Portrait or square example: 3000x4000 has ratio 0.75, so height 1280 and width 960.
            height = (int) (maxBitmapResolutionAllowed);
            width = (int) (height * ratio);
            return Bitmap.createScaledBitmap(realImage, width, height, false);
        }
    }


    public Bitmap Filter_Icon_Shape(Bitmap bitmap, int color, String name) {
        // Labels the bitmap with a coloured band and its name, then squares it and rounds the
        // corners like the placeholder icons.
        return sho_filters.roundCorner(commonStuff.ScaleSquare(NameOnFilterIcon(bitmap, color, name)), Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size);
    }

    public Bitmap Selected_Filter_Icon_Shape(Bitmap bitmap, int color, String name) {
        // Same shaping as above, but with the full coloured disc used to mark the selected button.
        return sho_filters.roundCorner(commonStuff.ScaleSquare(SelectedNameOnFilterIcon(bitmap, color, name)), Filters_View_Icon_Round_Size, Filters_View_Icon_Stroke_Size);
    }

    public Bitmap SelectedNameOnFilterIcon(Bitmap originalBitmap, int color, String name) {

        // Drawing needs a mutable copy, and the button's current background stays unchanged.
        Bitmap bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);

        Paint p = new Paint();
        p.setColor(color);
        // The circle is centred with a radius equal to the width, so on a square icon it reaches
        // past the corners, which are only about 0.71 of a width from the centre, and covers the
        // whole image.
        canvas.drawCircle(originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2, originalBitmap.getWidth(), p);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        // The name is sized to about half the icon width; its baseline sits a sixth of the height
        // below centre, so on a 120 px icon it is at y = 60 + 20 = 80.
        p.setTextSize(determineMaxTextSize(name, (float) (originalBitmap.getWidth() * 0.5)));
        canvas.drawText(name, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2 + originalBitmap.getHeight() / 6, p);

        return bitmap;
    }

    public Bitmap NameOnFilterIcon(Bitmap originalBitmap, int color, String name) {

        Bitmap bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);

        Paint p = new Paint();
        p.setColor(color);
        // Alpha is forced to full after setColor, so the band is opaque whatever alpha the button
        // colour carries.
        p.setAlpha(0xFF);
        // The band covers the bottom third: on a 120 px icon it runs from y = 80 to 120.
        canvas.drawRect(0, originalBitmap.getHeight() - originalBitmap.getHeight() / 3, originalBitmap.getWidth(), originalBitmap.getHeight(), p);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(determineMaxTextSize(name, (float) (originalBitmap.getWidth() * 0.25)));
        // Text is sized to about a quarter of the width, with its baseline at height minus a
        // sixth, 100 on a 120 px icon, which is the band's midline.
        canvas.drawText(name, originalBitmap.getWidth() / 2, originalBitmap.getHeight() - originalBitmap.getHeight() / 6, p);

        return bitmap;
    }


    /**
     * Returns the first whole size, counting up from 1, at which the text measures at least
     * maxWidth, so the text can be slightly wider than the limit. An empty string measures 0, so
     * the name passed in must be non-empty for the loop to end.
     */
    private int determineMaxTextSize(String str, float maxWidth) {
        int size = 0;
        Paint paint = new Paint();

        do {
            paint.setTextSize(++size);
        } while (paint.measureText(str) < maxWidth);

        return size;
    }


    public Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        // A new blank bitmap of the same size and config is the target, so the source is never
        // altered.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        // Paint alpha scales every drawn pixel: 0xFF gives a full-strength copy and 0 a fully
        // transparent one.
        paint.setAlpha(opacity);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return mutableBitmap;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Back pressed Warning Panel
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getSharedPreferences("cyletra", 0);
        // Once the saved preference is true, back finishes at once without the panel.
        Boolean checkbox = prefs.getBoolean("checkbox", false);
        if (checkbox) {
            FinishActivityFlag = 1;
        } else commonStuff.ShowPop(Warning_Panel);


        if (FinishActivityFlag == 1) {
            // super.onBackPressed already finishes the activity; the slide animation is then set
            // for the transition back.
            super.onBackPressed();

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    // For Moving Bitmap From Activity

    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        // One fixed name, so each save overwrites the previous file and Edit reads it via the
        // "IMG" extra.
        String fileName = "bitmap.png";
        try {
            FileOutputStream fos = openFileOutput(
                    fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
            // The bitmap passed in is recycled after writing, so the caller must hand over one it
            // will not draw again.
            bitmap.recycle();
            Intent intent = new Intent(this, activity);
            intent.putExtra(key, fileName);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on SaveTask's worker thread, so the toast is posted to the UI thread; on
            // failure neither activity is finished.
            runOnUiThread(() -> Toast.makeText(Filters_Act.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        overridePendingTransition(0, 0);
        // Finishes the Edit activity held in a static field as well as this one, so the newly
        // started Edit instance is the one left open.
        Edit.Edit_Activity.finish();
        finish();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Bitmap to PNG bytes
    private byte[] BitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private Bitmap DoIcons(Bitmap Filtered_Bitmap, int filter_id) {
        // Labels the filtered icon with that button's colour and name from Edit_Buttons.
        return Filter_Icon_Shape(Filtered_Bitmap, edit_buttons.Filters_Buttons_Colors[filter_id], edit_buttons.Filters_Buttons_Names[filter_id]);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // The Asyncs

    private class FilterImageTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // The spinner stays visible until onPostExecute, covering the time the full-size
            // filter takes.
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            // Filter_ID is read when the task runs, not when the button was clicked. With the
            // default serial executor, queued tasks run one after another, and each applies
            // whatever id is current by then.
            Filtered_Bitmap = Filters_Choose(Original_Bitmap, Filter_ID);
            // Full alpha here; the strength the user sees comes later from the view's opacity, not
            // from this bitmap.
            Filtered_Bitmap_Opacity = adjustOpacity(Filtered_Bitmap, 0xFF);

            // The overlay replaces the FINAL_BITMAP that Filters_Choose just set, so saving uses
            // the composited image.
            FINAL_BITMAP = commonStuff.OverlayBitmap(Original_Bitmap, Filtered_Bitmap_Opacity);

            return FINAL_BITMAP;
        }


        @Override
        protected void onPostExecute(Bitmap finalBitmap) {
            super.onPostExecute(finalBitmap);

            // Scaled to the measured preview size before being handed to the view, matching the
            // base image set in the pre-draw listener.
            imgV.setEffectedImage(Bitmap.createScaledBitmap(finalBitmap, finalWidth, finalHeight, true));

            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);

        }
    }


    private class FilterOpacityTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {


            Filtered_Bitmap_Opacity = adjustOpacity(Filtered_Bitmap, Filter_Opacity);
            FINAL_BITMAP = sho_filters.ProcessingBitmap(Original_Bitmap, Filtered_Bitmap_Opacity, 9);

            return FINAL_BITMAP;
        }


        @Override
        protected void onPostExecute(Bitmap finalBitmap) {
            super.onPostExecute(finalBitmap);

        }
    }


    private class IconsTask extends AsyncTask<Bitmap, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {

            // Runs on a worker thread; on the default serial executor a FilterImageTask started
            // meanwhile waits until all icons are done.
            for (int i = 0; i < Filters_Buttons.length; i++) {
                // Button 0 is the unfiltered entry, and case 0 in Filters_Choose would return the
                // full-size original, so the small square is labelled directly.
                if (i == 0) {
                    Icons_List.add(Filter_Icon_Shape(Icon_Filtered_Bitmap, edit_buttons.Filters_Buttons_Colors[i], edit_buttons.Filters_Buttons_Names[i]));
                } else {
                    // The icon bitmap is not the original, so this call leaves FINAL_BITMAP
                    // untouched.
                    Icons_List.add(DoIcons(Filters_Choose(Icon_Filtered_Bitmap, i), i));
                }

                // Publishing the index lets the UI thread set each button's icon as soon as it is
                // ready instead of after the whole loop.
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Icons are added in index order, so the published index is also the list position.
            Filters_Buttons[values[0]].setBackground(new BitmapDrawable(getResources(), Icons_List.get(values[0])));

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing after the last update frees the icon references; the buttons keep their own
            // drawables.
            Icons_List.clear();
        }
    }


    private class SaveTask extends AsyncTask<Bitmap, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The spinner shows during the write and is hidden again in onPostExecute.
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
        protected Void doInBackground(Bitmap... bitmaps) {

            // The "Native" extra is removed from Edit's static intent before the new Edit activity
            // starts.
            if (Edit.Edit_Intent.hasExtra("Native")) {
                Edit.Edit_Intent.removeExtra("Native");
            }


            // Writes the PNG, starts Edit and finishes both activities from this worker thread;
            // failure handling is inside sendBitmap.
            sendBitmap(bitmaps[0], Edit.class, "IMG");
            return null;
        }
    }

    ////////////////////////////////////
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

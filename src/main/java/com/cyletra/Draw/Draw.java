/*
 * Lets the user paint over a picture and sends the combined result back to the editing screen.
 * onCreate calls init to bind views. It loads the picture named by the "IMG" extra through
 * retrieveBitmap. Once the image view has been measured, it sizes every working bitmap to that
 * view and adds a DrawingV on top. Click handlers change only the shared paint state of drawingV
 * (color, pattern shader, width, erase mode). DrawingV.onTouchEvent strokes paths into
 * canvasBitmap, and onDraw shows them with a magnifier near a top corner. The confirm button
 * scales canvasBitmap to the picture size, overlays it and hands it to SendTask, which calls
 * sendBitmap to write a PNG and open Edit.
 */
package com.cyletra.Draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyletra.Edit.Edit;
import com.cyletra.Pattern_Adapter;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Draw extends Activity {

    /**
     * Unit for all brush and eraser presets and their icons. init replaces this default with the
     * Brush_Size_ratio resource before any icon or preset size is computed.
     */
    private int Brush_Size = 100;
    private ImageView brush_btn, back_btn, true_btn, colors_btn, erase_btn, clear_btn, BrushSize1, BrushSize2, BrushSize3, BrushSize4, BrushSize5, EraserSize1, EraserSize2, EraserSize3, EraserSize4, EraserSize5;
    /**
     * Original_Bitmap is the loaded picture, possibly widened to screen width. OBitmap is that
     * picture scaled to the view, for the magnifier. canvasBitmap is the transparent stroke layer
     * at view size. PaintingBitmap receives a copy of the strokes on every DrawingV.onDraw.
     * bufferbm is the magnifier scratch area, larger than the view by CutScreenSize in each
     * direction.
     */
    private Bitmap Original_Bitmap, PaintingBitmap, canvasBitmap, bufferbm, OBitmap;
    /**
     * Set to 1 once the user confirms leaving, or when the skip-warning preference is on;
     * onBackPressed only finishes the activity when it is 1.
     */
    private int FinishActivityFlag;
    private LinearLayout Color_panel, Warning_Panel, Clear_Panel, ToolBar, EraserSize_Panel, BrushSize_Panel;
    private Button Warning_cancelbtn, Warning_setbtn, Clear_cancelbtn, Clear_setbtn;
    private ImageView Topbar_Colors_btn, Topbar_Patterns_btn, Color_panel_down_btn, imgv;
    private FrameLayout imgv_layout, progressBarLayout;
    private DrawingV drawingV;
    private GridView Color_Grid, Pattern_Grid;
    private ProgressView progressBar;
    private CommonStuff commonStuff;
    private Brush_Fx brush_fx;
    private ImageView[]
            BrushSizes = new ImageView[5], EraserSizes = new ImageView[5];
    /**
     * Tap counters that tell a first tap on the brush or eraser button (switch tool) from a repeat
     * tap (open its size panel). 1 means brush mode is active, 0 means erase mode was chosen last.
     */
    private int BrushnumberOfclicks = 1;
    private CheckBox checkBox;
    /**
     * CutScreenSize is the side of the square magnifier, set to a quarter of the measured view
     * width. CurrentBrushSize and CurrentEraserSize are reapplied with brushWidth whenever the
     * matching tool is selected.
     */
    private int CutScreenSize, CurrentBrushSize = 50, CurrentEraserSize = 30;
    /**
     * Last color picked from the grid, kept so a brush tap after erasing can restore it.
     */
    private String Current_Color = "#ffffff";
    private int ErasenumberOfclicks = 0;
    private FrameLayout.LayoutParams params;
    /**
     * Placeholders until the pre-draw listener stores the measured size of imgv. All working
     * bitmaps and the magnifier bounds use these values.
     */
    private int finalHeight = 300;
    private int finalWidth = 300;

    private Matrix matrix = new Matrix();
    Float scale = 1f;
    ScaleGestureDetector scaleGestureDetector;

    /**
     * Shader of the last chosen pattern, and a flag that is 1 while a pattern rather than a plain
     * color is the active brush fill. The flag lets the brush button put the pattern back after
     * ColorChange has cleared the shader.
     */
    private Shader Current_Shader;
    private int PatternMemory_Flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        FinishActivityFlag = 0;
        init();

        // Everything that draws, including drawingV itself, is only created inside this branch and
        // only after the first pre-draw pass.
        if (getIntent().hasExtra("IMG")) {
            Original_Bitmap = retrieveBitmap("IMG");
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            if (Original_Bitmap.getWidth() < width) {
                // Only widens: a 540 px wide picture on a 1080 px screen gives a ratio of 2.0 and
                // becomes 1080 px wide with its height doubled, truncated to int. A picture wider
                // than the screen is left as is.
                Float ratio = (float) width / Original_Bitmap.getWidth();
                Original_Bitmap = Bitmap.createScaledBitmap(Original_Bitmap, (int) (Original_Bitmap.getWidth() * ratio), (int) (Original_Bitmap.getHeight() * ratio), false);
            }
            imgv.setImageBitmap(Original_Bitmap);
            Pattern_Grid.setAdapter(new Pattern_Adapter(Draw.this));
            imgv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the setup run once; on a later draw it
                    // would replace drawingV and every working bitmap.
                    imgv.getViewTreeObserver().removeOnPreDrawListener(this);
                    finalHeight = imgv.getMeasuredHeight();
                    finalWidth = imgv.getMeasuredWidth();
                    params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
                    imgv_layout.setLayoutParams(params);
                    // The layout is set to exactly the measured size, so bitmaps made at that size
                    // map one to one onto view coordinates.
                    OBitmap = Bitmap.createScaledBitmap(Original_Bitmap, finalWidth, finalHeight, false);
                    PaintingBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                    canvasBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                    // For example, a width of 1080 gives a 270 px magnifier. bufferbm gets that
                    // margin added so a crop of that size starting at any touch point inside the
                    // view stays within the bitmap.
                    CutScreenSize = finalWidth / 4;
                    bufferbm = Bitmap.createBitmap(finalWidth + CutScreenSize, finalHeight + CutScreenSize, Bitmap.Config.ARGB_8888);
                    drawingV = new DrawingV(Draw.this);
                    imgv_layout.addView(drawingV);

                    // Replaces the constructor's default green with the first palette color,
                    // matching the color icon that init draws.
                    drawingV.ColorChange(Color.parseColor(commonStuff.colors[0]));
                    return true;
                }
            });
        }
        erase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From erase mode the first tap takes the counter from 0 to 1 and only switches
                // tools. A second tap reaches 2, opens the eraser size panel and drops back to 1,
                // so every later tap reopens it.
                ErasenumberOfclicks += 1;
                drawingV.brushWidth(CurrentEraserSize);
                erase_btn.setBackgroundResource(R.drawable.select);
                brush_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                if (ErasenumberOfclicks == 2) {
                    commonStuff.ShowBar(EraserSize_Panel);
                    ErasenumberOfclicks = 1;
                }
                BrushnumberOfclicks = 0;
                // Must come after brushWidth. erase() leaves the CLEAR transfer mode on the paint
                // until ColorChange resets it.
                drawingV.erase();
            }
        });
        brush_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingV.brushWidth(CurrentBrushSize);
                // At start the counter is already 1, so the first brush tap reaches 2 and opens
                // the size panel at once. After erasing, the counter is 0, so the first tap only
                // switches back to the brush.
                BrushnumberOfclicks++;
                brush_btn.setBackgroundResource(R.drawable.select);
                erase_btn.setBackgroundColor(Color.parseColor("#ffffff"));
                if (BrushnumberOfclicks == 2) {
                    commonStuff.ShowBar(BrushSize_Panel);
                    BrushnumberOfclicks = 1;
                }
                ErasenumberOfclicks = 0;
                // ColorChange clears both the CLEAR mode left by erasing and any shader, so a
                // pattern brush has to be reapplied just after.
                drawingV.ColorChange(Color.parseColor(Current_Color));
                if (PatternMemory_Flag == 1)
                    drawingV.paint.setShader(Current_Shader);
            }
        });
        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.ShowPop(Clear_Panel);
            }
        });
        colors_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.ShowPop(Color_panel);
            }
        });
        Pattern_Grid.setVisibility(View.INVISIBLE);
        Color_Grid.setAdapter(new Color_Adapter(Draw.this));
        Color_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PatternMemory_Flag = 0;
                // The color goes to the paint only in brush mode. In erase mode it is only stored
                // in Current_Color, and the next brush tap applies it.
                if (BrushnumberOfclicks == 1)
                    drawingV.ColorChange(Color.parseColor(commonStuff.colors[position]));
                commonStuff.HidePop(Color_panel);
                Current_Color = commonStuff.colors[position];
                colors_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[position])));
            }
        });
        Pattern_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The pattern is put on the paint right away, and a second shader from brush_fx is
                // kept in Current_Shader for restoring after ColorChange.
                PatternMemory_Flag = 1;
                commonStuff.HidePop(Color_panel);
                drawingV.SetPattern(commonStuff.patterns[position]);
                Current_Shader = brush_fx.setBrush_patt(commonStuff.patterns[position]);
                colors_btn.setImageBitmap(Patt_Icon(position));
            }
        });
        Topbar_Colors_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Color_Grid.setVisibility(View.VISIBLE);
                Pattern_Grid.setVisibility(View.INVISIBLE);
                Topbar_Colors_btn.setBackgroundResource(R.drawable.sticker_selected_btn);
                Topbar_Patterns_btn.setBackgroundResource(0);
            }
        });
        Topbar_Patterns_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Color_Grid.setVisibility(View.INVISIBLE);
                Pattern_Grid.setVisibility(View.VISIBLE);
                Topbar_Patterns_btn.setBackgroundResource(R.drawable.sticker_selected_btn);
                Topbar_Colors_btn.setBackgroundResource(0);
            }
        });
        Color_panel_down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideBar(Color_panel);
            }
        });

        // sizeIndex is copied into a final local so each listener keeps its own preset index.
        // Preset i sets a size of Brush_Size * (i + 1); for example, with Brush_Size 10, the third
        // button gives 30.
        for (int b = 0; b < BrushSizes.length; b++) {
            final int sizeIndex = b;
            BrushSizes[b].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CurrentBrushSize = Brush_Size * (sizeIndex + 1);
                    BrushButtonsSelected(sizeIndex + 1);
                    drawingV.brushWidth(CurrentBrushSize);
                    commonStuff.HideBar(BrushSize_Panel);
                }
            });
        }
        for (int b = 0; b < EraserSizes.length; b++) {
            final int sizeIndex = b;
            EraserSizes[b].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CurrentEraserSize = Brush_Size * (sizeIndex + 1);
                    EraserButtonsSelected(sizeIndex + 1);
                    drawingV.brushWidth(CurrentEraserSize);
                    commonStuff.HideBar(EraserSize_Panel);
                }
            });
        }
        // Icon radii are half of each preset size, and the third preset starts out drawn as
        // selected.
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
        true_btn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                // canvasBitmap is at view size, so the strokes are stretched to the size of the
                // possibly widened picture before OverlayBitmap combines them.
                Bitmap strokes = Bitmap.createScaledBitmap(canvasBitmap, Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), false);
                new SendTask().execute(commonStuff.OverlayBitmap(Original_Bitmap, strokes));
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Draw.this.onBackPressed();
            }
        });
        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the onBackPressed call just below already reads
                // the stored true value.
                if (checkBox.isChecked()) {
                    SharedPreferences pref = getSharedPreferences("cyletra", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // The flag makes the following onBackPressed call finish the activity even when
                // the box was left unchecked.
                FinishActivityFlag = 1;
                Draw.this.onBackPressed();
            }
        });
        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Warning_Panel);
            }
        });
        Clear_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Clear_Panel);
            }
        });
        Clear_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawingV.clear();
                commonStuff.HidePop(Clear_Panel);
            }
        });
    }

    /**
     * Must run before the listeners in onCreate, which index BrushSizes and EraserSizes and use
     * Brush_Size.
     */
    private void init() {
        // commonStuff must exist before the color icon below is drawn, and brush_fx before
        // DrawingV's constructor asks it for a shader.
        commonStuff = new CommonStuff();
        brush_fx = new Brush_Fx(getBaseContext());
        imgv = findViewById(R.id.Draw_imgv);
        imgv_layout = findViewById(R.id.Draw_layout);
        Color_Grid = findViewById(R.id.draw_Color_Grid);
        Pattern_Grid = findViewById(R.id.draw_pattern_Grid);
        Color_panel = findViewById(R.id.draw_fx_panel);
        BrushSize_Panel = findViewById(R.id.Draw_brush_size_panel);
        Warning_Panel = findViewById(R.id.draw_warning_panel);
        Clear_Panel = findViewById(R.id.draw_clear_panel);
        EraserSize_Panel = findViewById(R.id.Draw_eraser_size_panel);
        ToolBar = findViewById(R.id.Draw_Tool_bar);
        erase_btn = findViewById(R.id.draw_erase_btn);
        colors_btn = findViewById(R.id.draw_color_btn);
        clear_btn = findViewById(R.id.draw_clear_btn);
        brush_btn = findViewById(R.id.draw_brush_btn);
        true_btn = findViewById(R.id.Draw_True_Btn);
        back_btn = findViewById(R.id.Draw_Back_Btn);
        Warning_cancelbtn = findViewById(R.id.draw_warning_closebtn);
        Warning_setbtn = findViewById(R.id.draw_warning_setbtn);
        checkBox = findViewById(R.id.Warning_CheckBox_Draw);
        Clear_cancelbtn = findViewById(R.id.draw_clear_closebtn);
        Clear_setbtn = findViewById(R.id.draw_clear_setbtn);

        Topbar_Colors_btn = findViewById(R.id.draw_fx_top_bar_colors_btn);
        Topbar_Patterns_btn = findViewById(R.id.draw_fx_top_bar_pattern_btn);
        Color_panel_down_btn = findViewById(R.id.Draw_fx_panel_down_btn);

        progressBar = findViewById(R.id.progressBarDraw);
        progressBarLayout = findViewById(R.id.progressBarDraw_Layout);

        EraserSize1 = findViewById(R.id.Draw_EraserSize_1);
        EraserSize2 = findViewById(R.id.Draw_EraserSize_2);
        EraserSize3 = findViewById(R.id.Draw_EraserSize_3);
        EraserSize4 = findViewById(R.id.Draw_EraserSize_4);
        EraserSize5 = findViewById(R.id.Draw_EraserSize_5);
        BrushSize1 = findViewById(R.id.Draw_BrushSize_1);
        BrushSize2 = findViewById(R.id.Draw_BrushSize_2);
        BrushSize3 = findViewById(R.id.Draw_BrushSize_3);
        BrushSize4 = findViewById(R.id.Draw_BrushSize_4);
        BrushSize5 = findViewById(R.id.Draw_BrushSize_5);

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
        // Read after the arrays are filled but before any icon is drawn, so every icon and preset
        // in onCreate uses the resource value.
        Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);
        Color_panel.setVisibility(View.INVISIBLE);
        Warning_Panel.setVisibility(View.INVISIBLE);
        Clear_Panel.setVisibility(View.INVISIBLE);
        progressBar.stop();
        progressBarLayout.setVisibility(View.INVISIBLE);
        EraserSize_Panel.setVisibility(View.INVISIBLE);
        BrushSize_Panel.setVisibility(View.INVISIBLE);
        // Matches the initial brush color that the pre-draw listener sets from the same palette
        // entry.
        colors_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[0])));
        Topbar_Colors_btn.setBackgroundResource(R.drawable.sticker_selected_btn);
        brush_btn.setBackgroundResource(R.drawable.select);
    }

    /**
     * The extra holds the name of a file in the app's private storage, not image data. On any
     * exception, the stack trace is printed and null is returned. BitmapFactory also returns null
     * for undecodable data.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap = null;
        try {
            FileInputStream is = openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        SharedPreferences pref = getSharedPreferences("cyletra", MODE_PRIVATE);
        // With the skip-warning preference saved, leaving is immediate. Otherwise, the first back
        // press only shows the warning panel, and its confirm button sets the flag and calls back
        // in here.
        if (pref.getBoolean("checkbox", false))
            FinishActivityFlag = 1;
        else
            commonStuff.ShowPop(Warning_Panel);
        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Writes the image as PNG to the private file "bitmap.png" and passes that name under the
     * key extra. The bitmap is recycled once written, so callers must not use it afterwards.
     * Both this activity and the one held in Edit.Edit_Activity are finished once it is handed on;
     * if writing fails, both stay open.
     */
    public void sendBitmap(Bitmap bitmap, Class<?> activity, String key) {
        try {
            // Always the same private file name, so each send overwrites the previous result.
            FileOutputStream os = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            bitmap.recycle();
            Intent intent = new Intent(this, activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // This method runs from SendTask.doInBackground, so the toast is posted to the UI
            // thread.
            runOnUiThread(() -> Toast.makeText(Draw.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Edit_Activity is a static reference held by Edit; the screen that opened this one is
        // closed too, so the newly started Edit becomes the only editor left.
        Edit.Edit_Activity.finish();
        finish();
    }

    /**
     * Swatch of 5 * Brush_Size pixels square. The fill radius is inset by 2 and the outline by 3,
     * so the 2 px gray stroke stays inside the bitmap edge.
     */
    private Bitmap Color_Icon(int color) {
        Bitmap bitmap = Bitmap.createBitmap(Brush_Size * 5, Brush_Size * 5, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(((Brush_Size * 5) / 2), ((Brush_Size * 5) / 2), (Brush_Size * 5) / 2 - 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawCircle(((Brush_Size * 5) / 2), ((Brush_Size * 5) / 2), (Brush_Size * 5) / 2 - 3, paint);
        return bitmap;
    }

    /**
     * The argument indexes commonStuff.patterns. The circle is drawn at double size and scaled
     * down to 5 * Brush_Size.
     */
    private Bitmap Patt_Icon(int position) {
        Bitmap output = Bitmap.createBitmap(Brush_Size * 5 * 2, Brush_Size * 5 * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(brush_fx.setBrush_patt(commonStuff.patterns[position]));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(Brush_Size * 5, Brush_Size * 5, Brush_Size * 5, paint);
        return Bitmap.createScaledBitmap(output, (Brush_Size * 5), (Brush_Size * 5), false);
    }

    /**
     * Draws a 60 px square icon with a white disc of radius S + 1 and a 2 px gray ring at radius
     * S, both centered at 30. Radii above 29 are cut off at the bitmap edge.
     */
    private Bitmap BrushSizeIcon(int S) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(30, 30, S + 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawCircle(30, 30, S, paint);
        return bitmap;
    }

    /**
     * Same layout as BrushSizeIcon, but with the disc filled in the selection blue.
     */
    private Bitmap SelectedBrushSizeIcon(int S) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#4dd4f9"));
        canvas.drawCircle(30, 30, S + 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawCircle(30, 30, S, paint);
        return bitmap;
    }

    /**
     * Same layout as BrushSizeIcon, but with the disc filled in orange.
     */
    private Bitmap SelectedEraserSizeIcon(int S) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#f86233"));
        canvas.drawCircle(30, 30, S + 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawCircle(30, 30, S, paint);
        return bitmap;
    }

    /**
     * number is 1-based. Every preset is redrawn as unselected, at half the size it applies, and
     * then the chosen one is redrawn with half the current brush size as its radius.
     */
    public void BrushButtonsSelected(int number) {
        for (int i = 0; i < BrushSizes.length; i++) {
            BrushSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((((i + 1) * Brush_Size) / 2), Brush_Size));
        }
        BrushSizes[number - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(((CurrentBrushSize) / 2), Brush_Size));
    }

    /**
     * number is 1-based. Works like BrushButtonsSelected, but uses the eraser presets and
     * CurrentEraserSize, with the same selected-icon style as the brush.
     */
    public void EraserButtonsSelected(int number) {
        for (int i = 0; i < EraserSizes.length; i++) {
            EraserSizes[i].setImageBitmap(commonStuff.BrushSizeIcon((((i + 1) * Brush_Size) / 2), Brush_Size));
        }
        EraserSizes[number - 1].setImageBitmap(commonStuff.SelectedBrushSizeIcon(((CurrentEraserSize) / 2), Brush_Size));
    }


    /**
     * View laid over the picture that owns the stroke paint. Touches add to a Path that is stroked
     * into canvasBitmap. onDraw shows canvasBitmap and, while a finger is down, a magnified crop
     * of picture plus strokes.
     */
    public class DrawingV extends View {

        /**
         * MotionFlag is 1 between ACTION_DOWN and the end of the stroke. touchX and touchY are the
         * last point as ints, already shifted up by the finger offset. drawCanvas wraps
         * canvasBitmap and is rebuilt on each onDraw, so it is null until the first draw.
         */
        int MotionFlag = 0;
        float pointX, pointY;
        int touchX = 50, touchY = 50;
        private Path path;
        private Paint paint, circlePaint;
        private Canvas drawCanvas;

        public DrawingV(Context context) {
            super(context);
            path = new Path();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(40);
            // Rounds the joints between path segments with a 50 px radius, smoothing the polyline
            // built from move events.
            paint.setPathEffect(new CornerPathEffect(50));
            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setStrokeJoin(Paint.Join.ROUND);
            // Fills the magnifier background and its marker dot with the Empty_BG pattern, so
            // transparent areas in the crop show that pattern.
            circlePaint.setShader(brush_fx.setBrush_patt(brush_fx.Empty_BG));
        }

        public void brushWidth(int w) {
            paint.setStrokeWidth(w);
        }

        public void clear() {
            path.reset();
            // Only the stroke layer is emptied. The picture shown beneath is untouched.
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }

        public void SetPattern(int PatternID) {
            paint.setShader(new Brush_Fx(getBaseContext()).setBrush_patt(PatternID));
        }

        public void erase() {
            paint.setAlpha(255);
            // With CLEAR, every pixel the stroke covers in canvasBitmap becomes fully transparent,
            // whatever the color. This mode stays until ColorChange resets the xfermode.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        public void ColorChange(int color) {
            // Drops any pattern shader and the erase mode. setColor then sets all four ARGB
            // channels, so the alpha it ends with comes from the color.
            paint.setShader(null);
            paint.setXfermode(null);
            paint.setAlpha(0);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Copies the stroke layer into PaintingBitmap each frame, then shows it. drawCanvas is
            // assigned here, which is why drawing in onTouchEvent depends on an earlier draw pass.
            Canvas newbufferCanvas = new Canvas(PaintingBitmap);
            drawCanvas = new Canvas(canvasBitmap);
            newbufferCanvas.drawBitmap(canvasBitmap, 0, 0, null);
            canvas.drawBitmap(canvasBitmap, 0, 0, null);
            // While touching, show a magnified cut of the area under the finger in a top corner
            if (MotionFlag == 1) {
                // Points within 1 px of the edge are skipped. Inside the bounds, a crop from
                // (touchX, touchY) of side CutScreenSize ends at most CutScreenSize - 1 px past
                // the view size, which bufferbm has room for.
                if (touchY > 1 && touchY < (finalHeight - 1)) {
                    if (touchX > 1 && touchX < (finalWidth - 1)) {
                        Canvas newbuffer = new Canvas(bufferbm);
                        newbuffer.drawRect(0, 0, finalWidth + CutScreenSize, finalHeight + CutScreenSize, circlePaint);
                        // The picture and strokes are offset by half the magnifier size. The crop
                        // starting at the touch point therefore covers half a magnifier on each
                        // side of the finger.
                        newbuffer.drawBitmap(OBitmap, CutScreenSize / 2, CutScreenSize / 2, null);
                        newbuffer.drawBitmap(canvasBitmap, CutScreenSize / 2, CutScreenSize / 2, null);
                        newbuffer.drawCircle(CutScreenSize / 2, CutScreenSize / 2, 10, circlePaint);
                        Bitmap cutbitmap = Bitmap.createBitmap(bufferbm, touchX, touchY, CutScreenSize, CutScreenSize);
                        // The crop normally sits at the top right. It moves to the top left only
                        // when the finger is near the top but clear of the left corner; for
                        // example, with a width of 1080 and a 270 crop, that means x above 320 and
                        // y below 320.
                        if (touchX > (CutScreenSize + 50) && touchY < (CutScreenSize + 50))
                            canvas.drawBitmap(cutbitmap, 0, 0, null);
                        else
                            canvas.drawBitmap(cutbitmap, (finalWidth - CutScreenSize), 0, null);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Strokes land 20 px above the real touch, so the line shows just above the fingertip.
            int finger = 20;
            // Any touch on the canvas hides the color popup and both size panels.
            commonStuff.HidePop(Color_panel);
            commonStuff.HideBar(EraserSize_Panel);
            commonStuff.HideBar(BrushSize_Panel);
            pointX = event.getX();
            pointY = event.getY() - finger;
            touchX = (int) pointX;
            touchY = (int) pointY;
            // getAction is unmasked, so second-finger pointer events fall to the default and are
            // not consumed. A cancelled stroke ends as if the finger lifted.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(pointX, pointY);
                    MotionFlag = 1;
                    // Returning true here is what keeps MOVE and UP events coming for this stroke.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(pointX, pointY);
                    // The whole path so far is stroked again on each move, with the current paint.
                    drawCanvas.drawPath(path, paint);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    MotionFlag = 0;
                    // The finished path is stroked once more and then reset, so the next stroke
                    // starts a new path and earlier strokes stay only in canvasBitmap.
                    drawCanvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and show, then hide, the progress
     * overlay. The file writing in sendBitmap happens in doInBackground.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {

        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Removes the "Native" extra from the Intent that Edit keeps statically before the new
            // image is handed over.
            if (Edit.Edit_Intent.hasExtra("Native")) {
                Edit.Edit_Intent.removeExtra("Native");
            }
            // sendBitmap recycles the overlay bitmap after writing it, so it must not be touched
            // once this returns.
            sendBitmap(params[0], Edit.class, "IMG");
            return null;
        }
    }


    /**
     * Preview of a brush size: a disc of diameter CurrentSize centered in a square of the
     * Draw_Brush_Panel_Size dimension. The shader is taken from Current_Shader once, at
     * construction.
     */
    public class BrushSizeView extends View {
        Paint paint;
        int CurrentSize = 50;
        /**
         * Read from resources when the view is created; the disc is centered at half this size.
         */
        int BrushPanelSize = getResources().getDimensionPixelSize(R.dimen.Draw_Brush_Panel_Size);

        public BrushSizeView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setShader(Current_Shader);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.FILL);
        }

        public void SetBrushSize(int size) {
            CurrentSize = size;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle((BrushPanelSize / 2), (BrushPanelSize / 2), (CurrentSize / 2), paint);
        }
    }


    /**
     * Same disc preview as BrushSizeView, but always plain white and without a shader.
     */
    public class EraserSizeView extends View {
        Paint paint;
        int CurrentSize = 50;
        int BrushPanelSize = getResources().getDimensionPixelSize(R.dimen.Draw_Brush_Panel_Size);

        public EraserSizeView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.FILL);
        }

        public void SetBrushSize(int size) {
            CurrentSize = size;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle((BrushPanelSize / 2), (BrushPanelSize / 2), (CurrentSize / 2), paint);
        }
    }

    /**
     * Recycles each working bitmap that is present and nulls it, so calling it twice is harmless.
     * After it runs, DrawingV.onDraw, the magnifier and the confirm button cannot be used, since
     * they all read these fields.
     */
    private void ReleaseBitmapMemory() {
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        if (PaintingBitmap != null) {
            PaintingBitmap.recycle();
            PaintingBitmap = null;
        }
        if (bufferbm != null) {
            bufferbm.recycle();
            bufferbm = null;
        }
        if (Original_Bitmap != null) {
            Original_Bitmap.recycle();
            Original_Bitmap = null;
        }
        if (OBitmap != null) {
            OBitmap.recycle();
            OBitmap = null;
        }
        // Both calls only ask the runtime to collect garbage; neither guarantees that a collection
        // happens.
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Builds a square collage over a chosen background and hands the flattened result to Edit.
 * Pictures come from a file path in the "Native" extra or from a gallery pick. Each is framed by
 * BorderImage and placed in CollageView when the screen is narrower than 700 px, or in StickerView
 * otherwise. Picking a color or pattern sets Color_Flag and its position, then BGImageTask redraws
 * the shared BG_Bitmap. The confirm button merges foreground and background at 1280x1280, and
 * SendTask writes the result to bitmap.png before starting Edit. Leaving goes through a warning
 * panel unless the "checkbox" preference has been saved.
 */
package com.cyletra.Actions.Collage;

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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyletra.Draw.Brush_Fx;
import com.cyletra.Draw.Color_Adapter;
import com.cyletra.Edit.Edit;
import com.cyletra.Pattern_Adapter;
import com.cyletra.R;
import com.cyletra.Sticker.Sticker_lib.StickerView;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Collage extends AppCompatActivity {

    private ImageView BGImgV, colors_btn, patterns_btn, down_btn, Add_btn, BG_btn;
    private FrameLayout.LayoutParams params;
    private GridView Color_Grid, Pattern_Grid;
    private LinearLayout Warning_Panel, Color_panel;
    private CommonStuff commonStuff = new CommonStuff();
    private Button Warning_cancelbtn, Warning_setbtn;
    private CheckBox checkBox;
    private ImageButton back_btn;
    private ImageView true_btn;

    private int Brush_Size = 100;
    /**
     * Color_Flag records which background kind was picked last, and Color_Position indexes
     * commonStuff.colors. Index 13 gives the first background and the first BG_btn icon.
     */
    private int Color_Flag = 1, Color_Position = 13;
    /**
     * FinishActivityFlag is set to 1 by the warning's confirm button or by the saved preference.
     * Only then does onBackPressed close the activity.
     */
    private int FinishActivityFlag = 0, Pattern_Position;
    private int screenWidth;
    /**
     * BG_Bitmap is shared between BGImageTask, which replaces it on every change, and the confirm
     * button, which replaces it with a 1280x1280 copy.
     */
    private Bitmap BG_Bitmap;
    private FrameLayout progressBarLayout;
    private CollageView collageView;
    private StickerView collageView_sticker;
    private ProgressView progressBar;
    private final int GALLERY_REQ = 111;
    /**
     * SMALL is fixed in onCreate. It picks which of the two views receives pictures and which one
     * is flattened on confirm.
     */
    private boolean SMALL = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage2);

        BGImgV = (ImageView) findViewById(R.id.Collage_BGImgV_ImgV);
        Warning_Panel = (LinearLayout) findViewById(R.id.Collage_warning_panel);
        Color_panel = (LinearLayout) findViewById(R.id.Collage_Color_panel);
        progressBar = (ProgressView) findViewById(R.id.progressBarCollage);
        back_btn = (ImageButton) findViewById(R.id.Collage_Back_Btn);
        true_btn = (ImageView) findViewById(R.id.Collage_True_Btn);
        BG_btn = (ImageView) findViewById(R.id.Collage_BG_btn);
        colors_btn = (ImageView) findViewById(R.id.Collage_top_bar_colors_btn);
        patterns_btn = (ImageView) findViewById(R.id.Collage_top_bar_pattern_btn);
        Add_btn = (ImageView) findViewById(R.id.Collage_add_btn);
        down_btn = (ImageView) findViewById(R.id.Collage_color_screen_down_btn);
        Color_Grid = (GridView) findViewById(R.id.Collage_Color_Grid);
        Pattern_Grid = (GridView) findViewById(R.id.Collage_pattern_Grid);
        Warning_cancelbtn = (Button) findViewById(R.id.Collage_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Collage_warning_setbtn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Collage);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarCollage_Layout);

        Warning_Panel.setVisibility(View.INVISIBLE);
        progressBar.start();

        Color_panel.setVisibility(View.INVISIBLE);
        Pattern_Grid.setVisibility(View.INVISIBLE);
        colors_btn.setBackgroundResource(R.drawable.sticker_selected_btn);

        // The resource value replaces the initial 100. Both background icons are sized from it at
        // Brush_Size * 5 pixels.
        Brush_Size = getResources().getInteger(R.integer.Brush_Size_ratio);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The 1000x1000 bitmap only seeds the size and config. ColorBG and PatternBG copy both
        // from their input, so the background stays 1000x1000 until confirm.
        BG_Bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        collageView = (CollageView) findViewById(R.id.CollageView);
        collageView_sticker = (StickerView) findViewById(R.id.CollageView_Sticker);
        // The same square params, with side equal to the screen width, are given to both views so
        // either one fills the same centered area.
        params = new android.widget.FrameLayout.LayoutParams(screenWidth, screenWidth, Gravity.CENTER);
        collageView.setLayoutParams(params);
        collageView_sticker.setLayoutParams(params);
        collageView.setCloseIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close_c));

        BG_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[Color_Position])));

        // Small screens use the card collage view, larger ones the sticker view
        if (screenWidth < 700) {
            SMALL = true;
            collageView_sticker.setVisibility(View.GONE);
        } else {
            SMALL = false;
            collageView.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("Native")) {
            // The file is decoded into a square target of commonStuff.square on each side. Once
            // the framed picture is placed, the progress bar started above is stopped and its
            // overlay hidden.
            Glide.with(this).load(new File(getIntent().getStringExtra("Native"))).asBitmap().into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    if (SMALL) {
                        collageView.setCard(BorderImage(resource));
                    } else {
                        collageView_sticker.addSticker(BorderImage(resource));
                    }
                    progressBar.stop();
                    progressBarLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        Add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picked image comes back in onActivityResult under GALLERY_REQ.
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, GALLERY_REQ);
            }
        });

        BG_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.ShowPop(Color_panel);
            }
        });

        // Only one grid is visible at a time. The active tab gets the selected background, and
        // resource 0 clears the other tab's background.
        colors_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Color_Grid.setVisibility(View.VISIBLE);
                Pattern_Grid.setVisibility(View.INVISIBLE);
                colors_btn.setBackgroundResource(R.drawable.sticker_selected_btn);
                patterns_btn.setBackgroundResource(0);
            }
        });

        patterns_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Color_Grid.setVisibility(View.INVISIBLE);
                Pattern_Grid.setVisibility(View.VISIBLE);
                patterns_btn.setBackgroundResource(R.drawable.sticker_selected_btn);
                colors_btn.setBackgroundResource(0);
            }
        });

        down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideBar(Color_panel);
            }
        });

        Color_Grid.setAdapter(new Color_Adapter(Collage.this));
        // A color pick closes the panel, switches Color_Flag to 1, refreshes the BG_btn icon and
        // redraws the background from the new index.
        Color_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                commonStuff.HidePop(Color_panel);
                Color_Position = position;
                Color_Flag = 1;
                BG_btn.setImageBitmap(Color_Icon(Color.parseColor(commonStuff.colors[Color_Position])));
                onBGChange();
            }
        });

        Pattern_Grid.setAdapter(new Pattern_Adapter(Collage.this));
        // A pattern pick does the same with flag 3, so the next BGImageTask draws from
        // commonStuff.patterns at this position.
        Pattern_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                commonStuff.HidePop(Color_panel);
                Pattern_Position = position;
                Color_Flag = 3;
                BG_btn.setImageBitmap(Patt_Icon(position));
                onBGChange();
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

                // Only the view chosen by SMALL holds the pictures, so that is the one flattened.
                Bitmap bitmap;
                if(SMALL){
                    bitmap = collageView.createBitmap();
                }else{
                    bitmap = collageView_sticker.createBitmap();
                }

                // Both layers are scaled to 1280x1280 so the overlay combines bitmaps of equal
                // size. The field BG_Bitmap now points to the enlarged copy.
                bitmap = Bitmap.createScaledBitmap(bitmap,1280,1280,true);
                BG_Bitmap = Bitmap.createScaledBitmap(BG_Bitmap,1280,1280,true);
                Bitmap result = commonStuff.OverlayBitmap(BG_Bitmap,bitmap);

                new SendTask().execute(result);
            }
        });

        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving "checkbox" as true makes every later back press skip the warning.
                if (checkBox.isChecked()) {
                    SharedPreferences lastStep = getSharedPreferences("cyletra", MODE_PRIVATE);
                    SharedPreferences.Editor lastStepEditor = lastStep.edit();
                    lastStepEditor.putBoolean("checkbox", true);
                    lastStepEditor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // The flag must be set before onBackPressed, or that call would just show the
                // warning again.
                FinishActivityFlag = 1;
                onBackPressed();
            }
        });

        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonStuff.HidePop(Warning_Panel);
            }
        });

        // This draws the first background, a plain color at index 13, because Color_Flag starts at
        // 1.
        onBGChange();
    }

    /**
     * Center-crops to a square whose side is the shorter dimension. For 400x300 the crop starts at
     * X = 200 - 150 = 50 with a side of 300. For 300x400 it starts at Y = 50.
     */
    public Bitmap ScaleSquare(Bitmap SRC_Bitmap) {

        Bitmap bitmap = SRC_Bitmap;
        int X = 0;
        int Y = 0;
        if(bitmap.getWidth() >= bitmap.getHeight())
            X = (bitmap.getWidth()/2) -(bitmap.getHeight()/2);
        else Y = (bitmap.getHeight()/2)-(bitmap.getWidth()/2);
        return Bitmap.createBitmap(bitmap,X,Y,(bitmap.getWidth() >= bitmap.getHeight())? bitmap.getHeight(): bitmap.getWidth(),(bitmap.getWidth() >= bitmap.getHeight())? bitmap.getHeight(): bitmap.getWidth());
    }

    /**
     * Reads the app-private file named by the intent extra under key. Any failure, including a
     * missing extra or file, is printed and yields null.
     */
    public Bitmap retrieveBitmap(String key) {

        Bitmap bitmap = null;
        try {
            FileInputStream inStream = openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(inStream);
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }


    /**
     * Draws Lr2 onto Lr1 in place and returns Lr1. A landscape Lr2 is centered vertically at x 0,
     * and any other is centered horizontally at y 0. For Lr1 100x100 and Lr2 100x60 the offset is
     * (100 - 60) / 2 = 20.
     */
    private Bitmap SquareLayers(Bitmap Lr1, Bitmap Lr2) {
        Canvas canvas = new Canvas(Lr1);
        if(Lr2.getWidth() > Lr2.getHeight()){
            canvas.drawBitmap(Lr2, 0, (Lr1.getHeight()-Lr2.getHeight())/2, null);
        }else {
            canvas.drawBitmap(Lr2, (Lr1.getWidth()-Lr2.getWidth())/2, 0, null);
        }

        return Lr1;
    }


    private Bitmap ColorBG(int color, Bitmap img) {

        // Only the width, height and config of img are used; its pixels are not copied into the
        // result.
        Bitmap bm = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
        Canvas c = new Canvas(bm);
        Paint mpaint = new Paint();
        mpaint.setColor(color);
        c.drawRect(0, 0, img.getWidth(), img.getHeight(), mpaint);

        return bm;
    }

    private Bitmap PatternBG(int pos, Bitmap img) {
        Bitmap bm = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
        Canvas c = new Canvas(bm);
        Paint mpaint = new Paint();
        Bitmap texture = BitmapFactory.decodeResource(getResources(), commonStuff.patterns[pos]);
        // REPEAT on both axes tiles the pattern texture across the whole rectangle, whatever its
        // size.
        mpaint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        c.drawRect(0, 0, img.getWidth(), img.getHeight(), mpaint);
        return bm;
    }

    @Override
    public void onBackPressed() {
        // Without the saved preference, the first press only shows Warning_Panel and keeps the
        // activity open.
        SharedPreferences lastStep = getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        boolean check_checkBox = lastStep.getBoolean("checkbox", false);
        if (check_checkBox == true) {
            FinishActivityFlag = 1;
        } else {
            commonStuff.ShowPop(Warning_Panel);
        }

        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Overwrites the private file bitmap.png and recycles the bitmap, so callers must not use it
     * afterwards. When writing fails, the activity stays open and says so.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        try {
            FileOutputStream fos = openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            Intent intent = new Intent(this, activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // sendBitmap is called from SendTask.doInBackground, so the toast is posted to the UI
            // thread.
            runOnUiThread(() -> Toast.makeText(Collage.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Draws a circle in a square icon of side Brush_Size * 5. With Brush_Size 20, the side is 100,
     * the fill radius 48 and the 2px grey ring radius 47, which keeps the ring inside the edge.
     */
    private Bitmap Color_Icon(int color) {

        Bitmap icon = Bitmap.createBitmap(Brush_Size * 5, Brush_Size * 5, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(icon);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        canvas.drawCircle((Brush_Size * 5) / 2, (Brush_Size * 5) / 2, ((Brush_Size * 5) / 2) - 2, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(2);
        canvas.drawCircle((Brush_Size * 5) / 2, (Brush_Size * 5) / 2, ((Brush_Size * 5) / 2) - 3, mPaint);

        return icon;
    }

    /**
     * Draws the pattern circle at double size, then scales it down to Brush_Size * 5 without
     * filtering.
     */
    private Bitmap Patt_Icon(int pos) {

        Bitmap bitmap = Bitmap.createBitmap(Brush_Size * 5 * 2, Brush_Size * 5 * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Brush_Fx brush_fx = new Brush_Fx(getBaseContext());
        paint.setShader(brush_fx.setBrush_patt(commonStuff.patterns[pos]));
        paint.setStyle(Paint.Style.FILL);
        // The center and radius are both Brush_Size * 5, so the circle touches all four edges of
        // the double-size canvas before it is scaled down.
        canvas.drawCircle(Brush_Size * 5, Brush_Size * 5, (Brush_Size * 5), paint);

        return Bitmap.createScaledBitmap(bitmap, Brush_Size * 5, Brush_Size * 5, false);
    }

    public void onBGChange() {
        new BGImageTask().execute();
    }

    /**
     * doInBackground redraws BG_Bitmap from Color_Flag. onPostExecute shows the field rather than
     * its parameter, which is the same object returned from doInBackground.
     */
    private class BGImageTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            BGImgV.setImageBitmap(BG_Bitmap);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // Color_Flag 3 selects a pattern background, 1 a plain color
            if (Color_Flag == 3) {
                BG_Bitmap = PatternBG(Pattern_Position, BG_Bitmap);
            }
            if (Color_Flag == 1) {
                BG_Bitmap = ColorBG(Color.parseColor(commonStuff.colors[Color_Position]), BG_Bitmap);
            }

            return BG_Bitmap;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick is ignored. When the result is RESULT_OK, data carries the picked
        // image's Uri.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {


                case GALLERY_REQ:
                    Uri selectedImage = data.getData();
                    progressBar.start();
                    progressBarLayout.setVisibility(View.VISIBLE);
                    // This loads the pick into the same square target as the "Native" extra and
                    // places it the same way. A failed load still stops the progress bar and hides
                    // its overlay.
                    Glide.with(Collage.this).load(selectedImage).asBitmap().into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            if (SMALL) {
                                collageView.setCard(BorderImage(resource));
                            } else {
                                collageView_sticker.addSticker(BorderImage(resource));
                            }
                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            progressBar.stop();
                            progressBarLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    break;

            }

        }
    }

    /**
     * Adds a 20 px white frame on each side, so a 500x500 source becomes 540x540.
     */
    private Bitmap BorderImage(Bitmap Source_map) {

        int BorderSize = 20;

        // RGB_565 has no alpha channel, and the source is drawn over the white fill, so
        // transparent areas of the source come out white.
        Bitmap bitmap = Bitmap.createBitmap(Source_map.getWidth() + (BorderSize * 2), Source_map.getHeight() + (BorderSize * 2), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        canvas.drawBitmap(Source_map, BorderSize, BorderSize, paint);

        return bitmap;
    }

    /**
     * onPreExecute shows the progress overlay before sendBitmap writes the file and starts Edit
     * under the key "IMG". onPostExecute hides the overlay again.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {
        @Override
        protected String doInBackground(Bitmap... bitmaps) {

            sendBitmap(bitmaps[0], Edit.class, "IMG");

            return null;
        }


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
    }
}

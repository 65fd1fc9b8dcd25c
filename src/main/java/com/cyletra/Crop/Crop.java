/*
 * Shows an image handed over by file name in the "IMG" extra inside a CropImageView, where the
 * user picks a frame ratio, rotates or flips it, then confirms or backs out. Confirming crops on
 * the UI thread and passes the result to SendTask. SendTask writes it to a private PNG, starts a
 * new Edit with that file name, and finishes both the old Edit instance and this screen. Backing
 * out goes through onBackPressed, which shows a warning panel unless the "checkbox" preference is
 * stored. The panel's confirm button sets FinishActivityFlag and calls onBackPressed again so the
 * screen closes.
 */
package com.cyletra.Crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.cyletra.Edit.Edit;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Crop extends Activity {

    public enum Direction { VERTICAL, HORIZONTAL }
    private CropImageView mCropView;
    private Bitmap Original_Bitmap;
    private ImageView true_btn,back_btn;
    private LinearLayout Warning_Panel;
    /**
     * 0 means a back press only shows the warning; 1 lets onBackPressed close the screen. It is
     * set to 1 by the stored preference or by the warning's confirm button and is never set back
     * to 0.
     */
    private int FinishActivityFlag=0;
    private Button Warning_cancelbtn,Warning_setbtn;
    private ProgressView progressBar;
    private FrameLayout progressBarLayout;
    private CheckBox checkBox;
    private ImageView Rot_CW_btn,Rot_CCW_btn,FlipV_btn,FlipH_btn;
    private ImageView Style_Square_Btn,Style_Free_Btn,Style_16_9_Btn,Style_9_16_Btn
            ,Style_3_4_Btn,Style_4_3_Btn,Style_2_3_Btn,Style_3_2_Btn;
    //arrays
    private ImageView [] Styles_btns  =new ImageView[8];
    private ImageView [] Trans_btns  =new ImageView[4];
    // Classes
    private CommonStuff commonStuff=new CommonStuff();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Warning_Panel = (LinearLayout) findViewById(R.id.Crop_warning_panel);
        progressBar=(ProgressView) findViewById(R.id.progressBarCrop);
        Warning_cancelbtn = (Button) findViewById(R.id.Crop_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.Crop_warning_setbtn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Crop);
        Style_Square_Btn = (ImageView)findViewById(R.id.Crop_Squar);
        Style_3_4_Btn = (ImageView)findViewById(R.id.Crop_3_4);
        Style_3_2_Btn = (ImageView)findViewById(R.id.Crop_3_2);
        Style_4_3_Btn = (ImageView)findViewById(R.id.Crop_4_3);
        Style_9_16_Btn = (ImageView)findViewById(R.id.Crop_9_16);
        Style_16_9_Btn = (ImageView)findViewById(R.id.Crop_16_9);
        Style_2_3_Btn = (ImageView)findViewById(R.id.Crop_2_3);

        Style_Free_Btn = (ImageView)findViewById(R.id.Crop_Free);
        FlipV_btn = (ImageView)findViewById(R.id.Crop_Flip_V);
        FlipH_btn = (ImageView)findViewById(R.id.Crop_Flip_H);
        Rot_CW_btn = (ImageView)findViewById(R.id.Crop_Rotate_CW);
        Rot_CCW_btn = (ImageView)findViewById(R.id.Crop_Rotate_CCW);
        true_btn = (ImageView)findViewById(R.id.Crop_True_Btn);
        back_btn = (ImageView)findViewById(R.id.Crop_Back_Btn);
        mCropView = (CropImageView) findViewById(R.id.cropImageView);

       progressBarLayout = (FrameLayout) findViewById(R.id.progressBarCrop_Layout);
       // The warning and the progress overlay start hidden; only onBackPressed shows the warning
       // and only SendTask shows the overlay.
       Warning_Panel.setVisibility(View.INVISIBLE);
       progressBar.stop();
       progressBarLayout.setVisibility(View.INVISIBLE);
        // buttons arraies
        Trans_btns[0]=Rot_CW_btn;
        Trans_btns[1]=Rot_CCW_btn;
        Trans_btns[2]=FlipV_btn;
        Trans_btns[3]=FlipH_btn;

        // The order here fixes the 1-based numbers passed to ButtonsSelected: Free=1, Square=2,
        // 3:4=3, 4:3=4, 3:2=5, 9:16=6, 16:9=7, 2:3=8.
        Styles_btns[0]=Style_Free_Btn;
        Styles_btns[1]=Style_Square_Btn;
        Styles_btns[2]=Style_3_4_Btn;
        Styles_btns[3]=Style_4_3_Btn;
        Styles_btns[4]=Style_3_2_Btn;
        Styles_btns[5]=Style_9_16_Btn;
        Styles_btns[6]=Style_16_9_Btn;
        Styles_btns[7]=Style_2_3_Btn;

        // Highlights the Free button to match the FREE crop mode set on the view below.
        ButtonsSelected(1);

        // Without the extra the view stays empty and Original_Bitmap stays null, which the flip
        // handlers check for.
        if (getIntent().hasExtra("IMG")) {

           // Null if the file can't be opened or decoded.
           Original_Bitmap=retrieveBitmap("IMG");
            mCropView.setImageBitmap(Original_Bitmap);
            // The frame can't shrink below 100dp, and it starts at half the image's size.
            mCropView.setMinFrameSizeInDp(100);
            mCropView.setInitialFrameScale(0.5f);
            mCropView.setCompressFormat(Bitmap.CompressFormat.PNG);
            mCropView.setCropMode(CropImageView.CropMode.FREE);
            mCropView.setHandleShadowEnabled(false);
        }
        //Styles
                Style_Square_Btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                        ButtonsSelected(2);
                    }
                });

        Style_3_4_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                ButtonsSelected(3);
            }
        });

        Style_Free_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCropView.setCropMode(CropImageView.CropMode.FREE);
                ButtonsSelected(1);
            }
        });

        Style_3_2_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The square and 3:4 buttons use preset crop modes; this button and the other
                // ratio buttons pass width and height to setCustomRatio.
                mCropView.setCustomRatio(3,2);
                ButtonsSelected(5);
            }
        });

        Style_4_3_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCropView.setCustomRatio(4,3);
                ButtonsSelected(4);
            }
        });

        Style_9_16_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCropView.setCustomRatio(9,16);
                ButtonsSelected(6);
            }
        });

        Style_16_9_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCropView.setCustomRatio(16,9);
                ButtonsSelected(7);
            }
        });

        Style_2_3_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCropView.setCustomRatio(2,3);
                ButtonsSelected(8);
            }
        });

        Rot_CW_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rotation is applied inside the view only; Original_Bitmap itself is not rotated.
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        });
        Rot_CCW_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            }
        });
        FlipH_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Flip builds a new mirrored copy and stores it back, so repeated flips compose
               // (two horizontal flips restore the image). Setting it on the view resets the
               // view's image. Without a loaded image there is nothing to flip.
               if (Original_Bitmap == null)
                   return;
               Original_Bitmap=flip(Original_Bitmap,Direction.HORIZONTAL);
                mCropView.setImageBitmap(Original_Bitmap);
            }
        });
        FlipV_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Original_Bitmap == null)
                    return;
                Original_Bitmap=flip(Original_Bitmap,Direction.VERTICAL);
                mCropView.setImageBitmap(Original_Bitmap);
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
                // The crop is taken here on the UI thread, using the current frame and rotation,
                // before the background task starts.
                new SendTask().execute(mCropView.getCroppedBitmap());
            }
        });




        Warning_setbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the box is ticked, "checkbox" is stored in the "cyletra" preferences so
                // later back presses skip the warning. commit writes it synchronously, before
                // onBackPressed reads it below.
                if(checkBox.isChecked())
                {
                    SharedPreferences.Editor editor = getSharedPreferences("cyletra", MODE_PRIVATE).edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                // The flag is set before onBackPressed so the screen closes even when the box was
                // left unticked.
                FinishActivityFlag=1;
                onBackPressed();
            }
        });
        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FinishActivityFlag is left unchanged, so the screen stays open.
                commonStuff.HidePop(Warning_Panel);
            }
        });

    }
    /**
     * The extra holds a file name in the app's private storage, not the image itself. Any
     * exception, such as a missing extra or file, is printed and null is returned; decodeStream
     * also gives null for data it can't decode.
     */
    public  Bitmap retrieveBitmap(String key) {
        Bitmap bm=null;
        try {
            FileInputStream fis = openFileInput(getIntent().getStringExtra(key));
            bm = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Always writes to the same private file "bitmap.png", overwriting the previous result. The
     * receiver gets that name under key.
     */
    public void sendBitmap(Bitmap bitmap,Class activity,String key){
        try {
            FileOutputStream fos = openFileOutput("bitmap.png", MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The bitmap is recycled once it is written, so the caller must not use it again.
            bitmap.recycle();

            // The new Edit is started before the old one is finished, so the edited image ends up
            // in a fresh instance.
            Intent home = new Intent(Crop.this, activity);
            home.putExtra(key, "bitmap.png");
            startActivity(home);

        } catch (Exception e) {
            e.printStackTrace();
            // sendBitmap runs inside doInBackground, so the Toast has to be posted to the UI
            // thread.
            runOnUiThread(() -> Toast.makeText(Crop.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        // Once the picture is handed on, the Edit instance held in Edit.Edit_Activity is finished,
        // and so is this screen, leaving only the newly started Edit. After a failure both stay.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        Edit.Edit_Activity.finish();
        finish();
    }

    // Asyns class
    private class SendTask extends AsyncTask<Bitmap,Context,String >
    {
        /**
         * Runs on the UI thread before doInBackground and shows the progress overlay while the
         * crop is saved.
         */
        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hides the overlay after both success and failure, because sendBitmap catches its own
            // exceptions.
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Removes the "Native" extra from the intent held in Edit.Edit_Intent before the
            // cropped picture is handed over.
            if(Edit.Edit_Intent.hasExtra("Native"))
                Edit.Edit_Intent.removeExtra("Native");
            sendBitmap(params[0],Edit.class,"IMG");
            return  null;
        }

    }
    /**
     * Tints all eight style icons dark, then tints the selected one orange. i is 1-based: for
     * example, 5 highlights Styles_btns[4], the 3:2 button. A value outside 1..8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void ButtonsSelected(int i)
    {
        for (ImageView x:Styles_btns
                ) {
            x.getDrawable().setColorFilter(Color.parseColor("#414e5c"), PorterDuff.Mode.SRC_IN);
        }
        Styles_btns[i-1].getDrawable().setColorFilter(Color.parseColor("#f9764d"), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Mirrors the image by scaling one axis by -1 and drawing into a new bitmap of the same size,
     * so with horizontal flipping the pixel at x=0 ends at x=width-1. src is returned unchanged
     * and is not recycled.
     */
    public static Bitmap flip(Bitmap src, Direction type) {
        // create new matrix for transformation
        Matrix matrix = new Matrix();
        // if vertical
        if(type == Crop.Direction.VERTICAL) {
            // y = y * -1
            matrix.preScale(1.0f, -1.0f);
        }
        // if horizonatal
        else if(type == Crop.Direction.HORIZONTAL) {
            // x = x * -1
            matrix.preScale(-1.0f, 1.0f);
            // unknown direction
        }else {
            // Reached only when type is null, since the enum has no other values.
            return src;
        }
        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @Override
    public void onBackPressed() {
        // Once "checkbox" is stored, the warning is never shown again and every back press closes
        // the screen.
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        if(prefs.getBoolean("checkbox",false))
        {   FinishActivityFlag=1;}
        else
            commonStuff.ShowPop(Warning_Panel);
        // With the flag still 0, a back press only shows the warning panel. With 1,
        // super.onBackPressed closes the screen and then the slide-back transition is applied.
        if (FinishActivityFlag==1)
        {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }
}

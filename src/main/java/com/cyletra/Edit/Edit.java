/*
 * Hosts the editing hub: it shows the picture it was started with, sends it to a tool activity, or
 * saves it as a JPEG and offers share targets. The source comes from the launching intent, either
 * as "IMG", a private file name written by sendBitmap, or as "Native", a file path loaded
 * asynchronously through Glide. A tool button stores its slot in classID, and SendProcess reloads
 * and scales the source. SendTask then writes it to "bitmap.png" and starts the activity in that
 * slot. The save button runs SaveProcess and SaveTask, which record the file name in nameofimage
 * for the share and home buttons. Back closes the rate panel, then the save screen, and only
 * leaves once the warning panel is confirmed.
 */
package com.cyletra.Edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyletra.Crop.Crop;
import com.cyletra.Draw.Draw;
import com.cyletra.Filters.Filters_Act;
import com.cyletra.First.first;
import com.cyletra.Mask.Mask;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.SquarFit.SquarFit;
import com.cyletra.Sticker.AddSticker;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Edit extends Activity
{
    /**
     * Preview of the picture being edited; it is filled in onCreate from whichever intent extra is
     * present.
     */
    ImageView imgV;

    ImageView Adj_btn, Crop_btn, Blur_btn, Sticker_btn, Text_btn, true_btn, back_btn, Filters_btn, Mask_btn, Draw_btn,SquarFit_Btn;
    SHO_Filters sho_filters;

    /**
     * Indexed by classID. Each editing button sets classID to the index of the activity it opens.
     * Slot 5 (Text) has no activity, so its button opens nothing.
     */
    private Class[] Activities_Classes = new Class[9];
    // for Intent
    public static Intent Edit_Intent;

    // for Filters And Scale
    Bitmap FINAL_BITMAP;
    // for close app
    int FinishActivityFlag = 0;
    // for Rate Screen and Save Screen
    private boolean RATE_SCREEN_SHOWN = false;
    private boolean SAVE_SCREEN_SHOWN = false;
    LinearLayout Rate_Screen;
    Button Rate_btn, Rate_cancel_btn;

    // for progressBar
    private FrameLayout progressBarLayout;
    com.rey.material.widget.ProgressView progressBar;
    // for Warning Message
    Button Warning_cancelbtn, Warning_setbtn;
    LinearLayout Warning_Panel;


    // for native file
    File nativeFile;

    private FrameLayout SaveScreen;
    private AdView BannerView, TestBannerView;
    private LinearLayout AdContainer;
    /**
     * Public static handle set in onCreate to the latest instance, so it can be reached without
     * passing a reference.
     */
    public static Edit Edit_Activity;
    private ImageView FBPaper_btn;
    private ImageView InstaPaper_btn;
    private ImageView Share_btn;
    private ImageView imgSaved;
    private ImageView Share_whatsapp;
    /**
     * File name of the last saved JPEG, set by SaveTask.doInBackground; the share and home buttons
     * build the path under PhotoEditorFilter from it, and it is null until a save has run.
     */
    private String nameofimage;
    private com.rey.material.widget.ImageView home_btn,back_saved_btn;
    private String RemoveAds_ID = "com.adremove";

    private TextView txtV;
    private File file;
    /**
     * Index into Activities_Classes chosen by the last tool button; SendProcess checks it on the
     * UI thread and SendTask reads it again on its worker thread.
     */
    private int classID = 0;
    private CommonStuff commonStuff = new CommonStuff();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_edit);
        Edit_Activity = this;
        AdContainer = (LinearLayout) findViewById(R.id.edit_Ad_Container);
        // Find View By ID
        imgV = (ImageView) findViewById(R.id.Edit_imageV);

        Adj_btn = (ImageView) findViewById(R.id.Edit_Adj_btn);
        Crop_btn = (ImageView) findViewById(R.id.Edit_Crop_btn);
        Blur_btn = (ImageView) findViewById(R.id.Edit_Blur_btn);
        Sticker_btn = (ImageView) findViewById(R.id.Edit_Sticker_btn);
        Text_btn = (ImageView) findViewById(R.id.Edit_Text_btn);
        Mask_btn =(ImageView) findViewById(R.id.Edit_Mask_btn);
        Draw_btn = (ImageView) findViewById(R.id.Edit_Draw_btn);
        SquarFit_Btn = (ImageView) findViewById(R.id.Edit_SquarFit_btn);

        Filters_btn = (ImageView) findViewById(R.id.Edit_Filter_btn);
        true_btn = (ImageView) findViewById(R.id.Edit_True_Btn);
        back_btn = (ImageView) findViewById(R.id.Edit_Back_Btn);

        Rate_Screen = (LinearLayout) findViewById(R.id.edit_rate_panel);
        Rate_btn = (Button) findViewById(R.id.edit_rate_setbtn);
        Rate_cancel_btn = (Button) findViewById(R.id.edit_rate_closebtn);

        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarEdit_Layout);
        // All overlays start hidden so they agree with the flags, which start false.
        progressBarLayout.setVisibility(View.INVISIBLE);

        Warning_cancelbtn = (Button) findViewById(R.id.edit_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.edit_warning_setbtn);
        Warning_Panel = (LinearLayout) findViewById(R.id.edit_warning_panel);
        progressBar = (com.rey.material.widget.ProgressView) findViewById(R.id.progressBarEdit);
        SaveScreen = (FrameLayout) findViewById(R.id.Edit_save_screen);
        SaveScreen.setVisibility(View.INVISIBLE);
        Warning_Panel.setVisibility(View.INVISIBLE);
        Rate_Screen.setVisibility(View.INVISIBLE);
        progressBar.stop();
        // Fills the button-to-activity table; slot 5 is left null, so SendProcess returns at once
        // for the Text button.
        Activities_Classes[0] = Filters_Act.class;
        Activities_Classes[1] = Adjustment.class;
        Activities_Classes[2] = Crop.class;
        Activities_Classes[3] = Tilt.class;
        Activities_Classes[4] = AddSticker.class;
        Activities_Classes[6] =Draw.class;
        Activities_Classes[7] = Mask.class;
        Activities_Classes[8] = SquarFit.class;

        sho_filters = new SHO_Filters();
        Edit_Intent = getIntent();
        // "IMG" branch: decode the private file synchronously, scale it down, then take a mutable
        // RGB_565 copy, which uses 2 bytes per pixel instead of ARGB_8888's 4.
        if (getIntent().hasExtra("IMG")) {
            FINAL_BITMAP = retrieveBitmap("IMG");
            FINAL_BITMAP = commonStuff.ScaleDownBitmap(FINAL_BITMAP);
            FINAL_BITMAP = FINAL_BITMAP.copy(Bitmap.Config.RGB_565, true);
            imgV.setImageDrawable(new BitmapDrawable(Resources.getSystem(), FINAL_BITMAP));
        }
        // "Native" branch: Glide decodes the file off the UI thread into a target of
        // commonStuff.square by commonStuff.square, with fitCenter keeping the aspect ratio, and
        // the preview is filled only when onResourceReady arrives.
        if (getIntent().hasExtra("Native")) {
            nativeFile = new File(getIntent().getStringExtra("Native"));
            Glide.with(this)
                    .load(nativeFile)
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square)
                    {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable)
                        {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed load leaves the preview empty and only shows the
                            // exception's message.
                            Toast.makeText(Edit.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                        {
                            FINAL_BITMAP = commonStuff.ScaleDownBitmap(bitmap);
                            imgV.setImageDrawable(new BitmapDrawable(Resources.getSystem(), bitmap));
                        }
                    });
        }



        // Each tool button sets classID before calling SendProcess, because SendProcess and
        // SendTask use whatever slot classID holds at that moment.
        Adj_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID = 1;
                SendProcess();
            }
        });
        Crop_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID = 2;
                SendProcess();
            }
        });
        Blur_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID = 3;
                SendProcess();
            }
        });
        Sticker_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID = 4;
                SendProcess();
            }
        });
        // Slot 5 has no activity, so this button sets classID and then SendProcess returns without
        // loading anything.
        Text_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                classID = 5;
                SendProcess();
            }
        });

        Mask_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                classID = 7;
                SendProcess();
            }
        });

        Draw_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                classID = 6;
                SendProcess();
            }
        });

        SquarFit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classID =8 ;
                SendProcess();
            }
        });

        Filters_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classID = 0;
                SendProcess();

            }
        });

        // Saving always starts from the intent's source again rather than from the preview.
        true_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SaveProcess();


            }
        });

        // Back on screen only asks for confirmation; nothing closes until the warning's confirm
        // button is tapped.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                commonStuff.ShowPop(Warning_Panel);
            }
        });
        // The flag is set before onBackPressed so that its final branch finishes the activity; if
        // the rate or save overlay is still flagged, that call only closes the overlay.
        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Warning_Panel);
                FinishActivityFlag=1;
                onBackPressed();
            }
        });

        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Warning_Panel);
            }
        });

        // Cancel leaves the "rate" preference unset, so SaveTask shows this panel again after the
        // next save.
        Rate_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Rate_Screen);
                RATE_SCREEN_SHOWN = false;           }
        });
        Rate_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Rate_Screen);
                // Storing "rate" as true keeps SaveTask.onPostExecute from showing the panel
                // again; commit writes synchronously before the store listing is opened through a
                // market: URI.
                SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("rate", true);
                editor.commit();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                RATE_SCREEN_SHOWN = false;
            }
        });

        // Requests a banner ad for the adView in the layout, using a default request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        imgSaved = (ImageView) findViewById(R.id.saved_imgV);
        FBPaper_btn = (ImageView) findViewById(R.id.FB_btn);
        InstaPaper_btn = (ImageView) findViewById(R.id.INS_btn);
        Share_btn = (ImageView) findViewById(R.id.Share_btn);
        Share_whatsapp=(ImageView) findViewById(R.id.Share_whatsapp);
        home_btn = (com.rey.material.widget.ImageView) findViewById(R.id.Saved_Home_Btn);
        back_saved_btn=(com.rey.material.widget.ImageView) findViewById(R.id.Saved_Back_Btn);

        txtV = (TextView) findViewById(R.id.Save_Path_TxtV);
        // The save screen is prepared now but stays hidden until SaveTask succeeds; the text shows
        // the external directory the JPEG goes to.
        Glide.with(this).load(R.drawable.saved).centerCrop().into(imgSaved);
        txtV.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoEditorFilter");

        // Every share button points at the file named by nameofimage, so it is meaningful only
        // after a successful save.
        FBPaper_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                createFBIntent();
            }
        });

        InstaPaper_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                String uriToImage = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/PhotoEditorFilter" +nameofimage;
                createInstagramIntent("image/*", uriToImage);
            }
        });
        Share_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriToImage =Environment.getExternalStorageDirectory() .getAbsolutePath() + "/PhotoEditorFilter"+nameofimage;
                createWhatsappIntent("image/*",uriToImage);
            }
        });
        Share_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                String uriToImage =Environment.getExternalStorageDirectory() .getAbsolutePath() + "/PhotoEditorFilter"+nameofimage;
                createShareIntent("image/*");
            }
        });

        // Finishes the activity held in first's static field, then starts first again with the
        // saved file as its "Native" extra and closes this editor.
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first.First_Activity.finish();
                File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoEditorFilter", nameofimage);
                Intent intent = new Intent(Edit.this, first.class);
                intent.putExtra("Native", savedFile.getPath());
                startActivity(intent);
                finish();
                System.gc();
            }
        });

        // Hides the save screen and clears its flag, returning to the editor without leaving it.
        back_saved_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HideSlider(SaveScreen);
                SAVE_SCREEN_SHOWN = false;
            }
        });

    }
    /**
     * Hands a bitmap to another activity through the private file "bitmap.png", and only the file
     * name goes in the extra under key. Each call overwrites that file. The bitmap is recycled
     * once written, so callers must not draw or reuse it afterwards.
     */
    public void sendBitmap(Bitmap bitmap, Class activity, String key) {
        // Writes lossless PNG (the quality argument does not affect PNG), closes the stream,
        // recycles the bitmap and then starts the target activity; any exception skips the start
        // but the transition animation is still applied.
        try {
            FileOutputStream fos = this.openFileOutput("bitmap.png",
                    Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            Intent intent = new Intent(this, activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reads back the file whose name is in this activity's intent extra under key. Returns null if
     * the extra, the file or the decode fails.
     */
    public Bitmap retrieveBitmap(String key)
    {
        // Opens the private file by the name found in the intent extra; a missing extra or file
        // and a failed decode all end in the catch or in decodeStream's null, so callers get null.
        Bitmap bitmap = null;
        try {
            FileInputStream is = this.openFileInput(getIntent().getStringExtra(
                    key));
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onBackPressed()
    {
        // Order of precedence: close the rate panel, else close the save screen, else show the
        // warning and leave only if it was already confirmed.
        if (RATE_SCREEN_SHOWN)
        {
            commonStuff.HidePop(Rate_Screen);
            RATE_SCREEN_SHOWN = false;
        }
        else if (SAVE_SCREEN_SHOWN)
        {
            commonStuff.HideSlider(SaveScreen);
            SAVE_SCREEN_SHOWN = false;
        }
        else
        {
            commonStuff.ShowPop(Warning_Panel);
             // Only the confirm button sets this flag, so a plain back press without it just shows
             // the warning panel.
             if (FinishActivityFlag==1) {
                 super.onBackPressed();
                 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                 finish();
             }
        }
    }

    /**
     * Draws src onto a new ARGB_8888 bitmap of the same size and puts the watermark, scaled by
     * src's width, in the bottom-right corner.
     */
    private Bitmap WaterMark(Bitmap src)
    {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        //get watermark and apply

        Bitmap wm = BitmapFactory.decodeResource(this.getResources(), R.drawable.pixbrush_wm);
        // Height-to-width ratio of the watermark, kept when it is rescaled; for a 400x100 mark sc
        // is 0.25.
        float sc= (float) wm.getHeight()/wm.getWidth() ;

        // Landscape sources get a mark one eighth of their width. Example: for 1200x800 and sc
        // 0.25 the mark becomes 150x37, because 0.25*150 is cut to 37.
        if (src.getWidth() > src.getHeight()) {
            wm = Bitmap.createScaledBitmap(wm, src.getWidth() / 8, (int)(sc*(src.getWidth() / 8)),true);
        }
        // Portrait and square sources get one sixth of their width. Example: for 600x900 and sc
        // 0.25 the mark becomes 100x25. The width is divided as an integer before multiplying.
        if (src.getWidth() < src.getHeight()) {
            wm = Bitmap.createScaledBitmap(wm, src.getWidth() / 6, (int)(sc*(src.getWidth() / 6)),true);
        }
        if (src.getWidth() == src.getHeight()) {
            wm = Bitmap.createScaledBitmap(wm, src.getWidth() / 6, (int)(sc*(src.getWidth() / 6)),true);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // Offsetting by the mark's size puts it flush with the bottom-right corner; in the
        // 1200x800 example it is drawn at (1050, 763).
        canvas.drawBitmap(wm, src.getWidth()-wm.getWidth(), src.getHeight()-wm.getHeight(), null);//draw watermark
        return result;
    }

    /**
     * Same hand-off as sendBitmap, plus a "FILE" extra with the given string, for a receiver that
     * also needs a file reference.
     */
    private void sendBitmapSave(Bitmap bitmap, Class activity, String key,String file) {
        try {
            FileOutputStream fos = this.openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            Intent intent = new Intent(this, activity);
            intent.putExtra(key, "bitmap.png");
            intent.putExtra("FILE",file);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /**
     * AsyncTask
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, File> {

        private ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress overlay is visible for
            // the whole write.
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the save screen. The rate panel also appears unless the "rate" preference is
         * already true, so it keeps appearing after each save until the user taps rate. When
         * nothing was saved, a toast says so and the editor stays as it was.
         */
        @Override
        protected void onPostExecute(File param) {

            // The progress overlay is removed first, whether or not a file came back.
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
            if (param == null) {
                Toast.makeText(Edit.this, "Could not save the picture", Toast.LENGTH_SHORT).show();
                return;
            }

            commonStuff.ShowPop(SaveScreen);
            SAVE_SCREEN_SHOWN = true;
            SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
            if (prefs.getBoolean("rate", false)) {
                Rate_Screen.setVisibility(View.INVISIBLE);
                RATE_SCREEN_SHOWN = false;
            } else {
                Rate_Screen.setVisibility(View.VISIBLE);
                RATE_SCREEN_SHOWN = true;
            }
        }

        @Override
        protected File doInBackground(Bitmap... params) {

            // Name built from a fixed prefix, a timestamp down to the millisecond field and
            // ".jpg"; two saves within the same millisecond would get the same name and the second
            // would overwrite the first.
            String timeStamp = new SimpleDateFormat("'PhotoEditorFilter_'yyyy-MM-dd_HH-mm-ss.S'.jpg'").format(new Date());
            // Set on the worker thread before the write, so nameofimage changes even when the save
            // then fails.
            nameofimage= timeStamp;
            File imageFile=new File(Environment.getExternalStorageDirectory() .getAbsolutePath() + "/PhotoEditorFilter",timeStamp);
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoEditorFilter");
            // The directory must exist before FileOutputStream opens the file, or the open throws
            // and the task returns null.
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(imageFile);
                // Quality 100 JPEG; only on success is the media scanner asked to index the file
                // so galleries pick it up.
                if (params[0].compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(imageFile);
                    mediaScanIntent.setData(contentUri);
                    Edit.this.sendBroadcast(mediaScanIntent);
                } else {
                    // A failed compress still falls through to close the stream, but the task then
                    // returns null.
                    imageFile = null;
                }
                // a failed close makes the saved file unusable
                try {
                    out.close();
                } catch (IOException e) {
                    return null;
                }
                return imageFile;
            } catch (Throwable t) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        return null;
                    }
                }
                t.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Runs sendBitmap on a worker thread so the PNG write does not block the UI, with the progress
     * overlay shown around it; its result is always null.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {

        @Override
        protected void onPreExecute()
        {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String param) {
            super.onPostExecute(param);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Uses the classID current when the worker runs and the "IMG" key that retrieveBitmap
            // in the next activity reads.
            sendBitmap(params[0], Activities_Classes[classID], "IMG");
            return null;
        }

    }

    /**
     * Reloads the source from the launching intent on every call instead of reusing FINAL_BITMAP,
     * because sendBitmap recycles the bitmap it is given. If both extras are present, both
     * branches run and two tasks start. A button whose slot has no activity sends nothing.
     */
    private void SendProcess()
    {
        // Guards empty slots; for classID 5 the lookup yields null and nothing is loaded or
        // started.
        if (Activities_Classes[classID] == null)
            return;
        // The "Native" path completes later in Glide's callback, so its SendTask starts after the
        // decode while an "IMG" send starts immediately.
        if (getIntent().hasExtra("Native"))
        {
            nativeFile = new File(getIntent().getStringExtra("Native"));
            Glide.with(this)
                    .load(nativeFile)
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square)
                    {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                        {
                            FINAL_BITMAP = commonStuff.ScaleDownBitmap(bitmap);
                            new SendTask().execute(FINAL_BITMAP);
                        }
                    });
        }
        if (getIntent().hasExtra("IMG")) {
            FINAL_BITMAP = retrieveBitmap("IMG");
            FINAL_BITMAP = commonStuff.ScaleDownBitmap(FINAL_BITMAP);
            new SendTask().execute(FINAL_BITMAP);
        }

    }
    /**
     * Mirrors SendProcess but runs SaveTask; with both extras present both branches run and two
     * JPEGs are saved, and nameofimage keeps the name of whichever task ran last.
     */
    private void SaveProcess()
    {
        if (getIntent().hasExtra("Native"))
        {
            nativeFile = new File(getIntent().getStringExtra("Native"));
            Glide.with(this)
                    .load(nativeFile)
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget<Bitmap>(commonStuff.square, commonStuff.square)
                    {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                        {
                            FINAL_BITMAP = commonStuff.ScaleDownBitmap(bitmap);
                            new SaveTask().execute(FINAL_BITMAP);
                        }
                    });
        }
        if (getIntent().hasExtra("IMG"))
        {
            FINAL_BITMAP = retrieveBitmap("IMG");
            FINAL_BITMAP = commonStuff.ScaleDownBitmap(FINAL_BITMAP);
            new SaveTask().execute(FINAL_BITMAP);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Recycles and clears FINAL_BITMAP so a later null check sees it is gone; the gc calls are
     * only requests to the runtime.
     */
    private void ReleaseBitmapMemory()
    {
        if (FINAL_BITMAP != null)
        {
            FINAL_BITMAP.recycle();
            FINAL_BITMAP = null;
        }
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * If the package named in the code has a launcher entry, sends the saved JPEG straight to it
     * with ACTION_SEND; otherwise opens that package's store listing through a market: URI.
     */
    private void createInstagramIntent(String type, String mediaPath)
    {
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null)
        {
            File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath () + "/PhotoEditorFilter",nameofimage);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile ));
            shareIntent.setType("image/jpeg");
            startActivity(shareIntent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    /**
     * Same pattern as createInstagramIntent for another package: a direct ACTION_SEND when it is
     * installed, its store listing when it is not.
     */
    private void createWhatsappIntent(String type, String mediaPath) {
        if (getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {
            File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoEditorFilter", nameofimage);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
            shareIntent.setType("image/jpeg");
            startActivity(shareIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + "com.whatsapp"));
            startActivity(intent);
        }
    }

    /**
     * Lets the user pick any app that accepts the given MIME type; the stream is a file URI for
     * the last saved image.
     */
    private void createShareIntent(String type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath () + "/PhotoEditorFilter", nameofimage);
        Uri uri = Uri.fromFile(mediaFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Targets one package through a chooser, with a hashtag as extra text; when no activity
     * matches, the exception is caught and a toast asks the user to install it.
     */
    private void createFBIntent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setPackage("com.facebook.katana");
        shareIntent.setType("image/jpg");
        String ref="#PhotoEditorFilterApp";
        shareIntent.putExtra(Intent.EXTRA_TEXT, ref);
        File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath () + "/PhotoEditorFilter",nameofimage);
        Uri uri = Uri.fromFile(mediaFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Install Facebook", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Purchases are stored as booleans in the "cyletra" preferences under their product id. An
     * unknown id reads as not purchased.
     */
    public boolean isPurchased(String purchase) {
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        if (prefs.getBoolean(purchase, false)) {
            return true;
        } else
            return false;
    }

    /**
     * Marks a product id as purchased in the same preferences; commit blocks until the write
     * finishes, so isPurchased sees it right after.
     */
    public void setPurchase(String purchase) {
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(purchase, true);
        editor.commit();
    }
}

/*
 * Lets the user place stickers over an image passed in by file name, then merges the stickers into
 * the image and hands the result to the Edit activity. onCreate loads the image, scales it up to
 * at least the screen width, and gives the StickerView the ImageView's measured size, so both
 * layers share one frame. GridID is set by the four category buttons and picks both the adapter
 * that fills the grid and the Firebase Storage folder that a tapped cell downloads from.
 * Downloaded stickers are cached in the "cyletra" preferences and reused when there is no
 * connection. Back first closes the sticker panel, then shows a leave warning unless the user
 * chose to skip it, and the tick button merges the layers in a background task.
 */
package com.cyletra.Sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cyletra.Edit.Edit;
import com.cyletra.R;
import com.cyletra.Sticker.Sticker_Adapters.Characters_Adapter;
import com.cyletra.Sticker.Sticker_Adapters.Emotions_Adapter;
import com.cyletra.Sticker.Sticker_Adapters.Miscellaneous_Adapter;
import com.cyletra.Sticker.Sticker_Adapters.Words_Adapter;
import com.cyletra.Sticker.Sticker_lib.StickerView;
import com.cyletra.Util.CommonStuff;
import com.cyletra.firebase.ui.storage.images.FirebaseImageLoader;
import com.rey.material.widget.ProgressView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AddSticker extends Activity {

    private ImageView back_btn, true_btn, imgv, Down_btn, Add_btn;
    /**
     * btns holds the category buttons in GridID order: index 0 is emotions for GridID 1, through
     * index 3, words for GridID 4.
     */
    private Button Misc_btn, Emoji_btn, Char_btn, Words_btn;Button[] btns=new Button[4];
    private LinearLayout Warning_Panel, AdContainer, Sticker_screen, Sticker_bar;
    /**
     * Back_Sticker_Screen_Flag is 1 while the sticker panel is open, so back closes the panel
     * instead of leaving. FinishActivityFlag becomes 1 once leaving is confirmed or the warning is
     * turned off. GridID runs from 1 to 4 and indexes btns as GridID - 1.
     */
    private int Back_Sticker_Screen_Flag = 0, FinishActivityFlag = 0,GridID=1;
    private com.rey.material.widget.Button Warning_cancelbtn, Warning_setbtn;
    private CheckBox checkBox;
    /**
     * GridName holds the preference key prefix of the category being cached or read, and is set
     * just before each use.
     */
    private String RemoveAds_ID="com.adremove",GridName;
    private StickerView iv_sticker;

    /**
     * params, finalHeight and finalWidth are filled in by the pre-draw listener from the
     * ImageView's measured size.
     */
    private FrameLayout.LayoutParams params;
    private int finalHeight;
    private int finalWidth;
    /**
     * Original_Bitmap is the input image after any upscaling, Stickers_Bitmap is the rendered
     * sticker layer, and SavedBitmap is the two merged.
     */
    private Bitmap SavedBitmap, Stickers_Bitmap,Original_Bitmap;
    private GridView Emoji_Stickers_Grid;
    private CommonStuff commonStuff;
    /**
     * Set on each grid tap, just before the download that uses it.
     */
    private StorageReference storageRef;
    private ProgressView progressBar;
    private FrameLayout progressBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sticker);

        AdContainer = (LinearLayout) findViewById(R.id.Sticker_Ad_Container);
        Sticker_screen = (LinearLayout) findViewById(R.id.Sticker_screen);
        iv_sticker = (StickerView) findViewById(R.id.Sticker_imgv);
        Down_btn = (ImageView) findViewById(R.id.Sticker_screen_down_btn);
        Misc_btn = (Button) findViewById(R.id.Sticker_screen_Misc_btn);
        Emoji_btn = (Button) findViewById(R.id.Sticker_screen_Emoji_btn);
        Char_btn = (Button) findViewById(R.id.Sticker_screen_Char_btn);
        Words_btn = (Button) findViewById(R.id.Sticker_screen_Words_btn);
        Add_btn = (ImageView) findViewById(R.id.Addbtn);
        imgv = (ImageView) findViewById(R.id.Sticker_imgV);
        Warning_Panel = (LinearLayout) findViewById(R.id.sticker_warning_panel);
        Sticker_bar = (LinearLayout) findViewById(R.id.sticker_bar);
        Warning_cancelbtn = (com.rey.material.widget.Button) findViewById(R.id.sticker_warning_closebtn);
        Warning_setbtn = (com.rey.material.widget.Button) findViewById(R.id.sticker_warning_setbtn);
        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Sticker);
        Emoji_Stickers_Grid = (GridView) findViewById(R.id.Emoji_Grid);
        true_btn = (ImageView) findViewById(R.id.Sticker_True_Btn);
        back_btn = (ImageView) findViewById(R.id.Sticker_Back_Btn);
        progressBar = (ProgressView) findViewById(R.id.progressBarSticker);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarSticker_Layout);


        // The panel, the warning and the spinner all start hidden. Only Add, back and grid taps
        // show them.
        Sticker_screen.setVisibility(View.GONE);
        Warning_Panel.setVisibility(View.INVISIBLE);
        progressBar.stop();
        progressBarLayout.setVisibility(View.INVISIBLE);
        commonStuff = new CommonStuff();
        // Fills btns in GridID order so that ButtonsSelected can index it with GridID - 1.
        btns[0]=Emoji_btn;btns[1]=Misc_btn;btns[2]=Char_btn;btns[3]=Words_btn;
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        for(Button button:btns){button.setBackgroundResource(0);}


        // IMG holds the name of a private file, not the image itself; retrieveBitmap opens and
        // decodes that file.
        if (getIntent().hasExtra("IMG")) {
            Original_Bitmap = retrieveBitmap("IMG");
            int screenWidth =getResources() .getDisplayMetrics() .widthPixels;
            // Images narrower than the screen are scaled by screen width divided by image width.
            // For example, a 540x720 image on a 1080-pixel screen gets a ratio of 2.0 and becomes
            // 1080x1440. Wider images are kept as they are.
            if (Original_Bitmap.getWidth()<screenWidth) {
                float ratio=((float)screenWidth)/((float)Original_Bitmap.getWidth());
                Original_Bitmap = Bitmap.createScaledBitmap(Original_Bitmap,(int)(Original_Bitmap.getWidth() *ratio),(int) (Original_Bitmap.getHeight()*ratio) , false);}
            imgv.setImageBitmap(Original_Bitmap);
            // The view has no size until layout, so the size is read just before the first draw.
            // The listener removes itself so that it runs only once.
            imgv.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        public boolean onPreDraw() {
                            imgv.getViewTreeObserver().removeOnPreDrawListener(this);
                            finalHeight = imgv.getMeasuredHeight();
                            finalWidth = imgv.getMeasuredWidth();
                            // Centring a layer of the same size lays the stickers exactly over the
                            // image area.
                            params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
                            iv_sticker.setLayoutParams(params);
                            return true;
                        }
                    });
        }
        // Highlights the emotions button to match the starting GridID of 1. The grid gets its
        // adapter later, through onGridChange, when the panel opens.
        ButtonsSelected(1);

        Emoji_Stickers_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                progressBar.start();
                progressBarLayout.setVisibility(View.VISIBLE);

                // Paths follow one pattern per category. Position 0 is the bare name, and any
                // other position n adds " (n+1)". So position 2 of the emotions grid loads
                // "Stickers/Emotions/emotion (3).png", and position 1 maps to " (2)".
                if (GridID == 1) {
                    if(position==0) {storageRef =FirebaseStorage.getInstance() .getReference() .child("Stickers/Emotions/emotion.png");}
                    else {storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Emotions/emotion (" + (position + 1) + ").png");}
                }
                if (GridID == 2) {
                    if(position==0) {storageRef =FirebaseStorage.getInstance() .getReference() .child("Stickers/Miscellaneous/misc.png");}
                    else {storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Miscellaneous/misc (" + (position + 1) + ").png");}
                }
                if (GridID == 3) {
                    if(position==0) {storageRef =FirebaseStorage.getInstance() .getReference() .child("Stickers/Characters/character.png");}
                    else {storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Characters/character (" + (position + 1) + ").png");}
                }
                if (GridID == 4) {
                    if(position==0) {storageRef =FirebaseStorage.getInstance() .getReference() .child("Stickers/Words/word.png");}
                    else {storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Words/word (" + (position + 1) + ").png");}
                }

                // While online, every tap downloads the sticker again even if it is cached. The
                // cache is read only when hasConnectivity returns false.
                if (CommonStuff.hasConnectivity(AddSticker.this)) {
                    // The tab at the tap, as the user may switch tabs before the download ends.
                    final int gridID = GridID;

                    // Glide fetches the Storage reference through FirebaseImageLoader, decodes it
                    // as a bitmap and asks for a 500x500 target size.
                    Glide.with(AddSticker.this) .using(new FirebaseImageLoader()) .load(storageRef) .asBitmap()  .into(new SimpleTarget<Bitmap>(500, 500) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the spinner is hidden and the panel stays open, so the user
                        // can tap another sticker.
                        super.onLoadFailed(e, errorDrawable);
                        progressBar.stop();
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        Toast.makeText(AddSticker.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    } @Override public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // Only the added sticker is trimmed. The untrimmed resource is what gets
                        // encoded into the cache below.
                        iv_sticker.addSticker(commonStuff.TrimBitmap(resource));
                        commonStuff.HideBar(Sticker_screen);
                        commonStuff.ShowBar(Sticker_bar); progressBar.stop();
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        // The panel is now hidden, so back should leave rather than close it
                        // again.
                        Back_Sticker_Screen_Flag = 0;
                        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Each download is cached under two keys: the category prefix plus the
                        // position as a flag, and the prefix plus "source" plus the position as a
                        // Base64 PNG, which keeps the sticker's transparency. The offline branch
                        // below reads back these same key formats.
                        if (gridID == 1) {editor.putBoolean("Stickers_Emotions_" + position, true);
                        GridName = "Stickers_Emotions_";}

                        if (gridID == 2) {editor.putBoolean("Stickers_Miscellaneous_" + position, true);
                            GridName="Stickers_Miscellaneous_";}
                        if (gridID == 3) {editor.putBoolean("Stickers_Characters_" + position, true);
                            GridName="Stickers_Characters_";} if (gridID == 4) {
                            editor.putBoolean("Stickers_Words_" + position, true);
                            GridName="Stickers_Words_";}
                        editor.putString(GridName+"source"+position,CommonStuff.encodeToBase64(resource,Bitmap.CompressFormat.PNG,100));
                        editor.commit();
                    }  });
                } else {
                    SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
                    // Maps GridID to its prefix by index GridID - 1; for example, GridID 3 gives
                    // "Stickers_Characters_".
                    GridName = new String[]{"Stickers_Emotions_", "Stickers_Miscellaneous_", "Stickers_Characters_", "Stickers_Words_"}[GridID - 1];
                    // The flag key is checked first. Only when it is true is the Base64 source
                    // read and decoded.
                    boolean stored = prefs.getBoolean(GridName + position, false);
                    if (stored) {commonStuff.HidePop(progressBarLayout);
                        progressBar.stop();
                        String encodedSticker = prefs.getString(GridName + "source" + position, null);
                        iv_sticker.addSticker( CommonStuff.decodeBase64(encodedSticker));
                        commonStuff.HidePop(Sticker_screen);
                        commonStuff.ShowBar(Sticker_bar); Back_Sticker_Screen_Flag = 0;}

                    else {
                        // Offline and not cached: nothing is added and the panel stays open.
                        Toast.makeText(AddSticker.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        progressBarLayout.setVisibility(View.INVISIBLE);
                        progressBar.stop();}}  }
        });

        // Each category button sets GridID first, because both ButtonsSelected and the grid task
        // read that field.
        Emoji_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridID = 1; ButtonsSelected(GridID);
                onGridChange(); }  });
        Misc_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridID = 2;   ButtonsSelected(GridID);
                onGridChange();
            }
        });

        Char_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridID = 3;  ButtonsSelected(GridID);
                onGridChange();
            }
        });

        Words_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  GridID = 4; ButtonsSelected(GridID);
                onGridChange(); }  });

        // Slides the panel down and resets the flag, so the next back press goes to the leave
        // path.
        Down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back_Sticker_Screen_Flag = 0;
                YoYo.with(Techniques.SlideOutDown) .duration(500) .playOn(Sticker_screen);
                commonStuff.ShowBar(Sticker_bar); }  });

        Add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag so back closes the panel, makes the panel visible as it slides in,
                // and rebuilds the grid for the current GridID.
                Back_Sticker_Screen_Flag = 1;
                YoYo.with(Techniques.SlideInUp) .duration(500) .playOn(Sticker_screen);
                Sticker_screen.setVisibility(View.VISIBLE);
                commonStuff.HideBar(Sticker_bar);
                onGridChange();
                if(!Add_btn.isPressed()){Add_btn.setImageResource(R.drawable.add);} }  });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();}   });

        true_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // createBitmap renders the sticker layer at the view's size. Scaling it to
                // Original_Bitmap's size makes both layers the same size before OverlayBitmap
                // merges them; for example, a 1080x1200 layer over a 2160x2400 image is doubled in
                // each direction.
                Stickers_Bitmap = iv_sticker.createBitmap();
                Stickers_Bitmap=Bitmap.createScaledBitmap(Stickers_Bitmap,Original_Bitmap.getWidth(),Original_Bitmap.getHeight(),true);
                SavedBitmap = commonStuff.OverlayBitmap(Original_Bitmap, Stickers_Bitmap);
                // The PNG write and the switch to Edit happen in SendTask, off the main thread.
                new SendTask().execute(SavedBitmap);  }  });

        Add_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // While the button is held, the icon is tinted by multiplying it with a
                        // fixed colour. Returning false leaves the event unconsumed, so the click
                        // listener still fires.
                        Add_btn.getDrawable() .setColorFilter(Color.parseColor("#f9764d"), PorterDuff.Mode.MULTIPLY);
                        v.invalidate(); break;   }
                    case MotionEvent.ACTION_UP: {
                        Add_btn.getDrawable().clearColorFilter();
                        v.invalidate();  break; } }
                return false;}   });

        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking the box stores "checkbox". From then on, onBackPressed leaves without
                // showing the warning.
                if (checkBox.isChecked()) {SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                } commonStuff.HidePop(Warning_Panel); FinishActivityFlag = 1;
                onBackPressed(); }  });
        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Warning_Panel); }  });

    }

    /**
     * Turns on the view's drawing cache, builds it and returns the cached bitmap. The cache
     * belongs to the view and stays enabled afterwards.
     */
    public Bitmap getBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache(); }


    /**
     * Reads the file name stored under key in the launching intent and decodes that private file.
     * Any exception while opening or decoding is printed, and null is returned.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = this.openFileInput(getIntent()
                    .getStringExtra(key));
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap; }


    /**
     * With the panel open, this closes the panel and the spinner. Otherwise, a saved "checkbox"
     * choice sets FinishActivityFlag, and without that choice the warning panel is shown. The
     * activity then leaves with a slide-right transition only if FinishActivityFlag is 1.
     */
    @Override public void onBackPressed() {
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        if (Back_Sticker_Screen_Flag == 1) {
            commonStuff.HideBar(Sticker_screen);
            commonStuff.ShowBar(Sticker_bar);
            Back_Sticker_Screen_Flag = 0;
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        } else {  boolean choice = prefs.getBoolean("checkbox", false);
            // Once set, FinishActivityFlag stays 1 for the rest of the activity's life.
            if (choice) {FinishActivityFlag = 1;
            } else { commonStuff.ShowPop(Warning_Panel);}
            if (FinishActivityFlag == 1) {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                finish();} }
    }

    /**
     * The bitmap is written as a PNG to the private file "bitmap.png", and only that file name is
     * passed under key. The receiver reads it back the same way retrieveBitmap does. The bitmap is
     * recycled after compressing and must not be used afterwards.
     */
    public void sendBitmap(Bitmap bitmap, Class activity,String key) {
        // The same fixed file name is used for every send, so each write replaces the previous
        // image.
        try { FileOutputStream fos = this.openFileOutput("bitmap.png", Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            bitmap.recycle();
            Intent intent = new Intent(this, activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on SendTask's background thread, so the toast is posted to the UI thread.
            // On failure the activity stays open and Edit is not started.
            runOnUiThread(() -> Toast.makeText(AddSticker.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        // Both the Edit activity held in Edit's static field and this activity are finished; the
        // Edit started above receives the merged image.
        Edit.Edit_Activity.finish();
        finish();
    }
    /**
     * The adapter is set in StickerGridTask's onPostExecute, on the main thread, after an empty
     * background step.
     */
    public void onGridChange() {
        new StickerGridTask().execute();
    }
    /**
     * Shows the spinner, runs sendBitmap off the main thread, then hides the spinner. Its String
     * result is always null.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {
        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        } @Override protected void onPostExecute(String s) {
        super.onPostExecute(s); progressBar.stop();
        progressBarLayout.setVisibility(View.INVISIBLE);
    }
        @Override
        protected String doInBackground(Bitmap... params) {
            // Removes the "Native" extra from Edit's static intent before the merged image is
            // sent.
            if (Edit.Edit_Intent.hasExtra("Native")) {
                Edit.Edit_Intent.removeExtra("Native");
            } sendBitmap(params[0], Edit.class, "IMG");
            return null;
        } }

    /**
     * The background step does nothing. The spinner is shown only when GridID is 1, and
     * onPostExecute reads GridID when it runs, so a tab switch made in between picks the newer
     * category.
     */
    private class StickerGridTask extends AsyncTask{
        @Override
        protected void onPreExecute() {
            super.onPreExecute(); if(GridID ==1) { progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);}
        }
        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
            // A GridID outside 1 to 4 leaves the current adapter in place.
            switch (GridID) {
                case 1:
                    Emoji_Stickers_Grid.setAdapter(new Emotions_Adapter(AddSticker.this));break;
                case 2:
                    Emoji_Stickers_Grid.setAdapter(new Miscellaneous_Adapter(AddSticker.this)); break;
                case 3:
                    Emoji_Stickers_Grid.setAdapter(new Characters_Adapter(AddSticker.this)); break;
                case 4:
                    Emoji_Stickers_Grid.setAdapter(new Words_Adapter(AddSticker.this)); break; }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return true;
        }
    }
    /**
     * ID must be 1 to 4. Every highlight is cleared, then btns[ID - 1] is marked, so an ID of 3
     * marks the characters button.
     */
    private void ButtonsSelected(int ID){
        for(Button button:btns){button.setBackgroundResource(0);
        }
        btns[ID-1].setBackgroundResource(R.drawable.sticker_selected_btn);
        }

    /**
     * Returns the flag stored under itemID in the "cyletra" preferences, or false when none was
     * ever set.
     */
    public boolean isPurchased(String itemID) {
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        boolean purchase = prefs.getBoolean(itemID, false);
        if (purchase) { return true; }
        return false; }

    /**
     * Stores true under itemID in the same preferences. Nothing in this class sets it back to
     * false.
     */
    public void setPurchase(String itemID) {
        SharedPreferences prefs = getSharedPreferences("cyletra", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(itemID, true);
        editor.commit();
    }
}

/*
 * Starting screen that sets up ads and Firebase, asks for storage write permission, and lets the
 * user choose an image for the `first` activity. The gallery button opens a panel with a grid of
 * device images. Cell 0 opens the system picker, and every other cell starts `first` directly with
 * that image's path. A picker result arrives in onActivityResult, which stores the path in Native.
 * It then either shows an interstitial and defers openNextScreen to the ad listener via
 * waitingForAd, or opens at once. The camera button goes to first_camera. Purchase flags are
 * booleans in the private "cyletra" preferences.
 */
package com.cyletra.First;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Splash_screen extends Activity
{
    private ImageView Cambtn;
    private GridView GalleryGridView;
    private LinearLayout GalleryView;
    private com.rey.material.widget.ImageView Gallery_back_btn;

    private InterstitialAd mInterstitialAd;

    private ImageView gallery_btn;
    /**
     * Path of the chosen image. It is set in onActivityResult before any ad shows, and read later
     * by openNextScreen, possibly from an ad callback.
     */
    private String Native;
    /**
     * Image paths in MediaStore cursor order. Each new GalleryAdapter replaces the list, and both
     * the adapter and the grid click listener index into it.
     */
    private ArrayList<String> images;
    private PackageInfo pInfo;
    private String imagepath;
    /**
     * Set by createImageFile to the new file's absolute path with a "file:" prefix.
     */
    private String mCurrentPhotoPath;
    /**
     * Preference key checked through isPurchased.
     */
    private String RemoveAds_ID = "com.sho.sho.adremove";
    private boolean RemoveAds_Purchased = false;

    /**
     * Counts clicks handled by SettingBtnListener.
     */
    private int SettingBtnFlag = 0;
    CommonStuff commonStuff = new CommonStuff();

    /**
     * True only while an ad shown from onActivityResult is on screen and openNextScreen is still
     * owed.
     */
    private boolean waitingForAd=false;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Ads are initialized before the interstitial below is created and loaded.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        FirebaseApp.initializeApp(this);
        // The result is not used here. If the user denies the request, onRequestPermissionsResult
        // case 1 closes the activity.
        isStorageWritePermissionGranted();

        gallery_btn = findViewById(R.id.splash_add_btn);
        GalleryView = findViewById(R.id.GalleryView);
        GalleryGridView = findViewById(R.id.Gallery_gridView);
        Gallery_back_btn = findViewById(R.id.Gallery_back_btn);
        Cambtn = findViewById(R.id.Gallery_cam_btn);
        // The panel starts hidden and is revealed by the gallery button.
        GalleryView.setVisibility(View.INVISIBLE);

        RippleBackground rippleBackground=(RippleBackground)findViewById(R.id.add_ripple);
        rippleBackground.startRippleAnimation();


        gallery_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (RemoveAds_Purchased)
                {
                    Toast.makeText(Splash_screen.this, "No Ads", Toast.LENGTH_SHORT).show();
                }
                commonStuff.ShowBar(GalleryView);
                // A new adapter is created on each tap, which queries MediaStore again, so the
                // grid includes images added since it was last opened.
                GalleryGridView.setAdapter(new GalleryAdapter(Splash_screen.this));
            }
        });
        GalleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                commonStuff.HideBar(GalleryView);
                // Cell 0 is the add cell. It opens the system picker with request code 111, which
                // onActivityResult handles.
                if(position==0)
                {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 111);
                }
                else
                {


                    // A grid pick starts `first` directly and shows no ad.
                    Intent intent=new Intent(Splash_screen.this,first.class);
                    // Position p maps to images[size - p], the reverse of cursor order. With 5
                    // paths, position 1 gives index 4 and position 5 gives index 0. images is
                    // filled by the adapter constructor, so it exists once the grid has items.
                    intent.putExtra("Native",images.get(images.size()-position));
                    startActivity(intent);
                }

            }

        });
        Gallery_back_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                commonStuff.HideSlider(GalleryView);

            }
        });


        Cambtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                commonStuff.HideBar(GalleryView);
                // The camera button starts first_camera directly and shows no ad.
                startActivity(new Intent(Splash_screen.this, first_camera.class));
            }
        });

        //app version info
        pInfo = null;
        try
        {
            // pInfo stays null if the package lookup throws.
            pInfo = Splash_screen.this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mInterstitialAd=new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        // This listener works the same way as the one in First_Frag. Both callbacks finish an owed
        // launch only once, because waitingForAd is cleared first.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                if(waitingForAd)
                {
                    waitingForAd=false;
                    openNextScreen();
                }
                // Reloading after each close keeps an ad ready for the next picker result.
                LoadAds();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                if(waitingForAd)
                {
                    waitingForAd=false;
                    openNextScreen();
                }
            }

            @Override
            public void onAdLoaded() {
            }
        });
        LoadAds();

    }

    //on back

    @Override
    public void onBackPressed()
    {

        // Back first closes the gallery panel when it is visible. Otherwise the default handling
        // finishes the activity.
        if(GalleryView.isShown())
        {

            commonStuff.HideSlider(GalleryView);
        }
        else
            super.onBackPressed();
    }
    private void LoadAds()
    {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    private boolean ShowAdIfLoaded()
    {
        if(mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }
    private void openNextScreen()
    {
        // Forwards Native, which may be null if the path lookup returned null.
        Intent intent=new Intent(this,first.class);
        intent.putExtra("Native",Native);
        startActivity(intent);
    }
    @Override
    protected void onResume()
    {
        super.onResume();

    }
    class PurchaseAdListener extends AdListener
    {
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
            if (isPurchased(RemoveAds_ID)){

            }
        }
    }
    public class GalleryAdapter extends BaseAdapter {
        private Context context;
        public  GalleryAdapter(Context context)
        {
            this.context=context;
            // The constructor fills the outer images field, which the grid click listener also
            // reads. getCount therefore depends on this running first.
            images=getAllShownImagesPath((Activity)context);
        }

        @Override
        public int getCount()
        {
            // Position 0 is the add cell, then one cell per image.
            return images.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            ImageView imgv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Converts 80 dp to pixels for the screen density. At density 2.0 this gives 160 px.
            float px =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

            // A new ImageView is created only when there is no recycled view. A recycled one is
            // reused, and the new Glide load replaces the one pending for that view.
            if (convertView == null) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new AbsListView.LayoutParams((int)px, (int)px));
                convertView = imageView;
            }

            // the first cell is the "add" button, the rest show the newest images first
            if(position!=0)
                Glide.with(context).load(images.get(images.size()-position)).centerCrop().into((ImageView) convertView);
            else
                Glide.with(context).load(R.drawable.add).centerCrop().into((ImageView) convertView);

            return convertView;
        }
        private ArrayList<String> getAllShownImagesPath(Activity activity) {
            Uri uri;
            Cursor cursor;
            int column_index_data, column_index_folder_name;
            ArrayList<String> listOfAllImages = new ArrayList<String>();
            String absolutePathOfImage = null;
            uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.MediaColumns.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

            // There is no selection and no sort order, so every external image is returned in the
            // provider's default order.
            cursor = activity.getContentResolver().query(uri, projection, null,
                    null, null);

            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
            // column.
            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            column_index_folder_name = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                // Only the DATA path is added to the list. An empty cursor gives an empty list,
                // leaving just the add cell.
                absolutePathOfImage = cursor.getString(column_index_data);


                listOfAllImages.add(absolutePathOfImage);
            }
            cursor.close();
            return listOfAllImages;
        }

    }
    class SettingBtnListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            SettingBtnFlag++;
        }

        class NoopRunnable implements Runnable
        {
            @Override
            public void run()
            {
            }
        }

    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera result is ignored, so Native keeps its earlier value.
        if (resultCode == RESULT_OK)
        {
            Uri selectedImage = null;
            {
                switch (requestCode)
                {
                    case 111:

                             // The picker returns a content URI, which commonStuff turns into a
                             // file path for Native.
                             selectedImage = data.getData();
                            Native=commonStuff.getRealPathFromURI(this,selectedImage);
                            // If an ad was shown, the ad listener opens `first` when it closes or
                            // fails. Otherwise it opens now.
                            if(ShowAdIfLoaded()==true)
                            {
                                waitingForAd=true;

                            }
                            else
                            {
                                waitingForAd=false;
                                openNextScreen();
                            }
                        break;

                    // Request code 1 matches the camera intent sent by dispatchTakePictureIntent.
                    case 1:
                        Native=imagepath;
                        if(ShowAdIfLoaded()==true)
                        {
                            waitingForAd=true;

                        }
                        else
                        {
                            waitingForAd=false;
                            openNextScreen();
                        }
                        break;
                }

            }


        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the write request and code 2 is the read request, as in the two permission
        // methods below.
        switch (requestCode)
        {
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                }
                break;
            }
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                }
                else
                {
                    // A denial closes the activity. An empty grantResults array, which an
                    // interrupted request produces, also reaches this branch.
                    finish();
                }
            }
        }


    }
    public boolean isStorageWritePermissionGranted() {
        // Runtime permission checks apply only on API 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }
    public boolean isStorageReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Targets the "Camera" folder under the public DCIM directory. createTempFile throws
        // IOException if that folder does not exist.
        File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // createTempFile inserts generated characters between the prefix and the ".jpg" suffix, so
        // repeated calls within one second still get distinct names.
        File image = File.createTempFile( imageFileName, ".jpg",  file);

        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }
    private void dispatchTakePictureIntent() throws IOException
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                photoFile = createImageFile();
                // Continue only if the File was successfully created
                if (photoFile != null)
                {

                    // The authority must match a FileProvider declared for this app, otherwise
                    // getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.sho.sho.cyletra.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The result comes back to onActivityResult under request code 1.
                    startActivityForResult(takePictureIntent, 1);

                }
            }
            catch (IOException ex)
            {
            }
        }
    }
    public boolean isPurchased(String id) {
        SharedPreferences prefs = getSharedPreferences("cyletra",
                Activity.MODE_PRIVATE);
        // A key that was never set defaults to false.
        if (prefs.getBoolean(id, false)) {
            return true;
        } else {
            return false;
        }
    }

    public void setPurchase(String id) {
        SharedPreferences prefs = getSharedPreferences("cyletra",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(id, true);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
}

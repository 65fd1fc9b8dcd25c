/*
 * Shows an image in a CropImageView, loaded from a private file whose name arrives in the
 * "CROP_IMG" extra. getImageUri can write a bitmap as a PNG temp file on external storage and
 * return a file Uri to it.
 */
package com.cyletra.Crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.cyletra.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropLibTest extends AppCompatActivity {
    CropImageView mCropView;
    Bitmap Original_Bitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_lib_test);

        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        if (getIntent().hasExtra("CROP_IMG")) {
          Original_Bitmap=retrieveBitmap("CROP_IMG");
            mCropView.setImageBitmap(Original_Bitmap);
        }
    }

    /**
     * Any exception, such as a missing extra or file, is printed and null is returned;
     * decodeStream also returns null for data it can't decode.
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
     * Writes the bitmap as PNG into the hidden ".temp" folder of external storage and returns a
     * file Uri to it, or null when the file can't be made or written.
     */
    public Uri getImageUri( Bitmap bitmap) {
        // mkdir's result is ignored; if the folder can't be made, createTempFile below throws and
        // null is returned.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        file.mkdir();
        File f = null;
        try {
            // createTempFile puts a generated part between "title" and ".png", so each call writes
            // a new file instead of overwriting the last.
            f = File.createTempFile("title", ".png", file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The whole PNG is built in memory first, so a failed write leaves only an empty or
        // partial file behind.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Closes the stream on a failed write before giving up, ignoring any second failure.
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            return null;
        }
        return  Uri.fromFile(f);
    }
}

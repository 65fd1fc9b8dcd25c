/*
 * Backs a grid of 167 miscellaneous sticker thumbnails, each built the same way. For each
 * position, getView inflates img_item and sets its dot's visibility from the
 * "Stickers_Miscellaneous_<position>" flag in the "cyletra" preferences. It then loads the
 * corresponding misc PNG from Firebase Storage with Glide. The context comes from the constructor
 * and lives in a static field.
 */
package com.cyletra.Sticker.Sticker_Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;
import com.cyletra.firebase.ui.storage.images.FirebaseImageLoader;

public class Miscellaneous_Adapter extends BaseAdapter {
    /**
     * Shared across all instances, so a new Miscellaneous_Adapter changes the context for existing
     * ones too.
     */
    private static Context context;
    private StorageReference storageRef;
    CommonStuff commonStuff = new CommonStuff();

    public Miscellaneous_Adapter(Context context) {
        Miscellaneous_Adapter.context = context;

    }

    public int getCount() {
        // Positions run from 0 to 166; the last one requests "misc (167).png".
        return 167;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * No distinct ids or item objects are provided, so only the position identifies an entry.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.img_item, parent, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.img_item);
        ImageView dot_imageView = (ImageView) view.findViewById(R.id.dot_img_item);

        SharedPreferences load_shared_preferences;
        load_shared_preferences = context.getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        // The dot is hidden only when true has been stored for this position; otherwise it shows.
        if (load_shared_preferences.getBoolean("Stickers_Miscellaneous_" + position, false)) {
            dot_imageView.setVisibility(View.INVISIBLE);
        } else {
            dot_imageView.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Miscellaneous/misc.png");
        } else {
            // Adding one to the position gives the file number, so position 1 loads "misc
            // (2).png".
            storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Miscellaneous/misc (" + (position + 1) + ").png");
        }

        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef).placeholder(R.drawable.loading_placeholder).into(imageView);


        return view;
    }
}

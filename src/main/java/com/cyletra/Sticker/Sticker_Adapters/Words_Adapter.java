/*
 * Backs a grid of 51 word sticker thumbnails. For each position, getView inflates an img_item view
 * and decides whether its dot shows from the "Stickers_Words_<position>" flag in the "cyletra"
 * shared preferences. It then has Glide load the matching word image from Firebase Storage. The
 * static context set by the constructor serves inflation, preferences and Glide alike.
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

public class Words_Adapter extends BaseAdapter {
    /**
     * Static, so constructing another Words_Adapter replaces the context every instance relies on.
     */
    private static Context context;
    private StorageReference storageRef;
    CommonStuff commonStuff = new CommonStuff();

    public Words_Adapter(Context context) {
        Words_Adapter.context = context;
    }

    public int getCount() {
        // Fixed at 51, covering word.png for position 0 and word (2).png through word (51).png for
        // positions 1 to 50.
        return 51;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * All ids are 0 and getItem gives null, so the position is the only handle on a clicked entry.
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
        // A key that was never written reads as false, leaving the dot visible until true is saved
        // for that position.
        if (load_shared_preferences.getBoolean("Stickers_Words_" + position, false)) {
            dot_imageView.setVisibility(View.INVISIBLE);
        } else {
            dot_imageView.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Words/word.png");
        } else {
            storageRef = FirebaseStorage.getInstance().getReference().child("Stickers/Words/word (" + (position + 1) + ").png");
        }
        // The placeholder stays in the view until Glide has fetched the StorageReference through
        // FirebaseImageLoader.
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef).placeholder(R.drawable.loading_placeholder).into(imageView);

        return view;
    }
}

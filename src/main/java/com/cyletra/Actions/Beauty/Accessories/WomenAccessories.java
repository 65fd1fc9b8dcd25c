/*
 * Backs an AdapterView with 122 image cells. Each getView call inflates a fresh img_item view,
 * shows or hides its dot from the SharedPreferences flag stored under "Woman" plus the position,
 * and has Glide fetch the matching PNG from Firebase Storage through FirebaseImageLoader, showing
 * a placeholder until the download arrives.
 */
package com.cyletra.Actions.Beauty.Accessories;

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

public class WomenAccessories extends BaseAdapter {

    CommonStuff commonStuff = new CommonStuff();
    private Context context;

    public WomenAccessories(Context context) {
        this.context = context;
    }

    private StorageReference storageRef;

    @Override
    public int getCount() {
        // The count is fixed, so positions run 0 to 121 and the last path requested is
        // "Beauty/Woman/woman (122).png".
        return 122;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so only the position
        // tells cells apart.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.img_item, parent, false);
        ImageView image = (ImageView) v.findViewById(R.id.img_item);
        ImageView dot = (ImageView) v.findViewById(R.id.dot_img_item);

        // The dot marks items that have not been used yet
        SharedPreferences cyletra = context.getSharedPreferences("cyletra", Context.MODE_PRIVATE);
        // A missing key reads as false, so the dot stays visible for every position that has never
        // been flagged.
        Boolean Check = cyletra.getBoolean("Woman" + position, false);
        if (Check == true) {
            dot.setVisibility(View.INVISIBLE);
        } else {
            dot.setVisibility(View.VISIBLE);
        }

        // Position 0 maps to woman.png and any other position p maps to "woman (p+1).png".
        // Position 1 therefore requests "woman (2).png", and "woman (1).png" is never requested.
        if (position == 0) {
            storageRef = FirebaseStorage.getInstance().getReference().child("Beauty/Woman/woman.png");
        } else {
            storageRef = FirebaseStorage.getInstance().getReference().child("Beauty/Woman/woman (" + (position + 1) + ").png");
        }
        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef).placeholder(R.drawable.loading_placeholder).into(image);

        return v;
    }
}

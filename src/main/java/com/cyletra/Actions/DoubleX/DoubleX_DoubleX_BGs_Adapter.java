/*
 * Fills a grid of 61 cells. Cell 0 shows the bundled add drawable, and each other cell shows a
 * thumbnail fetched from Firebase Storage through Glide with a custom loader. A dot marker shows
 * on a cell whose "doubleX_<position>" flag in the "cyletra" shared preferences is not true, and
 * cell 0 never shows it. Every getView call inflates a fresh cell and ignores convertView.
 */
package com.cyletra.Actions.DoubleX;

import android.content.Context;
import android.graphics.Bitmap;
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

public class DoubleX_DoubleX_BGs_Adapter extends BaseAdapter {
    CommonStuff commonStuff = new CommonStuff();
    private Context context;
    /**
     * Reassigned on each getView call, so it holds the reference for the cell that was bound last.
     */
    private StorageReference storageRef;


    public DoubleX_DoubleX_BGs_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is fixed: position 0 is the add cell, and positions 1 to 60 map to thumbnail
        // indexes 0 to 59 in the path built in getView.
        return 61;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.img_item, parent,
                false);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.img_item);
        ImageView dotImg = (ImageView) gridView.findViewById(R.id.dot_img_item);

        // A missing key reads as false, so the dot stays visible until the flag has been stored as
        // true.
        boolean downloaded = context.getSharedPreferences("cyletra", Context.MODE_PRIVATE)
                .getBoolean("doubleX_" + position, false);
        if (downloaded) {
            dotImg.setVisibility(View.INVISIBLE);
        } else {
            dotImg.setVisibility(View.VISIBLE);
        }


        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Create a storage reference from our app
        StorageReference storageRef = storage.getReference();
        // The index is the position minus one because the add cell takes position 0. For example,
        // position 5 builds "DoubleX/thumbnails/DX_thumbnail (4).jpg". Position 0 builds index -1,
        // but that branch never loads the reference.
        this.storageRef = storageRef.child("DoubleX/thumbnails/DX_thumbnail ("+(position-1)+").jpg") ;
        if (position == 0) {
            // Hides the dot on the add cell whatever the preference said.
            dotImg.setVisibility(View.INVISIBLE);
            Glide.with(context)
                    .load(R.drawable.add)
                    .into(imageView);
        }
        else {


            // The loading drawable shows while the download runs, and centerCrop fills the cell
            // with the fetched image.
            Glide.with(context)
                    .using(new FirebaseImageLoader())
                    .load(this.storageRef)
                    .placeholder(R.drawable.loading_placeholder)
                    .centerCrop()
                    .into(imageView);
        }

        return gridView;
    }

    static class ViewHolder {
        Bitmap bm;
        ImageView imgv;
    }
}

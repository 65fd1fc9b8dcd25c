/*
 * Backs a grid whose item count equals the length of the int array given to the constructor. For
 * each position it loads "Bokeh/flares_<position>.jpg" from Firebase Storage into an img_item view
 * through Glide, with a loading placeholder. The constructor copies the array element by element
 * before getCount can read its length.
 */
package com.cyletra.Sticker.Sticker_Adapters;

import android.content.Context;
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

public class Sticker_Adapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so a later constructor call replaces the array, and with it the count, seen by every
     * instance.
     */
    private static int[] stickers;
    private StorageReference storageRef;
    CommonStuff commonStuff = new CommonStuff();

    // Constructor
    public Sticker_Adapter(Context ctx, int[] stickers) {
        context = ctx;
        // A null argument throws a NullPointerException here; an empty array yields a grid with no
        // items.
        this.stickers = new int[stickers.length];
        for (int i = 0; i < stickers.length; i++) {
            this.stickers[i] = stickers[i];
        }
    }

    /**
     * get number of elements in this adapter
     */
    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so callers identify entries by position.
        return 0;
    }

    /**
     * get view of each element in this adapter
     */
    @Override
    public View getView(final int position, View convert, ViewGroup viewGroup) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.img_item, viewGroup, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.img_item);

        // The position is used directly as the file number: position 3 requests
        // "Bokeh/flares_3.jpg", with no offset.
        storageRef = FirebaseStorage.getInstance().getReference().child("Bokeh/" + "flares_" + position + ".jpg");

        Glide.with(context).using(new FirebaseImageLoader()).load(storageRef).placeholder(R.drawable.loading_placeholder).into(imageView);

        return view;
    }

}

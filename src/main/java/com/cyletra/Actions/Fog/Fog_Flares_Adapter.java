/*
 * Fills a grid with one sample image per entry of commonStuff.Fog_samples. Each image is loaded by
 * Glide with a placeholder, centre cropping and a listener that leaves all handling to Glide. A
 * dot marker on each cell shows unless the "bokeh_<position>" flag in the "cyletra" shared
 * preferences is true. Every getView call inflates a fresh cell from the bgs_imgv layout and
 * ignores convertView, so each call costs an inflation and two view lookups.
 */
package com.cyletra.Actions.Fog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;

public class Fog_Flares_Adapter extends BaseAdapter {
    CommonStuff commonStuff = new CommonStuff();
    private Context context;
    private ImageView download_imgv;


    public Fog_Flares_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Tying the count to the array length keeps every position a valid index into Fog_samples
        // in getView.
        return commonStuff.Fog_samples.length;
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
            View gridView = inflater.inflate(R.layout.bgs_imgv, parent,
                    false);
            ImageView imageView = (ImageView) gridView
                    .findViewById(R.id.bokeh_img_item);
        ImageView dotImg = (ImageView) gridView
                .findViewById(R.id.dot_bokeh_img_item);

        // The key is "bokeh_" followed by the position, so the flag belongs to the cell index. A
        // missing key reads as false and the dot shows.
        boolean downloaded = context.getSharedPreferences("cyletra", Context.MODE_PRIVATE)
                .getBoolean("bokeh_" + position, false);
        if (downloaded) {
            dotImg.setVisibility(View.INVISIBLE);
        }else {
            dotImg.setVisibility(View.VISIBLE);
        }


            // The listener is typed for Integer models, so the entries passed to load must be of
            // that type for the callbacks to match.
            Glide.with(context)
                    .load(commonStuff.Fog_samples[position])
                    .placeholder(R.drawable.placeholder)
                    .listener(new GlideImageListener())
                    .centerCrop()
                    .into(imageView);
        return gridView;
    }
    /**
     * Both callbacks return false, and Glide then runs its default handling: on failure it lets
     * the target handle the error, and on success it sets the image into the view.
     */
    class GlideImageListener implements RequestListener<Integer, GlideDrawable> {

        @Override
        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false; // return true if the loading is handled
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false; // return true if the loading is handled
        }
    }
}

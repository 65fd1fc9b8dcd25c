/*
 * Supplies a grid with one circular thumbnail per entry of CommonStuff's patterns array, each
 * entry passed to Glide as the image source. getView reuses recycled rows through the ViewHolder
 * kept in the view's tag. It then starts an asynchronous load that centre-crops the image and sets
 * a circular drawable once the bitmap arrives.
 */
package com.cyletra;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cyletra.Util.CommonStuff;

public class Pattern_Adapter extends BaseAdapter {

    private Context context;
    CommonStuff commonStuff = new CommonStuff();

    public Pattern_Adapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return commonStuff.patterns.length;
    }

    /**
     * No item object or stable id is exposed, so only the position identifies an entry.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    static class ViewHolder {
        Bitmap bm;
        ImageView imgv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation happens only for new rows; recycled rows reuse the ImageView found once and
        // stored in the tag.
        if (convertView == null) {
            //inflating grid items from pattern_imgv.xml file
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pattern_imgv, parent, false);
            holder = new ViewHolder();
            holder.imgv = (ImageView) convertView.findViewById(R.id.pattern_imgv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        //converting drawables into circular shape using glide
        Glide
                .with(context).
                load(Integer.valueOf(commonStuff.patterns[position]))
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.imgv) {
                    // Replaces the target's handling of the loaded bitmap, so the row shows only
                    // the circular drawable, never the square crop.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.imgv.setImageDrawable(circularBitmapDrawable);
                    }
                });
        return convertView;
    }
}

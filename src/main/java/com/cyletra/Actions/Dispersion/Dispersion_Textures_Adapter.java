/*
 * Fills a grid with one image cell per drawable id in Textures_R, loading each through Glide into
 * an inflated item layout. A recycled cell keeps its ViewHolder in the view tag, so inflation and
 * the findViewById lookup happen only when convertView is null. getItem and getItemId return null
 * and 0, so callers can only use the position.
 */
package com.cyletra.Actions.Dispersion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyletra.R;
import com.cyletra.Util.CommonStuff;

public class Dispersion_Textures_Adapter extends BaseAdapter {
    CommonStuff commonStuff = new CommonStuff();
    private Context context;
    /**
     * The order of entries sets each cell's position, and getCount reads this array's length, so
     * adding an id adds a cell.
     */
    protected int[] Textures_R = {
            R.drawable.dispersion_icon1,
            R.drawable.dispersion_icon2,
            R.drawable.dispersion_icon3,
            R.drawable.dispersion_icon4,
            R.drawable.dispersion_icon5,
            R.drawable.dispersion_icon6,
            R.drawable.dispersion_icon7,
            R.drawable.dispersion_icon8,
            R.drawable.dispersion_icon9,
            R.drawable.dispersion_icon10,
            R.drawable.dispersion_icon11,
            R.drawable.dispersion_icon12,
    };

    public Dispersion_Textures_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Textures_R.length;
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

        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.masks_imgv, parent, false);


            holder = new ViewHolder();

            holder.imgv = (ImageView) convertView.findViewById(R.id.mask_img_item);
            // The tag carries the holder to the else branch below, which reads it back when
            // Android hands this view in again for another position.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This runs for both new and recycled cells, so a reused cell loses its earlier image and
        // shows this position's drawable.
        Glide.with(context).load(Textures_R[position]).into(holder.imgv);


        return convertView;
    }

    static class ViewHolder {
        ImageView imgv;
        Bitmap bm;
    }
}

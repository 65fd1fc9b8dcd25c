/*
 * Builds one color swatch per string in CommonStuff's colors array for an adapter-backed view.
 * getCount takes its size from that array and getView indexes the same array by position, drawing
 * the color as a circle into a fresh square bitmap. Items carry no data: getItem returns null and
 * getItemId returns 0.
 */
package com.cyletra.Draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyletra.R;
import com.cyletra.Util.CommonStuff;

public class Color_Adapter extends BaseAdapter{
	
	 private Context context;
	   
	   CommonStuff commonStuff = new CommonStuff();
	  
	   public Color_Adapter(Context context) {
	      this.context = context;
	   }
	   
	 
	   
	   @Override
	   public int getCount() {
	      return commonStuff.colors.length;
	   }
	   
	   @Override
	   public Object getItem(int position) {
	      return null;
	   }
	   
	   @Override
	   public long getItemId(int position) {
	      return 0;
	   }
	   
	   //Builds a swatch: a filled circle of the item's color on a white background.
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	  
	      Resources resources = context.getResources();
	      
			// getDimension already returns pixels, and applyDimension multiplies that value by the
			// display density again; a 45 px dimension on a density-2 screen gives 90.
			int imgSize = (int)  TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					resources.getDimension(R.dimen.Pattern_imgv_size),
					resources.getDisplayMetrics()
					);
			
	      
	   	LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.pattern_imgv, parent, false);
	      
		ImageView PatternImgView  =(ImageView) itemView.findViewById(R.id.pattern_imgv);
		
		// RGB_565 has no alpha channel, so the white fill below sets every pixel outside the
		// circle.
		Bitmap bitmap = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		// Color.parseColor throws IllegalArgumentException for any string it cannot parse.
		myPaint.setColor(Color.parseColor(commonStuff.colors[position]));
		myPaint.setStyle(Paint.Style.FILL);
		canvas.drawColor(Color.WHITE);
		// Integer halves: imgSize 45 gives centre 22 and radius 22.
		canvas.drawCircle(imgSize/2, imgSize/2, imgSize/2, myPaint);
		PatternImgView.setImageBitmap(bitmap);
		return itemView;
	      
	      
	    
	   }
	}

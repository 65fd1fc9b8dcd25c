package com.cyletra.Draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Shader;

import com.cyletra.R;

public class Brush_Fx {
int Empty_BG = R.drawable.empty_bg;

	public Brush_Fx(Context context) {
		this.context = context;
			}

	private Context context;

	// Dashed stroke with rounded corners, scaled by the brush size
	public PathEffect PathFx1(int brush_size) {
		// With brush_size 10 the dash draws 30 units and skips 10, and corners get radius 10.
		DashPathEffect dash = new DashPathEffect(new float[] {brush_size*3, brush_size }, 0);
		//the corner effect is applied first, then the dash
		CornerPathEffect corner = new CornerPathEffect(brush_size);

		return new ComposePathEffect(dash, corner);
	}
	
	
	
	  public Shader setBrush_patt(int brush_Id){
          
          
          Resources resources = context.getResources();
          
          
          // brush_Id must be a drawable resource id that decodes to a bitmap; it is decoded again
          // on every call.
          Bitmap tile = BitmapFactory.decodeResource(resources,brush_Id); 
          return new BitmapShader(tile,  Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
  }

}

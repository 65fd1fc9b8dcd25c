package com.cyletra.android_image_editing_filters.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * Paints a vignette layer into a bitmap: transparent in the middle, darkening to opaque black at
 * the corners. Adjustment multiplies it onto the picture.
 */
public class Vignette {

    private Bitmap bitmap;

    public Vignette(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap executeFilter() {
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        float cx = bitmap.getWidth() / 2f;
        float cy = bitmap.getHeight() / 2f;
        // The gradient reaches the corners; the inner 40% of that distance stays clear.
        float radius = Math.max(1f, (float) Math.hypot(cx, cy));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(cx, cy, radius, new int[]{0x00000000, 0x00000000, 0xff000000},
                new float[]{0f, 0.4f, 1f}, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(paint);
        return bitmap;
    }
}

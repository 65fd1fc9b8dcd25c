package com.cyletra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cyletra.Edit.Adjustment;
import com.cyletra.Fx.Myfilters;

/**
 * Stateless bitmap toolbox shared by the filters, effects and tools. Every method returns a new
 * ARGB_8888 bitmap except adjustOpacity, which works in place. It holds no Context and never
 * creates a Myfilters, since Myfilters creates one of these.
 */
public class SHO_Filters {

    /**
     * Blends layer over base. The result has base's size; layer is drawn at the origin.
     *
     * @param mode 2 multiply, 3 darken, 5 add, 6 overlay, 7 screen, 9 (and any other) normal
     */
    public Bitmap ProcessingBitmap(Bitmap base, Bitmap layer, int mode) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(base, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(BlendMode(mode)));
        canvas.drawBitmap(layer, 0, 0, paint);
        return result;
    }

    private PorterDuff.Mode BlendMode(int mode) {
        switch (mode) {
            case 2: return PorterDuff.Mode.MULTIPLY;
            case 3: return PorterDuff.Mode.DARKEN;
            case 5: return PorterDuff.Mode.ADD;
            case 6: return PorterDuff.Mode.OVERLAY;
            case 7: return PorterDuff.Mode.SCREEN;
            default: return PorterDuff.Mode.SRC_OVER;
        }
    }

    /**
     * top drawn over bottom at the origin; the result has bottom's size.
     */
    public Bitmap overlay(Bitmap bottom, Bitmap top) {
        return Adjustment.overlay(bottom, top);
    }

    /**
     * Multiplies the alpha by alpha/255. A mutable input is changed in place and returned.
     */
    public Bitmap adjustOpacity(Bitmap bitmap, int alpha) {
        return Myfilters.adjustOpacity(bitmap, alpha);
    }

    /**
     * Blurred copy of the same size. radius follows RenderScript's blur radius but is not capped
     * at 25. The context is not needed by the plain Java blur.
     */
    public Bitmap Shoblur(Bitmap src, float radius, Context context) {
        return blur(src, radius);
    }

    /**
     * The input is first scaled by scale (1 keeps its size), then blurred with radius.
     */
    public Bitmap fastblur(Bitmap src, float scale, int radius) {
        if (scale != 1) {
            src = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                    Math.max(1, Math.round(src.getHeight() * scale)), false);
        }
        return blur(src, radius);
    }

    /**
     * Three box blur passes in each direction, close to a Gaussian of sigma = box radius. A
     * RenderScript radius R is about 2.5 sigma, so the box radius is 0.4 R. The colour channels are
     * blurred premultiplied, so transparent pixels do not darken the edges.
     */
    private Bitmap blur(Bitmap src, float radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.round(radius * 0.4f);
        if (radius > 0 && r < 1) r = 1;
        if (r > 0) {
            int[][] ch = new int[4][w * h];
            for (int i = 0; i < pixels.length; i++) {
                int a = pixels[i] >>> 24;
                ch[0][i] = a;
                ch[1][i] = ((pixels[i] >> 16) & 0xff) * a / 255;
                ch[2][i] = ((pixels[i] >> 8) & 0xff) * a / 255;
                ch[3][i] = (pixels[i] & 0xff) * a / 255;
            }
            int[] tmp = new int[w * h];
            for (int[] c : ch) {
                for (int pass = 0; pass < 3; pass++) {
                    // Each call blurs the rows and writes them transposed, so two calls blur both
                    // directions and restore the layout.
                    BoxRows(c, tmp, w, h, r);
                    BoxRows(tmp, c, h, w, r);
                }
            }
            for (int i = 0; i < pixels.length; i++) {
                int a = ch[0][i];
                pixels[i] = a == 0 ? 0 : Color.argb(a, Math.min(255, ch[1][i] * 255 / a),
                        Math.min(255, ch[2][i] * 255 / a), Math.min(255, ch[3][i] * 255 / a));
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private void BoxRows(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sum = 0;
            for (int i = -r; i <= r; i++) sum += in[row + Math.min(Math.max(i, 0), w - 1)];
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sum + div / 2) / div;
                sum += in[row + Math.min(x + r + 1, w - 1)] - in[row + Math.max(x - r, 0)];
            }
        }
    }

    /**
     * contrast is a multiplier (1 unchanged), brightness an offset in 0..255 units (0 unchanged).
     */
    public Bitmap changeBitmapContrastBrightness(Bitmap bitmap, float contrast, float brightness) {
        return ApplyMatrix(bitmap, new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0}));
    }

    /**
     * Multiplies each channel by its factor.
     */
    public Bitmap ColorScale(Bitmap bitmap, float red, float green, float blue, float alpha) {
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(red, green, blue, alpha);
        return ApplyMatrix(bitmap, cm);
    }

    public Bitmap toGrayscale(Bitmap bitmap) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        return ApplyMatrix(bitmap, cm);
    }

    public Bitmap doInvert(Bitmap bitmap) {
        return ApplyMatrix(bitmap, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }

    /**
     * Rotates the hue by degree, keeping the luminance (the usual hue-rotate matrix).
     */
    public Bitmap tintImage(Bitmap bitmap, int degree) {
        float cos = (float) Math.cos(Math.toRadians(degree));
        float sin = (float) Math.sin(Math.toRadians(degree));
        return ApplyMatrix(bitmap, new ColorMatrix(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0}));
    }

    private Bitmap ApplyMatrix(Bitmap src, ColorMatrix cm) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return output;
    }

    /**
     * Every pixel whose red, green and blue lie in the given ranges becomes newColor (0 makes it
     * transparent); the others keep their colour and alpha.
     */
    public Bitmap replaceColor(Bitmap bitmap, int rMin, int rMax, int gMin, int gMax, int bMin, int bMax, int newColor) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            if (r >= rMin && r <= rMax && g >= gMin && g <= gMax && b >= bMin && b <= bMax) {
                pixels[i] = newColor;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Icon with rounded corners of radius px and a white border of stroke px.
     */
    public Bitmap roundCorner(Bitmap src, int radius, int stroke) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(new Rect(0, 0, src.getWidth(), src.getHeight()));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // SRC_IN keeps the picture only inside the rounded rectangle just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        if (stroke > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(stroke);
            border.setColor(Color.WHITE);
            rect.inset(stroke / 2f, stroke / 2f);
            canvas.drawRoundRect(rect, radius, radius, border);
        }
        return output;
    }
}

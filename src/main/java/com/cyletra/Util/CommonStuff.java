package com.cyletra.Util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cyletra.Edit.Adjustment;
import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.SquarFit.SquarFit;

import java.io.ByteArrayOutputStream;

/**
 * Palette, pattern/mask/fog resources, panel animations and bitmap helpers shared by every screen.
 */
public class CommonStuff {

    /**
     * Brush, background and hair/lip colours. Draw starts at 0, Mask at 1 and Collage at 13.
     */
    public String[] colors = {"#ffffff", "#000000", "#f86233", "#4dd4f9", "#e53935", "#d81b60",
            "#8e24aa", "#3949ab", "#1e88e5", "#00897b", "#43a047", "#fdd835", "#fb8c00", "#6d4c41",
            "#757575", "#f48fb1", "#a5d6a7", "#ffe082"};

    public int[] patterns = {R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3, R.drawable.pattern_4,
            R.drawable.pattern_5, R.drawable.pattern_6, R.drawable.pattern_7, R.drawable.pattern_8};

    public int[] masks = {R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3, R.drawable.mask_4,
            R.drawable.mask_5, R.drawable.mask_6, R.drawable.mask_7, R.drawable.mask_8};

    /**
     * Fog thumbnails. The last five are the paid items com.fog_1..5, in that order.
     */
    public int[] Fog_samples = {R.drawable.fog_1, R.drawable.fog_2, R.drawable.fog_3, R.drawable.fog_4,
            R.drawable.fog_5, R.drawable.fog_6, R.drawable.fog_7, R.drawable.fog_8, R.drawable.fog_9, R.drawable.fog_10};

    /**
     * Edge of the square Glide target that photos are loaded into.
     */
    public int square = 1280;

    SHO_Filters sho_filters = new SHO_Filters();

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Panels. The visibility is set at once, so a following isShown() already sees it, and a
    // call on a panel that is already in that state does nothing.

    public void ShowBar(View view) {
        Show(view, Techniques.SlideInUp);
    }

    public void HideBar(View view) {
        Hide(view, Techniques.SlideOutDown);
    }

    /**
     * Slides out a bar that is showing, leaving it ready for ShowBar.
     */
    public void HideBarVisible(View view) {
        HideBar(view);
    }

    public void ShowPop(View view) {
        Show(view, Techniques.ZoomIn);
    }

    public void HidePop(View view) {
        Hide(view, Techniques.ZoomOut);
    }

    /**
     * Closes a full screen panel (gallery, save screen, grids).
     */
    public void HideSlider(View view) {
        Hide(view, Techniques.SlideOutDown);
    }

    private void Show(View view, Techniques technique) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        YoYo.with(technique).duration(500).playOn(view);
    }

    private void Hide(View view, Techniques technique) {
        if (view.getVisibility() != View.VISIBLE) return;
        YoYo.with(technique).duration(500).playOn(view);
        view.setVisibility(View.INVISIBLE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Bitmaps

    /**
     * Long side to 1280, keeping the aspect ratio.
     */
    public Bitmap ScaleDownBitmap(Bitmap bitmap) {
        return Adjustment.ScaleDownBitmap(bitmap);
    }

    /**
     * Centre square of the short side.
     */
    public Bitmap ScaleSquare(Bitmap bitmap) {
        return SquarFit.ScaleSquare(bitmap);
    }

    public Bitmap OverlayBitmap(Bitmap bottom, Bitmap top) {
        return sho_filters.overlay(bottom, top);
    }

    /**
     * Size preset icon: a 5*ratio square with a white disc of radius and a grey ring inside its edge.
     */
    public Bitmap BrushSizeIcon(int radius, int ratio) {
        return SizeIcon(radius, ratio, Color.WHITE);
    }

    public Bitmap SelectedBrushSizeIcon(int radius, int ratio) {
        return SizeIcon(radius, ratio, Color.parseColor("#4dd4f9"));
    }

    private Bitmap SizeIcon(int radius, int ratio, int color) {
        Bitmap bitmap = Bitmap.createBitmap(5 * ratio, 5 * ratio, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(5 * ratio / 2, 5 * ratio / 2, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        canvas.drawCircle(5 * ratio / 2, 5 * ratio / 2, radius - 1, paint);
        return bitmap;
    }

    /**
     * Crops the fully transparent margins away. A bitmap with nothing visible is returned as is.
     */
    public Bitmap TrimBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) return bitmap;
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public Bitmap convertConfig(Bitmap bitmap, Bitmap.Config config) {
        return bitmap.copy(config, true);
    }

    /**
     * File path of a content Uri from the MediaStore DATA column; the Uri's own path if it has none.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    public static boolean hasConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(format, quality, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

/*
 * Lets the user place a sharp area over a blurred copy of a picture, shaped as a feathered circle
 * or a feathered band, and then hands the combined picture to the Edit activity. onCreate loads
 * the picture from the private file named by the "IMG" extra and widens it to the screen if it is
 * narrower. It shows a blurred copy in the background ImageView and stacks a BlurView on top.
 * BlurView keeps a Matrix that drag, pinch and twist gestures change, and on each draw paints the
 * shape, filled with the unblurred picture, into Radial_bitmap or Linear_bitmap; the save button
 * combines that layer with the background. Sliders change the edge feather at once and rerun the
 * background blur when the blur slider is released, and saving writes the result on a background
 * thread before finishing both screens.
 */
package com.cyletra.Edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyletra.R;
import com.cyletra.SHO_Filters;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Slider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Its fields are shared by the activity, its listener classes, BlurView and two AsyncTasks;
 * BlurImageTask assigns BG_bitmap from a background thread.
 */
public class Tilt extends Activity {
    private ImageView imgv;
    /**
     * Radial_bitmap and Linear_bitmap are rebuilt on every BlurView draw, BG_bitmap holds the
     * blurred background, and Saved_bitmap holds the picture composed on save.
     */
    private Bitmap Original_Bitmap, Saved_bitmap, Radial_bitmap, Linear_bitmap, BG_bitmap;
    private BlurView blurView;
    private Slider feather_seekbar, blur_seekbar;
    private ProgressView progressBar;
    private FrameLayout progressBarLayout;
    private ImageView back_btn, true_btn, linear_btn, radial_btn, down_btn;
    private SHO_Filters sho_filters;
    //----------------Warning----------
    private LinearLayout Warning_Panel;
    private Button Warning_cancelbtn, Warning_setbtn;
    private CheckBox checkBox;
    private LinearLayout tool_bar, tool_setting_bar;
    private CommonStuff commonStuff;

    /**
     * finalWidth and finalHeight start at 100 until PreDrawListener stores the measured ImageView
     * size; BlurView scales its output to them. Once FinishActivityFlag is 1, onBackPressed
     * finishes the screen.
     */
    private int flag = 0, finalHeight = 100, finalWidth = 100, progressID = 0, FinishActivityFlag = 0;
    /**
     * The counters track which shape button is selected: the selected shape's counter is 1 and the
     * other's is 0, so a second click on the same button opens the settings bar.
     */
    private int LinearClickCounter, RadialClickCounter = 1, blur_intensity, feather = 100;

    /**
     * Each shape keeps its own slider positions, which are put back on the sliders when the user
     * switches shapes.
     */
    private float RadialBlur = 50f, RadialFeather = 50f, LinearBlur = 50f, LinearFeather = 50f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tilt);

        checkBox = (CheckBox) findViewById(R.id.Warning_CheckBox_Tilt);
        imgv_layout = (FrameLayout) findViewById(R.id.Blur_layout);
        imgv = (ImageView) findViewById(R.id.Blur_imgv);

        feather_seekbar = (Slider) findViewById(R.id.blur_feather_seek);
        blur_seekbar = (Slider) findViewById(R.id.blur_blur_seek);

        radial_btn = (ImageView) findViewById(R.id.blur_radialbtn);
        linear_btn = (ImageView) findViewById(R.id.blur_linearbtn);
        back_btn = (ImageView) findViewById(R.id.Tilt_Back_Btn);
        true_btn = (ImageView) findViewById(R.id.Tilt_True_Btn);
        down_btn = (ImageView) findViewById(R.id.tilt_down_btn);

        tool_bar = (LinearLayout) findViewById(R.id.Tilt_Tool_bar);
        tool_setting_bar = (LinearLayout) findViewById(R.id.Tilt_Setting_bar);

        Warning_Panel = (LinearLayout) findViewById(R.id.tilt_warning_panel);
        Warning_cancelbtn = (Button) findViewById(R.id.tilt_warning_closebtn);
        Warning_setbtn = (Button) findViewById(R.id.tilt_warning_setbtn);

        progressBar = (ProgressView) findViewById(R.id.progressBarTilt);
        progressBarLayout = (FrameLayout) findViewById(R.id.progressBarTilt_Layout);

        feather_seekbar.setValueRange(0, 100, false);
        feather_seekbar.setValue(50f, false);

        blur_seekbar.setValueRange(0, 100, false);
        blur_seekbar.setValue(50f, false);

        tool_setting_bar.setVisibility(View.INVISIBLE);
        Warning_Panel.setVisibility(View.INVISIBLE);
        progressBar.stop();
        progressBarLayout.setVisibility(View.INVISIBLE);
        radial_btn.setImageResource(R.drawable.selected_icon);
        radial_btn.setBackgroundResource(R.drawable.tilt_shift_circle);
        linear_btn.setBackgroundResource(R.drawable.tilt_shift_linear);
        commonStuff = new CommonStuff();

        // retrieveBitmap returns null if the named file cannot be opened or decoded.
        if (getIntent().hasExtra("IMG")) {
            Original_Bitmap = retrieveBitmap("IMG");
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // For example, a 540x720 picture on a 1080-pixel-wide screen gets scaleValue 2 and
            // becomes 1080x1440; pictures at least as wide as the screen keep their size.
            if (Original_Bitmap.getWidth() < screenWidth) {
                float scaleValue = (float) screenWidth / Original_Bitmap.getWidth();
                Original_Bitmap = Bitmap.createScaledBitmap(Original_Bitmap, (int) (Original_Bitmap.getWidth() * scaleValue), (int) (Original_Bitmap.getHeight() * scaleValue), true);
            }
        }

        // BlurView is built after Original_Bitmap is set, because its constructor and onDraw read
        // that field.
        blurView = new BlurView(Tilt.this);
        imgv_layout.addView(blurView);

        // The blur is given a mutable copy rather than Original_Bitmap itself, which stays the
        // sharp source for BlurView and for saving.
        BG_bitmap = Original_Bitmap.copy(Original_Bitmap.getConfig(), true);
        sho_filters = new SHO_Filters();
        BG_bitmap = sho_filters.fastblur(BG_bitmap, 1, 10);
        imgv.setImageBitmap(BG_bitmap);

        // The pre-draw listener runs once imgv has been measured, which is when its real size is
        // known.
        imgv.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener());
        feather_seekbar.setOnPositionChangeListener(new FeatherChangeListener());
        blur_seekbar.setOnPositionChangeListener(new BlurChangeListener());

        // The position listener only records the blur value; this touch listener reruns the blur
        // when the finger lifts.
        blur_seekbar.setOnTouchListener(new BlurTouchListener());

        radial_btn.setOnClickListener(new RadialClickListener());
        linear_btn.setOnClickListener(new LinearClickListener());

        down_btn.setOnClickListener(new DownClickListener());
        true_btn.setOnClickListener(new SaveClickListener());
        back_btn.setOnClickListener(new BackClickListener());

        // A ticked checkbox stores "checkbox" in the "cyletra" preferences, so later back presses
        // skip the warning. Setting FinishActivityFlag before onBackPressed makes that call
        // finish.
        Warning_setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    SharedPreferences preferences = Tilt.this.getSharedPreferences("cyletra", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                }
                commonStuff.HidePop(Warning_Panel);
                FinishActivityFlag = 1;
                onBackPressed();
            }
        });

        Warning_cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonStuff.HidePop(Warning_Panel);
            }
        });

    }


    /**
     * Writes the bitmap as a PNG into a "SHOEX" folder under external storage and creates the
     * folder if it is missing; it returns without writing if the file cannot be opened.
     */
    public void SaveToSDcard(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/SHOEX");
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            // The name takes a random number from 1000 to 999999, so a repeated number overwrites
            // the earlier file with the same name.
            fOut = new FileOutputStream(new File(file, "SHOEX" + String.valueOf(getRandomNumberInRange(1000, 999999)) + ".png"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

        // Flush and close are in separate try blocks, so a failed flush still lets close run.
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay view that draws the sharp shape. The translation held in matrix is the shape's
     * centre in bitmap pixels, and its scale and rotation size and turn the shape.
     */
    public class BlurView extends View {
        Bitmap Img_Bitmap_scaled, Mask, Mask_Org = null;
        /**
         * matrixX, matrixY, matrixScaleX and matrixScaleY are read from the matrix saved at the
         * start of a drag, and dx and dy are the clamped movement.
         */
        float matrixScaleY, matrixScaleX, touchX, touchY, matrixX, matrixY, dx, dy, MinScaleFactor = 0.5f;

        RectF rect;
        private Paint paint, circlepaint;
        private Path path = new Path();
        private float[] lastEvent = null;
        private Matrix matrix = new Matrix(), rotateMat = new Matrix();
        private Matrix savedMatrix = new Matrix();
        private PointF start = new PointF();
        private PointF mid = new PointF();
        Bitmap Img_Bitmap;
        private float oldDist = 1f, startRotation = 0f, newRot = 0f;
        private float[] matrixValues = new float[9];
        /**
         * mode is DRAG after one finger touches down, ZOOM after a second finger lands at least 10
         * pixels away, and NONE after any finger lifts.
         */
        private static final int NONE = 0;
        private static final int DRAG = 1;
        private static final int ZOOM = 2;
        private int mode = NONE;

        public BlurView(Context c) {
            super(c);
            matrixScaleX = matrixScaleY = 0f;
            touchX = touchY = 30;
            circlepaint = new Paint();
            if (Original_Bitmap == null) {
                Img_Bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl));
            } else
                Img_Bitmap = Original_Bitmap.copy(Original_Bitmap.getConfig(), true);
            // The shape starts at the middle of the picture; for a 1080x1440 bitmap the
            // translation is (540, 720), using integer division.
            matrix.postTranslate(Original_Bitmap.getWidth() / 2, Original_Bitmap.getHeight() / 2);
            paint = new Paint();
            // A feather radius of 50 is used until FeatherSize replaces this filter.
            paint.setMaskFilter(new BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL));
            circlepaint.setAntiAlias(true);
            // circlepaint draws the position marker; setAlpha after setColor makes it faint (40 of
            // 255), and touch handling later swaps its colour.
            circlepaint.setColor(0xFFFFFFFF);
            circlepaint.setStyle(Paint.Style.STROKE); //Change this to Paint.Style.FILL for a solid dot
            circlepaint.setStrokeWidth(3f);
            circlepaint.setAlpha(40);
            rect = new RectF();
        }

        public void clear() {
            path.reset();
            invalidate();
        }

        /**
         * Replaces the mask filter so the shape's edges fade over size pixels, then redraws;
         * FeatherChangeListener passes the slider value plus 1.
         */
        public void FeatherSize(int size) {
            paint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
            invalidate();
        }

        public void setBGcolor(int color) {
            paint.setShader(null);
            paint.setColor(color);
        }

        public void setBGpattern(int patternID) {
            paint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), patternID), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        public void setMask(int maskID) {
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // New bitmaps are made on each draw, and these fields are what SaveClickListener
            // reads, so a save uses the layers from the last frame drawn.
            Radial_bitmap = Bitmap.createBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Linear_bitmap = Bitmap.createBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap Final = Bitmap.createBitmap(Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            //-------Resize Shader---------
            Bitmap Org_Scaled = Bitmap.createScaledBitmap(Original_Bitmap, Original_Bitmap.getWidth(), Original_Bitmap.getHeight(), true);
            paint.setShader(new BitmapShader(Org_Scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // drawLine uses the stroke width, while drawCircle here fills with the paint's default
            // FILL style; linear mode replaces this width with scale * 500.
            paint.setStrokeWidth(300);
            Canvas invisibleCanvas = new Canvas(Radial_bitmap);
            Canvas Linear_Canvas = new Canvas(Linear_bitmap);
            Canvas finalCanvas = new Canvas(Final);


            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float skewY = matrixValues[Matrix.MSKEW_Y];
            // The length of the matrix's x axis gives the zoom without the effect of rotation; for
            // example, scale 2 turned 90 degrees has scaleX 0 and skewY 2, so scale is 2.
            float scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);

            matrix.mapRect(rect);
            /**************Radial***************/
            if (shapeChange == RADIALSHAPE) {

                // The radius follows the zoom, so scale 1.5 gives a 450-pixel circle. The small
                // marker circle is drawn on the linear layer, which keeps it out of the layer that
                // a radial save uses.
                if (scale != 0) {
                    MinScaleFactor = 0.1f;
                    invisibleCanvas.drawCircle(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], 300 * scale, paint);
                    Linear_Canvas.drawCircle(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], 10, circlepaint);
                } else {
                    invisibleCanvas.drawCircle(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], 300, paint);
                    Linear_Canvas.drawCircle(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], 10, circlepaint);
                }
            }
            /**********************Linear*******************/
            if (shapeChange == LINEARSHAPE) {
                // Both end points are mapped through matrix, so dragging moves the band and a
                // two-finger twist turns it.
                float[] val = {-972 * 10000, 0, 972 * 10000, finalHeight / 2};
                matrix.mapPoints(val);
                if (scale != 0) {
                    // The band's thickness follows the zoom, so scale 2 gives a 1000-pixel stroke;
                    // the same line with circlepaint marks its middle.
                    paint.setStrokeWidth(scale * 500);
                    Linear_Canvas.drawLine(val[0], val[1], val[2], val[3], paint);
                    Linear_Canvas.drawLine(val[0], val[1], val[2], val[3], circlepaint);
                }
            }
            setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG));
            // The radial layer is drawn first and the linear layer on top, so the marker circle
            // and line appear over the shape.
            finalCanvas.drawBitmap(Radial_bitmap, 0, 0, null);
            finalCanvas.drawBitmap(Linear_bitmap, 0, 0, null);
            // The composite is resized to the measured ImageView size before it is drawn at the
            // view's origin.
            Final = Bitmap.createScaledBitmap(Final, finalWidth, finalHeight, true);

            canvas.drawBitmap(Final, 0, 0, null);

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            flag = 1;
            touchX = event.getX();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // While a finger is down the marker is opaque white, because setColor also
                    // resets alpha; on lift it becomes fully transparent.
                    imgv.setImageBitmap(null);
                    circlepaint.setColor(0xFFFFFFFF);
                    // Each drag rebuilds matrix from savedMatrix plus the offset from start, so
                    // movement is measured from where the gesture began and does not pile up
                    // across events.
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    lastEvent = null;
                    break;
                case MotionEvent.ACTION_UP:
                    imgv.setImageBitmap(BG_bitmap);
                    circlepaint.setColor(0x00000000);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger still down drags on from the pinched matrix and from where it is now.
                    int rest = event.getActionIndex() == 0 ? 1 : 0;
                    savedMatrix.set(matrix);
                    start.set(event.getX(rest), event.getY(rest));
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch needs the two fingers more than 10 pixels apart, which keeps oldDist
                    // from being near zero as a divisor; closer fingers leave the mode as DRAG.
                    oldDist = spacing(event);
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    // lastEvent records the pinch's start positions, and the rotation step only
                    // runs while it is non-null.
                    lastEvent = new float[4];
                    lastEvent[0] = event.getX(0);
                    lastEvent[1] = event.getX(1);
                    lastEvent[2] = event.getY(0);
                    lastEvent[3] = event.getY(1);
                    startRotation = rotation(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // For example, oldDist 200 and newDist 300 give a scale of 1.5 around
                            // the midpoint of the two fingers.
                            float tScale = (newDist / oldDist);
                            matrix.postScale(tScale, tScale, mid.x, mid.y);
                        }
                        if (lastEvent != null && event.getPointerCount() == 2) {
                            newRot = rotation(event);
                            // r is the angle change since the second finger landed, applied around
                            // the centre of the current layer bitmap, which is the picture's
                            // centre.
                            float r = newRot - startRotation;
                            float[] tmpv = new float[9];
                            matrix.getValues(tmpv);
                            float tx = tmpv[Matrix.MTRANS_X];
                            float ty = tmpv[Matrix.MTRANS_Y];
                            float sx = tmpv[Matrix.MSCALE_X];
                            matrix.postRotate(r, Radial_bitmap.getWidth() / 2, Radial_bitmap.getHeight() / 2);
                            // The break skips the drag step, so a two-finger gesture scales and
                            // turns the shape without also moving it.
                            break;
                        }
                    }
                    // any move that is not a two-finger rotation is handled as a drag
                    matrix.set(savedMatrix);
                    matrix.getValues(matrixValues);
                    matrixX = matrixValues[Matrix.MTRANS_X];
                    matrixY = matrixValues[Matrix.MTRANS_Y];
                    matrixScaleX = matrixValues[Matrix.MSCALE_X];
                    matrixScaleY = matrixValues[Matrix.MSCALE_Y];
                    dx = event.getX() - start.x;
                    dy = event.getY() - start.y;
                    //---------check for width and height bound
                    if (matrixX + dx < 0) {
                        dx = -matrixX;
                    }
                    if ((matrixX + dx) + matrixScaleX > Original_Bitmap.getWidth()) {
                        dx = Original_Bitmap.getWidth() - matrixX - matrixScaleX;
                    }
                    if (matrixY + dy < 0) {
                        dy = -matrixY;
                    }
                    if ((matrixY + dy) + matrixScaleY > Original_Bitmap.getHeight()) {
                        dy = Original_Bitmap.getHeight() - matrixY - matrixScaleY;
                    }
                    matrix.postTranslate(dx, dy);
                    break;
            }

            imgv.setImageBitmap(BG_bitmap);
            // A pinch lasts until a finger lifts.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                mode = NONE;
                lastEvent = null;
            }

            // Invalidating makes onDraw rebuild the layers from the updated matrix.
            invalidate();
            return true;
        }

        /**
         * Distance between pointers 0 and 1; for example, (0,0) and (300,400) give 500.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Stores the average of the first two pointers' positions in point.
         */
        private void midPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180; for example,
         * pointer 0 at (100,100) and pointer 1 at (0,0) give 45. It returns 0 with fewer than two
         * pointers.
         */
        private float rotation(MotionEvent event) {
            if (event == null || event.getPointerCount() < 2) {
                return 0;
            }
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);

            return (float) Math.toDegrees(radians);
        }
    }


    /**
     * Returns a new ARGB bitmap the size of bmp1, with bmp1 drawn first and bmp2 over it at the
     * origin; any part of bmp2 beyond bmp1's size is clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Each run blurs Original_Bitmap again rather than the current background, so successive blurs
     * do not stack; the result is shown in onPostExecute on the UI thread.
     */
    private class BlurImageTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            BG_bitmap = sho_filters.Shoblur(Original_Bitmap, blur_intensity, Tilt.this);
            return BG_bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            imgv.setImageBitmap(BG_bitmap);
        }
    }


    /**
     * The extra holds a file name in app-private storage, not the image itself; the method returns
     * null if opening or decoding fails.
     */
    public Bitmap retrieveBitmap(String key) {
        Bitmap bitmap = null;
        try {
            FileInputStream is = this.openFileInput(getIntent().getStringExtra(key));
            bitmap = BitmapFactory
                    .decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**
     * Each held bitmap is recycled and its field set to null, so later null checks see it as
     * released; a garbage collection is then requested.
     */
    private void ReleaseBitmapMemory() {
        if (Original_Bitmap != null) {
            Original_Bitmap.recycle();
            Original_Bitmap = null;
        }
        if (Radial_bitmap != null) {
            Radial_bitmap.recycle();
            Radial_bitmap = null;
        }
        if (BG_bitmap != null) {
            BG_bitmap.recycle();
            BG_bitmap = null;
        }
        if (Linear_bitmap != null) {
            Linear_bitmap.recycle();
            Linear_bitmap = null;
        }
        if (Saved_bitmap != null) {
            Saved_bitmap.recycle();
            Saved_bitmap = null;
        }

        Runtime.getRuntime().gc();
        System.gc();

    }

    /**
     * Writes to the private file "bitmap.png", overwriting any earlier one. Afterwards the passed
     * bitmap is recycled, so callers must not use it again. Both this activity and Edit's activity
     * are finished once it is handed on; if writing fails, both stay open.
     */
    public void sendBitmap(Bitmap bitmap, Class<?> activity, String key) {
        try {
            FileOutputStream out = this.openFileOutput("bitmap.png", MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
            Intent intent = new Intent(this, activity);
            intent.putExtra(key, "bitmap.png");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // sendBitmap runs inside SendTask.doInBackground, so the toast has to be posted to the
            // UI thread.
            runOnUiThread(() -> Toast.makeText(Tilt.this, "Could not save the picture", Toast.LENGTH_SHORT).show());
            return;
        }
        // Edit.Edit_Activity is a static reference to the Edit screen that opened this one;
        // finishing it as well leaves only the new Edit screen started above.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        Edit.Edit_Activity.finish();
        finish();
    }

    /**
     * Returns a value from min to max inclusive, because nextInt's bound is max - min + 1; for
     * example, (1000, 999999) gives 1000 to 999999. It throws when min is not below max.
     */
    private static int getRandomNumberInRange(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }


    /**
     * Picks the layer that matches the current shape, combines the blurred background with it and
     * then the original picture with that result through CommonStuff.OverlayBitmap, and hands the
     * result to SendTask.
     */
    class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (shapeChange == RADIALSHAPE) {
                Saved_bitmap = commonStuff.OverlayBitmap(BG_bitmap, Radial_bitmap);
                Saved_bitmap = commonStuff.OverlayBitmap(Original_Bitmap, Saved_bitmap);
            } else {
                Saved_bitmap = commonStuff.OverlayBitmap(BG_bitmap, Linear_bitmap);
                Saved_bitmap = commonStuff.OverlayBitmap(Original_Bitmap, Saved_bitmap);
            }
            new SendTask().execute(Saved_bitmap);
        }
    }

    /**
     * The progress overlay is shown before and hidden after the background work, so it covers the
     * PNG compression and the file write.
     */
    private class SendTask extends AsyncTask<Bitmap, Context, String> {

        @Override
        protected void onPreExecute() {
            progressBar.start();
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.stop();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // The "Native" extra is removed from Edit's stored intent before the new picture is
            // sent.
            if (Edit.Edit_Intent.hasExtra("Native")) {
                Edit.Edit_Intent.removeExtra("Native");
            }
            sendBitmap(params[0], Edit.class, "IMG");
            return null;
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Closes the settings bar and brings back the main tool bar.
     */
    class DownClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            commonStuff.HideBar(tool_setting_bar);
            commonStuff.ShowBar(tool_bar);
        }
    }

    /**
     * Returning false lets the slider handle the touch as well; a new blur starts only when the
     * finger lifts, not on every position change.
     */
    class BlurTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                new BlurImageTask().execute();

            return false;
        }
    }

    /**
     * Selects the circle and restores its slider values. Since the counter is 1 only while the
     * circle is already selected, a repeat click reaches 2, opens the settings bar and resets the
     * counter to 1; it also zeroes the linear counter.
     */
    class RadialClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            shapeChange = RADIALSHAPE;
            feather_seekbar.setValue(RadialFeather, false);
            blur_seekbar.setValue(RadialBlur, false);
            radial_btn.setImageResource(R.drawable.selected_icon);
            linear_btn.setImageResource(R.drawable.tilt_shift_linear);
            RadialClickCounter = RadialClickCounter + 1;
            if (RadialClickCounter == 2) {
                commonStuff.HideBar(tool_bar);
                commonStuff.ShowBar(tool_setting_bar);
                RadialClickCounter = 1;
            }
            LinearClickCounter = 0;
        }
    }

    /**
     * Same as RadialClickListener, but for the band, using the linear counter and slider values.
     */
    class LinearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            shapeChange = LINEARSHAPE;
            feather_seekbar.setValue(LinearFeather, false);
            blur_seekbar.setValue(LinearBlur, false);
            linear_btn.setImageResource(R.drawable.selected_icon);
            radial_btn.setImageResource(R.drawable.tilt_shift_circle);
            LinearClickCounter = LinearClickCounter + 1;
            if (LinearClickCounter == 2) {
                commonStuff.HideBar(tool_bar);
                commonStuff.ShowBar(tool_setting_bar);
                LinearClickCounter = 1;
            }
            RadialClickCounter = 0;

        }
    }

    /**
     * The +4 maps slider values 0 to 100 onto blur strengths 4 to 104; the blur itself is rerun by
     * BlurTouchListener.
     */
    class BlurChangeListener implements Slider.OnPositionChangeListener {

        @Override
        public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            blur_intensity = (newValue + 4);
            flag = 0;
            if (shapeChange == RADIALSHAPE)
                RadialBlur = newValue;
            else
                LinearBlur = newValue;

        }
    }

    /**
     * The +1 keeps the mask radius at least 1, since BlurMaskFilter needs a radius above zero; the
     * feather is applied at once.
     */
    class FeatherChangeListener implements Slider.OnPositionChangeListener {

        @Override
        public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
            flag = 1;
            feather = (newValue + 1);
            blurView.FeatherSize(feather);
            if (shapeChange == RADIALSHAPE) {
                RadialFeather = newValue;
            } else {
                LinearFeather = newValue;
            }

        }
    }

    /**
     * Removes itself on the first call so it runs once, then sizes the overlay frame to the
     * measured ImageView; returning true lets the draw go ahead.
     */
    class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            imgv.getViewTreeObserver().removeOnPreDrawListener(this);
            finalHeight = imgv.getMeasuredHeight();
            finalWidth = imgv.getMeasuredWidth();
            params = new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
            imgv_layout.setLayoutParams(params);
            return true;
        }
    }

    /**
     * With the "checkbox" preference set, the screen closes straight away. Otherwise the warning
     * panel is shown, and the screen closes only if FinishActivityFlag was already set by the
     * warning's confirm button.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences preferences = getSharedPreferences("cyletra", MODE_PRIVATE);
        if (preferences.getBoolean("checkbox", false)) {
            FinishActivityFlag = 1;
        } else
            commonStuff.ShowPop(Warning_Panel);
        if (FinishActivityFlag == 1) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private FrameLayout.LayoutParams params;
    private FrameLayout imgv_layout;
    /**
     * shapeChange holds one of these values; it picks what onDraw paints and which layer
     * SaveClickListener uses, and it starts as RADIALSHAPE to match the radial button selected in
     * onCreate.
     */
    private final static int LINEARSHAPE = 0;
    private final static int RADIALSHAPE = 1;
    private int shapeChange = RADIALSHAPE;
    private int size = 500;
    private float IncreasingSizeFactor = 1.3f;

}

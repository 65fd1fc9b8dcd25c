/*
 * Displays a bitmap that the user can pinch-zoom and pan, with an optional effect layer drawn over
 * it at adjustable opacity, and keeps a separate off-screen stroke buffer for brush and eraser
 * strokes. One Matrix holds the image transform. On each zoom move, onTouchEvent rebuilds it from
 * savedMatrix, clamps its scale and translation, and renders the source image through it into
 * FinalBitmap, which onDraw shows untransformed in mask mode. onSizeChanged must run before
 * gestures or strokes, since it creates the buffers these draw into. The touch* methods build a
 * smoothed path in view coordinates; touchUp maps it back through the inverse of the current zoom
 * into the stroke buffer, either painting it or cutting it away.
 */
package com.cyletra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ImgView extends View {

    //--------attributes for drawing-------//

    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Current stroke in view coordinates. touchStart resets it, touchMove extends it, and touchUp
     * draws it into a buffer and then resets it again.
     */
    protected Path mPath;
    public Paint mPaint;
    public Paint mBitmapPaint;
    public Paint circlePaint;
    protected Path circlePath;
    protected Paint DrawBitmapPaint;
    /**
     * Last accepted touch point of the stroke, used as the curve control point and for the 4-pixel
     * movement threshold.
     */
    private float mX, mY;
    Context mContext;
    private Canvas mCanvas;
    /**
     * Stroke buffer that brush strokes accumulate in. Erasing replaces this field with a new
     * Bitmap instead of editing it in place, so a Canvas kept on the old one stops affecting it.
     */
    protected Bitmap mBitmap;
    private float dx,dy;
    /**
     * Compared against ERASE and PAINT in touchUp: true paints strokes, false cuts them out of the
     * stroke buffer.
     */
    private boolean DRAW_MODE = true;
    private final boolean ERASE = false, PAINT = true;
    private int Final_Size = 1000;

    //----Attributes for holding images------//
    private Bitmap SrcBitmap;
    /**
     * SrcBitmap is the layer drawn at the chosen opacity and may be replaced by an effect image.
     * OBitmap keeps the image passed to setImage and is drawn first, at full opacity, whenever it
     * is set.
     */
    protected Bitmap OBitmap;
    /**
     * Alpha from 0 (invisible) to 255 (opaque), applied to the top layer in onDraw.
     */
    private int Opacity=255;
    public Paint OpacityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds SrcBitmap already rendered through the current matrix in view coordinates, which is
     * why onDraw places it at 0,0.
     */
    private Bitmap FinalBitmap;
    private Canvas FinalCanvas;
    private Bitmap Effect_Bitmap;
    /**
     * Scratch layer for a single eraser stroke. touchUp recreates it transparent for each erase,
     * so earlier eraser strokes do not carry over.
     */
    private Bitmap ERASE_Bitmap;
    private Canvas ERASECanvas;
    /**
     * When false, onDraw shows only the base image and onTouchEvent ignores gestures.
     */
    private boolean available = true;

    //--------Attributes for moving the image with fingers-------//
    private Matrix matrix = new Matrix();
    /**
     * Matrix at the start of the current gesture. Each zoom move restarts from it, so the zoom
     * ratio is measured against the finger spacing at that moment rather than stacked per event.
     */
    private Matrix savedMatrix = new Matrix();
    private float mScaleFactor = 1f;
    private float mPosX, mPosY;
    private int viewHeight, viewWidth;
    /**
     * Lower scale bound for pinch zoom; the upper bound of 4 is fixed in onTouchEvent.
     */
    float MinScaleFactor = 1;

    /**
     * Reset to 0 on ACTION_DOWN and set to 1 once a zoom move has been applied. ACTION_UP repeats
     * the move step only when it is 1.
     */
    private int ZOOM_indicator;
    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Moves are applied only while this is ZOOM. ZOOM is set when a second finger lands more than
     * 30 px from the first, and cleared on ACTION_POINTER_UP or ACTION_CANCEL.
     */
    private int mode = NONE;

    private float oldDist = 1f,distance = 0f,newRot = 0f;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Reused buffer for the nine matrix values read on each zoom move.
     */
    private float[] lastEvent = null,matrixValues = new float[9];
    /**
     * matrixScaleX and matrixScaleY receive the matrix scale factors, not pixel sizes, and the
     * pan clamps compare translations against them.
     */
    float matrixX, matrixY,matrixScaleX = 0,matrixScaleY=0;

    /**
     * Chooses what onDraw puts over the base image: FinalBitmap when true, SrcBitmap through the
     * matrix when false.
     */
    private boolean MASK = false;


    /**
     * Inflation constructor. The brush starts with colour 0, width 0 and a green shadow. Because
     * touchUp forces alpha to 255 before drawing, the colour's own alpha never matters. The view
     * also gets a hardware layer.
     */
    public ImgView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setShadowLayer(50, 0, 0, 0xFF00FF00);
        mPaint.setStrokeWidth(0);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        DrawBitmapPaint = new Paint();
        // Alpha 200 of 255, about 78% opaque.
        DrawBitmapPaint.setAlpha(200);

        circlePaint = new Paint();
        circlePath = new Path();

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#00c8ff"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(1f);
        circlePaint.setTextSize(40);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }


    /**
     * Code constructor: a green 100-px brush softened by a 10-px normal blur. Unlike the inflation
     * constructor, it leaves DrawBitmapPaint unset and sets no layer type.
     */
    public ImgView(Context context){
        super(context);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        mPaint.setStrokeWidth(100);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        circlePaint = new Paint();
        circlePath = new Path();

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#00c8ff"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(1f);
        circlePaint.setTextSize(40);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
        // All four buffers are recreated at the new view size, so earlier strokes are discarded on
        // every resize. The stroke buffer is ARGB_8888 and starts transparent (unpainted); the
        // other three are RGB_565, which carries no alpha channel.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        FinalBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        ERASE_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Effect_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);
        FinalCanvas = new Canvas(FinalBitmap);
        ERASECanvas = new Canvas(ERASE_Bitmap);

        // Centres the pan origin until the first zoom move overwrites it with the real matrix
        // translation.
        matrixX = mBitmap.getWidth()/2;
        matrixY = mBitmap.getHeight()/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshes the paint alpha on every frame, so setOpacity needs only an invalidate.
        OpacityPaint.setAlpha(Opacity);
        // Order matters: the base image goes down first, so the opacity-scaled top layer blends
        // over it. At opacity 0 only the base remains visible.
        if (OBitmap != null) {
            canvas.drawBitmap(OBitmap, matrix, null);
        }
        if (!available) {
            return;
        }
        if (MASK) {
            if (FinalBitmap != null)
                canvas.drawBitmap(FinalBitmap, 0,0,OpacityPaint);
        } else {
            if (SrcBitmap != null)
                canvas.drawBitmap(SrcBitmap, matrix, OpacityPaint);
        }
    }

    /**
     * Begins a new stroke at (x, y) and discards any unfinished path.
     */
    protected void touchStart(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Ignores moves under 4 px on both axes. Otherwise it appends a quadratic curve with the
     * previous point as control and the midpoint as end, which smooths the line. Example: going
     * from (0,0) to (10,2) adds quadTo(0,0,5,1) and moves the cursor circle to (10,2).
     */
    protected void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
            circlePath.reset();
            circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
        }
    }

    protected void touchUp() {
        // Closes the gap between the last curve midpoint and the last accepted point.
        mPath.lineTo(mX, mY);
        circlePath.reset();
        float[] values = new float[9];
        matrix.getValues(values);
        // Scale is the length of the matrix's x-axis vector, so it stays correct even if the
        // matrix also rotates. With pure scaling it equals MSCALE_X, for example 2 for a 2x zoom.
        float scale = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        float x_position= values[Matrix.MTRANS_X];
        float y_position= values[Matrix.MTRANS_Y];
        // Forces an opaque stroke whatever the colour's alpha is.
        mPaint.setAlpha(255);

        if (DRAW_MODE==PAINT) {
            // A new Canvas is bound on every stroke because erasing swaps mBitmap for a new
            // Bitmap, and an older canvas would keep drawing into the discarded one.
            mCanvas = new Canvas(mBitmap);
            mCanvas.save();
            // Undoes the zoom around the buffer centre and then offsets by the negated pan
            // translation, mapping view-space points onto the unzoomed buffer. At scale 2, a
            // stroke ends up half as wide in the buffer.
            mCanvas.scale(1/scale, 1/scale, mBitmap.getWidth()/2, mBitmap.getHeight()/2);
            mCanvas.translate(mCanvas.getClipBounds().left-x_position, mCanvas.getClipBounds().top-y_position);
            // The stroke is drawn five times over itself, so its soft, partly transparent edge
            // pixels grow more opaque with each pass.
            for (int i = 0; i < 5; i++) {
                mCanvas.drawPath(mPath, mPaint);
            }
            mCanvas.restore();
        }


        if (DRAW_MODE==ERASE) {
            // A fresh transparent ARGB_8888 layer is made each time because the RGB_565 buffer
            // from onSizeChanged has no alpha, and the DST_OUT step below depends on alpha.
            ERASE_Bitmap = Bitmap.createBitmap(ERASE_Bitmap.getWidth(), ERASE_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ERASECanvas = new Canvas(ERASE_Bitmap);
            ERASECanvas.save();
            ERASECanvas.scale(1/scale, 1/scale, ERASE_Bitmap.getWidth()/2, ERASE_Bitmap.getHeight()/2);
            ERASECanvas.translate(ERASECanvas.getClipBounds().left-x_position, ERASECanvas.getClipBounds().top-y_position);
            for(int i=0 ; i < 5 ; i++){
                ERASECanvas.drawPath(mPath, mPaint);
            }

            ERASECanvas.restore();


            // Composites into a new bitmap: first the old strokes, then the eraser layer with
            // DST_OUT. DST_OUT keeps each stroke pixel scaled by one minus the eraser's alpha
            // there, so a fully opaque eraser pixel removes the stroke and a transparent one
            // leaves it unchanged.
            Bitmap bmOverlay = Bitmap.createBitmap(ERASE_Bitmap.getWidth(), ERASE_Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(mBitmap, 0, 0, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(ERASE_Bitmap, 0, 0, paint);
            mBitmap = bmOverlay;
        }
        mPath.reset();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are consumed but ignored while the view is unavailable or has no image yet.
        if (!available || SrcBitmap == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();

        //--------------photo editing mode---------------//
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Stores the matrix and touch point that later moves are measured from, and clears the
            // zoom flag. Mode itself is not changed here.
            case MotionEvent.ACTION_DOWN:
                ZOOM_indicator = 0;
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                lastEvent = null;
                mPaint.setAlpha(255);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only if the two fingers are more than 30 px apart, which keeps the
                // later newDist/oldDist ratio away from tiny divisors.
                oldDist = spacing(event);
                if (oldDist > 30f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                break;
            case MotionEvent.ACTION_UP:
                // A gesture with no zoom move only redraws when the finger lifts.
                if(ZOOM_indicator==0) {
                    invalidate();
                    break;
                }
                invalidate();
                // falls through to apply the final move
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    float newDist = spacing(event);
                    // Ratio of current to initial finger spacing. For example, fingers going from
                    // 100 px to 150 px apart give 1.5, applied to savedMatrix rather than to the
                    // previous move's result.
                    float zoom_scale = newDist / oldDist;
                    if (newDist > 30f) {
                        matrix.set(savedMatrix);
                        // The pivot is the buffer centre, not the finger midpoint.
                        matrix.postScale(zoom_scale, zoom_scale, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
                        float scale_clamp[] = new float[9];
                        matrix.getValues(scale_clamp);
                        // Clamps scale to [MinScaleFactor, 4] by scaling back around the same
                        // pivot. Example: a scale of 5 gets postScale(4/5) and ends at 4.
                        if (scale_clamp[Matrix.MSCALE_X] <= MinScaleFactor) {
                            matrix.postScale(MinScaleFactor/scale_clamp[Matrix.MSCALE_X], MinScaleFactor/scale_clamp[Matrix.MSCALE_Y],mBitmap.getWidth()/2, mBitmap.getHeight()/2);}
                        else{
                            if(scale_clamp[Matrix.MSCALE_X]>= 4){
                                matrix.postScale(4/scale_clamp[Matrix.MSCALE_X], 4/scale_clamp[Matrix.MSCALE_Y],mBitmap.getWidth()/2, mBitmap.getHeight()/2);}
                        }
                    }
                    matrix.getValues(matrixValues);
                    matrixX = matrixValues[Matrix.MTRANS_X];
                    matrixY = matrixValues[Matrix.MTRANS_Y];
                    matrixScaleX = matrixValues[Matrix.MSCALE_X];
                    matrixScaleY = matrixValues[Matrix.MSCALE_Y];
                    // Offset from the ACTION_DOWN point, before clamping.
                    dx = event.getX() - start.x;
                    dy = event.getY() - start.y;
                    float scale = (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
                    Log.d("Scale", "onTouchEvent: " + String.valueOf(scale));
                    // keep the image inside the view borders
                    if(matrixX + dx < mBitmap.getWidth() - (mBitmap.getWidth()*scale)){
                        // Left limit: the translation may not go below width minus width times
                        // scale. Example: width 1000 at scale 2 gives -1000, so with matrixX at
                        // -900 and dx at -200 the offset becomes -100.
                        dx = (mBitmap.getWidth() - (mBitmap.getWidth()*scale)) - matrixX;
                    }
                    if(matrixX + dx + matrixScaleX > 0){
                        dx = 0 - matrixX - matrixScaleX;
                    }
                    if(matrixY + dy < mBitmap.getHeight() - (mBitmap.getHeight()*scale)){
                        dy = (mBitmap.getHeight() - (mBitmap.getHeight()*scale)) - matrixY;
                    }
                    if(matrixY + dy + matrixScaleY > 0){
                        dy = -matrixY - matrixScaleY;
                    }
                    matrix.postTranslate(dx, dy);
                    // FinalCanvas draws into FinalBitmap, the buffer created in onSizeChanged, which
                    // mask mode shows.
                    FinalCanvas.drawBitmap(SrcBitmap, matrix, mBitmapPaint);
                    ZOOM_indicator = 1;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Ends zoom mode, so later moves only redraw until a new second finger lands.
                mode = NONE;
                lastEvent = null;
                break;
        }
        return true;
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the line from the second finger to the first, from -180 to 180. Two
     * fingers level with the first on the right give 0.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }



    public void setEraser() {
        DRAW_MODE=ERASE;
        // The eraser paints with FinalBitmap as a tiled shader, so FinalBitmap must exist: call
        // this after layout. In ERASE mode only the stroke's alpha affects mBitmap.
        mPaint.setShader(new BitmapShader(FinalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }
    /**
     * Clears both the eraser shader and any transfer mode, so strokes again draw in the paint's
     * plain colour.
     */
    public void setBrush() {
        mPaint.setXfermode(null);
        DRAW_MODE=PAINT;
        mPaint.setShader(null);
    }

    /**
     * The shadow radius follows the width and takes the colour current at this call, so a later
     * setBrushColor leaves the glow in the old colour. Example: 40 gives a 40-px stroke with a
     * 40-px glow.
     */
    public void setBrushSize(int pixels) {
        mPaint.setStrokeWidth(pixels);
        mPaint.setShadowLayer(pixels,0,0,mPaint.getColor());
        invalidate();


    }

    public void setBrushColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Filtered, resized copy of the stroke buffer only; the displayed images are not included.
     * onSizeChanged must have run first.
     */
    public Bitmap getScaleBitmap(int width, int height) {

        return Bitmap.createScaledBitmap(mBitmap,
                width, height, true);
    }

    public void setAvailability(boolean value){
        available = value;
        invalidate();
    }
    public boolean getAvailability(){
        return available;
    }

    public void setImage(Bitmap bitmap){
        // SrcBitmap and OBitmap share one Bitmap instance, and the matrix returns to identity.
        // FinalBitmap stays the buffer that FinalCanvas draws into; the image is drawn there unmoved.
        SrcBitmap = bitmap;
        OBitmap = bitmap;
        matrix.reset();
        if (FinalCanvas != null)
            FinalCanvas.drawBitmap(bitmap, matrix, mBitmapPaint);
        invalidate();

    }
    /**
     * Affects only the current stroke canvas. A painting touchUp binds a new canvas, so this
     * matrix does not carry over to it.
     */
    public void cMatrix(Matrix m){
        mCanvas.setMatrix(m);
    }
    /**
     * Expects 0 to 255; onDraw applies it as the top layer's alpha.
     */
    public void setOpacity(int alpha){
        Opacity=alpha;
        invalidate();

    }
    /**
     * Swaps only the top layer, while OBitmap keeps the original, so at opacity below 255 the
     * effect blends over it. FinalBitmap is not redrawn until the next zoom move.
     */
    public void setEffectedImage(Bitmap bitmap){
        SrcBitmap = bitmap;


        invalidate();

    }

    public void setMask(boolean mask) {
        this.MASK = mask;
        invalidate();
    }

    public int getOpacity(){
        return Opacity;
    }

    /**
     * Keeps MainBitmap's pixels only where MaskBitmap has alpha, since DST_IN multiplies by the
     * mask's alpha. Both are aligned at the top-left and the result has MainBitmap's size, so
     * parts of MainBitmap outside the mask become transparent.
     */
    public Bitmap AlphaCut(Bitmap MainBitmap, Bitmap MaskBitmap){
        Bitmap Output = Bitmap.createBitmap(MainBitmap.getWidth(), MainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(Output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(MainBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(MaskBitmap, 0, 0, paint);

        return Output;
    }


    /**
     * Pan clamps like those in onTouchEvent, but with letterboxing allowed for: on the axis where
     * the image is smaller than the view, the limits shift by half the difference. Example: view
     * height 1600 and image height 1000 give a 300 px gap that both vertical limits are shifted
     * by.
     */
    private void MatrixLimitation(float scale){

        //----------width greater-----------//
        if(SrcBitmap.getWidth() > SrcBitmap.getHeight()){
            float Gap_hImage = (getHeight()-SrcBitmap.getHeight())/2F;
            if(matrixX + dx  < mBitmap.getWidth() - (mBitmap.getWidth()*scale) ){
                dx = (mBitmap.getWidth() - (mBitmap.getWidth()*scale)) - matrixX;
            }

            if(matrixX+dx + matrixScaleX > 0 ){
                dx = 0 - matrixX - matrixScaleX;
            }

            if(matrixY + dy < (mBitmap.getHeight() - (mBitmap.getHeight()*scale) + Gap_hImage)  ){
                dy = (mBitmap.getHeight() - (mBitmap.getHeight()*scale))- matrixY + Gap_hImage;
            }
            if(matrixY+dy + matrixScaleY > Gap_hImage){
                dy = Gap_hImage - matrixY - matrixScaleY;
            }
        }

        //---------height greater----------//
        if(SrcBitmap.getWidth() < SrcBitmap.getHeight()){
            float Gap_wImage = (getWidth()-SrcBitmap.getWidth())/2F;
            if(matrixX + dx  < mBitmap.getWidth() - (mBitmap.getWidth()*scale) + Gap_wImage ){
                dx = (mBitmap.getWidth() - (mBitmap.getWidth()*scale))
                        - matrixX + Gap_wImage;
            }

            if(matrixX+dx + matrixScaleX > Gap_wImage ){
                dx = Gap_wImage - matrixX - matrixScaleX;
            }

            if(matrixY + dy < (mBitmap.getHeight() - (mBitmap.getHeight()*scale))  ){
                dy = (mBitmap.getHeight() - (mBitmap.getHeight()*scale)) - matrixY;
            }
            if(matrixY+dy + matrixScaleY > 0){
                dy =   -matrixY - matrixScaleY;
            }
        }

        // A square image uses the height gap, like a wide one.
        if(SrcBitmap.getWidth() == SrcBitmap.getHeight()) {
            float Gap_hImage = (getHeight() - SrcBitmap.getHeight()) / 2F;
            if (matrixX + dx < mBitmap.getWidth() - (mBitmap.getWidth() * scale)) {
                dx = (mBitmap.getWidth() - (mBitmap.getWidth() * scale))
                        - matrixX;
            }

            if (matrixX + dx + matrixScaleX > 0) {
                dx = 0 - matrixX - matrixScaleX;
            }

            if (matrixY + dy < (mBitmap.getHeight() - (mBitmap.getHeight() * scale) + Gap_hImage)) {
                dy = (mBitmap.getHeight() - (mBitmap.getHeight() * scale)) - matrixY + Gap_hImage;
            }
            if (matrixY + dy + matrixScaleY > Gap_hImage) {
                dy =Gap_hImage  - matrixY - matrixScaleY;
            }
        }

    }

    /**
     * Resizes so the fitted side equals size, keeping the aspect ratio and truncating the other
     * side. A wide 2000×1000 image with size 1000 becomes 1000×500, and a square one becomes
     * size×size.
     */
    public Bitmap previewScaledBitmap(Bitmap bm, int size) {
        if (bm.getWidth() > bm.getHeight()) {
            float height =bm.getHeight();
            int desireWidth = size;
            float imgHAsPerW = height / bm.getWidth();
            int desireHeight = (int) (desireWidth * imgHAsPerW);
            bm = Bitmap.createScaledBitmap(bm, desireWidth, desireHeight, false);
        }
        if (bm.getWidth() < bm.getHeight()) {
            float width =bm.getWidth();
            float height =bm.getHeight();
            // Tall images compare their width-to-height ratio with the view's: a relatively wider
            // image is fitted by width, otherwise by height. Example: view 1080×1920 (0.5625) and
            // image 1000×2000 (0.5) with size 1000 give 500×1000. A view not yet laid out has size
            // 0, which makes this ratio meaningless.
            float deviceDAR = (float) getWidth()/ getHeight();
            float imgDAR = width /height;
            if(imgDAR>deviceDAR) {
                int desireWidth = size;
                float imgHAsPerW = height / bm.getWidth();
                int desireHeight = (int) (desireWidth * imgHAsPerW);
                bm = Bitmap.createScaledBitmap(bm, desireWidth, desireHeight, false);
            }
            else{
                int desireHeight = size;
                float imgWAsPerH = width/ bm.getHeight();
                int desireWidth = (int) (desireHeight * imgWAsPerH);
                bm = Bitmap.createScaledBitmap(bm, desireWidth, desireHeight, false);
            }
        }
        if (bm.getWidth() == bm.getHeight()) {
            int desireWidth = size;
            int desireHeight = size;
            bm = Bitmap.createScaledBitmap(bm, desireWidth, desireHeight, false);
        }
        return bm;
    }


}

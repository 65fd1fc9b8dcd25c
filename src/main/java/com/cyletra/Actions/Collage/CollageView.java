/*
 * Composes a collage of bitmap cards in a fixed 1000-unit square, each placed by its own Matrix
 * over a background filled with mPaint, then stretches the result to the view. setCard adds a
 * card, setCloseIcon supplies the icon drawn at the selected card's corner, and setBGcolor or
 * setBGpattern change the background. Touch positions are converted between view pixels and
 * composition units through ScaleRatio: a down event picks or closes a card, one finger drags it,
 * and two fingers scale and rotate it about their midpoint. Cards and CardsMatrix are parallel
 * lists whose indices never shift, since a closed card is recycled in place. createBitmap exports
 * the composition without the icon.
 */
package com.cyletra.Actions.Collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CollageView extends View {

    private boolean DRAW_MODE = true;
    public Paint mPaint;
    public Paint mBitmapPaint;
    public Paint circlePaint;
    private Path circlePath;
    private Paint DrawBitmapPaint;
    private final boolean ERASE = false;
    private final boolean PAINT = true;
    /**
     * True while the card at CardID shows its close icon; a close tap clears it and the next pick
     * sets it again.
     */
    private boolean TouchFlag = true;
    private float mScaleFactor = 1.f;
    /**
     * View pixels per composition unit. Touch code multiplies card positions by it and divides
     * finger offsets by it.
     */
    private float ScaleRatio = 1.0f;
    /**
     * Index into Cards and CardsMatrix of the card that gestures move; 0 is the blank base, which
     * can be dragged but never shows a close icon.
     */
    private int CardID;
    private int Final_Size = 1000;
    private Bitmap FinalBitmap;
    private int viewWidth, viewHeight;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;


    /**
     * Entry i is drawn with CardsMatrix entry i, so both lists must always grow together, as
     * setCard and onSizeChanged do.
     */
    private ArrayList<Bitmap> Cards = new ArrayList<>();
    private ArrayList<Matrix> CardsMatrix = new ArrayList<>();



    private float mPosX;
    private float mPosY;
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * CloseBitmapBuffer, twice the size of CloseBitmap, is what onDraw paints and the close hit
     * test measures.
     */
    private Bitmap CloseBitmapBuffer = null, CloseBitmap = null;
    float width, height;

    // circle radius

    private float dy, dx, radius;


    Context mContext;

    private boolean available = true;


    /**
     * The selected card's matrix when a gesture starts; each move restores it and applies the
     * total change since then.
     */
    private Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * ZOOM is entered only when two fingers start more than 10 px apart.
     */
    private int mode = NONE;


    private int ZOOM_indicator;

    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float startRotation = 0f;
    private float newRot = 0f;
    private float[] lastEvent = null;


    private Canvas ERASECanvas;
    private Canvas CloseCanvas;
    private Bitmap CloseCanvasBitmap;

    private float[] matrixValues = new float[9];
    float MinScaleFactor = 1f;

    float matrixX , matrixY;




    public CollageView(Context c) {
        super(c);
        mContext = c;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF00FF00);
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
        circlePaint.setStrokeWidth(4f);
        circlePaint.setTextSize(30);
    }

    public CollageView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0x00000000);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setShadowLayer(50, 0, 0, 0xFF00FF00);
        mPaint.setStrokeWidth(0);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        DrawBitmapPaint = new Paint();
        DrawBitmapPaint.setAlpha(200);


        circlePaint = new Paint();
        circlePath = new Path();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#00c8ff"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.MITER);
        circlePaint.setStrokeWidth(4f);
        circlePaint.setTextSize(30);


        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


    /**
     * The caller's Paint object itself is stored, so later setBGcolor and setBGpattern calls
     * change it too.
     */
    public void setPaint(Paint brush){
        mPaint = brush;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
        viewWidth = w;

        mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

        // Index 0 is always a blank 1280x1280 base with an identity matrix, added at the first size
        // only so that later sizes keep the cards' indices. Cards from setCard follow it, and the
        // close icon is never drawn on index 0.
        if (FinalBitmap == null) {
            FinalBitmap = Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888);
            Cards.add(0, FinalBitmap);
            CardsMatrix.add(0, new Matrix());
        }

        mCanvas = new Canvas(mBitmap);
        // A 1080 px wide view gives 1.08; the ratio comes from the width alone, and touch code
        // applies it to both axes.
        ScaleRatio = w/(float)1000;
    }

    public void setBGcolor(int color) {
        // The shader is cleared because while one is set it, not the colour, supplies the fill.
        mPaint.setShader(null);
        mPaint.setColor(color);
        invalidate();
    }

    public void setBGpattern(int PatternID){
        // The decoded resource is tiled in both directions across the whole composition when
        // onDraw fills it with mPaint.
        BitmapShader mShader = new BitmapShader(BitmapFactory.decodeResource(CollageView.this.getResources(), PatternID), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaint.setShader(mShader);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Each frame starts from a fresh background-filled composition, so cards are redrawn from
        // their matrices, not over the last frame.
        mBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawPaint(mPaint);
        CloseCanvasBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        CloseCanvas = new Canvas(CloseCanvasBitmap);
            super.onDraw(canvas);

        for (int i = 0; i < Cards.size(); i++) {
            // removed (recycled) cards are skipped
            if (Cards.get(i) != null && !Cards.get(i).isRecycled()) {
                mCanvas.drawBitmap(Cards.get(i), CardsMatrix.get(i), null);
                if(i == CardID && CloseBitmapBuffer != null)
                {
                    if (TouchFlag && CardID !=0)
                    {
                        float[] matrixValues = new float[9];
                        CardsMatrix.get(i).getValues(matrixValues);
                        // Matrix values 2 and 5 are where the card's own (0, 0) corner lands; a 64
                        // px buffer on a card there at (250, 250) is drawn from (218, 218).
                        mCanvas.drawBitmap(CloseBitmapBuffer, matrixValues[2] - CloseBitmapBuffer.getWidth()/2, matrixValues[5]-CloseBitmapBuffer.getHeight()/2, null);
                    }

                }
            }

            Bitmap FinalScaledBitmap =  Bitmap.createScaledBitmap(mBitmap, viewWidth, viewHeight, true);
            canvas.drawBitmap(FinalScaledBitmap, 0, 0, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int X = (int) event.getX();
        int Y = (int) event.getY();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:

                //check to see if any of the cards was selected

                float[] mappedPoints = new float[9];
                // The card whose close icon onDraw shows, if any: only it can be closed.
                int shown = TouchFlag ? CardID : 0;
                for (int i = 0; i < Cards.size(); i++) {
                    CardsMatrix.get(i).getValues(mappedPoints);
                    // The corner in view pixels: a setCard card at 250 units with ScaleRatio 1.08
                    // starts at 270 px.
                    float left = mappedPoints[2] * ScaleRatio;
                    float top = mappedPoints[5] * ScaleRatio;
                    // Length of the matrix's first column, the card's scale even when rotated:
                    // scale 0.5 rotated 90 degrees gives values 0 and 0.5, so 0.5.
                    float scaling = (float)Math.sqrt(mappedPoints[0]*mappedPoints[0] + mappedPoints[3]*mappedPoints[3]);
                    float[] points = new float[]{
                            left, top,
                            left + Cards.get(i).getWidth()*scaling*ScaleRatio, top,
                            left + Cards.get(i).getWidth()*scaling*ScaleRatio, top + Cards.get(i).getHeight()*scaling*ScaleRatio,
                            left, top + Cards.get(i).getHeight()*scaling*ScaleRatio
                    };

                    CardsMatrix.get(i).mapPoints(points);
                    // Later cards overwrite CardID, so when cards overlap the last one in the
                    // list, which onDraw paints on top, is selected. The test uses the card's
                    // unrotated bounds from its translation and x-scale; closed cards are skipped.
                    boolean picked = !Cards.get(i).isRecycled() && X >= left && X < left + (Cards.get(i).getWidth()*scaling*ScaleRatio) && Y >= top && Y < top + (Cards.get(i).getHeight()*scaling*ScaleRatio);
                    // Index 0 is 1280 units wide at identity, more than the 1000-unit composition,
                    // so a touch on no card still selects the blank base.
                    if (picked) {
                        CardID = i;
                        TouchFlag = true;
                    }

                    // Needs setCloseIcon to have run first. The close-icon area is the icon as
                    // onDraw paints it: centred on the shown card's top-left corner, at its own size.
                    float half = CloseBitmapBuffer.getWidth() / 2 * ScaleRatio;
                    // The half width is halved as an integer before scaling: a 65 px buffer gives
                    // 32, so 34.56 px at ScaleRatio 1.08. Since shown was fixed before the loop, a
                    // pick earlier in this event does not move the close target.
                    boolean closePicked = shown != 0 && i == shown && X >= left - half && X < left + half && Y >= top - half && Y < top + half;
                    if(closePicked)
                    {
                        // The card stays in the list so later indices remain valid; drawing,
                        // export and picking all skip it. The base becomes selected unless a later
                        // card in the list is picked.
                        Cards.get(i).recycle();
                        TouchFlag = false;
                        CardID = 0;
                    }
                }

                savedMatrix.set(CardsMatrix.get(CardID));
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Below 10 px apart the zoom does not start, so later spacings are never divided
                // by a near-zero start.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(CardsMatrix.get(CardID));
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startRotation = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                // A finger left down drags on from the card as it is now, from where that finger is.
                savedMatrix.set(CardsMatrix.get(CardID));
                // The pointer that stays down: the other of pointers 0 and 1.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                start.set(event.getX(rest), event.getY(rest));
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        CardsMatrix.get(CardID).set(savedMatrix);
                        // Fingers starting 200 px apart and now 300 px give 1.5, applied to
                        // savedMatrix, so scale is relative to the gesture's start.
                        float scale = (newDist / oldDist);

                        // The pivot is the fingers' midpoint in composition units: mid / ScaleRatio;
                        // with ScaleRatio 1.08, mid.x = 108 puts it at 100.
                        CardsMatrix.get(CardID).postScale(scale, scale, mid.x / ScaleRatio, mid.y / ScaleRatio);
                    }

                    if (lastEvent != null && event.getPointerCount() == 2) {
                        newRot = rotation(event);

                        // The angle change since the second finger landed; going from 30 to 75
                        // degrees rotates the card 45 degrees about the scale's pivot.
                        float r = newRot - startRotation;

                        CardsMatrix.get(CardID).postRotate(r, mid.x / ScaleRatio, mid.y / ScaleRatio);

                        invalidate();
                        // Returning skips the drag code below, which would reset the matrix to
                        // savedMatrix and drop the scale and rotation.
                        return true;
                    }
                }
                float x = (event.getX() - start.x);
                float y = (event.getY() - start.y);
                CardsMatrix.get(CardID).set(savedMatrix);
                // The offset is divided by ScaleRatio; a 108 px drag with ScaleRatio 1.08 moves the
                // card 100 units, so it stays under the finger.
                CardsMatrix.get(CardID).postTranslate(x / ScaleRatio, y / ScaleRatio);

                break;
        }
        invalidate();
        return true;
    }




    /**
     * Fingers at (0, 0) and (30, 40) give 50; at least two pointers must be down.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, from -180 to 180 degrees; a vector (0, 10)
     * gives 90.
     */
    public static float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * The new card's index is the list size before the call, closed cards included, and it draws
     * on top of all earlier ones.
     */
    public void setCard(Bitmap bitmap){
        Cards.add(bitmap);
        Matrix matrix = new Matrix();
        // A 1000x1000 bitmap ends up 500 units wide at (250, 250), centred in the composition.
        matrix.postScale(0.5f, 0.5f);
        matrix.postTranslate(250,250);
        CardsMatrix.add(matrix);
        invalidate();
    }

    public void setCloseIcon(Bitmap bitmap){
        CloseBitmap = bitmap;
        // A 32 px icon gives a 64 px buffer. Touches need this call first, since the down handler
        // reads the buffer's width.
        CloseBitmapBuffer = Bitmap.createScaledBitmap(CloseBitmap, CloseBitmap.getWidth()*2, CloseBitmap.getHeight()*2, true);
        invalidate();
    }

    // Renders all cards into a new 1000x1000 bitmap and recycles the close icon

    public Bitmap createBitmap(){

        // setCloseIcon must have run first. Only the source is recycled, so onDraw keeps drawing
        // the doubled buffer.
        CloseBitmap.recycle();

        invalidate();

        // onDraw assigns a new bitmap to mBitmap rather than drawing into this one, so the
        // returned export keeps its content.
        mBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawPaint(mPaint);

        // Unlike onDraw, the close icon is not drawn, so the export shows only the background
        // paint and the cards.
        for (int i = 0; i < Cards.size(); i++) {
            if (Cards.get(i) != null && !Cards.get(i).isRecycled()) {
                mCanvas.drawBitmap(Cards.get(i), CardsMatrix.get(i), null);
            }
        }
        return mBitmap;
    }

    /**
     * Fits the longer side to maxSize, keeping the aspect ratio: 4000x3000 with maxSize 1000 gives
     * 1000x750. A square takes the portrait branch, and smaller bitmaps are enlarged.
     */
    public Bitmap ScaleDownBitmap(Bitmap bitmap,int maxSize) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        int scaledWidth = 0;
        int scaledHeight = 0;
        if (width > height) {
            //landscape bitmap

            scaledHeight = (int) (maxSize * (height / width) );
            scaledWidth = maxSize;
        } else {
            //portrait bitmap
            scaledWidth = (int) (maxSize * (width / height) );
            scaledHeight = maxSize;
        }
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    public boolean picked(RectF pickedRect,int x, int y) {
        // True on or outside an edge, so after negation only strictly inside counts: with left 10
        // and width 20, x = 10 and 30 fail and 15 passes.
        boolean picked = x <= pickedRect.left || x >= pickedRect.left + pickedRect.width() || y <= pickedRect.top || y >= pickedRect.top + pickedRect.height();

        return !picked;
    }

}

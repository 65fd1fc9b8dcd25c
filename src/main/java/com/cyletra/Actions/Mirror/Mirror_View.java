/*
 * Shows a picture tiled into mirrored copies and exports the same layout as a 1280-pixel square.
 * setStyle or setImage scales the source picture into BGBitmap, and setStyle also picks a tile
 * size for the chosen style. onDraw paints BGBitmap into the tile bitmap through mCanvas, then
 * draws scaled copies of that tile across a square of side viewSize, some of them flipped by
 * Flipping. getBitmap repeats the layout at 1280 pixels from the tile that onDraw last painted, so
 * it needs at least one draw after setStyle.
 */
package com.cyletra.Actions.Mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Style selects the layout: 0, 9 and 1 use two columns, 2 and 3 use two rows, and 4 to 8 use four
 * columns. onDraw and getBitmap each hold the same branch table, so the two must be changed
 * together.
 */
public class Mirror_View extends View{

	Context mContext;
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	private int Style=0;
	/**
	 * The scaled source picture; while it is null, onDraw draws nothing.
	 */
	private Bitmap BGBitmap =null;
	private boolean Hfixed = false;

	/**
	 * Side of the square area that the copies fill. onSizeChanged sets it to the view's width, and
	 * getBitmap switches it to 1280 only while an export runs.
	 */
	int viewSize;
	
	/**
	 * The tile, one column or row of the layout. onDraw paints it from BGBitmap and then scales it
	 * into every copy, so its size fixes each copy's aspect: 640 x 1280 for two columns, 320 x
	 * 1280 for four, and 1280 x 640 for two rows.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	
	/**
	 * Maps BGBitmap into the tile. setStyle resets it to identity, so the tile then shows the
	 * top-left region of BGBitmap at BGBitmap's own scale.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	float MinScaleFactor = 0.5f;

	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
    private float oldDist = 1f;
    private float gestureDist = 0;
    private float newRotation = 0;
    private float lastEvent[] = null;
	private float dx = 0;
	private float dy = 0;
	private float[] matrixValues = new float[9];

	/**
	 * Centre of BGBitmap, recomputed by setImage and setStyle.
	 */
	float matrixX;
	float matrixY;	
	
	float width=0;
	float height=0;
	/**
	 * Set on ACTION_DOWN by onTouchEvent to record which half of the square, left or top, the
	 * touch began in.
	 */
	boolean isTouchStartedLeft;
	boolean isTouchStartedTop;
	
	private boolean Vfixed = false;	
	
	public Mirror_View(Context c) {
		super(c);
	}

	public Mirror_View(Context c, AttributeSet a) {
        super(c, a);
        mContext=c;
    }

	/**
	 * Only the width is kept; the layout treats the view as a square of that side.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
				
        viewSize = w;
		// Until setStyle makes the tile for its style, start with the one for the two-column
		// styles (style 0 is the default). A resize keeps the tile that setStyle made.
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(640, 1280, Bitmap.Config.RGB_565);
			mCanvas = new Canvas(mBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The tile is repainted from BGBitmap before any copy is made, so the copies follow the
		// current matrix. mCanvas is not cleared first, so where BGBitmap is smaller than the
		// tile, for example a kept 700 x 900 portrait in a 640 x 1280 tile, the rows below 900
		// keep their earlier pixels.
		if(BGBitmap != null){		
			mCanvas.drawBitmap(BGBitmap, matrix, null);
			
			//2개사각
			if (Style==0){
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), 0, 0, null);
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true),"x"), viewSize/2, 0, null);
			}
			if (Style==9){
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true),"x"), 0, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), viewSize/2, 0, null);
			}
			if (Style==1){
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), 0, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), viewSize/2, 0, null);
			}
			
			//2개수직
			if (Style==2){
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true), 0, 0, null);
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true),"y"), 0, viewSize/2, null);				
			}
			if (Style==3){				
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true), 0, 0, null);				
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true), 0, viewSize/2, null);
			}
			
			//4개 수평 동일
			if (Style==4){
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), 0, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/4, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/2-1, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize*3/4-1, 0, null);				
			}
			
			//4개사각 거꾸로
			if (Style==5){
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), 0, 0, null);
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), viewSize/4, 0, null);				
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/2-1, 0, null);				
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), viewSize*3/4-1, 0, null);				
			}
			if (Style==6){
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), 0, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/4-1, 0, null);
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), viewSize/2-1, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize*3/4-1, 0, null);				
			}
			
			// Styles 7 and 8 alternate the tile with a copy flipped top to bottom instead of left
			// to right; style 8 begins with the flipped copy.
			if (Style==7){
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), 0, 0, null);
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), viewSize/4, 0, null);				
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/2-1, 0, null);				
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), viewSize*3/4-1, 0, null);				
			}
			if (Style==8){
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), 0, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/4, 0, null);
				canvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), viewSize/2-1, 0, null);
				canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize*3/4-1, 0, null);				
			}
		}
	}
	
	/**
	 * Only ACTION_DOWN changes state: it records the start point in dx and dy and which half of
	 * the square the touch fell in. With viewSize 1080, a touch at x 539.9 counts as left and one
	 * at x 540 as right. Every event posts a redraw, and returning true keeps the rest of the
	 * gesture coming to this view.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		float x=event.getX();
		float y=event.getY();
		
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(x<viewSize/2){
				isTouchStartedLeft = true;
			}else{
				isTouchStartedLeft = false;
			}
			if(y<viewSize/2){
				isTouchStartedTop = true;
			}else{
				isTouchStartedTop = false;
			}
	    	dx = x;
	    	dy = y;
	    }
		
	    postInvalidate();
		
		return true;
    }
	
	/**
	 * Straight-line distance between the first two pointers, so the event must carry at least two;
	 * pointers at (0, 0) and (30, 40) give 50.
	 */
	private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float)Math.sqrt(x * x + y * y);
	}
	/**
	 * Writes the middle of the first two pointers into point instead of returning a new object;
	 * for (0, 0) and (30, 40) it sets (15, 20).
	 */
	private void midPoint(PointF point, MotionEvent event) {
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    point.set(x / 2, y / 2);
	}
	
	/**
	 * The height becomes size and the width keeps the aspect ratio, truncated. For example,
	 * 2000 x 1000 at 1280 gives 2560 x 1280.
	 */
	public Bitmap XFitScreenBitmap(Bitmap src, int size) {
		// The ratio is taken in float, so a 3 x 2 picture at 1280 gets width 1920, where integer
		// division would give 1280. The last argument, false, turns filtering off when scaling.
		return Bitmap.createScaledBitmap(src, (int)(size*((float)src.getWidth()/src.getHeight())), size, false);
	}
	
	/**
	 * The width becomes size and the height keeps the aspect ratio. For example, 1000 x
	 * 2000 at 640 gives 640 x 1280.
	 */
	public Bitmap YFitScreenBitmap(Bitmap src, int size) {
		// With the float ratio, a 2 x 3 picture at 640 gets height 960; an integer ratio would
		// have given 640.
		return Bitmap.createScaledBitmap(src, size, (int)(size*((float)src.getHeight()/src.getWidth())), false);
	}
	
	/**
	 * Returns a new RGB_565 bitmap of the same size holding src mirrored about its centre: "x"
	 * swaps left and right, and "y" swaps top and bottom.
	 */
	private Bitmap Flipping(Bitmap src,String direction)
	{
		Bitmap destBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(destBitmap);
		Matrix matrix = new Matrix();

		// == compares references, and the callers pass the literals "x" and "y", which Java
		// interns, so these tests match. Any other string leaves the matrix as identity and yields
		// an unflipped copy.
		if(direction == "x")
			matrix.setScale(-1f, 1f, src.getWidth() / 2,src.getHeight() / 2);
		if(direction == "y")
			matrix.setScale(1f, -1f, src.getWidth() / 2,src.getHeight() / 2);	
		
		canvas.drawBitmap(src, matrix, null);
		return destBitmap;
	}
	
	/**
	 * Landscape pictures are scaled to height 1280 and others are kept as given. Unlike setStyle,
	 * this leaves Style, the tile and the matrix alone and does not request a redraw.
	 */
	public void setImage(Bitmap b)
	{
		if (b.getWidth()>b.getHeight())
			BGBitmap = XFitScreenBitmap(b, 1280);
		else
			BGBitmap = b;
		
		matrixX = BGBitmap.getWidth()/2;
		matrixY = BGBitmap.getHeight()/2;
	}
	
	public void setStyle(int style,Bitmap b)
	{
		Style = style;
		
		switch(Style){
		// Column styles: a landscape picture gets height 1280, so its width is at least 1280 and
		// already covers the 640-wide tile. A portrait narrower than 640 is refitted to width 640
		// instead, so 500 x 1000 becomes 640 x 1280. Wider portraits are used at full size, and
		// the tile then shows their top-left 640 x 1280 region.
		case 0://2개사각 좌우반전
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<640)
			{
				BGBitmap = YFitScreenBitmap(b, 640);
				Vfixed=true;
			}
			mBitmap = Bitmap.createBitmap(640, 1280, Bitmap.Config.RGB_565);			
			break;
		case 9://2개사각 좌우반전
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<640)
			{
				BGBitmap = YFitScreenBitmap(b, 640);
				Vfixed=true;
			}
			mBitmap = Bitmap.createBitmap(640, 1280, Bitmap.Config.RGB_565);			
			break;
		case 1://2개사각
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<640)
			{
				BGBitmap = YFitScreenBitmap(b, 640);
				Vfixed=true;
			}			
			mBitmap = Bitmap.createBitmap(640, 1280, Bitmap.Config.RGB_565);			
			break;
		// Row styles apply the same rule on the other axis, for a 1280 x 640 tile: a portrait gets
		// width 1280, and a landscape lower than 640 is refitted to height 640, so 1000 x 500
		// becomes 1280 x 640.
		case 2: //2개 수평 상하반전
			if(b.getWidth() < b.getHeight()) { //세로형 이미지일 경우
				BGBitmap = YFitScreenBitmap(b, 1280);
			} else { //가로형 이미지 일경우 
				BGBitmap = b;
			}
			
			if(BGBitmap.getHeight() < 640) {
				BGBitmap = XFitScreenBitmap(b, 640);
				Hfixed = true;
			}
			
			mBitmap = Bitmap.createBitmap(1280, 640, Bitmap.Config.RGB_565);
			break;
		case 3://2개 수평			
			if(b.getWidth() < b.getHeight()){//세로형 이미지일 경우
				BGBitmap = YFitScreenBitmap(b, 1280);
			}else{ //가로형 이미지 일경우 
				BGBitmap = b;	
			}
			
			if(BGBitmap.getHeight() < 640){
				BGBitmap = XFitScreenBitmap(b, 640);
				Hfixed = true;
			}
			
			mBitmap = Bitmap.createBitmap(1280, 640, Bitmap.Config.RGB_565);
			
			break;
		//4개 수평
		case 4://4개 수평 동일
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<320)
			{
				BGBitmap = YFitScreenBitmap(b, 320);
				Vfixed=true;
			}				
			mBitmap = Bitmap.createBitmap(320, 1280, Bitmap.Config.RGB_565);			
			break;
		case 5://4개사각 거꾸로 좌부터 정상 4개
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<320)
			{
				BGBitmap = YFitScreenBitmap(b, 320);
				Vfixed=true;
			}
			mBitmap = Bitmap.createBitmap(320, 1280, Bitmap.Config.RGB_565);			
			break;
		case 6://4개사각 거꾸로 우부터 정상 4개
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<320)
			{
				BGBitmap = YFitScreenBitmap(b, 320);
				Vfixed=true;
			}			
			mBitmap = Bitmap.createBitmap(320, 1280, Bitmap.Config.RGB_565);			
			break;
		case 7://4개사각 거꾸로 좌부터 거꾸로 4개
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<320)
			{
				BGBitmap = YFitScreenBitmap(b, 320);
				Vfixed=true;
			}
			mBitmap = Bitmap.createBitmap(320, 1280, Bitmap.Config.RGB_565);			
			break;
		case 8://4개사각 거꾸로 우부터 거꾸로 4개
			if (b.getWidth()>b.getHeight())
				BGBitmap = XFitScreenBitmap(b, 1280);
			else
				BGBitmap = b;
			
			if(BGBitmap.getWidth()<320)
			{
				BGBitmap = YFitScreenBitmap(b, 320);
				Vfixed=true;
			}
			mBitmap = Bitmap.createBitmap(320, 1280, Bitmap.Config.RGB_565);			
			break;
		}
		// The reset makes the new picture land in the tile from its top-left corner. A style with
		// no case above keeps the previous BGBitmap and tile, and onDraw draws no copies for it.
		matrix.reset();
		matrixX = BGBitmap.getWidth()/2;
		matrixY = BGBitmap.getHeight()/2;
		
		// A canvas is bound to one bitmap, so it is recreated for the new tile; without this,
		// onDraw would keep painting the old tile.
		mCanvas = new Canvas(mBitmap);
		invalidate();
	}
	
	/**
	 * Repeats onDraw's layout on a 1280 x 1280 bitmap without repainting the tile, so it exports
	 * whatever onDraw last put in mBitmap. With viewSize at 1280, two-column copies are 640 wide,
	 * and four-column copies are 320 wide and start at 0, 320, 639 and 959.
	 */
	public Bitmap getBitmap() {
		// Tiles at a fixed 1280 output size, then gives viewSize back to the view's width.
		int shownSize = viewSize;
		this.viewSize=1280;
		
		Bitmap resultBitmap = Bitmap.createBitmap(1280, 1280, Bitmap.Config.RGB_565);
		Canvas resultCanvas = new Canvas(resultBitmap);
		
		if (Style==0){
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), 0, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true),"x"), viewSize/2, 0, null);
		}
		if (Style==9){
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true),"x"), 0, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), viewSize/2, 0, null);
		}
		if (Style==1){
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), 0, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/2, viewSize, true), viewSize/2, 0, null);
		}
		
		//2개수직
		if (Style==2){
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true), 0, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true),"y"), 0, viewSize/2, null);				
		}
		if (Style==3){				
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true), 0, 0, null);				
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize, viewSize/2, true), 0, viewSize/2, null);
		}
		
		//4개 수평 동일
		if (Style==4){
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), 0, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/4, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/2-1, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize*3/4-1, 0, null);				
		}
		
		//4개사각 거꾸로
		if (Style==5){
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), 0, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), viewSize/4, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/2-1, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), viewSize*3/4-1, 0, null);				
		}
		if (Style==6){
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), 0, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/4-1, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"x"), viewSize/2-1, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize*3/4-1, 0, null);				
		}
		
		if (Style==7){
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), 0, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), viewSize/4, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/2-1, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), viewSize*3/4-1, 0, null);				
		}
		if (Style==8){
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), 0, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize/4, 0, null);
			resultCanvas.drawBitmap(Flipping(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true),"y"), viewSize/2-1, 0, null);
			resultCanvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, viewSize/4, viewSize, true), viewSize*3/4-1, 0, null);				
		}
		
		// The restore is needed because onDraw and onTouchEvent read viewSize; leaving it at 1280
		// would size the on-screen copies for the export.
		viewSize = shownSize;
		return resultBitmap;
	}
}

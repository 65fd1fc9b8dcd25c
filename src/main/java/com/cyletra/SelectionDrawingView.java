package com.cyletra;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Brush view for painting a selection mask over the photo. It is ImgView with its drawing half
 * plugged in: one finger runs ImgView's touchStart/touchMove/touchUp, so strokes land in the
 * transparent stroke buffer that getScaleBitmap returns (opaque where painted, transparent
 * elsewhere, eraser cuts with DST_OUT). The photo is not zoomed here, so the matrix stays identity.
 * While unavailable (after an apply) the view draws nothing and ignores touches, so the result
 * shown beneath it stays visible until the brush or eraser is picked again.
 */
public class SelectionDrawingView extends ImgView {

    public SelectionDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEraser() {
        super.setEraser();
        // onSizeChanged replaces ImgView's FinalBitmap with a blank buffer, so the live eraser
        // stroke is textured with the photo instead, showing the photo where it erases.
        if (OBitmap != null) {
            mPaint.setShader(new BitmapShader(OBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!getAvailability() || mBitmap == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                mPath.reset();
                circlePath.reset();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!getAvailability()) {
            return;
        }
        if (OBitmap != null) {
            canvas.drawBitmap(OBitmap, 0, 0, null);
        }
        drawSelection(canvas);
        // The stroke in progress, then the cursor circle around the finger.
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(circlePath, circlePaint);
    }

    /** Draws the finished strokes over the photo; subclasses show their effect there instead. */
    protected void drawSelection(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, DrawBitmapPaint);
        }
    }
}

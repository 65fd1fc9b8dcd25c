/*
 * Shows a Drawable as a sticker, sized by its intrinsic size and drawn through the sticker's
 * matrix.
 */
package com.cyletra.Sticker.Sticker_lib;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Sticker showing a Drawable at its intrinsic size (before the sticker's matrix).
 */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are set once, filling the 0..width, 0..height box that the matrix maps onto the
        // view.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the matrix off later drawing on this canvas.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        canvas.restore();
    }
}

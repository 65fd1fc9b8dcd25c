/*
 * A drawable sticker that also carries x and y coordinates, both starting at 0 and changed only
 * through their plain setters.
 */
package com.cyletra.Sticker.Sticker_lib;

import android.graphics.drawable.Drawable;

public class BitmapStickerIcon extends DrawableSticker {
    private float x;
    private float y;

    public BitmapStickerIcon(Drawable drawable) {
        super(drawable);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}

/*
 * Checks CommonStuff's bitmap helpers and panel toggles against pictures made of four coloured
 * quarters (TL, TR, BL, BR). quarters writes a w x h picture through photo and decodes it, so each
 * check knows which colour lies where. Scaling, square cutting, trimming and the base64 round trip
 * are each checked by size and by pixels on either side of a quarter border. The panel check
 * asserts visibility straight after each call, with no idling between them.
 */
package com.cyletra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.cyletra.Util.CommonStuff;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** CommonStuff's bitmap rules and panels, which every screen uses. */
public class CommonStuffTest extends TestSupport
{
    private final CommonStuff common = new CommonStuff();

    /**
     * The size goes into the file name, so each size gets its own file under dir.
     */
    private Bitmap quarters(int w, int h) throws Exception
    {
        return BitmapFactory.decodeFile(photo(new File(dir, w + "x" + h + ".png"), w, h).getPath());
    }

    @Test
    public void scaleDownGivesTheLongSide1280() throws Exception
    {
        // A 400x300 picture scaled by 3.2 makes the long side 1280, and the short side becomes 300
        // * 3.2 = 960.
        Bitmap wide = common.ScaleDownBitmap(quarters(400, 300));
        assertEquals(1280, wide.getWidth());
        assertEquals(960, wide.getHeight());
        // The centre of 1280x960 is (640, 480), so pixels 10 px up-left and 10 px down-right of it
        // must still fall in the TL and BR quarters.
        assertEquals(TL, wide.getPixel(630, 470));
        assertEquals(BR, wide.getPixel(650, 490));
        // A tall picture gets the same factor, with the sides swapped.
        Bitmap tall = common.ScaleDownBitmap(quarters(300, 400));
        assertEquals(960, tall.getWidth());
        assertEquals(1280, tall.getHeight());
    }

    @Test
    public void scaleSquareTakesTheCentre() throws Exception
    {
        // The square's side is the short side, 300, and 50 columns are dropped on each side of
        // 400, so the quarter border moves from x 200 to x 150.
        Bitmap wide = common.ScaleSquare(quarters(400, 300));
        assertEquals(300, wide.getWidth());
        assertEquals(300, wide.getHeight());
        assertEquals(TL, wide.getPixel(149, 0));
        assertEquals(TR, wide.getPixel(150, 0));
        // For 300x400, 50 rows are dropped top and bottom, so the border moves from y 200 to y
        // 150.
        Bitmap tall = common.ScaleSquare(quarters(300, 400));
        assertEquals(300, tall.getHeight());
        assertEquals(TL, tall.getPixel(0, 149));
        assertEquals(BL, tall.getPixel(0, 150));
    }

    @Test
    public void trimCutsTheTransparentMargins()
    {
        // The block spans x 10..19 and y 5..24, which is 10x20. Its first column has alpha 1, so
        // the trim must count any non-zero alpha as content; otherwise the width would be 9.
        Bitmap b = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 20; x++)
            for (int y = 5; y < 25; y++)
                b.setPixel(x, y, Color.argb(x == 10 ? 1 : 255, 0, 0, 255));
        Bitmap trimmed = common.TrimBitmap(b);
        assertEquals(10, trimmed.getWidth());
        assertEquals(20, trimmed.getHeight());
        // (9, 19) in the trimmed bitmap is the block's last pixel at (19, 24), which is fully
        // opaque blue.
        assertEquals(Color.BLUE, trimmed.getPixel(9, 19));
        // A fully transparent bitmap has nothing to trim, and the same object comes back.
        Bitmap empty = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertSame(empty, common.TrimBitmap(empty));
    }

    @Test
    public void base64RoundTripKeepsThePixels() throws Exception
    {
        Bitmap photo = quarters(20, 10);
        // PNG at quality 100 is lossless, so each corner must match its quarter colour exactly.
        Bitmap back = CommonStuff.decodeBase64(CommonStuff.encodeToBase64(photo, Bitmap.CompressFormat.PNG, 100));
        assertEquals(20, back.getWidth());
        for (int[] p : new int[][]{{0, 0, TL}, {19, 0, TR}, {0, 9, BL}, {19, 9, BR}})
            assertEquals(p[2], back.getPixel(p[0], p[1]));
    }

    @Test
    public void panelsShowAndHideAtOnce()
    {
        View panel = new View(app);
        new FrameLayout(app).addView(panel);
        panel.setVisibility(View.INVISIBLE);
        common.ShowBar(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        common.HideBar(panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        common.ShowPop(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        common.HidePop(panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // HideSlider also hides a panel that ShowBar showed.
        common.ShowBar(panel);
        common.HideSlider(panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }
}

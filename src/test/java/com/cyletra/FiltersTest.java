/*
 * Checks the pixel results of the blend modes, filters and effects on small bitmaps: solid 4x4
 * squares for blending, and for the rest a four-colour photo that photo writes and that is decoded
 * back. Tests share nothing but the inherited dir and app fields. Colours are compared through
 * assertColor, and layout by exact pixels.
 */
package com.cyletra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cyletra.Actions.DUOTONE.DUETONE_Buttons;
import com.cyletra.Actions.DUOTONE.DUETONE_fx;
import com.cyletra.Actions.Glitch.GlitchFx;
import com.cyletra.Actions.Mirror.Mirror_View;
import com.cyletra.Actions.PosterArt.PosterAct_Buttons;
import com.cyletra.Actions.PosterArt.PosterArtFX;
import com.cyletra.Fx.Myfilters;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The picture rules the filters and effects rest on: SHO_Filters' blend modes, Myfilters, glitch, poster, duotone, mirror. */
public class FiltersTest extends TestSupport
{
    /**
     * Writes a w x h photo named after its size, such as 40x30.png, into dir and returns it
     * decoded from that file.
     */
    private Bitmap quarters(int w, int h) throws Exception
    {
        return BitmapFactory.decodeFile(photo(new File(dir, w + "x" + h + ".png"), w, h).getPath());
    }

    /**
     * Every pixel holds the one colour, so a blend result can be read at any single point, such as
     * (1, 1).
     */
    private static Bitmap solid(int color)
    {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Shifts 0, 8, 16 and 24 pick blue, green, red and alpha out of the packed ARGB int, and each
     * pair may differ by at most tolerance. For example, #ff4e3b31 against #ff503b31 passes with
     * tolerance 2, since red differs by 0x50 - 0x4e = 2.
     */
    static void assertColor(int expected, int actual, int tolerance)
    {
        String message = String.format("expected #%08x, got #%08x", expected, actual);
        for (int shift = 0; shift <= 24; shift += 8)
            assertTrue(message, Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= tolerance);
    }

    @Test
    public void blendModes()
    {
        SHO_Filters filters = new SHO_Filters();
        Bitmap base = solid(Color.rgb(200, 100, 50)), layer = solid(Color.rgb(100, 150, 250));
        // These rows blend layer (100, 150, 250) onto base (200, 100, 50). Mode 2 matches multiply
        // (200*100/255 ≈ 78), 3 the channel minimum, 5 a sum clamped at 255, 6 overlay, 7 screen
        // (255 - 55*155/255 ≈ 222), and 9 the opaque layer itself. Tolerance 2 absorbs rounding.
        int[][] expected = {{2, Color.rgb(78, 59, 49)}, {3, Color.rgb(100, 100, 50)}, {5, Color.rgb(255, 250, 255)},
                {6, Color.rgb(188, 118, 98)}, {7, Color.rgb(222, 191, 251)}, {9, Color.rgb(100, 150, 250)}};
        for (int[] mode : expected)
            assertColor(mode[1], filters.ProcessingBitmap(base, layer, mode[0]).getPixel(1, 1), 2);
        // normal is source over: a half-transparent layer mixes half and half
        assertColor(Color.rgb(150, 125, 150), filters.ProcessingBitmap(base, solid(Color.argb(128, 100, 150, 250)), 9).getPixel(1, 1), 2);
    }

    @Test
    public void everyFilterKeepsTheSizeAndGivesAnOpaquePicture() throws Exception
    {
        // Filters are looked up by reflection as Filter_1 to Filter_36, each taking one Bitmap,
        // and a missing one throws NoSuchMethodException and fails the test. Each output must keep
        // 40x30 and be opaque at (10, 7).
        Myfilters myfilters = new Myfilters(app);
        Bitmap photo = quarters(40, 30);
        for (int n = 1; n <= 36; n++)
        {
            Bitmap out = (Bitmap) Myfilters.class.getMethod("Filter_" + n, Bitmap.class).invoke(myfilters, photo);
            assertEquals("Filter_" + n, 40, out.getWidth());
            assertEquals("Filter_" + n, 30, out.getHeight());
            assertEquals("Filter_" + n, 255, Color.alpha(out.getPixel(10, 7)));
        }
        // the lavender layer (#bd59d4 at alpha 100) is added on top
        assertColor(Color.rgb(255, 35, 83), myfilters.Filter_36(photo).getPixel(5, 5), 6);
    }

    @Test
    public void opacityAndWhiteBackground()
    {
        Myfilters myfilters = new Myfilters(app);
        // The copy is immutable, so any write into it would throw; adjustOpacity must return its
        // own bitmap and leave the red input as it was.
        Bitmap red = solid(Color.RED).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap half = myfilters.adjustOpacity(red, 128);
        assertEquals(Color.RED, red.getPixel(0, 0));
        assertEquals(128, Color.alpha(half.getPixel(0, 0)));
        // Over white, red stays 255, while green and blue get white's 255 through the 127/255 that
        // alpha 128 lets show, which is about 127.
        assertColor(Color.rgb(255, 127, 127), myfilters.White_BG(half).getPixel(0, 0), 2);
        assertEquals(Color.WHITE, myfilters.White_BG(solid(Color.TRANSPARENT)).getPixel(0, 0));
    }

    @Test
    public void glitchShiftsTheRedLayerRight() throws Exception
    {
        GlitchFx glitch = new GlitchFx(app);
        Bitmap photo = quarters(200, 100);
        // Indices 0 to 9 each return a picture of the input's size, and 10 yields null.
        for (int i = 0; i < 10; i++)
        {
            Bitmap out = glitch.ChooseGlitch(photo, i);
            assertEquals(200, out.getWidth());
            assertEquals(100, out.getHeight());
        }
        assertNull(glitch.ChooseGlitch(photo, 10));
        // effect 2 moves the red layer 20 px right: the red quarter's red now lies over the green one
        Bitmap out = glitch.Glitch_2(photo, 20, 15);
        // The quarters meet at x = 100. At x = 110, inside the 20 px shift, the pixel carries red
        // from the red quarter, while x = 150 takes its red from x = 130 in the green quarter,
        // which is 0.
        assertEquals(255, Color.red(out.getPixel(110, 25)));
        assertEquals(0, Color.red(out.getPixel(150, 25)));
        assertEquals(255, Color.green(out.getPixel(150, 25)));
    }

    @Test
    public void posterArtGivesLighterTonesTheEarlierColours()
    {
        // Pixel (10i + 5, 2) samples the middle of strip i, which must take palette entry i.
        // Math.min also maps the black strip to entry 5, so the two darkest greys share it.
        int[] greys = {255, 187, 153, 119, 85, 34, 0};
        Bitmap strips = Bitmap.createBitmap(10 * greys.length, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < strips.getWidth(); x++)
            for (int y = 0; y < 4; y++)
                strips.setPixel(x, y, Color.rgb(greys[x / 10], greys[x / 10], greys[x / 10]));
        String[] palette = new PosterAct_Buttons().colors[0];
        Bitmap out = new PosterArtFX().PosterArtFx(strips, palette);
        for (int i = 0; i < greys.length; i++)
            assertEquals("grey " + greys[i], Color.parseColor(palette[Math.min(i, 5)]), out.getPixel(10 * i + 5, 2));
    }

    @Test
    public void duotoneTurnsWhiteToHighlightAndBlackToShadow()
    {
        String[] pair = new DUETONE_Buttons().colors[0];
        Bitmap bw = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bw.setPixel(0, 0, Color.WHITE);
        bw.setPixel(1, 0, Color.BLACK);
        Bitmap out = new DUETONE_fx(app).DUETONE(bw, pair);
        // Pure white must come out as the pair's second colour, within 3 per channel.
        assertColor(Color.parseColor(pair[1]), out.getPixel(0, 0), 3);
        // black lifts to about 43 grey, is screened with the shadow colour, then multiplied by the highlight
        assertColor(Color.rgb(108, 25, 74), out.getPixel(1, 0), 4);
    }

    @Test
    public void mirrorStylesFlipTheSecondHalf() throws Exception
    {
        Mirror_View mirror = new Mirror_View(app, null);
        // The view is laid out and drawn before each getBitmap, so the output is read only after a
        // draw with the new style and picture.
        mirror.layout(0, 0, 400, 400);
        Canvas screen = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

        mirror.setStyle(0, quarters(300, 600));
        mirror.draw(screen);
        Bitmap out = mirror.getBitmap();
        assertEquals(1280, out.getWidth());
        // Style 0 on a 300x600 photo puts the picture in the left half of the 1280-wide output and
        // its horizontal flip in the right. So x = 700 mirrors 580 and shows TR, and x = 1200
        // mirrors 80 and shows TL.
        int[][] sideBySide = {{100, 100, TL}, {500, 100, TR}, {100, 1000, BL}, {500, 1000, BR},
                {700, 100, TR}, {1200, 100, TL}, {700, 1000, BR}, {1200, 1000, BL}};
        for (int[] p : sideBySide)
            assertEquals(p[2], out.getPixel(p[0], p[1]));

        mirror.setStyle(2, quarters(600, 300));
        mirror.draw(screen);
        out = mirror.getBitmap();
        // Style 2 on a 600x300 photo stacks instead: row 700 shows the bottom quadrants and row
        // 1200 the top ones.
        int[][] stacked = {{100, 100, TL}, {1200, 100, TR}, {100, 500, BL}, {1200, 500, BR},
                {100, 700, BL}, {1200, 700, BR}, {100, 1200, TL}, {1200, 1200, TR}};
        for (int[] p : stacked)
            assertEquals(p[2], out.getPixel(p[0], p[1]));
    }
}

/*
 * Exercises the Edit tools: stickers, draw, mask and square fit. Each test opens a tool, drives it
 * with clicks, grid picks and synthetic drags, presses its done button, and checks the picture
 * handed back through apply. The assertions read the photos' quarters as red top-left, green
 * top-right, blue bottom-left and yellow bottom-right, so where those colours land shows how a
 * tool scaled and moved the picture. Sticker images are written under dir/storage/Stickers, one
 * folder per tab. The back-warning and failed-save tests work on bitmap.png in the app's files
 * folder.
 */
package com.cyletra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyletra.Draw.Draw;
import com.cyletra.Edit.Edit;
import com.cyletra.First.first;
import com.cyletra.Mask.Mask;
import com.cyletra.SquarFit.SquarFit;
import com.cyletra.Sticker.AddSticker;
import com.rey.material.widget.Slider;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Edit's tools (stickers, draw, mask, square fit), each to the picture handed to a new Edit. */
public class StickerDrawMaskTest extends TestSupport
{
    /** Edit on a 200x100 quarters photo (it hands on 1280x640); its button {@code id} opens {@code cls}. */
    private <T extends Activity> T tool(int id, Class<T> cls) throws Exception
    {
        // Every test that uses this starts from the same 200x100 photo. The coordinates they
        // assert therefore assume the 1280x640 picture, four times the 320x160 view.
        return fromEdit(photo(200, 100), id, cls);
    }

    /** Draws the screen once, as the device does after each change (the tools build their layers in onDraw). */
    private void frame(Activity a) throws Exception
    {
        snapshot(a, new File(dir, "screen.png"));
    }

    private static void pick(Activity a, int grid, int position)
    {
        GridView g = a.findViewById(grid);
        // The cell is built fresh from the adapter rather than taken from the grid's children, so
        // a position can be picked before the grid has laid it out.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, 0);
        idle();
    }

    private static void drag(View v, float x0, float y0, float x1, float y1)
    {
        // Four events are sent at times 0 to 3, and t = min(i, 2)/2 gives 0, 0.5, 1, 1: DOWN at
        // the start, MOVE halfway and at the end, UP at the end. For example, a drag from (160,
        // 80) to (60, 80) sends DOWN at 160, MOVE at 110 and 60, and UP at 60.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
        {
            float t = Math.min(i, 2) / 2f;
            MotionEvent e = MotionEvent.obtain(0, i, actions[i], x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** The colour at the middle of what {@code v} shows. */
    private static int shown(View v)
    {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static void near(int expected, int actual)
    {
        // Sums the absolute RGB differences, ignoring alpha, and accepts a total under 60. For
        // example, #ff00ff against #f00af0 gives 15 + 10 + 15 = 40 and passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected), d < 60);
    }

    private Bitmap drawable(int id)
    {
        return BitmapFactory.decodeResource(app.getResources(), id);
    }

    /** A 100x100 sticker of the storage stand-in: a 40x40 square of {@code color} on clear. */
    private void sticker(String path, int color) throws Exception
    {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(color);
        new Canvas(b).drawRect(30, 30, 70, 70, p);
        File f = new File(dir, "storage/" + path);
        // mkdirs creates the tab's folder on first use, so any path under Stickers can be written.
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f))
        {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void addSticker() throws Exception
    {
        sticker("Stickers/Emotions/emotion.png", Color.MAGENTA);
        AddSticker add = tool(R.id.Edit_Sticker_btn, AddSticker.class);
        click(add, R.id.Addbtn);
        assertEquals(View.VISIBLE, add.findViewById(R.id.Sticker_screen).getVisibility());
        waitFor(() -> ((GridView) add.findViewById(R.id.Emoji_Grid)).getAdapter() != null);
        // Position 0 is the one emotion sticker written above; the progress layout hides once it
        // has loaded.
        pick(add, R.id.Emoji_Grid, 0);
        waitFor(() -> add.findViewById(R.id.progressBarSticker_Layout).getVisibility() != View.VISIBLE);
        // The drag moves the sticker from the view's middle 100 px to the left: the centre goes
        // from 160 to 60, which is 240 on the 4x picture.
        drag(add.findViewById(R.id.Sticker_imgv), 160, 80, 60, 80);
        Bitmap out = apply(add, R.id.Sticker_True_Btn);
        // The 40 px square, trimmed of its clear border, fits half the 320x160 view (80 px), moved 100 px
        // left: on the 1280x640 picture a 320 px square centred at 240, 320.
        assertEquals(1280, out.getWidth());
        assertEquals(Color.MAGENTA, out.getPixel(240, 320));
        // The square spans 80 to 400 across. So (90, 200) lies just inside its left edge, (70,
        // 200) just outside on the red quarter, and (700, 200) past 640 on the green quarter.
        assertEquals(Color.MAGENTA, out.getPixel(90, 200));
        assertEquals(Color.RED, out.getPixel(70, 200));
        assertEquals(Color.GREEN, out.getPixel(700, 200));
    }

    /** The four tabs list their storage folders; offline, a sticker comes from the cache of its own tab. */
    @Test
    public void stickerTabsAndOfflineCache() throws Exception
    {
        // Each row names a sticker file and the count that its tab's grid must report.
        String[][] tabs = {{"Emotions/emotion", "85"}, {"Miscellaneous/misc", "167"}, {"Characters/character", "65"}, {"Words/word", "51"}};
        int[] colors = {Color.MAGENTA, Color.CYAN, Color.GRAY, Color.BLACK};
        // buttons[i] leaves tab i for the next one. The screen opens on emotions, so the order
        // runs misc, characters, words, and back to emotions.
        int[] buttons = {R.id.Sticker_screen_Misc_btn, R.id.Sticker_screen_Char_btn, R.id.Sticker_screen_Words_btn, R.id.Sticker_screen_Emoji_btn};
        for (int i = 0; i < 4; i++)
            sticker("Stickers/" + tabs[i][0] + ".png", colors[i]);
        AddSticker add = tool(R.id.Edit_Sticker_btn, AddSticker.class);
        GridView grid = add.findViewById(R.id.Emoji_Grid);
        click(add, R.id.Addbtn);
        for (int i = 0; i < 4; i++)
        {
            // A copy of i, since the lambda needs an effectively final variable.
            int tab = i;
            // The wait passes only when the count matches and the first cell shows the tab's own
            // colour, which shows the image came from that tab's file.
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Integer.parseInt(tabs[tab][1])
                    && grid.getChildCount() > 0 && shown(grid.getChildAt(0).findViewById(R.id.img_item)) == colors[tab]);
            click(add, buttons[i]);
        }
        // Online: an emotion, then a misc sticker (the last download).
        pick(add, R.id.Emoji_Grid, 0);
        waitFor(() -> add.findViewById(R.id.progressBarSticker_Layout).getVisibility() != View.VISIBLE);
        click(add, R.id.Addbtn);
        click(add, R.id.Sticker_screen_Misc_btn);
        waitFor(() -> grid.getAdapter().getCount() == 167);
        pick(add, R.id.Emoji_Grid, 0);
        waitFor(() -> add.findViewById(R.id.progressBarSticker_Layout).getVisibility() != View.VISIBLE);

        // From here the active network is a disconnected Wi-Fi. Cell 0, the emotion picked
        // earlier, must have its dot hidden, and cell 1, never picked, must show one.
        ConnectivityManager cm = add.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(add, R.id.Addbtn);
        click(add, R.id.Sticker_screen_Emoji_btn);
        waitFor(() -> grid.getAdapter().getCount() == 85 && grid.getChildCount() > 1);
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.dot_img_item).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.dot_img_item).getVisibility());
        // Picking an uncached sticker offline only shows a toast. Cell 0 then adds the cached
        // emotion, even though a misc sticker was downloaded after it.
        pick(add, R.id.Emoji_Grid, 1);
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        pick(add, R.id.Emoji_Grid, 0);
        Bitmap out = apply(add, R.id.Sticker_True_Btn);
        // The sticker added last, on top in the middle, is the cached emotion.
        near(Color.MAGENTA, out.getPixel(640, 320));
    }

    @Test
    public void draw() throws Exception
    {
        Draw draw = tool(R.id.Edit_Draw_btn, Draw.class);
        ViewGroup layout = draw.findViewById(R.id.Draw_layout);
        // Waits for the drawing view to be added, then frames once so it has been drawn before the
        // brush settings and stroke.
        waitFor(() -> layout.getChildCount() > 0);
        frame(draw);
        click(draw, R.id.draw_brush_btn);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.Draw_brush_size_panel).getVisibility());
        click(draw, R.id.Draw_BrushSize_1);
        click(draw, R.id.draw_color_btn);
        pick(draw, R.id.draw_Color_Grid, 3);
        // The 320x160 canvas over the 1280x640 picture; strokes land 20 px above the finger.
        drag(layout.getChildAt(0), 20, 60, 140, 60);
        Bitmap out = apply(draw, R.id.Draw_True_Btn);
        // View y 60, lifted 20 px to 40, is 160 on the picture, and x 20 to 140 covers 80 to 560.
        // So (320, 160) is on the stroke, (320, 190) still within its width, (320, 230) back on
        // the red quarter, and (960, 160) past the stroke's end, on green.
        assertEquals(Color.parseColor("#4dd4f9"), out.getPixel(320, 160));
        assertEquals(Color.parseColor("#4dd4f9"), out.getPixel(320, 190));
        assertEquals(Color.RED, out.getPixel(320, 230));
        assertEquals(Color.GREEN, out.getPixel(960, 160));
    }

    /** Clear asks first; the eraser with its sizes removes strokes; a pattern paints its tiles. */
    @Test
    public void drawClearEraserPattern() throws Exception
    {
        Draw draw = tool(R.id.Edit_Draw_btn, Draw.class);
        ViewGroup layout = draw.findViewById(R.id.Draw_layout);
        waitFor(() -> layout.getChildCount() > 0);
        View canvas = layout.getChildAt(0);
        frame(draw);
        // This stroke at view y 40 lands at picture y 80, and confirming Clear must remove it.
        drag(canvas, 20, 40, 300, 40);
        click(draw, R.id.draw_clear_btn);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.draw_clear_panel).getVisibility());
        click(draw, R.id.draw_clear_setbtn);
        // This stroke at view y 80 lands at 240. Clear is opened again but closed, so the stroke
        // stays white.
        drag(canvas, 20, 80, 300, 80);
        click(draw, R.id.draw_clear_btn);
        click(draw, R.id.draw_clear_closebtn);
        assertNotEquals(View.VISIBLE, draw.findViewById(R.id.draw_clear_panel).getVisibility());

        click(draw, R.id.draw_erase_btn);
        click(draw, R.id.draw_erase_btn);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.Draw_eraser_size_panel).getVisibility());
        click(draw, R.id.Draw_EraserSize_2);
        // Erasing along view y 80 from x 200 to 300 covers picture x 800 to 1200, so (1000, 240)
        // shows green again.
        drag(canvas, 200, 80, 300, 80);

        click(draw, R.id.draw_brush_btn);
        click(draw, R.id.draw_color_btn);
        click(draw, R.id.draw_fx_top_bar_pattern_btn);
        pick(draw, R.id.draw_pattern_Grid, 0);
        drag(canvas, 20, 140, 300, 140);
        Bitmap out = apply(draw, R.id.Draw_True_Btn);
        assertEquals(Color.RED, out.getPixel(320, 80));      // cleared
        assertEquals(Color.WHITE, out.getPixel(320, 240));   // kept after cancel (brush starts white)
        assertEquals(Color.GREEN, out.getPixel(1000, 240));  // erased
        Bitmap tile = drawable(R.drawable.pattern_1);        // 48 px tiles from the canvas' corner
        // Picture x 288 is view x 72 = 48 + 24, and y 480 is view y 120 = 2 * 48 + 24, so the
        // pixel comes from tile (24, 24). View x 50 = 48 + 2 gives tile x 2.
        assertEquals(tile.getPixel(24, 24), out.getPixel(4 * 72, 480));
        assertEquals(tile.getPixel(2, 24), out.getPixel(4 * 50, 480));
    }

    @Test
    public void maskFromEdit() throws Exception
    {
        Mask mask = tool(R.id.Edit_Mask_btn, Mask.class);
        ViewGroup rl = mask.findViewById(R.id.rl);
        waitFor(() -> rl.getChildCount() > 0);
        click(mask, R.id.mask_colorbtn);
        pick(mask, R.id.mask_color_Grid, 2);
        drag(rl.getChildAt(0), 100, 100, -200, 100);
        // The frame after the drag redraws the moved picture before done reads it.
        frame(mask);
        Bitmap out = apply(mask, R.id.Mask_True_Btn);
        // 1000x1000: the colour around a 750 circle at 125, the picture moved 300 to the left inside it.
        assertEquals(1000, out.getWidth());
        // The circle is centred at 500, 500 with radius 375. (200, 200) is about 424 from the
        // centre, so it lies outside along with (10, 10), while (500, 300) and (500, 700) lie
        // inside and show the shifted green and yellow quarters.
        assertEquals(Color.parseColor("#f86233"), out.getPixel(10, 10));
        assertEquals(Color.parseColor("#f86233"), out.getPixel(200, 200));
        assertEquals(Color.GREEN, out.getPixel(500, 300));
        assertEquals(Color.YELLOW, out.getPixel(500, 700));
    }

    /** From the Mask tile, with a shape from the grid, the size slider and a pattern background. */
    @Test
    public void maskFromTileShapeSizePattern() throws Exception
    {
        first home = start(first.class, "Native", photo(200, 100).getPath());
        click(home, R.id.Mask);
        Mask mask = follow(home, Mask.class);
        ViewGroup rl = mask.findViewById(R.id.rl);
        waitFor(() -> rl.getChildCount() > 0);
        click(mask, R.id.mask_btn);
        GridView shapes = mask.findViewById(R.id.mask_Masks_Grid);
        waitFor(() -> shapes.getAdapter() != null);
        // The grid lists 8 shapes, and picking position 1 must close the shapes sheet.
        assertEquals(8, shapes.getAdapter().getCount());
        pick(mask, R.id.mask_Masks_Grid, 1);
        waitFor(() -> mask.findViewById(R.id.mask_masks_screen).getVisibility() != View.VISIBLE);
        Thread.sleep(300);  // the shape's own load
        idle();
        ((Slider) mask.findViewById(R.id.Mask_Size_seek)).setValue(40, false);
        click(mask, R.id.mask_patternbtn);
        GridView patterns = mask.findViewById(R.id.mask_pattern_Grid);
        waitFor(() -> patterns.getAdapter() != null);
        pick(mask, R.id.mask_pattern_Grid, 1);
        drag(rl.getChildAt(0), 0, 0, 210, 210);
        frame(mask);
        Bitmap out = apply(mask, R.id.Mask_True_Btn);
        // A 400 square (inset 31) at 300 on the pattern; the 200x100 photo moved by 210 inside it.
        Bitmap tile = drawable(R.drawable.pattern_2);
        // The 400 square spans 300 to 700, so (10, 10) and (250, 500) lie outside it, on the 48 px
        // tile. (340, 340) is inside the 31 px inset but before the photo, which starts at 300 +
        // 210 = 510, so it is white. (530, 530), (660, 530) and (530, 590) fall in the photo's
        // red, green and blue quarters.
        assertEquals(tile.getPixel(10, 10), out.getPixel(10, 10));
        assertEquals(tile.getPixel(250 % 48, 500 % 48), out.getPixel(250, 500));
        assertEquals(Color.WHITE, out.getPixel(340, 340));
        assertEquals(Color.RED, out.getPixel(530, 530));
        assertEquals(Color.GREEN, out.getPixel(660, 530));
        assertEquals(Color.BLUE, out.getPixel(530, 590));
    }

    @Test
    public void squarFit() throws Exception
    {
        SquarFit fit = tool(R.id.Edit_SquarFit_btn, SquarFit.class);
        ImageView preview = fit.findViewById(R.id.SquarFit_Blur_ImgV);
        click(fit, R.id.SquareFit_colors_btn);
        pick(fit, R.id.SquarFit_Color_Grid, 2);
        // Colour cell 2 is #f86233. The preview's corner turning that colour shows the background
        // is in place before done.
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0) == Color.parseColor("#f86233"));
        Bitmap out = apply(fit, R.id.SquareFit_True_Btn);
        // 1280x640 centred on a 1280 square of the colour.
        assertEquals(1280, out.getHeight());
        // The picture takes rows 320 to 960. Rows 300 and 980 therefore show the colour above and
        // below it, and rows 340 and 940 the top and bottom quarters.
        assertEquals(Color.parseColor("#f86233"), out.getPixel(100, 300));
        assertEquals(Color.parseColor("#f86233"), out.getPixel(1200, 980));
        assertEquals(Color.RED, out.getPixel(100, 340));
        assertEquals(Color.GREEN, out.getPixel(1200, 340));
        assertEquals(Color.BLUE, out.getPixel(100, 940));
        assertEquals(Color.YELLOW, out.getPixel(1200, 940));
    }

    /** The blur slider re-blurs when the finger lifts; a pattern tiles the square. */
    @Test
    public void squarFitBlurAndPattern() throws Exception
    {
        SquarFit fit = tool(R.id.Edit_SquarFit_btn, SquarFit.class);
        ImageView preview = fit.findViewById(R.id.SquarFit_Blur_ImgV);
        Slider slider = fit.findViewById(R.id.SquarFit_Blur_Slider);
        int w = slider.getWidth(), y = slider.getHeight() / 2;
        // The blurred centre square behind the photo: red meets green at x = 640 (at 50, 560 is near red).
        drag(slider, w / 2, y, w, y);
        waitFor(() -> Color.green(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(560, 100)) > 0x20);
        drag(slider, w - 8, y, 0, y);
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(600, 100) == Color.RED);
        click(fit, R.id.SquareFit_patterns_btn);
        pick(fit, R.id.SquareFit_pattern_Grid, 1);
        // A pattern replaces the blur, so the pixel that was red must change.
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(560, 100) != Color.RED);
        Bitmap out = apply(fit, R.id.SquareFit_True_Btn);
        // 48 px tiles on the 640 centre square, stretched to 1280.
        Bitmap tile = drawable(R.drawable.pattern_2);
        // Each 48 px tile covers 96 output pixels, so (4, 4) is tile (2, 2) and (48, 48) is tile
        // (24, 24). Row 1200 is square row 600 = 12 * 48 + 24, the same tile row.
        assertEquals(tile.getPixel(2, 2), out.getPixel(4, 4));
        assertEquals(tile.getPixel(24, 24), out.getPixel(48, 48));
        assertEquals(tile.getPixel(24, 24), out.getPixel(48, 1200));
        assertEquals(Color.RED, out.getPixel(100, 340));
    }

    /** Back warns first: Stay keeps the screen, Leave closes it, and a ticked box skips the warning next time. */
    @Test
    public void backWarnings() throws Exception
    {
        // Every screen below is started with IMG naming this file in the app's files folder, so
        // all four open on the same picture without Edit.
        try (OutputStream out = app.openFileOutput("bitmap.png", 0))
        {
            Files.copy(photo(200, 100).toPath(), out);
        }
        List<Class<? extends Activity>> screens = List.of(AddSticker.class, Draw.class, Mask.class, SquarFit.class);
        int[][] ids = {
                {R.id.Sticker_Back_Btn, R.id.sticker_warning_panel, R.id.sticker_warning_closebtn, R.id.sticker_warning_setbtn, R.id.Warning_CheckBox_Sticker},
                {R.id.Draw_Back_Btn, R.id.draw_warning_panel, R.id.draw_warning_closebtn, R.id.draw_warning_setbtn, R.id.Warning_CheckBox_Draw},
                {R.id.Mask_Back_Btn, R.id.Mask_warning_panel, R.id.Mask_warning_closebtn, R.id.Mask_warning_setbtn, R.id.Warning_CheckBox_Mask},
                {R.id.SquareFit_Back_Btn, R.id.SquareFit_warning_panel, R.id.SquareFit_warning_closebtn, R.id.SquareFit_warning_setbtn, R.id.Warning_CheckBox_Squarefit}};
        for (int i = 0; i < 4; i++)
        {
            int[] id = ids[i];
            Activity screen = start(screens.get(i), "IMG", "bitmap.png");
            // On the sticker screen, back must first close the sheet opened by Addbtn before the
            // warning is tested.
            if (i == 0)
            {   // the sticker sheet closes first
                click(screen, R.id.Addbtn);
                screen.onBackPressed();
                idle();
                assertNotEquals(View.VISIBLE, screen.findViewById(R.id.Sticker_screen).getVisibility());
            }
            // Back shows the warning, and close hides it and keeps the screen. Back again, with
            // the box set and the confirm button pressed, must finish the screen.
            click(screen, id[0]);
            assertEquals(View.VISIBLE, screen.findViewById(id[1]).getVisibility());
            click(screen, id[2]);
            assertNotEquals(View.VISIBLE, screen.findViewById(id[1]).getVisibility());
            assertFalse(screen.isFinishing());
            click(screen, id[0]);
            ((CheckBox) screen.findViewById(id[4])).setChecked(i == 3);
            click(screen, id[3]);
            assertTrue(screen.isFinishing());
            assertEquals(i == 3, app.getSharedPreferences("cyletra", 0).getBoolean("checkbox", false));
        }
        // With the flag set, a new Draw's back finishes it at once and the warning panel never
        // shows.
        Activity again = start(Draw.class, "IMG", "bitmap.png");
        click(again, R.id.Draw_Back_Btn);
        assertTrue(again.isFinishing());
        assertNotEquals(View.VISIBLE, again.findViewById(R.id.draw_warning_panel).getVisibility());
    }

    /** After done the preview of a square photo, still on screen, draws on: what was handed on is a copy of it. */
    @Test
    public void squarFitPreviewStillDrawsAfterDone() throws Exception
    {
        SquarFit fit = fromEdit(photo(100, 100), R.id.Edit_SquarFit_btn, SquarFit.class);
        ImageView preview = fit.findViewById(R.id.SquarFit_Blur_ImgV);
        assertEquals(Color.RED, apply(fit, R.id.SquareFit_True_Btn).getPixel(100, 100));
        // The preview's bitmap must stay unrecycled, because shown draws it afterwards and drawing
        // a recycled bitmap throws.
        assertFalse(((BitmapDrawable) preview.getDrawable()).getBitmap().isRecycled());
        shown(preview);
    }

    /** After a pinch, the finger left down drags the zoomed picture on from where it is. */
    @Test
    public void maskKeepsItsZoomWhenOneFingerLifts() throws Exception
    {
        ViewGroup rl = tool(R.id.Edit_Mask_btn, Mask.class).findViewById(R.id.rl);
        waitFor(() -> rl.getChildCount() > 0);
        View v = rl.getChildAt(0);
        // After the pinch one finger stays down. Its MOVE and UP at (60, 100) must leave the view
        // pixel for pixel as the pinch drew it.
        pinch(v, 100, 80, 120, 60, 140);
        Bitmap pinched = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(pinched));
        touch(v, MotionEvent.ACTION_MOVE, 60, 100);
        touch(v, MotionEvent.ACTION_UP, 60, 100);
        Bitmap after = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(after));
        assertTrue(pinched.sameAs(after));
    }

    /** Where the picture can't be handed on, Draw says so and stays with Edit; strokes drawn then land right. */
    @Test
    public void aDoneThatCannotWriteKeepsDrawOpenWithItsStrokes() throws Exception
    {
        File handoff = new File(app.getFilesDir(), "bitmap.png");
        Draw draw = tool(R.id.Edit_Draw_btn, Draw.class);
        ViewGroup layout = draw.findViewById(R.id.Draw_layout);
        waitFor(() -> layout.getChildCount() > 0);
        frame(draw);
        // Replacing bitmap.png with a directory makes writing it fail; both calls must succeed for
        // this setup to hold.
        assertTrue(handoff.delete() && handoff.mkdirs());
        click(draw, R.id.Draw_True_Btn);
        // Waits for either outcome, then requires the toast and that neither Draw nor Edit has
        // finished.
        waitFor(() -> draw.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
        assertFalse(draw.isFinishing() || Edit.Edit_Activity.isFinishing());
        // With the directory gone, the next done can write again.
        handoff.delete();
        frame(draw);
        drag(layout.getChildAt(0), 20, 60, 140, 60);
        Bitmap out = apply(draw, R.id.Draw_True_Btn);
        // The stroke lands at picture y 160 as in draw, white because no colour was chosen.
        assertEquals(Color.WHITE, out.getPixel(320, 160));
    }
}

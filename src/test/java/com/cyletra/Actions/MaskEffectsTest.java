package com.cyletra.Actions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyletra.Actions.Color_Splash.Color_Splash;
import com.cyletra.Actions.Dispersion.Dispersion;
import com.cyletra.Actions.Fire.Fire;
import com.cyletra.Actions.Focus.Focus;
import com.cyletra.Actions.Speed.Speed;
import com.cyletra.Edit.Edit;
import com.cyletra.First.first;
import com.cyletra.R;
import com.cyletra.TestSupport;
import com.rey.material.widget.Slider;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mask-painting effects, each opened from its tile on the quarters photo (red, green / blue, yellow),
 * a mask painted with the finger, applied, and the picture handed to Edit checked inside and outside the mask.
 */
public class MaskEffectsTest extends TestSupport
{
    @Test
    public void fireBurnsTintedTexturesInsideTheMask() throws Exception
    {
        Fire fx = open(R.id.Fire, Fire.class, "Fire");
        tap(fx, "Fire_brush_btn");
        tap(fx, "Fire_BrushSize_2");
        stroke(fx, "Fire", 0.25f, 0.1f, 0.25f, 0.9f);
        tap(fx, "Fire_draw_setbtn");
        Bitmap out = done(fx, "Fire");
        for (float y : new float[]{0.25f, 0.75f})
        {
            int c = at(out, 0.25f, y);   // red and blue both burn orange to yellow
            assertTrue(Integer.toHexString(c), Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c) && Color.green(c) > 0x60);
        }
        assertEquals(TR, at(out, 0.75f, 0.25f));
        assertEquals(BR, at(out, 0.75f, 0.75f));
        reopen(R.id.Fire, Fire.class, "Fire");
    }

    @Test
    public void colorSplashKeepsColourInsideTheMaskAndGreysTheRest() throws Exception
    {
        Color_Splash fx = open(R.id.Color_Effect, Color_Splash.class, "ColorFx");
        tap(fx, "ColorFx_brush_btn");
        tap(fx, "ColorFx_BrushSize_3");
        stroke(fx, "ColorFx", 0.25f, 0.1f, 0.25f, 0.9f);
        tap(fx, "ColorFx_erase_btn");
        tap(fx, "ColorFx_erase_btn");   // the second tap opens the eraser sizes
        tap(fx, "ColorFx_EraserSize_5");
        stroke(fx, "ColorFx", 0.05f, 0.75f, 0.45f, 0.75f);
        tap(fx, "ColorFx_draw_setbtn");
        Bitmap out = done(fx, "ColorFx");
        int in = at(out, 0.25f, 0.2f);
        assertTrue(Integer.toHexString(in), Color.red(in) - Color.green(in) > 0xc0 && Color.green(in) == Color.blue(in));
        for (float[] p : new float[][]{{0.75f, 0.25f}, {0.25f, 0.75f}, {0.75f, 0.75f}})   // outside, erased, outside
            assertGrey(at(out, p[0], p[1]));
        reopen(R.id.Color_Effect, Color_Splash.class, "ColorFx");
    }

    @Test
    public void focusKeepsTheMaskSharpOverThePictureBlurredBySlider() throws Exception
    {
        Focus fx = open(R.id.Focus, Focus.class, "Focus");
        tap(fx, "Focus_brush_btn");
        tap(fx, "Focus_BrushSize_3");
        stroke(fx, "Focus", 0.5f, 0.05f, 0.5f, 0.45f);   // along the red | green edge
        tap(fx, "Focus_draw_setbtn");
        tap(fx, "Focus_setting_btn");
        slide(fx, "Focus_Slider_Blur", 40);   // a narrower blur than the first one
        tap(fx, "Focus_down_btn");
        Bitmap out = done(fx, "Focus");
        assertEquals(TL, at(out, 0.49f, 0.25f));
        assertEquals(TR, at(out, 0.51f, 0.25f));
        assertTrue(Color.red(at(out, 0.49f, 0.75f)) > 0x20);   // blue | yellow edge, outside: blurred
        assertEquals(BL, at(out, 0.455f, 0.75f));   // beyond the slider's reach
        reopen(R.id.Focus, Focus.class, "Focus");
    }

    @Test
    public void speedLaysTheMaskedSubjectOverItsStreaks() throws Exception
    {
        Speed fx = open(R.id.Speed, Speed.class, "Speed");
        tap(fx, "Speed_brush_btn");
        tap(fx, "Speed_BrushSize_3");
        stroke(fx, "Speed", 0.25f, 0.1f, 0.25f, 0.4f);
        tap(fx, "Speed_draw_setbtn");   // the cut-out (its blur is RenderScript, a no-op here)
        tap(fx, "Speed_setting_btn");
        slide(fx, "Speed_Slider_Distance", 30);
        slide(fx, "Speed_Slider_Angle", 90);   // vertical streaks
        tap(fx, "Speed_down_btn");
        Bitmap out = done(fx, "Speed");
        assertEquals(TL, at(out, 0.25f, 0.47f));   // the subject, just above the red | blue edge
        assertNotEquals(TL, at(out, 0.03f, 0.47f));   // beside it: streaked
        assertTrue(Color.red(at(out, 0.75f, 0.65f)) < 0xf5);   // green streaks far into the yellow
        assertEquals(BR, at(out, 0.53f, 0.9f));   // none across the vertical edge
        reopen(R.id.Speed, Speed.class, "Speed");
    }

    @Test
    public void dispersionScattersTheSubjectAlongTheDirectionThroughTheTexture() throws Exception
    {
        Dispersion fx = open(R.id.Dispersion, Dispersion.class, "Dispersion");
        tap(fx, "Dispersion_True_Btn");   // nothing applied yet: a toast, no Edit
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fx).peekNextStartedActivity());
        tap(fx, "Dispersion_brush_btn");
        tap(fx, "Dispersion_BrushSize_3");
        stroke(fx, "Dispersion", 0.25f, 0.1f, 0.25f, 0.4f);
        tap(fx, "Dispersion_draw_setbtn");
        tap(fx, "Dispersion_setting_btn");
        slide(fx, "Dispersion_Slider_stretch", 100);
        tap(fx, "Dispersion_direction_btn");
        slide(fx, "Dispersion_Slider_direction", 90);   // downwards
        tap(fx, "Dispersion_scale_btn");
        slide(fx, "Dispersion_Slider_scale", 200);
        tap(fx, "Dispersion_pattern_btn");
        GridView grid = (GridView) view(fx, "Dispersion_Textures_Grid");
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        waitFor(() -> view(fx, "progressBarDispersion_Layout").getVisibility() != View.VISIBLE);
        tap(fx, "Dispersion_down_btn");
        frame(fx);
        Bitmap out = done(fx, "Dispersion");
        assertEquals(TL, at(out, 0.25f, 0.25f));
        int particles = 0, gaps = 0;
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 30; x++)
            {
                int below = at(out, 0.1f + x / 100f, 0.55f + y / 100f), right = at(out, 0.6f + x / 100f, 0.05f + y / 100f);
                if (Color.red(below) > 0x40) particles++;
                if (below == BL) gaps++;
                assertEquals(TR, right);
            }
        assertTrue(particles + " particles, " + gaps + " gaps", particles > 10 && gaps > 100);
        reopen(R.id.Dispersion, Dispersion.class, "Dispersion");
    }

    /** The effect that the tile opens for a quarters photo, once its picture shows. */
    private <T extends Activity> T visit(int tile, Class<T> cls, String p) throws Exception
    {
        first home = start(first.class, "Native", photo(400, 400).getPath());
        click(home, tile);
        T fx = follow(home, cls);
        waitFor(() -> ((ImageView) view(fx, p + "_draw_imgv")).getDrawable() != null);
        drain();
        return fx;
    }

    /** First visit: the tutorial pops up with the picture, the info button shows it again, back only warns. */
    private <T extends Activity> T open(int tile, Class<T> cls, String p) throws Exception
    {
        T fx = visit(tile, cls, p);
        assertTrue(shown(fx, p + "_Tutorial_view"));
        tap(fx, p + "_Tutorial_got_btn");
        assertFalse(shown(fx, p + "_Tutorial_view"));
        tap(fx, p + "_i_btn");
        assertTrue(shown(fx, p + "_Tutorial_view"));
        tap(fx, p + "_Tutorial_got_btn");
        fx.onBackPressed();
        assertTrue(shown(fx, p + "_warning_panel"));
        tap(fx, p + "_warning_closebtn");
        assertFalse(shown(fx, p + "_warning_panel") || fx.isFinishing());
        return fx;
    }

    /** Second visit: no tutorial; leaving through the warning with its box ticked is remembered. */
    private <T extends Activity> void reopen(int tile, Class<T> cls, String p) throws Exception
    {
        T fx = visit(tile, cls, p);
        assertFalse(shown(fx, p + "_Tutorial_view"));
        fx.onBackPressed();
        ((CheckBox) view(fx, "Warning_CheckBox_" + p)).setChecked(true);
        tap(fx, p + "_warning_setbtn");
        assertTrue(fx.isFinishing() && app.getSharedPreferences("cyletra", 0).getBoolean("checkbox", false));
    }

    /** Draws the screen once, as the device does after an invalidate (Robolectric draws no frames); DispersionView makes its result while drawing. */
    private static void frame(Activity a)
    {
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static boolean shown(Activity a, String id)
    {
        return view(a, id).getVisibility() == View.VISIBLE;
    }

    private static View view(Activity a, String id)
    {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void tap(Activity a, String id) throws Exception
    {
        view(a, id).performClick();
        drain();
    }

    /** Waits for the AsyncTasks started so far (they share the serial executor), then runs what they post. */
    private static void drain() throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        while (done.getCount() > 0)
        {
            idle();
            Thread.sleep(5);
        }
        idle();
    }

    /** One finger stroke over the mask view, between points given as fractions of its size. */
    private static void stroke(Activity a, String p, float x0, float y0, float x1, float y1)
    {
        View v = view(a, p + "_draw_layout");
        int w = v.getWidth(), h = v.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10) * w, (y0 + (y1 - y0) * i / 10) * h, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        idle();
    }

    /** Moves a slider to value; the finger then lifts away from where it went down, which the slider itself ignores. */
    private static void slide(Activity a, String id, int value) throws Exception
    {
        Slider s = (Slider) view(a, id);
        s.setValue(value, false);
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, s.getWidth(), s.getHeight() / 2f, 0));
        drain();
    }

    /** The picture that the ✓ button hands to a new Edit. */
    private Bitmap done(Activity fx, String p) throws Exception
    {
        tap(fx, p + "_True_Btn");
        return handedToEdit(fx);
    }

    private static int at(Bitmap b, float x, float y)
    {
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    private static void assertGrey(int c)
    {
        assertTrue(Integer.toHexString(c), Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
    }

    /** Set and the sliders do nothing before a picture has loaded (none given); Set pressed again keeps the effect in place. */
    @Test
    public void dispersionSetEarlyAndTwice() throws Exception
    {
        Dispersion early = start(Dispersion.class, new Intent(app, Dispersion.class));
        tap(early, "Dispersion_draw_setbtn");
        slide(early, "Dispersion_Slider_stretch", 20);

        Dispersion fx = visit(R.id.Dispersion, Dispersion.class, "Dispersion");
        tap(fx, "Dispersion_brush_btn");
        stroke(fx, "Dispersion", 0.25f, 0.1f, 0.25f, 0.4f);
        tap(fx, "Dispersion_draw_setbtn");
        View effect = view(fx, "Dispersion_action_layout");
        Bitmap once = drawn(effect);
        assertFalse(once.sameAs(Bitmap.createBitmap(effect.getWidth(), effect.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(fx, "Dispersion_draw_setbtn");
        assertTrue(drawn(effect).sameAs(once));
    }

    /** After saving, Color Splash and Fire can still draw the picture they show while they close: a copy was handed on. */
    @Test
    public void savingLeavesTheShownResultDrawable() throws Exception
    {
        Object[][] effects = {{R.id.Color_Effect, Color_Splash.class, "ColorFx"}, {R.id.Fire, Fire.class, "Fire"}};
        for (Object[] e : effects)
        {
            String p = (String) e[2];
            Activity fx = visit((Integer) e[0], (Class<? extends Activity>) e[1], p);
            tap(fx, p + "_brush_btn");
            stroke(fx, p, 0.25f, 0.1f, 0.25f, 0.9f);
            tap(fx, p + "_draw_setbtn");
            done(fx, p);
            frame(fx);   // the screen draws once more as it goes: the result it shows must still be there
        }
    }

    /** Choosing a brush size redraws the other presets at the sizes they showed before, in every mask screen. */
    @Test
    public void brushSizePresetsKeepTheirIconsWhenAnotherIsChosen() throws Exception
    {
        Object[][] effects = {{R.id.Fire, Fire.class, "Fire"}, {R.id.Color_Effect, Color_Splash.class, "ColorFx"},
                {R.id.Focus, Focus.class, "Focus"}, {R.id.Speed, Speed.class, "Speed"}, {R.id.Dispersion, Dispersion.class, "Dispersion"}};
        for (Object[] e : effects)
        {
            String p = (String) e[2];
            Activity fx = visit((Integer) e[0], (Class<? extends Activity>) e[1], p);
            Bitmap before = ((BitmapDrawable) ((ImageView) view(fx, p + "_BrushSize_5")).getDrawable()).getBitmap();
            tap(fx, p + "_BrushSize_3");
            Bitmap after = ((BitmapDrawable) ((ImageView) view(fx, p + "_BrushSize_5")).getDrawable()).getBitmap();
            assertTrue(p, after.sameAs(before));
        }
    }

    @Test
    public void speedPreviewFollowsTheSlidersAlone() throws Exception
    {
        Speed early = start(Speed.class, "Native", new File(dir, "still-loading.png").getPath());   // a photo not loaded
        slide(early, "Speed_Slider_Distance", 30);
        slide(early, "Speed_Slider_Angle", 45);
        tap(early, "Speed_draw_setbtn");
        Speed fx = visit(R.id.Speed, Speed.class, "Speed");
        View preview = ((ViewGroup) view(fx, "Speed_action_layout")).getChildAt(0);
        slide(fx, "Speed_Slider_Distance", 30);
        Bitmap first = drawn(preview);
        slide(fx, "Speed_Slider_Distance", 25);
        slide(fx, "Speed_Slider_Distance", 30);   // back where it was: the same streaks, no more
        assertTrue(first.sameAs(drawn(preview)));
    }

    @Test
    public void focusShowsAStoredPictureAsItDoesAPath() throws Exception
    {
        photo(app.getFileStreamPath("bitmap.png"), 400, 400);
        Focus fx = start(Focus.class, "IMG", "bitmap.png");
        assertNotNull(((ImageView) view(fx, "Focus_draw_imgv")).getDrawable());
        assertNotNull(((ImageView) view(fx, "Focus_blur_imgv")).getDrawable());
        assertFalse(shown(fx, "progressBarFocus_Layout"));
    }
}

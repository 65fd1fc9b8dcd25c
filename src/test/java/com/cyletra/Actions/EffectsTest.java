/*
 * Robolectric tests that open each photo effect from its tile on the home screen and follow it to
 * the bitmap handed to a new Edit, checking sampled pixels against colours worked out from the
 * four quarter colours TL, TR, BL and BR. The helper open starts the home screen with a 200x200
 * photo, taps the tile, follows into the effect and waits for its picture. The helper done then
 * walks the back warning, Stay and the ✓ button and returns the exported bitmap. shown renders a
 * live view, at samples a bitmap, and blend and near build and compare expected colours. The Fog
 * tests point the system property cyletra.probe.url at a local server with a fixed status, and
 * always stop the server and clear the property in finally so later tests are unaffected.
 */
package com.cyletra.Actions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletra.Actions.DUOTONE.DUETONE;
import com.cyletra.Actions.DoubleX.DoubleX_draw;
import com.cyletra.Actions.Fog.Fog;
import com.cyletra.Actions.Glitch.Glitch;
import com.cyletra.Actions.Mirror.Mirror;
import com.cyletra.Actions.PosterArt.PosterArt;
import com.cyletra.DeviceMediaStore;
import com.cyletra.Edit.Edit;
import com.cyletra.First.first;
import com.cyletra.R;
import com.cyletra.TestSupport;
import com.cyletra.Util.CommonStuff;
import com.rey.material.widget.Slider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The effects opened from their tiles in First_Frag on the quarters photo (red, green / blue, yellow),
 * each run to the picture handed to a new Edit; the back warning and (Fog, DoubleX) the tutorial on the way.
 */
public class EffectsTest extends TestSupport
{
    /** The effect that the tile opens for a 200x200 quarters photo, once the photo shows in image. */
    private <T extends Activity> T open(int tile, Class<T> cls, int image) throws Exception
    {
        // The photo's path goes to the home screen under "Native", so the tile opens the effect on
        // this fresh 200x200 quarters image.
        first home = start(first.class, "Native", photo(200, 200).getPath());
        click(home, tile);
        T effect = follow(home, cls);
        // The effect fills its ImageView only once the photo has loaded; waiting for the drawable
        // means later clicks act on a real picture rather than on the empty screen checked in the
        // "before the picture loads" tests.
        waitFor(() -> ((ImageView) effect.findViewById(image)).getDrawable() != null);
        // Runs whatever was posted to the main looper alongside the load, so the caller starts
        // from a settled screen.
        idle();
        return effect;
    }

    /** Back shows the warning and keeps the screen; Stay hides it. Then done: the picture handed to Edit. */
    private Bitmap done(Activity effect, int back, int warning, int stay, int done) throws Exception
    {
        // Back must only raise the warning panel; the activity is still checked as not finishing
        // after Stay, so a back that finished at once would fail here.
        click(effect, back);
        assertEquals(View.VISIBLE, effect.findViewById(warning).getVisibility());
        click(effect, stay);
        assertNotEquals(View.VISIBLE, effect.findViewById(warning).getVisibility());
        // Stay hides the warning without leaving; only the ✓ path below may finish the activity,
        // which is asserted after the hand-off.
        assertFalse(effect.isFinishing());
        click(effect, done);   // the interstitial never loads, so Edit follows at once
        // handedToEdit yields the bitmap that went with the Edit launch; the finishing check comes
        // after it so both the launch and the close are required.
        Bitmap out = handedToEdit(effect);
        assertTrue(effect.isFinishing());
        return out;
    }

    /**
     * Polls until the view is anything but VISIBLE, so GONE and INVISIBLE both end the wait; used
     * for progress layouts that hide when a filter task is done.
     */
    private static void waitHidden(Activity effect, int id) throws Exception
    {
        waitFor(() -> effect.findViewById(id).getVisibility() != View.VISIBLE);
    }

    /** The finger stroked over the box (fractions of the view) row by row. */
    private static void paint(View view, float left, float top, float right, float bottom)
    {
        // One timestamp serves as both down time and event time for every event; the view sees
        // each row as a gesture without real timing.
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth(), h = view.getHeight();
        // Rows run 8 px apart from top*h to bottom*h inclusive; on a 400 px tall view with top 0
        // and bottom 1 that is y = 0, 8, ..., 400, or 51 separate strokes.
        for (float y = top * h; y <= bottom * h; y += 8)
        {
            // Each row is its own DOWN, MOVEs and UP, so the mask gets a separate line per row
            // rather than one long zigzag.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left * w, y, 0));
            // MOVEs step 8 px along the row from left*w to right*w inclusive.
            for (float x = left * w; x <= right * w; x += 8)
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, right * w, y, 0));
        }
        // Lets the view's posted redraws and mask updates run before the caller inspects anything.
        idle();
    }

    /** What view shows at (fx, fy); drawing it is what the display does. */
    private static int shown(View view, float fx, float fy)
    {
        // Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
        // out when this is called.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return at(b, fx, fy);
    }

    /**
     * Maps fractions to pixel indices by truncation, e.g. 0.25 of a 1280 px width is column 320. A
     * fraction of 1.0 would index one past the edge, so callers keep below 1.
     */
    private static int at(Bitmap b, float fx, float fy)
    {
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    /** top at alpha over bottom. */
    private static int blend(int top, int bottom, int alpha)
    {
        // Starts fully opaque; only the three colour bytes are blended and the alpha byte stays
        // 0xff.
        int c = 0xff000000;
        // Per channel: (top*alpha + bottom*(255-alpha)) / 255 with integer division, shifted back
        // into place. Example: a top byte of 0x1a over 0xff at alpha 150 gives (26*150 +
        // 255*105)/255 = 30675/255 = 120.
        for (int shift = 0; shift < 24; shift += 8)
            c |= ((top >> shift & 0xff) * alpha + (bottom >> shift & 0xff) * (255 - alpha)) / 255 << shift;
        return c;
    }

    /**
     * Compares blue, green and red separately, each within tolerance, and ignores alpha; the
     * message shows both colours in hex so a failure names them.
     */
    private static void near(int expected, int actual, int tolerance)
    {
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), expected >> shift & 0xff, actual >> shift & 0xff, tolerance);
    }

    /** An image of one colour (PNG or JPEG by extension). */
    private static void solid(File file, int size, int color) throws Exception
    {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the one colour, so any pixel of the decoded texture reads back as
        // that colour (up to JPEG loss).
        b.eraseColor(color);
        // Creates nested folders such as storage/Bokeh, since the stream below does not create
        // parent directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // JPEG at quality 100 is still lossy, which is why pixel checks on textures written
            // here use a tolerance.
            b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** The connection probe (cyletra.probe.url) answered by a server on this machine with status. */
    private static HttpServer probe(int status) throws IOException
    {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the given status with a length of -1, meaning no response body, and the
        // exchange is closed at once.
        server.createContext("/", exchange -> { exchange.sendResponseHeaders(status, -1); exchange.close(); });
        server.start();
        // The probe URL is set only after the server is running, so the real port is known;
        // callers must stop the server and clear the property themselves.
        System.setProperty("cyletra.probe.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void posterArtLaysAPaletteOverThePhoto() throws Exception
    {
        // Opens Poster Art on the quarters photo and waits for its background image.
        PosterArt fx = open(R.id.Poster, PosterArt.class, R.id.PosterArt_BGImgv);
        click(fx, R.id.PosterArt_FX1);
        // The first filter runs as a task behind a progress layout, so the opacity is set only
        // after it finishes.
        waitHidden(fx, R.id.progressBarPosterArt_Layout);
        ((Slider) fx.findViewById(R.id.Poster_Opacity_Seek)).setValue(60, false);   // alpha 150
        Bitmap out = done(fx, R.id.PosterArt_Back_Btn, R.id.PosterArt_warning_panel, R.id.PosterArt_warning_closebtn, R.id.PosterArt_True_Btn);
        // The export is 1280 px wide although the photo is 200 px, so the effect scales the
        // picture up for Edit.
        assertEquals(1280, out.getWidth());
        // Expected colours are each palette colour blended over the original quarter at the alpha
        // noted beside the slider, within 3 per channel.
        near(blend(Color.parseColor("#1a0000"), TL, 150), at(out, 0.25f, 0.25f), 3);   // dark red: only the brightest layer
        near(blend(Color.parseColor("#ff8000"), TR, 150), at(out, 0.75f, 0.25f), 3);   // bright green: the third layer
    }

    @Test
    public void duetoneTintsWithTheChosenPair() throws Exception
    {
        DUETONE fx = open(R.id.DUETONE, DUETONE.class, R.id.DUETONE_BGImgv);
        // Collects one sample colour per preset; duplicates collapse in the set, so a size of 12
        // proves all twelve differ.
        Set<Integer> icons = new HashSet<>();
        for (int i = 1; i <= 12; i++)
        {
            // The twelve preset ids DUETONE_FX1 to DUETONE_FX12 are looked up by name, so a
            // missing one would give a null view and fail.
            View button = fx.findViewById(fx.getResources().getIdentifier("DUETONE_FX" + i, "id", fx.getPackageName()));
            // Samples pixel (65, 65) of each button's background bitmap, which must therefore be a
            // BitmapDrawable at least 66 px on each side.
            icons.add(((BitmapDrawable) button.getBackground()).getBitmap().getPixel(65, 65));
        }
        assertEquals("each pair previews differently", 12, icons.size());
        click(fx, R.id.DUETONE_FX1);
        waitHidden(fx, R.id.progressBarDUETONE_Layout);
        ((Slider) fx.findViewById(R.id.Duetone_Opacity_Seek)).setValue(100, false);
        Bitmap out = done(fx, R.id.DUETONE_Back_Btn, R.id.DUETONE_warning_panel, R.id.DUETONE_warning_closebtn, R.id.DUETONE_True_Btn);
        int highlight = Color.parseColor("#ee916b");
        // At full opacity the bottom-right quarter should sit within 8 per channel of the
        // highlight colour.
        near(highlight, at(out, 0.75f, 0.75f), 8);   // yellow, the brightest, takes the highlight
        for (float[] p : new float[][]{{0.25f, 0.25f}, {0.75f, 0.25f}, {0.25f, 0.75f}})
        {
            int c = at(out, p[0], p[1]);   // multiplied by the highlight: no channel above it
            // Each channel may exceed the highlight's by at most 5, allowing for rounding in the
            // tint.
            assertTrue(Integer.toHexString(c), Color.red(c) <= 0xee + 5 && Color.green(c) <= 0x91 + 5 && Color.blue(c) <= 0x6b + 5);
        }
    }

    @Test
    public void mirrorRepeatsTheTopHalf() throws Exception
    {
        // Mirror is opened without open() because the check is on its progress layout rather than
        // on a loaded image view.
        first home = start(first.class, "Native", photo(200, 200).getPath());
        click(home, R.id.Mirror);
        Mirror fx = follow(home, Mirror.class);
        waitHidden(fx, R.id.progressBarMirror_Layout);
        click(fx, R.id.Mirror_FX4);   // style 3: the top half twice, one above the other
        // The on-screen bottom-right already shows the top-right colour before any export, so the
        // style applies to the live view.
        assertEquals(TR, shown(fx.findViewById(R.id.Mirror_draw_layout), 0.75f, 0.75f));
        Bitmap out = done(fx, R.id.Mirror_Back_Btn, R.id.Mirror_warning_panel, R.id.Mirror_warning_closebtn, R.id.Mirror_True_Btn);
        assertEquals(1280, out.getWidth());
        // In the export, all four quarters come from the top half: the left column is TL twice and
        // the right column TR twice.
        assertEquals(TL, at(out, 0.25f, 0.25f));
        assertEquals(TR, at(out, 0.75f, 0.25f));
        assertEquals(TL, at(out, 0.25f, 0.75f));
        assertEquals(TR, at(out, 0.75f, 0.75f));
    }

    @Test
    public void glitchShiftsAChannelAndKeepsPaidEffectsLocked() throws Exception
    {
        // Glitch has a free and a paid group; FX5 is used for the result while FX6 only exercises
        // the purchase panel.
        Glitch fx = open(R.id.Glitch, Glitch.class, R.id.Glitch_BGImgv);
        click(fx, R.id.Glitch_FX5);   // free: green channel 20 px right
        waitHidden(fx, R.id.progressBarGlitch_Layout);
        ((Slider) fx.findViewById(R.id.Glitch_Opacity_Seek)).setValue(40, false);   // alpha 100
        // Running the paid tap twice shows that the panel can be opened again after Buy has closed
        // it.
        for (int i = 0; i < 2; i++)
        {
            click(fx, R.id.Glitch_FX6);   // paid, unpaid: the purchase panel with its preview
            assertEquals(View.VISIBLE, fx.findViewById(R.id.Glitch_Purchase_panel).getVisibility());
            waitFor(() -> ((ImageView) fx.findViewById(R.id.glitch_purchase_imgv)).getDrawable() != null);
            // With no billing available Buy closes the panel without unlocking, so the result
            // below still comes from FX5.
            click(fx, R.id.Glitch_Buybtn);   // no billing: nothing bought
            assertNotEquals(View.VISIBLE, fx.findViewById(R.id.Glitch_Purchase_panel).getVisibility());
        }
        Bitmap out = done(fx, R.id.Glitch_Back_Btn, R.id.Glitch_warning_panel, R.id.Glitch_warning_closebtn, R.id.Glitch_True_Btn);
        // The bottom-left quarter is compared exactly, as is the bottom-right in the next check.
        assertEquals(BL, at(out, 0.25f, 0.75f));
        assertEquals(BR, at(out, 0.75f, 0.75f));
        int shifted = 0;   // rows the mask leaves open: yellow lacks the green it lent 20 px on
        // Scans column 650, just right of the centre column 640, every fourth row from 660 to
        // 1276, which is 155 samples. A row counts when red is full and green is within 3 of 155.
        for (int y = 660; y < 1280; y += 4)
            if (Math.abs(Color.green(out.getPixel(650, y)) - 155) <= 3 && Color.red(out.getPixel(650, y)) == 255)
                shifted++;
        // More than 10 matching rows are required, so a few stray pixels are not enough.
        assertTrue(shifted > 10);
    }

    @Test
    public void fogScreensStorageTexturesOutsideTheSharpMask() throws Exception
    {
        // Status 200 makes the connection probe succeed, so free textures can be fetched.
        HttpServer server = probe(200);
        try
        {
            // Textures for cells 0 and 3 are placed in storage as solid grey and solid dark blue,
            // so their screen results can be predicted.
            solid(new File(dir, "storage/Bokeh/flare_0.jpg"), 64, Color.rgb(128, 128, 128));
            solid(new File(dir, "storage/Bokeh/flare_3.jpg"), 64, Color.rgb(0, 0, 128));
            Fog fx = open(R.id.Fog, Fog.class, R.id.Fog_draw_BGimgv);
            assertEquals(View.VISIBLE, fx.findViewById(R.id.Fog_Tutorial_view).getVisibility());   // first use
            click(fx, R.id.Fog_Tutorial_got_btn);
            // Pressing ✓ before anything is masked brings the tutorial back instead of exporting.
            click(fx, R.id.Fog_True_Btn);   // nothing masked yet: the tutorial again
            assertEquals(View.VISIBLE, fx.findViewById(R.id.Fog_Tutorial_view).getVisibility());
            click(fx, R.id.Fog_Tutorial_got_btn);
            assertNotEquals(View.VISIBLE, fx.findViewById(R.id.Fog_Tutorial_view).getVisibility());
            // Masks x from 55% to 100% over the full height, keeping the right side sharp.
            paint(fx.findViewById(R.id.Fog_draw_layout), 0.55f, 0f, 1f, 1f);   // the right half stays sharp
            AdapterView<?> grid = fx.findViewById(R.id.Fog_Grid);
            View preview = fx.findViewById(R.id.Fog_imageV);
            click(fx, R.id.Fog_draw_texturebtn);
            // Cells 9 down to 5 are the five paid textures; each must open the purchase panel, and
            // Buy must close it without unlocking.
            for (int last = 9; last >= 5; last--)
            {
                grid.performItemClick(null, last, 0);   // paid, unpaid: the panel, and Buy buys nothing
                assertEquals(View.VISIBLE, fx.findViewById(R.id.Fog_Purchase_panel).getVisibility());
                click(fx, R.id.Fog_Buybtn);
                assertNotEquals(View.VISIBLE, fx.findViewById(R.id.Fog_Purchase_panel).getVisibility());
            }
            // Cell 0 (grey) and then cell 3 (dark blue) are applied, so the final texture is the
            // blue one.
            for (int free : new int[]{0, 3})
            {
                // The grid is opened again before the second cell is chosen.
                if (free != 0)
                    click(fx, R.id.Fog_draw_texturebtn);
                grid.performItemClick(null, free, 0);
                // A free texture not yet applied labels the buy button "Download it now".
                assertEquals("Download it now", ((TextView) fx.findViewById(R.id.Fog_Buybtn)).getText().toString());
                waitFor(() -> ((ImageView) fx.findViewById(R.id.Fog_purchase_imgv)).getDrawable() != null);
                // The preview is sampled before applying, so the wait below ends only when the
                // texture has changed it.
                int before = shown(preview, 0.25f, 0.25f);
                click(fx, R.id.Fog_Buybtn);
                waitFor(() -> shown(preview, 0.25f, 0.25f) != before);
                if (free == 0)
                    near(Color.rgb(255, 100, 100), shown(preview, 0.25f, 0.25f), 6);   // red screened with grey
            }
            waitHidden(fx, R.id.progressBarFog_Layout);
            // Opens the settings to reach the opacity slider set on the next line.
            click(fx, R.id.Fog_draw_setting_btn);
            ((Slider) fx.findViewById(R.id.Fog_Opacity_Slider)).setValue(80, false);   // alpha 200
            Bitmap out = done(fx, R.id.Fog_Back_Btn, R.id.Fog_warning_panel, R.id.Fog_warning_closebtn, R.id.Fog_True_Btn);
            // The unmasked top-left quarter is red screened with the blue texture at the slider's
            // alpha, within 6 per channel.
            near(Color.rgb(255, 0, 78), at(out, 0.25f, 0.25f), 6);   // red screened with flare_3's blue
            // At 0.51 height, just below the centre line, the masked right side still shows the
            // yellow bottom-right quarter.
            near(Color.rgb(255, 255, 66), at(out, 0.75f, 0.51f), 6);   // masked: yellow stays sharp at the edge
            // On the unmasked left just below the centre, red from the quarter above shows that
            // the blur spreads across the edge.
            assertTrue(Color.red(at(out, 0.25f, 0.51f)) > 40);   // unmasked: blue blurred with the red above
        }
        finally
        {
            // Stopping and clearing run even when an assertion fails, so no probe URL leaks into
            // other tests.
            server.stop(0);
            System.clearProperty("cyletra.probe.url");
        }
    }

    @Test
    public void fogOfflineUsesTheCachedTextureAndPrefsUnlockPaidOnes() throws Exception
    {
        // Status 503 makes the probe fail, so Fog treats the device as offline.
        HttpServer server = probe(503);
        try
        {
            Bitmap cached = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            cached.eraseColor(Color.rgb(0, 0, 128));
            // commit writes the preferences synchronously before Fog opens; they mark com.fog_1
            // and cell 5 as owned and store a dark-blue 64x64 PNG as cell 5's texture in Base64.
            app.getSharedPreferences("cyletra", 0).edit().putBoolean("com.fog_1", true).putBoolean("bokeh_5", true)
                    .putString("bokeh_texture_5", CommonStuff.encodeToBase64(cached, Bitmap.CompressFormat.PNG, 100)).commit();
            Fog fx = open(R.id.Fog, Fog.class, R.id.Fog_draw_BGimgv);
            click(fx, R.id.Fog_Tutorial_got_btn);
            paint(fx.findViewById(R.id.Fog_draw_layout), 0.55f, 0f, 1f, 1f);
            click(fx, R.id.Fog_draw_texturebtn);
            AdapterView<?> grid = fx.findViewById(R.id.Fog_Grid);
            // Cell 6 still shows the purchase panel, since only com.fog_1 is set.
            grid.performItemClick(null, 6, 0);   // com.fog_2 is not paid
            assertEquals(View.VISIBLE, fx.findViewById(R.id.Fog_Purchase_panel).getVisibility());
            click(fx, R.id.Fog_Purchase_panel_close_btn);
            // Cell 0 is free but has no stored texture, so with the probe failing, Buy must show
            // the alert.
            grid.performItemClick(null, 0, 0);   // free but never downloaded: offline, a message
            click(fx, R.id.Fog_Buybtn);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("An internet connection is required.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            click(fx, R.id.Fog_Purchase_panel_close_btn);
            // Cell 5 skips the panel and uses the stored texture, with no download.
            grid.performItemClick(null, 5, 0);   // com.fog_1 paid: straight to its cached texture
            assertNotEquals(View.VISIBLE, fx.findViewById(R.id.Fog_Purchase_panel).getVisibility());
            View preview = fx.findViewById(R.id.Fog_imageV);
            // Waiting until the top-left preview is no longer TL ensures the cached texture has
            // been drawn.
            waitFor(() -> shown(preview, 0.25f, 0.25f) != TL);
            waitHidden(fx, R.id.progressBarFog_Layout);
            Bitmap out = done(fx, R.id.Fog_Back_Btn, R.id.Fog_warning_panel, R.id.Fog_warning_closebtn, R.id.Fog_True_Btn);
            // The opacity slider is never moved in this test, so the texture applies at full
            // strength.
            near(Color.rgb(255, 0, 100), at(out, 0.25f, 0.25f), 6);   // full opacity until the slider moves
        }
        finally
        {
            server.stop(0);
            System.clearProperty("cyletra.probe.url");
        }
    }

    @Test
    @Config(shadows = DeviceMediaStore.RealGetBitmap.class)
    public void doubleXBlendsABackgroundInsideTheMask() throws Exception
    {
        // The media folder is set before the provider is registered, so the picked image is found
        // in it.
        DeviceMediaStore.folder = new File(dir, "media");
        int picked = Color.rgb(64, 128, 192);
        solid(new File(DeviceMediaStore.folder, "picked.png"), 100, picked);
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // A 1280 px grey background is placed in storage for grid cell 1.
        solid(new File(dir, "storage/DoubleX/DX (1).jpg"), 1280, Color.rgb(128, 128, 128));
        DoubleX_draw fx = open(R.id.DoubleX, DoubleX_draw.class, R.id.Double_draw_imgv);
        assertEquals(View.VISIBLE, fx.findViewById(R.id.DoubleX_Tutorial_view).getVisibility());   // first use
        click(fx, R.id.DoubleX_Tutorial_got_btn);
        assertNotEquals(View.VISIBLE, fx.findViewById(R.id.DoubleX_Tutorial_view).getVisibility());
        View layer = ((ViewGroup) fx.findViewById(R.id.Double_draw_layout)).getChildAt(0);
        // Back and then Stay before any background is set; the layer must then draw nothing at
        // all.
        click(fx, R.id.Double_Back_Btn);   // back, then Stay before any background: the next frame draws no composite
        click(fx, R.id.Double_warning_closebtn);
        // A fully transparent pixel shows that no composite exists yet.
        assertEquals(Color.TRANSPARENT, shown(layer, 0.25f, 0.25f));
        paint(fx.findViewById(R.id.SelectionArea_DoubleX), 0.55f, 0f, 1f, 1f);   // the right half
        AdapterView<?> grid = fx.findViewById(R.id.doubleX_sky_Grid);
        click(fx, R.id.Double_draw_setbtn);
        // The grid's adapter arrives asynchronously after the set button, so item clicks before it
        // would do nothing.
        waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 0);   // from storage, screened by default
        // Waits for the storage background to be applied before sampling inside the mask.
        waitHidden(fx, R.id.DownloadingBarDouble_Layout);
        near(Color.rgb(128, 255, 128), shown(layer, 0.75f, 0.25f), 6);
        click(fx, R.id.Double_draw_setbtn);
        grid.performItemClick(null, 0, 0);   // from the picker
        // Cell 0 launches a pick for result with request code 1, and the picked image's URI comes
        // back as the result.
        ShadowActivity.IntentForResult pick = shadowOf(fx).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // Also takes the pick intent off the queue of started activities.
        shadowOf(fx).getNextStartedActivity();
        // Returns RESULT_OK with the URI of the media store's first item, the solid picked.png.
        shadowOf(fx).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.uriOf(0)));
        idle();
        click(fx, R.id.Double_modes_btn);
        int max = Color.rgb(64, 255, 192);   // picked over green: lighten, screen and add all give the larger
        // Each mode button is paired with its expected colour inside the mask; the top-left
        // outside the mask must stay TL for every mode.
        int[][] modes = {{R.id.DoubleX_Mode_1, max}, {R.id.DoubleX_Mode_2, max}, {R.id.DoubleX_Mode_3, TR},
                {R.id.DoubleX_Mode_5, max}, {R.id.DoubleX_Mode_4, picked}};
        for (int[] mode : modes)
        {
            click(fx, mode[0]);
            near(mode[1], shown(layer, 0.75f, 0.25f), 3);
            assertEquals(TL, shown(layer, 0.25f, 0.25f));   // outside the mask
        }
        ((Slider) fx.findViewById(R.id.DoubleX_Opacity_Slider)).setValue(40, false);   // alpha 100
        // The opacity is set just before export, so the modes above are checked at full strength.
        Bitmap out = done(fx, R.id.Double_Back_Btn, R.id.Double_warning_panel, R.id.Double_warning_closebtn, R.id.Double_True_Btn);
        assertEquals(TL, at(out, 0.25f, 0.25f));
        assertEquals(BL, at(out, 0.25f, 0.75f));
        // Inside the mask the export shows the picked colour over the original quarter at the
        // slider's alpha, within 3 per channel.
        near(blend(picked, TR, 100), at(out, 0.75f, 0.25f), 3);   // atop: the picked background
        near(blend(picked, BR, 100), at(out, 0.75f, 0.75f), 3);
    }

    /** Before a picture has loaded (none given), the filters and the check mark do nothing yet. */
    @Test
    public void duetoneBeforeThePictureLoads() throws Exception
    {
        // Running AsyncTasks inline means an exception in the filter's task surfaces here instead
        // of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // so that a crash in the filter's task reaches the test
        // Started with no photo extra, so there is never a picture to filter.
        DUETONE fx = start(DUETONE.class, new Intent(app, DUETONE.class));
        click(fx, R.id.DUETONE_FX1);
        click(fx, R.id.DUETONE_True_Btn);
        // ✓ with no picture must not finish the screen.
        assertFalse(fx.isFinishing());
    }

    @Test
    public void mirrorKeepsTheStyleTileThroughAResizeAndAnExport() throws Exception
    {
        // Started directly on a 200x200 photo path rather than through the home screen.
        Mirror fx = start(Mirror.class, "Native", photo(200, 200).getPath());
        waitHidden(fx, R.id.progressBarMirror_Layout);
        View view = fx.findViewById(R.id.Mirror_draw_layout);
        click(fx, R.id.Mirror_FX4);   // style 3: the top half twice, one above the other
        // Laying the view out again at 300x300 checks that the chosen style survives a size
        // change.
        view.layout(0, 0, 300, 300);   // the view resized afterwards
        // At 0.6 height, in the lower half, the repeated top half still shows TR.
        assertEquals(TR, shown(view, 0.75f, 0.6f));
        // The export renders at 1280 px; the later sample checks that the screen view still draws
        // at its own size with the same style.
        click(fx, R.id.Mirror_True_Btn);   // exported at 1280; the screen then draws again at its own width
        handedToEdit(fx);
        assertEquals(TR, shown(view, 0.75f, 0.6f));
    }

    @Test
    public void posterArtButtonsWaitForThePhoto() throws Exception
    {
        // No photo is given, so FX1 and ✓ must leave things as they were.
        PosterArt fx = start(PosterArt.class, new Intent(app, PosterArt.class));   // no photo to load
        click(fx, R.id.PosterArt_FX1);
        // The progress layout must hide even though no picture exists.
        waitHidden(fx, R.id.progressBarPosterArt_Layout);   // no filter task left spinning
        click(fx, R.id.PosterArt_True_Btn);
        // No activity is started, so ✓ hands nothing to Edit.
        assertNull(shadowOf(fx).peekNextStartedActivity());
    }

    @Test
    public void doubleXStopDownloadingAppliesNoTexture() throws Exception
    {
        solid(new File(dir, "storage/DoubleX/DX (1).jpg"), 1280, Color.rgb(128, 128, 128));
        DoubleX_draw fx = open(R.id.DoubleX, DoubleX_draw.class, R.id.Double_draw_imgv);
        View layer = ((ViewGroup) fx.findViewById(R.id.Double_draw_layout)).getChildAt(0);
        AdapterView<?> grid = fx.findViewById(R.id.doubleX_sky_Grid);
        click(fx, R.id.Double_draw_setbtn);
        waitFor(() -> grid.getAdapter() != null);
        // Cell 1 starts loading the storage background.
        grid.performItemClick(null, 1, 0);
        // Stop is pressed while the download is still in progress.
        click(fx, R.id.DoubleX_StopDownloadingBtn);
        // 100 rounds of idle plus 20 ms give about two seconds for a late result to arrive and be
        // ignored.
        for (int i = 0; i < 100; i++)   // time enough for the download to arrive
        {
            idle();
            Thread.sleep(20);
        }
        assertNotEquals(View.VISIBLE, fx.findViewById(R.id.DownloadingBarDouble_Layout).getVisibility());
        // The layer stays fully transparent, so the stopped download drew nothing.
        assertEquals(Color.TRANSPARENT, shown(layer, 0.5f, 0.5f));   // no composite drawn
    }

    @Test
    public void fogTextureThatIsNoPictureFailsWithAMessage() throws Exception
    {
        // Status 200 lets the download be tried, so the failure comes from decoding alone.
        HttpServer server = probe(200);
        try
        {
            File broken = new File(dir, "storage/Bokeh/flare_2.jpg");   // a cell no other test downloads
            broken.getParentFile().mkdirs();
            // The file holds text, not image bytes, so decoding it must fail.
            Files.write(broken.toPath(), "not a picture".getBytes());
            Fog fx = open(R.id.Fog, Fog.class, R.id.Fog_draw_BGimgv);
            click(fx, R.id.Fog_Tutorial_got_btn);
            click(fx, R.id.Fog_draw_texturebtn);
            ((AdapterView<?>) fx.findViewById(R.id.Fog_Grid)).performItemClick(null, 2, 0);
            click(fx, R.id.Fog_Buybtn);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The exact toast text is checked once it appears.
            assertEquals("Could not download the texture", ShadowToast.getTextOfLatestToast());
            waitHidden(fx, R.id.progressBarFog_Layout);
            // After the failure the button again offers the download.
            assertEquals("Download it now", ((TextView) fx.findViewById(R.id.Fog_Buybtn)).getText().toString());
        }
        finally
        {
            server.stop(0);
            System.clearProperty("cyletra.probe.url");
        }
    }
}

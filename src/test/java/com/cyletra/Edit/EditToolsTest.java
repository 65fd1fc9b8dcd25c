/*
 * Opens each of Edit's tools with a 640x480 quarters photo, which reaches the tool at 1280x960,
 * drives the tool's controls, and reads the picture its apply button hands on to a new Edit. open
 * wraps fromEdit. assertPixel checks a colour within 3 per channel, assertTurned checks the
 * quarter colours after flips and turns, and assertMixed checks that a pixel matches no pure
 * quarter colour, which is how blur is seen. drag also sends a touch down and up on the Slider, so
 * code that runs on a finger lift gets to run. The checks cover Filters_Act thumbnails and
 * opacity, Adjustment sliders, Crop flips and ratios, Tilt's radial and linear focus and pinch,
 * back warnings with their don't-show-again box, failed handoff writes, and ImgView pinching.
 */
package com.cyletra.Edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cyletra.Crop.Crop;
import com.cyletra.Filters.Filters_Act;
import com.cyletra.ImgView;
import com.cyletra.R;
import com.cyletra.TestSupport;
import com.rey.material.widget.Slider;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Edit's tools: from Edit's button with a photo, to the picture handed to a new Edit. */
public class EditToolsTest extends TestSupport
{
    /**
     * The ids of filter buttons 0..36, indexed by filter number.
     */
    private static final int[] FX = new Edit_Buttons().Filters_Buttons_Ids;

    /** The tool that Edit's button {@code id} opens for a 640x480 quarters photo (handed on at 1280x960). */
    private <T extends Activity> T open(int id, Class<T> cls) throws Exception
    {
        return fromEdit(photo(640, 480), id, cls);
    }

    /** {@code out} is w x h, its quarters yellow, green / blue, red. */
    private static void assertTurned(Bitmap out, int w, int h)
    {
        assertEquals(w, out.getWidth());
        assertEquals(h, out.getHeight());
        // Each colour is sampled at its quarter's centre; for example, 360x640 is sampled at (90,
        // 160), (270, 160), (90, 480) and (270, 480).
        assertPixel(255, 255, 0, out, w / 4, h / 4);
        assertPixel(0, 255, 0, out, 3 * w / 4, h / 4);
        assertPixel(0, 0, 255, out, w / 4, 3 * h / 4);
        assertPixel(255, 0, 0, out, 3 * w / 4, 3 * h / 4);
    }

    /** The pixel at (x, y) is within 3 of r, g, b. */
    private static void assertPixel(int r, int g, int b, Bitmap bitmap, int x, int y)
    {
        int c = bitmap.getPixel(x, y);
        assertTrue(x + "," + y + ": " + Integer.toHexString(c),
                Math.abs(Color.red(c) - r) <= 3 && Math.abs(Color.green(c) - g) <= 3 && Math.abs(Color.blue(c) - b) <= 3);
    }

    /** Drags the slider's thumb to value (0..100) and lifts the finger there. */
    private static void drag(Slider s, int value)
    {
        s.setValue(value, false);
        // x is the thumb's place on the track between the paddings; for example, value 100 lands
        // on the right padding edge. y is the vertical middle.
        float x = s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * value / 100f, y = s.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the touch posted.
        idle();
    }

    @Test
    public void filtersHaveThumbnailsPreviewAndApplyAtTheChosenOpacity() throws Exception
    {
        Filters_Act filters = open(R.id.Edit_Filter_btn, Filters_Act.class);
        View last = filters.findViewById(R.id.Edit_FX36);
        Object placeholder = last.getBackground();
        // The last thumbnail's background leaving its placeholder marks the thumbnails as built.
        waitFor(() -> last.getBackground() != placeholder);
        Bitmap none = ((BitmapDrawable) filters.findViewById(R.id.Edit_FX0).getBackground()).getBitmap();
        // Each of filters 1..36 has a thumbnail as wide as the unfiltered FX0 one, but with
        // different pixels.
        for (int i = 1; i < 37; i++)
        {
            Bitmap thumbnail = ((BitmapDrawable) filters.findViewById(FX[i]).getBackground()).getBitmap();
            assertEquals(none.getWidth(), thumbnail.getWidth());
            assertFalse("FX" + i, none.sameAs(thumbnail));
        }

        // Filter 26 screens #3d107b over the photo: red becomes (255, 16, 123); it previews at 75%.
        click(filters, R.id.Edit_FX26);
        waitFor(() -> filters.findViewById(R.id.progressBarFilters_Layout).getVisibility() != View.VISIBLE);
        View preview = filters.findViewById(R.id.Filters_imageV);
        // At 75%, red's green channel becomes 16 * 0.75 = 12 and its blue channel 123 * 0.75 ≈ 92,
        // while red stays 255.
        assertPixel(255, 12, 92, drawn(preview), preview.getWidth() / 4, preview.getHeight() / 4);
        ((Slider) filters.findViewById(R.id.Filter_Opacity_Seek)).setValue(50, false);
        Bitmap out = apply(filters, R.id.Filters_True_Btn);
        assertEquals(1280, out.getWidth());
        assertPixel(255, 8, 61, out, 320, 240);
        assertPixel(255, 255, 61, out, 960, 720);
    }

    @Test
    public void aTappedFilterIsMarkedAndPresetsItsOpacity() throws Exception
    {
        Filters_Act filters = open(R.id.Edit_Filter_btn, Filters_Act.class);
        Slider opacity = filters.findViewById(R.id.Filter_Opacity_Seek);
        ImgView preview = filters.findViewById(R.id.Filters_imageV);
        // Pairs of filter number and the opacity that tapping it sets: filter 1 gives 75, filter 5
        // gives 50, and so on.
        int[] presets = {1, 75, 5, 50, 14, 50, 31, 100, 33, 100};
        for (int i = 0; i < presets.length; i += 2)
        {
            click(filters, FX[presets[i]]);
            assertEquals(presets[i + 1], opacity.getValue(), 0);
            // The preview's opacity is on 0..255; for example, 75 gives 75 * 255 / 100 = 191 in
            // integer arithmetic.
            assertEquals(presets[i + 1] * 255 / 100, preview.getOpacity());
            for (int fx = 0; fx < 37; fx++)
                assertEquals(fx == presets[i], ((BitmapDrawable) ((ImageView) filters.findViewById(FX[fx])).getDrawable()).getBitmap() != null);
        }
    }

    @Test
    public void adjustmentBrightensThroughItsSlider() throws Exception
    {
        Adjustment adjust = open(R.id.Edit_Adj_btn, Adjustment.class);
        click(adjust, R.id.Adj_Brightness_btn);
        Slider brightness = adjust.findViewById(R.id.Brightness_Slider);
        assertEquals(View.VISIBLE, brightness.getVisibility());
        brightness.setValue(100, false);
        Bitmap out = apply(adjust, R.id.Adj_True_Btn);
        assertEquals(1280, out.getWidth());
        // Blue (0, 0, 255) plus half of white; the white balance at its default leaves it so.
        assertPixel(128, 128, 255, out, 320, 720);
    }

    @Test
    public void eachAdjustmentButtonShowsItsSliderAndEverySliderChangesThePicture() throws Exception
    {
        Adjustment adjust = open(R.id.Edit_Adj_btn, Adjustment.class);
        int[] buttons = {R.id.Adj_Sharpen_btn, R.id.Adj_Warm_btn, R.id.Adj_Vignette_btn, R.id.Adj_Saturation_btn, R.id.Adj_Brightness_btn, R.id.Adj_Contrast_btn};
        int[] sliders = {R.id.Sharpen_Slider, R.id.Warm_Slider, R.id.Vignette_Slider, R.id.Saturation_Slider, R.id.Brightness_Slider, R.id.Contrast_Slider};
        // One value per slider, each pushed to an end of its 0..100 range, so that each slider
        // changes the picture.
        int[] values = {100, 100, 100, 0, 0, 100};
        // The picture shown is the first child of the Adj_imageV layout.
        ImageView shown = (ImageView) ((ViewGroup) adjust.findViewById(R.id.Adj_imageV)).getChildAt(0);
        for (int i = 0; i < buttons.length; i++)
        {
            click(adjust, buttons[i]);
            for (int j = 0; j < sliders.length; j++)
                assertEquals(i == j ? View.VISIBLE : View.GONE, adjust.findViewById(sliders[j]).getVisibility());
            Bitmap before = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            ((Slider) adjust.findViewById(sliders[i])).setValue(values[i], false);
            // sameAs compares pixels, so a new bitmap with the same pixels would still fail.
            assertFalse("slider " + i, before.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));
        }
    }

    @Test
    public void cropFlipsRotatesAndCutsToTheChosenRatio() throws Exception
    {
        Crop crop = open(R.id.Edit_Crop_btn, Crop.class);
        click(crop, R.id.Crop_Flip_H);
        click(crop, R.id.Crop_Rotate_CW);
        click(crop, R.id.Crop_9_16);
        Bitmap out = apply(crop, R.id.Crop_True_Btn);
        // Mirrored, then turned: yellow, green / blue, red, cut 9:16 from the middle of 960x1280.
        assertTurned(out, 360, 640);
    }

    @Test
    public void eachRatioButtonSetsItsRatioAndTheOtherTurnAndFlipWork() throws Exception
    {
        Crop crop = open(R.id.Edit_Crop_btn, Crop.class);
        com.isseiaoki.simplecropview.CropImageView view = crop.findViewById(R.id.cropImageView);
        int[] buttons = {R.id.Crop_Squar, R.id.Crop_3_4, R.id.Crop_4_3, R.id.Crop_3_2, R.id.Crop_9_16, R.id.Crop_16_9, R.id.Crop_2_3, R.id.Crop_Free};
        // Free expects 4:3, the shown picture's own ratio.
        float[] ratios = {1, 3 / 4f, 4 / 3f, 3 / 2f, 9 / 16f, 16 / 9f, 2 / 3f, 4 / 3f};
        for (int i = 0; i < buttons.length; i++)
        {
            click(crop, buttons[i]);
            Bitmap cut = view.getCroppedBitmap();
            // Within 0.01, since the cut's sides are whole pixels.
            assertEquals("button " + i, ratios[i], cut.getWidth() / (float) cut.getHeight(), 0.01);
            for (int b : buttons)
                assertEquals(new PorterDuffColorFilter(b == buttons[i] ? 0xfff9764d : 0xff414e5c, PorterDuff.Mode.SRC_IN),
                        ((ImageView) crop.findViewById(b)).getDrawable().getColorFilter());
        }
        // A vertical flip, then CCW, CCW, CW, which nets out to a single counter-clockwise quarter
        // turn.
        click(crop, R.id.Crop_Flip_V);
        click(crop, R.id.Crop_Rotate_CCW);
        click(crop, R.id.Crop_Rotate_CCW);
        click(crop, R.id.Crop_Rotate_CW);
        // Upside down, then a quarter turn back: yellow, green / blue, red, free at the picture's ratio.
        Bitmap out = apply(crop, R.id.Crop_True_Btn);
        assertTurned(out, 480, 640);
    }

    @Test
    public void tiltKeepsTheRadialFocusSharpAndBlursTheRest() throws Exception
    {
        Tilt tilt = open(R.id.Edit_Blur_btn, Tilt.class);
        click(tilt, R.id.blur_radialbtn);
        assertEquals(View.VISIBLE, tilt.findViewById(R.id.Tilt_Setting_bar).getVisibility());
        ((Slider) tilt.findViewById(R.id.blur_feather_seek)).setValue(0, false);
        ImageView background = tilt.findViewById(R.id.Blur_imgv);
        // Kept so that the next wait can see when the stronger blur replaces it.
        Object blurred = background.getDrawable();
        drag(tilt.findViewById(R.id.blur_blur_seek), 100);
        waitFor(() -> background.getDrawable() != blurred);
        // Leaves the settings for the tool bar.
        click(tilt, R.id.tilt_down_btn);
        assertEquals(View.VISIBLE, tilt.findViewById(R.id.Tilt_Tool_bar).getVisibility());
        drawn(tilt.getWindow().getDecorView()); // the screen as shown, which the apply button saves
        Bitmap out = apply(tilt, R.id.Tilt_True_Btn);
        // The circle of radius 300 around the middle stays sharp, to its very edge with no feather.
        assertPixel(255, 0, 0, out, 637, 400);
        // With the middle at (640, 480), y 190 is 290 px above it, just inside the 300 radius.
        assertPixel(255, 0, 0, out, 637, 190);
        // Outside it red and green run together, 40 px from their border with the strongest blur.
        assertMixed(out, 600, 30);
        assertMixed(out, 100, 477);
    }

    /** The pixel at (x, y) is neither pure red nor pure green, blue or yellow. */
    private static void assertMixed(Bitmap b, int x, int y)
    {
        int c = b.getPixel(x, y);
        for (int pure : new int[]{TL, TR, BL, BR})
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(pure)) + Math.abs(Color.green(c) - Color.green(pure))
                    + Math.abs(Color.blue(c) - Color.blue(pure)) > 30);
    }

    @Test
    public void linearTiltKeepsABandSharpAndEachShapeKeepsItsSliders() throws Exception
    {
        Tilt tilt = open(R.id.Edit_Blur_btn, Tilt.class);
        Slider feather = tilt.findViewById(R.id.blur_feather_seek);
        feather.setValue(0, false);
        click(tilt, R.id.blur_linearbtn);
        assertEquals(50, feather.getValue(), 0);
        // The first tap on linear switches shape without showing the settings bar; tapping it
        // again shows the bar.
        assertNotEquals(View.VISIBLE, tilt.findViewById(R.id.Tilt_Setting_bar).getVisibility());
        click(tilt, R.id.blur_linearbtn);
        assertEquals(View.VISIBLE, tilt.findViewById(R.id.Tilt_Setting_bar).getVisibility());
        click(tilt, R.id.blur_radialbtn);
        assertEquals(0, feather.getValue(), 0);
        click(tilt, R.id.blur_linearbtn);
        drawn(tilt.getWindow().getDecorView()); // the screen as shown, which the apply button saves
        Bitmap out = apply(tilt, R.id.Tilt_True_Btn);
        // A level band 500 px high across the middle stays sharp; above it the default blur shows.
        assertPixel(255, 0, 0, out, 100, 477);
        assertPixel(0, 0, 255, out, 100, 483);
        assertPixel(255, 0, 0, out, 637, 400);
        assertMixed(out, 637, 30);
    }

    @Test
    public void backWarnsUntilDontShowAgainIsTicked() throws Exception
    {
        int[][] tools = {
                {R.id.Edit_Filter_btn, R.id.filters_warning_panel, R.id.filters_warning_closebtn, R.id.filters_warning_setbtn, R.id.Warning_CheckBox_Filters},
                {R.id.Edit_Adj_btn, R.id.Adj_warning_panel, R.id.Adj_warning_closebtn, R.id.Adj_warning_setbtn, R.id.Warning_CheckBox_Adj},
                {R.id.Edit_Crop_btn, R.id.Crop_warning_panel, R.id.Crop_warning_closebtn, R.id.Crop_warning_setbtn, R.id.Warning_CheckBox_Crop},
                {R.id.Edit_Blur_btn, R.id.tilt_warning_panel, R.id.tilt_warning_closebtn, R.id.tilt_warning_setbtn, R.id.Warning_CheckBox_Tilt}};
        Class<?>[] classes = {Filters_Act.class, Adjustment.class, Crop.class, Tilt.class};
        for (int i = 0; i < tools.length; i++)
        {
            // Back shows the panel, close hides it and keeps the tool open, back shows it again,
            // and set finishes the tool. The box is ticked only for the last tool, Tilt.
            Activity tool = open(tools[i][0], (Class<Activity>) classes[i]);
            View panel = tool.findViewById(tools[i][1]);
            tool.onBackPressed();
            assertEquals(View.VISIBLE, panel.getVisibility());
            click(tool, tools[i][2]);
            assertNotEquals(View.VISIBLE, panel.getVisibility());
            assertFalse(tool.isFinishing());
            tool.onBackPressed();
            ((CheckBox) tool.findViewById(tools[i][4])).setChecked(i == 3);
            click(tool, tools[i][3]);
            assertTrue(tool.isFinishing());
        }
        // Ticked once, no tool warns again.
        for (int i = 0; i < tools.length; i++)
        {
            // One tick hides the warning in every tool, so back now finishes each tool at once.
            Activity tool = open(tools[i][0], (Class<Activity>) classes[i]);
            tool.onBackPressed();
            assertTrue(tool.isFinishing());
            assertNotEquals(View.VISIBLE, tool.findViewById(tools[i][1]).getVisibility());
        }
    }

    /** Applied before any filter is tapped, once the thumbnails are built, the photo is handed on as it is. */
    @Test
    public void applyBeforeAnyFilterHandsOnThePhoto() throws Exception
    {
        Filters_Act filters = open(R.id.Edit_Filter_btn, Filters_Act.class);
        Object placeholder = filters.findViewById(R.id.Edit_FX36).getBackground();
        waitFor(() -> filters.findViewById(R.id.Edit_FX36).getBackground() != placeholder);
        Bitmap out = apply(filters, R.id.Filters_True_Btn);
        // Pixels near the top-left corner are pure red: the photo is handed on with no filter.
        assertPixel(255, 0, 0, out, 20, 20);
        assertPixel(255, 0, 0, out, 60, 60);
        assertPixel(255, 255, 0, out, 960, 720);
    }

    @Test
    public void adjustmentSlidersBackAtTheirDefaultsLeaveThePictureAsItIs() throws Exception
    {
        Adjustment adjust = open(R.id.Edit_Adj_btn, Adjustment.class);
        Slider contrast = adjust.findViewById(R.id.Contrast_Slider);
        contrast.setValue(100, false);
        // 50 is where the contrast slider must leave the picture unchanged, so the result matches
        // the photo within 3 per channel.
        contrast.setValue(50, false);
        EditTest.assertQuarters(apply(adjust, R.id.Adj_True_Btn), 3);
    }

    /** Where the picture can't be handed on, the tool says so and it and Edit stay; a second try works. */
    @Test
    public void anApplyThatCannotWriteKeepsTheToolAndEditOpen() throws Exception
    {
        int[][] tools = {{R.id.Edit_Adj_btn, R.id.Adj_True_Btn}, {R.id.Edit_Crop_btn, R.id.Crop_True_Btn}, {R.id.Edit_Blur_btn, R.id.Tilt_True_Btn}};
        Class<?>[] classes = {Adjustment.class, Crop.class, Tilt.class};
        File handoff = new File(app.getFilesDir(), "bitmap.png");
        for (int i = 0; i < tools.length; i++)
        {
            Activity tool = open(tools[i][0], (Class<Activity>) classes[i]);
            // open's handoff left bitmap.png there; a directory in its place makes the tool's
            // write fail.
            assertTrue(handoff.delete() && handoff.mkdirs());
            drawn(tool.getWindow().getDecorView()); // the screen as shown, which Tilt saves
            int toasts = ShadowToast.shownToastCount();
            click(tool, tools[i][1]);
            // Waits for either finishing or a new toast, so a wrong outcome shows as a failed
            // assertion.
            waitFor(() -> tool.isFinishing() || ShadowToast.shownToastCount() > toasts);
            assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
            // Neither the tool nor Edit, held in the static Edit_Activity, may finish after the
            // failed write.
            assertFalse(tool.isFinishing() || Edit.Edit_Activity.isFinishing());
            handoff.delete();
            assertNotNull(apply(tool, tools[i][1]));
            waitFor(tool::isFinishing);
            idle();
            // The successful retry adds no toast: the count stays at the one from the failure.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void cropWithoutItsPictureFlipsNothingAndSaysItCannotHandItOn() throws Exception
    {
        // Crop is started with a file name that does not exist, so it has no picture.
        Crop crop = start(Crop.class, "IMG", "missing.png");
        click(crop, R.id.Crop_Flip_H);
        click(crop, R.id.Crop_Flip_V);
        click(crop, R.id.Crop_True_Btn);
        waitFor(() -> crop.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void tiltPinchZoomsTheFocusAndTheFeatherRedrawsIt() throws Exception
    {
        Tilt tilt = open(R.id.Edit_Blur_btn, Tilt.class);
        View focus = ((ViewGroup) tilt.findViewById(R.id.Blur_layout)).getChildAt(0);
        drawn(tilt.getWindow().getDecorView());
        shadowOf(focus).clearWasInvalidated();
        ((Slider) tilt.findViewById(R.id.blur_feather_seek)).setValue(10, false);
        assertTrue(shadowOf(focus).wasInvalidated());
        // Fingers 100 px apart around the focus' centre (640, 480) spread to 200: its radius 300 doubles.
        pinch(focus, 480, 590, 690, 540, 740);
        touch(focus, MotionEvent.ACTION_UP, 540, 480);
        drawn(tilt.getWindow().getDecorView());
        Bitmap out = apply(tilt, R.id.Tilt_True_Btn);
        // (635, 30) is 450 px above the middle: outside the first radius of 300, but inside the
        // doubled 600, so it stays pure red.
        assertPixel(255, 0, 0, out, 635, 30);
    }

    @Test
    public void imgViewPinchesOnlyAnImageAndMaskModeShowsThePinchedPicture() throws Exception
    {
        // A bare ImgView with no attributes, laid out at 200x100.
        ImgView view = new ImgView(app, null);
        view.layout(0, 0, 200, 100);
        // A pinch before any image is set must have no effect and must not fail.
        pinch(view, 50, 90, 130, 70, 150); // no image yet: nothing to pinch
        view.setImage(BitmapFactory.decodeFile(photo(200, 100).getPath()));
        view.setMask(true);
        // Fingers 40 px apart spread to 80 while the first moves 20 px left: twice the size, 20 px to the left.
        pinch(view, 50, 90, 130, 70, 150);
        touch(view, MotionEvent.ACTION_UP, 70, 50);
        assertEquals(TR, drawn(view).getPixel(90, 25));
        // A cancelled pinch ends the zoom, so a one-finger drag after it is no pinch.
        touch(view, MotionEvent.ACTION_DOWN, 90, 50);
        // A second pointer at index 1 goes down, with its index shifted into the action.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 90, 50, 130, 50);
        touch(view, MotionEvent.ACTION_CANCEL, 90, 50, 130, 50);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 60, 50);
        // The pixel is unchanged, so the one-finger move after the cancel neither zoomed nor moved
        // the picture.
        assertEquals(TR, drawn(view).getPixel(90, 25));
    }
}

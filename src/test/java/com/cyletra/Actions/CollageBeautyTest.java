package com.cyletra.Actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyletra.Actions.Beauty.Accessories.ManAccessories;
import com.cyletra.Actions.Beauty.Accessories.WomenAccessories;
import com.cyletra.Actions.Beauty.Beauty;
import com.cyletra.Actions.Collage.Collage;
import com.cyletra.Actions.Collage.CollageView;
import com.cyletra.Crop.CropLibTest;
import com.cyletra.DeviceMediaStore;
import com.cyletra.First.first;
import com.cyletra.Fx.Filters_test;
import com.cyletra.R;
import com.cyletra.Sticker.Sticker_lib.StickerView;
import com.cyletra.TestSupport;
import com.rey.material.widget.Slider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Collage and Beauty from their tiles; the test screens CropLibTest and Filters_test. */
public class CollageBeautyTest extends TestSupport
{
    /** A face for Beauty: four skin tones in quarters (its skin filters leave the quarters photo's primaries alone). */
    private static final int[] SKIN = {0xffc08060, 0xffe0ac69, 0xff8d5524, 0xfff1c27d};

    /** The device's RenderScript 3x3 convolution (Robolectric's computes nothing), between the allocations' bitmaps. */
    @Implements(ScriptIntrinsicConvolve3x3.class)
    public static class DeviceConvolve
    {
        @RealObject
        ScriptIntrinsicConvolve3x3 script;

        @Implementation
        protected void forEach(Allocation out)
        {
            float[] k = ReflectionHelpers.getField(script, "mValues");
            Bitmap src = ReflectionHelpers.getField(ReflectionHelpers.getField(script, "mInput"), "mBitmap");
            Bitmap dst = ReflectionHelpers.getField(out, "mBitmap");
            int w = src.getWidth(), h = src.getHeight();
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                {
                    int pixel = 0;
                    for (int shift = 0; shift < 32; shift += 8)
                    {
                        float sum = 0;
                        for (int i = 0; i < 9; i++)
                            sum += k[i] * (src.getPixel(Math.min(w - 1, Math.max(0, x + i % 3 - 1)), Math.min(h - 1, Math.max(0, y + i / 3 - 1))) >>> shift & 0xff);
                        pixel |= Math.min(255, Math.max(0, Math.round(sum))) << shift;
                    }
                    dst.setPixel(x, y, pixel);
                }
        }
    }

    /** Registers the media store with one 200x200 quarters photo, row 0. */
    private void media() throws Exception
    {
        DeviceMediaStore.folder = new File(dir, "media");
        photo(new File(DeviceMediaStore.folder, "picked.png"), 200, 200);
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    private static File png(Bitmap b, File file) throws Exception
    {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** One finger from (x, y) by (dx, dy), in steps. */
    private static void drag(View view, float x, float y, float dx, float dy)
    {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Clicks the check mark and returns the picture handed to the new Edit, once this screen finishes. */
    @Override
    protected Bitmap apply(Activity activity, int id) throws Exception
    {
        Bitmap out = super.apply(activity, id);
        waitFor(activity::isFinishing);
        return out;
    }

    private static Bitmap shown(Activity activity, int id)
    {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void pick(Activity activity, int grid, int position)
    {
        ((GridView) activity.findViewById(grid)).performItemClick(null, position, position);
        idle();
    }

    /** Collage from its tile with the 400x300 photo, and the 200x200 one added through the picker. */
    private Collage openCollage() throws Exception
    {
        media();
        first first = start(first.class, "Native", photo(400, 300).getPath());
        click(first, R.id.Collage);
        Collage collage = follow(first, Collage.class);
        waitFor(() -> collage.findViewById(R.id.progressBarCollage_Layout).getVisibility() != View.VISIBLE);
        click(collage, R.id.Collage_add_btn);
        ShadowActivity.IntentForResult picker = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        assertEquals(111, picker.requestCode);
        shadowOf(collage).getNextStartedActivity();
        shadowOf(collage).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.uriOf(0)));
        waitFor(() -> collage.findViewById(R.id.progressBarCollage_Layout).getVisibility() != View.VISIBLE);
        return collage;
    }

    @Test
    public void collage() throws Exception
    {
        Collage collage = openCollage();
        // The board is 1000 units shown 320 px wide. Cards sit at 250,250 at half size: the first (440x340 with its
        // border), then the picked one (240x240) over it. The first is dragged by its free corner.
        drag(collage.findViewById(R.id.CollageView), 140, 125, 100, 150);

        click(collage, R.id.Collage_BG_btn);
        click(collage, R.id.Collage_top_bar_pattern_btn);
        pick(collage, R.id.Collage_pattern_Grid, 0);
        Bitmap tile = BitmapFactory.decodeResource(app.getResources(), R.drawable.pattern_1);
        int w = tile.getWidth(), h = tile.getHeight();
        waitFor(() -> shown(collage, R.id.Collage_BGImgV_ImgV).getPixel(w / 2, h / 2) == tile.getPixel(w / 2, h / 2));
        assertEquals(tile.getPixel(1, 1), shown(collage, R.id.Collage_BGImgV_ImgV).getPixel(w + 1, h + 1));

        click(collage, R.id.Collage_BG_btn);
        click(collage, R.id.Collage_top_bar_colors_btn);
        pick(collage, R.id.Collage_Color_Grid, 3);
        int cyan = Color.parseColor("#4dd4f9");
        waitFor(() -> shown(collage, R.id.Collage_BGImgV_ImgV).getPixel(500, 500) == cyan);

        Bitmap out = apply(collage, R.id.Collage_True_Btn);
        assertEquals(1280, out.getWidth());
        assertEquals(1280, out.getHeight());
        // in 1280 px: the picked card still at 320, the first moved with the finger from 320,320 to 720,920, the colour behind
        assertEquals(TL, out.getPixel(365, 365));
        assertEquals(BR, out.getPixel(429, 429));
        assertEquals(TL, out.getPixel(797, 981));
        assertEquals(BR, out.getPixel(925, 1077));
        assertEquals(cyan, out.getPixel(550, 384));
    }

    /** Wide screens put the photos on a StickerView instead of the card board. */
    @Test
    @Config(qualifiers = "w800dp-h1000dp")
    public void collageOnWideScreen() throws Exception
    {
        Collage collage = openCollage();
        assertEquals(View.GONE, collage.findViewById(R.id.CollageView).getVisibility());
        // both photos centred at half the 800 px view, the picked one on top: it is dragged up and left
        drag(collage.findViewById(R.id.CollageView_Sticker), 400, 400, -150, -150);
        Bitmap out = apply(collage, R.id.Collage_True_Btn);
        assertEquals(TL, out.getPixel(266, 266));
        assertEquals(BR, out.getPixel(880, 800));
        assertEquals(Color.parseColor("#6d4c41"), out.getPixel(928, 928));
    }

    /** The face photo, 400x300: Beauty makes it 1280x960, its tools' views are 320x240 over it. */
    private File face() throws Exception
    {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 400; x++)
                b.setPixel(x, y, SKIN[(y < 150 ? 0 : 2) + (x < 200 ? 0 : 1)]);
        return png(b, new File(dir, "face.png"));
    }

    private static Beauty beauty(Beauty beauty) throws Exception
    {
        waitFor(() -> beauty.findViewById(R.id.progressBarBEAUTY_Layout).getVisibility() != View.VISIBLE);
        idle();
        return beauty;
    }

    /** Opens a tool, or commits the open one with the check mark, and waits for its work. */
    private static void tool(Beauty beauty, int id) throws Exception
    {
        click(beauty, id);
        waitFor(() -> beauty.findViewById(R.id.progressBarBEAUTY_Layout).getVisibility() != View.VISIBLE);
    }

    /** The committed picture. */
    private static Bitmap picture(Beauty beauty)
    {
        return shown(beauty, R.id.BEAUTY_BGImgv).copy(Bitmap.Config.ARGB_8888, false);
    }

    private static void slider(Activity activity, int id, float value)
    {
        ((Slider) activity.findViewById(id)).setValue(value, false);
        idle();
    }

    private static int sum(int c)
    {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void beauty() throws Exception
    {
        first first = start(first.class, "Native", face().getPath());
        click(first, R.id.Beauty);
        Beauty beauty = beauty(follow(first, Beauty.class));
        tool(beauty, R.id.BEAUTY_Brighten);
        slider(beauty, R.id.BEAUTY_Opacity_Seek, 100);
        tool(beauty, R.id.BEAUTY_True_Btn);
        Bitmap bright = picture(beauty);
        for (int q = 0; q < 4; q++)
        {
            int c = bright.getPixel(q % 2 == 0 ? 320 : 960, q < 2 ? 240 : 720);
            assertTrue(sum(c) > sum(SKIN[q]) + 30);
            assertEquals(0xff, Color.alpha(c));
        }

        // teeth: a stroke across the top, reset, a stroke across the bottom
        tool(beauty, R.id.BEAUTY_Teeth);
        drag(beauty.findViewById(R.id.BEAUTY_TeethV), 40, 60, 240, 0);
        click(beauty, R.id.Beauty_Reset_btn);
        drag(beauty.findViewById(R.id.BEAUTY_TeethV), 40, 180, 240, 0);
        tool(beauty, R.id.BEAUTY_True_Btn);

        Bitmap out = apply(beauty, R.id.BEAUTY_True_Btn);
        assertEquals(1280, out.getWidth());
        assertEquals(960, out.getHeight());
        for (int x : new int[]{320, 960})
        {
            assertEquals(bright.getPixel(x, 240), out.getPixel(x, 240));
            int was = bright.getPixel(x, 720), now = out.getPixel(x, 720);
            assertTrue(Color.blue(now) > Color.blue(was) + 40 && sum(now) > sum(was));   // whiter
        }
    }

    /** Retouch, smooth and skin tone: the slider sets how much is committed, the tones darken or lighten. */
    @Test
    public void beautyFilters() throws Exception
    {
        Beauty beauty = beauty(start(Beauty.class, "Native", face().getPath()));
        Bitmap before = picture(beauty);
        tool(beauty, R.id.BEAUTY_Retouch);
        slider(beauty, R.id.BEAUTY_Opacity_Seek, 0);
        tool(beauty, R.id.BEAUTY_True_Btn);
        assertTrue(picture(beauty).sameAs(before));

        tool(beauty, R.id.BEAUTY_Retouch);
        slider(beauty, R.id.BEAUTY_Opacity_Seek, 100);
        tool(beauty, R.id.BEAUTY_True_Btn);
        Bitmap retouched = picture(beauty);
        assertTrue(sum(retouched.getPixel(320, 240)) > sum(SKIN[0]) + 30);

        // smooth blurs the skin: the seams soften, flat skin stays
        tool(beauty, R.id.BEAUTY_Smooth);
        tool(beauty, R.id.BEAUTY_True_Btn);
        Bitmap smooth = picture(beauty);
        assertTrue(Math.abs(sum(retouched.getPixel(320, 240)) - sum(smooth.getPixel(320, 240))) < 6);
        assertTrue(Math.abs(sum(retouched.getPixel(640, 480)) - sum(smooth.getPixel(640, 480))) > 20);

        tool(beauty, R.id.BEAUTY_Skin);
        click(beauty, R.id.BEAUTY_Skin_1);
        slider(beauty, R.id.BEAUTY_Skin_Seek, 100);
        tool(beauty, R.id.BEAUTY_True_Btn);
        Bitmap dark = picture(beauty);
        assertTrue(sum(dark.getPixel(320, 240)) < sum(smooth.getPixel(320, 240)) - 10);

        tool(beauty, R.id.BEAUTY_Skin);
        click(beauty, R.id.BEAUTY_Skin_5);
        tool(beauty, R.id.BEAUTY_True_Btn);
        assertTrue(sum(picture(beauty).getPixel(320, 240)) > sum(dark.getPixel(320, 240)) + 10);
    }

    /** Firm and acne smooth where brushed (reset drops the strokes); hair and lips take the grid's colour, the eraser takes it back. */
    @Test
    public void beautyBrushes() throws Exception
    {
        Beauty beauty = beauty(start(Beauty.class, "Native", face().getPath()));
        Bitmap before = picture(beauty);
        // firm: along the left seam, reset, along the right seam
        tool(beauty, R.id.BEAUTY_Firm);
        drag(beauty.findViewById(R.id.BEAUTY_FirmV), 20, 120, 120, 0);
        click(beauty, R.id.Beauty_Reset_btn);
        drag(beauty.findViewById(R.id.BEAUTY_FirmV), 180, 120, 120, 0);
        tool(beauty, R.id.BEAUTY_True_Btn);
        Bitmap firm = picture(beauty);
        assertEquals(before.getPixel(320, 478), firm.getPixel(320, 478));
        assertNotEquals(before.getPixel(960, 478), firm.getPixel(960, 478));

        tool(beauty, R.id.BEAUTY_Acne);
        drag(beauty.findViewById(R.id.BEAUTY_AcneV), 160, 20, 0, 80);
        tool(beauty, R.id.BEAUTY_True_Btn);
        Bitmap acne = picture(beauty);
        assertNotEquals(firm.getPixel(638, 200), acne.getPixel(638, 200));
        assertEquals(firm.getPixel(638, 800), acne.getPixel(638, 800));

        // hair: blue from the grid across the top, its left part erased
        tool(beauty, R.id.BEAUTY_Hair);
        click(beauty, R.id.BEAUTY_Color);
        pick(beauty, R.id.BEAUTY_Color_Grid, 8);
        drag(beauty.findViewById(R.id.BEAUTY_HairV), 40, 60, 240, 0);
        click(beauty, R.id.BEAUTY_Erase);
        drag(beauty.findViewById(R.id.BEAUTY_HairV), 10, 60, 140, 0);
        tool(beauty, R.id.BEAUTY_True_Btn);
        Bitmap hair = picture(beauty);
        int was = acne.getPixel(1000, 240), now = hair.getPixel(1000, 240);
        assertTrue(Color.blue(now) > Color.blue(was) + 40 && Color.red(now) < Color.red(was));
        assertEquals(acne.getPixel(300, 240), hair.getPixel(300, 240));

        // lips: paint again, green from the grid across the bottom
        tool(beauty, R.id.BEAUTY_Lips);
        click(beauty, R.id.BEAUTY_Paint);
        click(beauty, R.id.BEAUTY_Color);
        pick(beauty, R.id.BEAUTY_Color_Grid, 10);
        drag(beauty.findViewById(R.id.BEAUTY_LipsV), 40, 180, 240, 0);
        tool(beauty, R.id.BEAUTY_True_Btn);
        was = hair.getPixel(960, 720);
        now = picture(beauty).getPixel(960, 720);
        assertTrue(Color.green(now) > Color.green(was) && Color.blue(now) < Color.blue(was) - 40);
    }

    /** Accessories from the storage folder's Woman and Man sheets: back drops the sticker, the check mark lays it on. */
    @Test
    public void beautyAccessories() throws Exception
    {
        Bitmap sticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.MAGENTA);
        png(sticker, new File(dir, "storage/Beauty/Woman/woman.png"));
        sticker.eraseColor(Color.CYAN);
        png(sticker, new File(dir, "storage/Beauty/Man/man (2).png"));
        Beauty beauty = beauty(start(Beauty.class, "Native", face().getPath()));
        Bitmap before = picture(beauty);

        tool(beauty, R.id.BEAUTY_Accessories);
        click(beauty, R.id.BEAUTY_Accessories_screen_Woman_btn);
        pick(beauty, R.id.BEAUTY_Accessories_Grid, 0);
        waitFor(() -> beauty.findViewById(R.id.progressBarBEAUTY_Layout).getVisibility() != View.VISIBLE);
        assertEquals(Color.MAGENTA, ((StickerView) beauty.findViewById(R.id.BEAUTY_StickerV)).createBitmap().getPixel(160, 120));
        click(beauty, R.id.BEAUTY_Back_Btn);
        assertTrue(picture(beauty).sameAs(before));

        tool(beauty, R.id.BEAUTY_Accessories);
        click(beauty, R.id.BEAUTY_Accessories_screen_Man_btn);
        assertTrue(((GridView) beauty.findViewById(R.id.BEAUTY_Accessories_Grid)).getAdapter() instanceof ManAccessories);
        pick(beauty, R.id.BEAUTY_Accessories_Grid, 1);
        waitFor(() -> beauty.findViewById(R.id.progressBarBEAUTY_Layout).getVisibility() != View.VISIBLE);
        tool(beauty, R.id.BEAUTY_True_Btn);
        // centred on the view at 120 px, so 400..880 x 240..720 on the picture
        Bitmap p = picture(beauty);
        assertEquals(Color.CYAN, p.getPixel(640, 480));
        assertEquals(before.getPixel(200, 200), p.getPixel(200, 200));
    }

    @Test
    public void cropLibTest() throws Exception
    {
        photo(new File(app.getFilesDir(), "crop.png"), 400, 300);
        View view = start(CropLibTest.class, "CROP_IMG", "crop.png").findViewById(R.id.cropImageView);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // fitted to the view's width, centred
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2, dx = view.getWidth() / 4, dy = view.getWidth() * 3 / 16;
        assertEquals(TL, shot.getPixel(cx - dx, cy - dy));
        assertEquals(TR, shot.getPixel(cx + dx, cy - dy));
        assertEquals(BL, shot.getPixel(cx - dx, cy + dy));
        assertEquals(BR, shot.getPixel(cx + dx, cy + dy));
    }

    /** Each bar, dragged as a finger does, replaces the picture shown with the original adjusted anew. */
    @Test
    @Config(shadows = {DeviceMediaStore.RealGetBitmap.class, DeviceConvolve.class})
    public void filtersTest() throws Exception
    {
        media();
        Filters_test fx = start(Filters_test.class, "Edit_img_URI", DeviceMediaStore.uriOf(0).toString());
        Bitmap before = shown(fx, R.id.Fx_imgV);
        assertEquals(TL, before.getPixel(50, 50));
        for (int id : new int[]{R.id.Fx_hue_bar, R.id.Fx_contrast_bar, R.id.Fx_brightness_bar, R.id.Fx_saturation_bar,
                R.id.Fx_sharpness_bar, R.id.Fx_red_bar, R.id.Fx_green_bar, R.id.Fx_blue_bar, R.id.Fx_alfa_bar})
        {
            View bar = fx.findViewById(id);
            drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, -bar.getWidth() / 4f, 0);
            Bitmap now = shown(fx, R.id.Fx_imgV);
            String name = fx.getResources().getResourceEntryName(id);
            assertFalse(name, now.sameAs(before));
            assertNotEquals(name, 0, now.getPixel(50, 50));
            before = now;
        }
    }

    /** A picture that can't be opened (here removed) shows nothing, and a bar moved then changes nothing. */
    @Test
    @Config(shadows = {DeviceMediaStore.RealGetBitmap.class})
    public void filtersTestWithAMissingPicture() throws Exception
    {
        Filters_test fx = start(Filters_test.class, "Edit_img_URI", Uri.fromFile(new File(dir, "removed.png")).toString());
        View bar = fx.findViewById(R.id.Fx_hue_bar);
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, -bar.getWidth() / 4f, 0);
        assertNull(((ImageView) fx.findViewById(R.id.Fx_imgV)).getDrawable());
    }

    @Test
    public void cropLibTestGivesNoUriForAFileItCannotMake() throws Exception
    {
        photo(new File(app.getFilesDir(), "crop.png"), 400, 300);
        CropLibTest screen = start(CropLibTest.class, "CROP_IMG", "crop.png");
        File temp = new File(Environment.getExternalStorageDirectory(), ".temp");
        temp.getParentFile().mkdirs();
        temp.createNewFile(); // a file where the folder should be
        assertTrue(temp.isFile());
        assertNull(screen.getImageUri(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    /** A failed write keeps Beauty open and says so; after a saved one its picture can still be drawn while it closes. */
    @Test
    public void beautySave() throws Exception
    {
        Beauty beauty = beauty(start(Beauty.class, "Native", face().getPath()));
        File file = new File(beauty.getFilesDir(), "bitmap.png");
        file.mkdirs();
        tool(beauty, R.id.BEAUTY_True_Btn);
        assertFalse(beauty.isFinishing());
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
        file.delete();
        assertEquals(1280, apply(beauty, R.id.BEAUTY_True_Btn).getWidth());
        View shown = beauty.findViewById(R.id.BEAUTY_BGImgv);
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A sticker picked online is kept with its transparency, for picking it again offline. */
    @Test
    public void beautyStickerOffline() throws Exception
    {
        Bitmap sticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.MAGENTA);
        sticker.setPixels(new int[50 * 100], 0, 50, 50, 0, 50, 100);   // its right half transparent
        png(sticker, new File(dir, "storage/Beauty/Woman/woman (3).png"));   // not woman.png: Glide's disk cache outlives a test
        Beauty beauty = beauty(start(Beauty.class, "Native", face().getPath()));
        for (int i = 0; i < 2; i++)
        {
            tool(beauty, R.id.BEAUTY_Accessories);
            click(beauty, R.id.BEAUTY_Accessories_screen_Woman_btn);
            pick(beauty, R.id.BEAUTY_Accessories_Grid, 2);
            waitFor(() -> beauty.findViewById(R.id.progressBarBEAUTY_Layout).getVisibility() != View.VISIBLE);
            Bitmap shown = ((StickerView) beauty.findViewById(R.id.BEAUTY_StickerV)).createBitmap();
            assertEquals(0, Color.alpha(shown.getPixel(190, 120)));
            assertEquals(Color.MAGENTA, shown.getPixel(130, 120));
            click(beauty, R.id.BEAUTY_Back_Btn);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /** Each accessories grid makes its cells with the screen that made it, not with one made later. */
    @Test
    public void accessoriesKeepTheirScreen()
    {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get(), b = Robolectric.buildActivity(Activity.class).setup().get();
        BaseAdapter[] adapters = {new ManAccessories(a), new WomenAccessories(a)};
        new ManAccessories(b);
        new WomenAccessories(b);
        for (BaseAdapter adapter : adapters)
            assertSame(a, adapter.getView(0, null, new FrameLayout(a)).getContext());
    }

    /** The close icon closes only the selected card; two fingers zoom about their midpoint, and one left down drags on. */
    @Test
    public void collageCardsFollowTheFingers() throws Exception
    {
        View board = openCollage().findViewById(R.id.CollageView);
        for (int i = 0; i < 2; i++)   // on the cards' shared corner: first selects the picked card on top, then closes it
        {
            touch(board, MotionEvent.ACTION_DOWN, 82, 82);
            touch(board, MotionEvent.ACTION_UP, 82, 82);
            assertEquals(i == 0 ? TR : TL, drawn(board).getPixel(105, 90));
        }
        // where the closed card was, the first card is pinched to twice its size
        touch(board, MotionEvent.ACTION_DOWN, 105, 100);
        touch(board, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 105, 100, 125, 100);
        touch(board, MotionEvent.ACTION_MOVE, 95, 100, 135, 100);
        assertEquals(TL, drawn(board).getPixel(60, 90));
        touch(board, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 95, 100, 135, 100);
        touch(board, MotionEvent.ACTION_MOVE, 105, 100);
        touch(board, MotionEvent.ACTION_UP, 105, 100);
        Bitmap after = drawn(board);
        assertEquals(TL, after.getPixel(70, 90));
        assertEquals(0, Color.alpha(after.getPixel(50, 90)));
    }

    /** A new board size keeps the selected card; the board's own background colour shows; a failed write keeps the screen open. */
    @Test
    public void collageBoardAndFailedSave() throws Exception
    {
        Collage collage = openCollage();
        CollageView board = collage.findViewById(R.id.CollageView);
        drag(board, 140, 125, 0, 0);
        Bitmap before = drawn(board);
        int w = board.getWidth();
        board.layout(0, 0, w + 10, w + 10);
        board.layout(0, 0, w, w);
        assertTrue(drawn(board).sameAs(before));
        board.setBGcolor(Color.MAGENTA);
        assertEquals(Color.MAGENTA, drawn(board).getPixel(300, 300));

        new File(collage.getFilesDir(), "bitmap.png").mkdirs();
        click(collage, R.id.Collage_True_Btn);
        waitFor(() -> collage.findViewById(R.id.progressBarCollage_Layout).getVisibility() != View.VISIBLE);
        assertFalse(collage.isFinishing());
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
    }
}

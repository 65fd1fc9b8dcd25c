/*
 * Drives the editor screen from start to finish. open() starts first with a 640x480 quarters photo
 * under "Native", taps its edit button and waits until Edit shows the picture. Tapping a tool
 * button is checked by the class of the started Intent and by the picture handed to it. Tapping
 * save writes a JPEG into PhotoEditorFilter on external storage. The checks then cover the save
 * screen, the media scan broadcast, the rate panel, the share intents, the home button and the
 * back warning. assertQuarters is also used by EditToolsTest to check that a 1280x960 picture
 * keeps the photo's four quarter colours.
 */
package com.cyletra.Edit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletra.Crop.Crop;
import com.cyletra.Draw.Draw;
import com.cyletra.Filters.Filters_Act;
import com.cyletra.First.first;
import com.cyletra.Mask.Mask;
import com.cyletra.R;
import com.cyletra.SquarFit.SquarFit;
import com.cyletra.Sticker.AddSticker;
import com.cyletra.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor: from first's edit button to the tools, the saved JPEG and its shares. */
public class EditTest extends TestSupport
{
    /**
     * Where saves land; the save screen's path text must show exactly this path.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "PhotoEditorFilter");

    /** Edit as first's edit button opens it for a 640x480 quarters photo, once it shows the picture. */
    private Edit open() throws Exception
    {
        first home = start(first.class, "Native", photo(640, 480).getPath());
        click(home, R.id.first_edit);
        Edit edit = follow(home, Edit.class);
        // The ImageView gets its drawable some time after Edit starts, so open returns only once
        // it is there.
        waitFor(() -> shown(edit) != null);
        return edit;
    }

    private static Bitmap shown(Edit edit)
    {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) edit.findViewById(R.id.Edit_imageV)).getDrawable();
        // A missing drawable means the picture is not shown yet.
        return d == null ? null : d.getBitmap();
    }

    /** b is 1280x960 and its quarters, sampled at their centres, are within tolerance of the photo's colours. */
    static void assertQuarters(Bitmap b, int tolerance)
    {
        assertEquals(1280, b.getWidth());
        assertEquals(960, b.getHeight());
        // Triplets of colour, x and y: the centres of the four quarters of 1280x960, such as (320,
        // 240) for TL.
        int[] at = {TL, 320, 240, TR, 960, 240, BL, 320, 720, BR, 960, 720};
        for (int i = 0; i < at.length; i += 3)
        {
            int c = b.getPixel(at[i + 1], at[i + 2]);
            // Each channel is compared on its own, and the message is the actual pixel in hex. For
            // example, tolerance 8 allows the loss of JPEG compression, and 0 requires an exact
            // match.
            assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(at[i])) <= tolerance
                    && Math.abs(Color.green(c) - Color.green(at[i])) <= tolerance && Math.abs(Color.blue(c) - Color.blue(at[i])) <= tolerance);
        }
    }

    /** Taps save; the JPEG written, once the save screen shows. */
    private File save(Edit edit) throws Exception
    {
        // list() would return null for a folder that does not exist, so that case counts as 0.
        int before = folder.exists() ? folder.list().length : 0;
        click(edit, R.id.Edit_True_Btn);
        waitFor(() -> edit.findViewById(R.id.Edit_save_screen).getVisibility() == View.VISIBLE);
        File[] saved = folder.listFiles();
        // Exactly one new file per save.
        assertEquals(before + 1, saved.length);
        // The file with the greatest name is taken as the one just written.
        File newest = saved[0];
        for (File f : saved)
            if (f.getName().compareTo(newest.getName()) > 0)
                newest = f;
        return newest;
    }

    /** Makes {@code pkg} an installed app with a launcher screen. */
    private void install(String pkg)
    {
        // A MAIN/LAUNCHER filter on pkg + ".Main" makes the package manager report pkg as
        // installed with a launch screen.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void showsThePictureAndHandsItToEachTool() throws Exception
    {
        Edit edit = open();
        // Tolerance 0: the 640x480 photo doubled to 1280x960 keeps exact colours at the quarter
        // centres.
        assertQuarters(shown(edit), 0);
        // Text has no tool: nothing starts, and the editor goes on working.
        click(edit, R.id.Edit_Text_btn);
        // The progress layout hiding again marks the end of the text button's work.
        waitFor(() -> edit.findViewById(R.id.progressBarEdit_Layout).getVisibility() != View.VISIBLE);
        // buttons[i] must open tools[i]; the two arrays are kept in step.
        int[] buttons = {R.id.Edit_Filter_btn, R.id.Edit_Adj_btn, R.id.Edit_Crop_btn, R.id.Edit_Blur_btn, R.id.Edit_Sticker_btn,
                R.id.Edit_Draw_btn, R.id.Edit_Mask_btn, R.id.Edit_SquarFit_btn};
        Class<?>[] tools = {Filters_Act.class, Adjustment.class, Crop.class, Tilt.class, AddSticker.class, Draw.class, Mask.class, SquarFit.class};
        for (int i = 0; i < buttons.length; i++)
        {
            click(edit, buttons[i]);
            Intent next = next(edit);
            assertEquals(tools[i].getName(), next.getComponent().getClassName());
            // Each tool gets the full 1280x960 picture, unchanged.
            assertQuarters(handed(next), 0);
        }
        // No start is left over, so the text button started nothing.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aToolsPictureIsShownHandedOnAndSaved() throws Exception
    {
        // Writes bitmap.png in the files folder, as a tool hands its picture back, and starts Edit
        // naming it under "IMG".
        photo(new File(app.getFilesDir(), "bitmap.png"), 640, 480);
        Edit edit = start(Edit.class, "IMG", "bitmap.png");
        assertQuarters(shown(edit), 0);
        click(edit, R.id.Edit_Crop_btn);
        Intent next = next(edit);
        assertEquals(Crop.class.getName(), next.getComponent().getClassName());
        assertQuarters(handed(next), 0);
        // The JPEG written from the handed picture keeps the quarters within 8 per channel.
        assertQuarters(BitmapFactory.decodeFile(save(edit).getPath()), 8);
    }

    @Test
    public void savesAJpegAndShowsTheSaveScreenWithTheRatePanelUntilRated() throws Exception
    {
        Edit edit = open();
        File jpeg = save(edit);
        assertTrue(jpeg.getName().matches("PhotoEditorFilter_[-_0-9.]+\\.jpg"));
        assertQuarters(BitmapFactory.decodeFile(jpeg.getPath()), 8);
        assertEquals(folder.getPath(), ((TextView) edit.findViewById(R.id.Save_Path_TxtV)).getText().toString());
        // The first broadcast must be the media scan of the saved file's Uri.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(jpeg), scan.getData());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_rate_panel).getVisibility());

        // The rate button opens the store page for com.cyletra.
        click(edit, R.id.edit_rate_setbtn);
        assertEquals("market://details?id=com.cyletra", shadowOf(edit).getNextStartedActivity().getDataString());
        click(edit, R.id.Saved_Back_Btn);
        assertNotEquals(View.VISIBLE, edit.findViewById(R.id.Edit_save_screen).getVisibility());
        save(edit);
        // After the first rating, a second save no longer shows the rate panel.
        assertNotEquals(View.VISIBLE, edit.findViewById(R.id.edit_rate_panel).getVisibility());
    }

    @Test
    public void sharesTheSavedFileGoesHomeAndWarnsBeforeLeaving() throws Exception
    {
        // Only Instagram and WhatsApp are installed. The Facebook share comes out wrapped, as the
        // EXTRA_INTENT of the started activity.
        install("com.instagram.android");
        install("com.whatsapp");
        Edit edit = open();
        Uri saved = Uri.fromFile(save(edit));
        // Cleared so that each getNextStartedActivity below returns the share just tapped, not the
        // earlier starts.
        shadowOf(edit).clearNextStartedActivities();

        click(edit, R.id.FB_btn);
        Intent fb = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals(saved, fb.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#PhotoEditorFilterApp", fb.getStringExtra(Intent.EXTRA_TEXT));
        click(edit, R.id.INS_btn);
        Intent insta = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals(saved, insta.getParcelableExtra(Intent.EXTRA_STREAM));
        click(edit, R.id.Share_whatsapp);
        Intent whatsapp = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(saved, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        click(edit, R.id.Share_btn);
        Intent any = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, any.getAction());
        assertEquals(saved, ((Intent) any.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Taken before the tap: the home button must finish this first as well as Edit, and start
        // a new first given the saved path under "Native".
        first old = first.First_Activity;
        click(edit, R.id.Saved_Home_Btn);
        assertTrue(old.isFinishing() && edit.isFinishing());
        first home = follow(edit, first.class);
        assertEquals(saved.getPath(), home.getIntent().getStringExtra("Native"));

        // The saved picture in a new Edit; back asks first, Stay keeps it, Leave closes it.
        click(home, R.id.first_edit);
        Edit again = follow(home, Edit.class);
        View warning = again.findViewById(R.id.edit_warning_panel);
        // Back shows the warning instead of finishing.
        again.onBackPressed();
        assertEquals(View.VISIBLE, warning.getVisibility());
        click(again, R.id.edit_warning_closebtn);
        assertNotEquals(View.VISIBLE, warning.getVisibility());
        assertFalse(again.isFinishing());
        // The back button on screen leads to the same warning, and its set button finishes Edit.
        click(again, R.id.Edit_Back_Btn);
        click(again, R.id.edit_warning_setbtn);
        assertTrue(again.isFinishing());
    }

    @Test
    public void sharingWithoutInstagramOrWhatsappOpensTheirStorePages() throws Exception
    {
        // Nothing is installed here, so each share falls back to its store page.
        Edit edit = open();
        save(edit);
        shadowOf(edit).clearNextStartedActivities();
        click(edit, R.id.INS_btn);
        assertEquals("market://details?id=com.instagram.android", shadowOf(edit).getNextStartedActivity().getDataString());
        click(edit, R.id.Share_whatsapp);
        assertEquals("market://details?id=com.whatsapp", shadowOf(edit).getNextStartedActivity().getDataString());
    }

    @Test
    public void theTextButtonHandsNothingOn() throws Exception
    {
        Edit edit = open();
        File handoff = new File(app.getFilesDir(), "bitmap.png");
        // Deleted first, so any picture written by the text button would show up.
        handoff.delete();
        click(edit, R.id.Edit_Text_btn);
        // There is no condition to wait for when nothing should happen, so a fixed sleep and idle
        // give any background work time to run.
        Thread.sleep(500);
        idle();
        assertFalse(handoff.exists());
        assertNotEquals(View.VISIBLE, edit.findViewById(R.id.progressBarEdit_Layout).getVisibility());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndShowsNoSaveScreen() throws Exception
    {
        Edit edit = open();
        folder.getParentFile().mkdirs();
        // A plain file at the folder's path makes the save's directory fail to exist.
        assertTrue(folder.createNewFile()); // a file where the folder should be
        click(edit, R.id.Edit_True_Btn);
        View saved = edit.findViewById(R.id.Edit_save_screen);
        // Waits for either outcome, so a wrong outcome shows as a failed assertion, not as a
        // timeout.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || saved.getVisibility() == View.VISIBLE);
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, saved.getVisibility());
        assertNotEquals(View.VISIBLE, edit.findViewById(R.id.progressBarEdit_Layout).getVisibility());
    }
}

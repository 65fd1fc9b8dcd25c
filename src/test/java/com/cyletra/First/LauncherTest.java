/*
 * Drives the launcher flow under Robolectric: Splash_screen with its gallery overlay, picker and
 * camera button, then the first screen whose tiles start the effect activities. Before each test,
 * gallery() writes three photos into dir/DCIM, lists them through DeviceMediaStore and registers
 * that class as the provider for the media authority. This way the gallery cells and the picker's
 * answer resolve to the same files. Each step is checked through the started intent, which must
 * carry the chosen path under Native.
 */
package com.cyletra.First;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyletra.Actions.Beauty.Beauty;
import com.cyletra.Actions.Collage.Collage;
import com.cyletra.Actions.Color_Splash.Color_Splash;
import com.cyletra.Actions.DUOTONE.DUETONE;
import com.cyletra.Actions.Dispersion.Dispersion;
import com.cyletra.Actions.DoubleX.DoubleX_draw;
import com.cyletra.Actions.Fire.Fire;
import com.cyletra.Actions.Focus.Focus;
import com.cyletra.Actions.Fog.Fog;
import com.cyletra.Actions.Glitch.Glitch;
import com.cyletra.Actions.Mirror.Mirror;
import com.cyletra.Actions.PosterArt.PosterArt;
import com.cyletra.Actions.Speed.Speed;
import com.cyletra.DeviceMediaStore;
import com.cyletra.Edit.Edit;
import com.cyletra.Mask.Mask;
import com.cyletra.R;
import com.cyletra.TestSupport;
import com.skyfishjy.library.RippleBackground;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen, its gallery, picker and camera button, the tiles page and its tiles. */
public class LauncherTest extends TestSupport
{
    /**
     * The files in the order images() lists them; gallery cells and uriOf indices are checked
     * against this order.
     */
    private List<File> images;

    @Before
    public void gallery() throws Exception
    {
        // The folder is set before the photos are written and listed, so the listing reads these
        // three 64x48 images.
        DeviceMediaStore.folder = new File(dir, "DCIM");
        for (String name : new String[]{"a.png", "b.jpg", "c.png"})
            photo(new File(DeviceMediaStore.folder, name), 64, 48);
        images = DeviceMediaStore.images();
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    private Splash_screen launch()
    {
        // Launches through the package's launch intent, as the home screen does.
        return start(Splash_screen.class, app.getPackageManager().getLaunchIntentForPackage("com.cyletra"));
    }

    /**
     * Opens the gallery with the add button and asserts that it is shown before returning its
     * grid.
     */
    private static GridView openGallery(Splash_screen splash)
    {
        click(splash, R.id.splash_add_btn);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.GalleryView).getVisibility());
        return splash.findViewById(R.id.Gallery_gridView);
    }

    private static void tap(GridView grid, int position)
    {
        // The grid's item listener receives the cell view, its position, and an id equal to the
        // position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void splashRipplesAndDenialFinishesIt()
    {
        Splash_screen splash = launch();
        assertTrue(((RippleBackground) splash.findViewById(R.id.add_ripple)).isRippleAnimationRunning());
        assertFalse(splash.isFinishing());

        // Denial is set before the second launch, so that launch asks for WRITE_EXTERNAL_STORAGE
        // with request code 1. Robolectric does not answer the request itself, so the denial is
        // delivered by hand and must finish the splash.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        splash.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void galleryListsEveryImageAndOpensTheTappedOne() throws Exception
    {
        Splash_screen splash = launch();
        GridView grid = openGallery(splash);
        // cell 0 is "add", then the images newest (last) first: cell p shows images[size-p]
        assertEquals(images.size() + 1, grid.getAdapter().getCount());
        // The thumbnail may be set after layout, so the test waits until cell 3 exists and has a
        // drawable before drawing it.
        waitFor(() -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(3)).getDrawable() != null);
        Bitmap cell = Bitmap.createBitmap(grid.getChildAt(3).getWidth(), grid.getChildAt(3).getHeight(), Bitmap.Config.ARGB_8888);
        grid.getChildAt(3).draw(new Canvas(cell));
        // With three images, cell 3 shows images[3 - 3] = images[0]. Its top-left colour is read 2
        // px in from the corner and its bottom-right colour 3 px in from the far corner.
        assertEquals(TL, cell.getPixel(2, 2));
        assertEquals(BR, cell.getPixel(cell.getWidth() - 3, cell.getHeight() - 3));

        // The tap hides the gallery and must pass images[0]'s path to first, both as Native and as
        // its fragment's IMG argument.
        tap(grid, 3);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.GalleryView).getVisibility());
        first page = follow(splash, first.class);
        assertEquals(images.get(0).getPath(), page.getIntent().getStringExtra("Native"));
        assertEquals(images.get(0).getPath(), page.getSupportFragmentManager().getFragments().get(0).getArguments().getString("IMG"));
    }

    @Test
    public void pickerCellOpensThePickedPicture()
    {
        Splash_screen splash = launch();
        // Cell 0 is the add cell: it starts the picker for a result, with code 111, over external
        // image content.
        tap(openGallery(splash), 0);
        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(111, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // The picked URI is uriOf(1), which must resolve back to images[1]'s path.
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DeviceMediaStore.uriOf(1)));
        idle();
        assertEquals(images.get(1).getPath(), follow(splash, first.class).getIntent().getStringExtra("Native"));
    }

    @Test
    public void cameraButtonOpensCameraScreenAndBackClosesGalleryThenLeaves()
    {
        Splash_screen splash = launch();
        openGallery(splash);
        click(splash, R.id.Gallery_cam_btn);
        follow(splash, first_camera.class);

        openGallery(splash);
        click(splash, R.id.Gallery_back_btn);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.GalleryView).getVisibility());
        openGallery(splash);
        // Back with the gallery open only closes it; a second back, with nothing open, finishes
        // the splash.
        splash.onBackPressed();
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.GalleryView).getVisibility());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstShowsTilesAndEditOpensTheEditorWithThePath() throws Exception
    {
        String path = images.get(0).getPath();
        first page = start(first.class, "Native", path);
        ImageView fire = page.findViewById(R.id.Fire);
        // Waiting for the Fire tile's drawable lets the tiles load before Edit is clicked.
        waitFor(() -> fire.getDrawable() != null);

        click(page, R.id.first_edit);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Edit.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("Native"));
        click(page, R.id.first_back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void everyTileOpensItsEffectWithThePath()
    {
        String path = images.get(0).getPath();
        first page = start(first.class, "Native", path);
        // tiles[i] must start effects[i], so the two arrays must stay index-aligned.
        // getNextStartedActivity takes each intent off the queue, so every round reads only its
        // own tile's start.
        int[] tiles = {R.id.Fire, R.id.Poster, R.id.Speed, R.id.DUETONE, R.id.Focus, R.id.Color_Effect, R.id.Mask,
                R.id.Dispersion, R.id.Collage, R.id.Beauty, R.id.Mirror, R.id.DoubleX, R.id.Glitch, R.id.Fog};
        Class<?>[] effects = {Fire.class, PosterArt.class, Speed.class, DUETONE.class, Focus.class, Color_Splash.class,
                Mask.class, Dispersion.class, Collage.class, Beauty.class, Mirror.class, DoubleX_draw.class, Glitch.class, Fog.class};
        for (int i = 0; i < tiles.length; i++)
        {
            click(page, tiles[i]);
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(effects[i].getName(), next.getComponent().getClassName());
            assertEquals(path, next.getStringExtra("Native"));
        }
    }
}

package com.cyletra;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.cyletra.Edit.Edit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The device as the app finds it: storage granted, no billing service, photos made on the spot. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport
{
    public static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;
    protected Application app;
    protected File dir;

    @Before
    public void device() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        prepare(app);
        // Glide lives once per process: a load an earlier test left running holds every later load
        // of the same picture, so each test starts with a new Glide.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        dir = Files.createTempDirectory("cyletra").toFile();
        System.setProperty("cyletra.storage.root", new File(dir, "storage").getPath());
    }

    public static void prepare(Application app)
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    /** A photo in four coloured quarters: red, green / blue, yellow. */
    public static File photo(File file, int w, int h) throws Exception
    {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setPixel(x, y, y < h / 2 ? (x < w / 2 ? TL : TR) : (x < w / 2 ? BL : BR));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    protected File photo(int w, int h) throws Exception
    {
        return photo(new File(dir, "photo.png"), w, h);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent)
    {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> cls, String key, String value)
    {
        return start(cls, new Intent(app, cls).putExtra(key, value));
    }

    /** The next screen that {@code from} started, checked to be {@code cls}, started in turn. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls)
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    protected static void click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper while background work (Glide, AsyncTask) finishes, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            Thread.sleep(10);
        }
    }

    /** The next screen {@code from} starts, once its background work has started it. */
    protected static Intent next(Activity from) throws Exception
    {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Edit on {@code photo}; its button {@code id} opens {@code cls}. */
    protected <T extends Activity> T fromEdit(File photo, int id, Class<T> cls) throws Exception
    {
        Edit edit = start(Edit.class, "Native", photo.getPath());
        click(edit, id);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        return follow(edit, cls);
    }

    /** Taps the tool's button {@code id}; the picture it handed to the new Edit. */
    protected Bitmap apply(Activity tool, int id) throws Exception
    {
        click(tool, id);
        return handedToEdit(tool);
    }

    /** The picture that {@code from} handed to the new Edit that it started. */
    protected Bitmap handedToEdit(Activity from) throws Exception
    {
        Intent next = next(from);
        assertEquals(Edit.class.getName(), next.getComponent().getClassName());
        return handed(next);
    }

    /** The picture a screen handed on: the private file named by the next screen's "IMG". */
    protected Bitmap handed(Intent next) throws Exception
    {
        assertEquals("bitmap.png", next.getStringExtra("IMG"));
        try (InputStream in = app.openFileInput("bitmap.png"))
        {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Writes what the screen shows to a PNG file. */
    public static void snapshot(Activity activity, File png) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the view shows. */
    public static Bitmap drawn(View v)
    {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Sends {@code v} a touch event with a finger at each (x, y) pair, the fingers' ids 0, 1, ... */
    public static void touch(View v, int action, float... xy)
    {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Two fingers on the line y: down at x0, then x1; they move to x2 and x3, and the second lifts. */
    public static void pinch(View v, float y, float x0, float x1, float x2, float x3)
    {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | second, x0, y, x1, y);
        touch(v, MotionEvent.ACTION_MOVE, x2, y, x3, y);
        touch(v, MotionEvent.ACTION_POINTER_UP | second, x2, y, x3, y);
    }
}

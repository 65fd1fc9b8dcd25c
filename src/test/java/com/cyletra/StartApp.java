package com.cyletra;

import com.cyletra.First.Splash_screen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as the device would (README): the images of -Dimages=DIR in the media store,
 * Splash_screen launched, what it shows written to -Dpng=FILE. Not part of the test suite.
 */
public class StartApp extends TestSupport
{
    @Test
    public void start() throws Exception
    {
        DeviceMediaStore.folder = new File(System.getProperty("images", "."));
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cyletra")).setup().get();
        idle();
        snapshot(splash, new File(System.getProperty("png", "splash.png")));
    }
}

/*
 * Runs NesWallpaperService's engine against a StandInDisplay of 270 by 480. It checks that a frame
 * holds the chosen scene and at least one bird pixel. It checks that frames repeat only while the
 * surface exists and the engine is visible. It also checks which scene the auto setting picks for
 * each hour of the local day. The display is attached before any surface callback so every drawn
 * frame lands in its bitmap. The default time zone is saved at construction and restored after
 * each test, because the hour test replaces it.
 */
package net.pelvevo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import app.scene.Settings;
import app.scene.Singletons;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NesWallpaperServiceTest {
    private final TimeZone zone = TimeZone.getDefault();
    private NesWallpaperService service;
    private NesWallpaperService.NesEngine engine;
    private StandInDisplay display;

    @Before
    public void attachAnEngine() {
        Singletons.clear();
        service = Robolectric.buildService(NesWallpaperService.class).create().get();
        engine = (NesWallpaperService.NesEngine) service.onCreateEngine();
        display = new StandInDisplay(270, 480);
        display.attach(engine);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Reads one pixel of an app asset so a rendered frame can be compared with the image it came
     * from.
     */
    private int assetPixel(String name, int x, int y) throws IOException {
        return BitmapFactory.decodeStream(service.getAssets().open(name)).getPixel(x, y);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void drawsTheChosenSceneAndBirdsEveryFrameWhileVisible() throws IOException {
        Settings.instance.getPreferences().edit().putInt("scene", 2).commit();
        // Creating the surface draws one frame at once, even before the engine is visible.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertEquals(1, display.frames);
        Bitmap frame = display.bitmap;
        // Row 239 is the bottom row of the scene asset. It must appear on the frame's bottom row,
        // at the left edge.
        assertEquals(assetPixel("nes_2.png", 0, 239), frame.getPixel(0, frame.getHeight() - 1));
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int birds = 0;
        // Counts frame pixels that match pixel (0, 6) of any of the three bird frames. Any match
        // shows birds were drawn over the scene.
        for (int i = 1; i <= 3; i++) {
            int bird = assetPixel("bird_" + i + ".png", 0, 6);
            for (int pixel : pixels) {
                birds += pixel == bird ? 1 : 0;
            }
        }
        assertTrue(birds > 0);

        // While the engine is not visible, half a second of looper time adds no frames.
        idle(500);
        assertEquals(1, display.frames);
        engine.onVisibilityChanged(true);
        idle(500);
        // At least 10 frames in 500 ms means one frame at least every 50 ms.
        assertTrue(display.frames >= 10);
        engine.onVisibilityChanged(false);
        int hidden = display.frames;
        idle(500);
        assertEquals(hidden, display.frames);

        engine.onVisibilityChanged(true);
        // Destroying the surface stops drawing even while the engine is still visible.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        int destroyed = display.frames;
        idle(500);
        assertEquals(destroyed, display.frames);
    }

    @Test
    public void autoPicksTheSceneByTheHour() throws IOException {
        // The scene shown at half past each hour, indexed by hour: 13 from midnight to 5, 14 at 6,
        // then 1 at 7 up to 12 at 23.
        int[] sceneOfHour = {13, 13, 13, 13, 13, 13, 14, 1, 2, 3, 3, 4, 4, 5, 5, 5, 6, 6, 7, 8, 9, 10, 11, 12};
        long day = Duration.ofDays(1).toMillis();
        for (int hour = 0; hour < 24; hour++) {
            // A zone whose clock reads half past this hour now.
            long offset = Math.floorMod(hour * 3_600_000L + 1_800_000L - Instant.now().toEpochMilli(), day);
            // Offsets over half a day are folded into negatives, so 63M becomes -23.4M, which is
            // UTC-6:30, and 10:00 UTC reads 03:30.
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
            // drawFrame is called directly, so no surface or visibility callbacks are needed to
            // get a frame.
            engine.drawFrame();
            Bitmap frame = display.bitmap;
            assertEquals("hour " + hour, assetPixel("nes_" + sceneOfHour[hour] + ".png", 0, 239),
                    frame.getPixel(0, frame.getHeight() - 1));
        }
    }
}

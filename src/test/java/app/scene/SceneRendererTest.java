/*
 * Checks what SceneRenderer.createScene builds. Scene 1 gets clouds and scene 11 gets stars. Scene
 * 10 shows the fire frame chosen by the clock. The cache holds only the two newest cached scenes.
 * Each test starts from a new renderer made by Singletons.clear.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SceneRenderer renderer;

    @Before
    public void freshRenderer() {
        Singletons.clear();
        renderer = SceneRenderer.instance;
    }

    /**
     * Reads pixel (8, 8) of an app asset, so it can be compared with the same offset inside a
     * drawn sprite.
     */
    private int assetPixel(String name) throws IOException {
        return BitmapFactory.decodeStream(context.getAssets().open(name)).getPixel(8, 8);
    }

    @Test
    public void scenesWithACloudAssetGetCloudsTheOthersStars() {
        renderer.createScene(context, 256, 256, 1, false);
        assertFalse(renderer.clouds.isEmpty());
        assertNull(renderer.stars);

        renderer.createScene(context, 256, 256, 11, false);
        // 200 is the default star count from Settings, as SettingsTest shows, so the stars follow
        // that setting.
        assertEquals(200, renderer.stars.size());
    }

    @Test
    public void sceneTenShowsTheFireFrameOfTheTime() throws Exception {
        boolean[] seen = new boolean[3];
        // Rendering is retried up to 100 times until both fire frames have been checked.
        for (int i = 0; i < 100 && !(seen[1] && seen[2]); i++) {
            long start = System.currentTimeMillis();
            Bitmap scene = renderer.createScene(context, 256, 256, 10, false);
            // Only a render that starts and ends in the same 100 ms tick is checked, so the
            // renderer read the same time as start. For example, a start ending in 150 gives fire
            // 2 and one ending in 050 gives fire 1.
            if (start / 100 == System.currentTimeMillis() / 100) {
                int fire = start % 200 >= 100 ? 2 : 1;
                // horizon is (256 - 240) / 2 + 20 = 28; the fire stands at (139, 28 + 194).
                assertEquals(assetPixel("fire_" + fire + ".png"), scene.getPixel(147, 230));
                seen[fire] = true;
            }
            // Sleeping 30 ms moves the next start to another phase of the 200 ms cycle.
            Thread.sleep(30);
        }
        assertTrue(seen[1] && seen[2]);
    }

    @Test
    public void theCacheKeepsTheTwoNewestScenes() {
        Bitmap first = renderer.createScene(context, 64, 64, 1, true);
        // With the last argument true, asking again for a cached scene returns the same Bitmap.
        assertSame(first, renderer.createScene(context, 64, 64, 1, true));
        renderer.createScene(context, 64, 64, 2, true);
        Bitmap third = renderer.createScene(context, 64, 64, 3, true);
        // Scenes 2 and 3 pushed out scene 1, so asking for scene 1 again below builds a new
        // bitmap.
        assertEquals(2, renderer.sceneCache.size());
        assertSame(third, renderer.createScene(context, 64, 64, 3, true));
        assertNotSame(first, renderer.createScene(context, 64, 64, 1, true));
        // With false, the cache is not used, so two calls give two different bitmaps.
        assertNotSame(renderer.createScene(context, 64, 64, 4, false), renderer.createScene(context, 64, 64, 4, false));
    }
}

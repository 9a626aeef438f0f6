/*
 * Checks how BirdLayer turns birds at the corners and steps their wing frames. Each test resets
 * the shared instances and gives the layer a preview 256 px wide. It then swaps in an empty bird
 * list, so only the sprites that fly adds take part. Each drawBirds call on the 256 by 272 canvas
 * moves the birds and may change their direction and variant, which the tests read back from the
 * same Sprite objects.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirdLayerTest {
    private BirdLayer layer;
    private Canvas canvas;

    @Before
    public void loadTheFrames() {
        Singletons.clear();
        layer = BirdLayer.instance;
        layer.createPreview(RuntimeEnvironment.getApplication(), 256);
        // A fresh list means birds made by createPreview, if any, cannot touch the asserted
        // sprites.
        layer.birds = new ArrayList<>();
        canvas = new Canvas(Bitmap.createBitmap(256, 272, Bitmap.Config.ARGB_8888));
    }

    /**
     * Returns the sprite it adds so a test can read its direction and variant after drawing.
     */
    private Sprite fly(int x, int y, int direction) {
        Sprite sprite = new Sprite();
        sprite.x = x;
        sprite.y = y;
        sprite.direction = direction;
        layer.birds.add(sprite);
        return sprite;
    }

    @Test
    public void aBirdInACornerTurnsToTheOneWayOut() {
        // Frames are 16 px wide and 12 high: x runs 6 to 256 - 16 - 12 = 228, y 6 to 272 - 12 - 12 = 248.
        Sprite topLeft = fly(7, 7, 0);
        Sprite topRight = fly(227, 7, 1);
        Sprite bottomRight = fly(227, 247, 2);
        Sprite bottomLeft = fly(8, 247, 3);
        // The expected turns read as 0 up-left, 1 up-right, 2 down-right and 3 down-left. Each
        // corner bird heads into its corner and must leave by the opposite diagonal.
        layer.drawBirds(canvas);
        assertEquals(2, topLeft.direction);
        assertEquals(3, topRight.direction);
        assertEquals(0, bottomRight.direction);
        assertEquals(1, bottomLeft.direction);
    }

    @Test
    public void upwardBirdsFlapThroughTheFramesDownwardOnesGlide() {
        // Up-right and down-right birds start away from the edges they head toward, so five frames
        // give no turn that could change their variants.
        Sprite up = fly(100, 200, 1);
        Sprite down = fly(100, 20, 2);
        int[] frames = new int[5];
        for (int i = 0; i < frames.length; i++) {
            layer.drawBirds(canvas);
            frames[i] = up.variant;
            assertEquals(1, down.variant);
        }
        // An upward bird cycles its variant 1, 2, 1, 0 and back to 1, while a downward bird holds
        // variant 1 on every frame.
        assertArrayEquals(new int[] {1, 2, 1, 0, 1}, frames);
    }
}

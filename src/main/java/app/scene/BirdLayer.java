/*
 * Draws a flock of bird sprites that fly across a fixed-size scene and turn at its edges, either
 * into a preview bitmap or onto a caller's canvas. createPreview loads three bird frames and
 * mirrored copies, then calls drawBirds. drawBirds keeps the sprite list between calls and
 * rebuilds it when the configured bird count changes. Each drawBirds call advances every sprite
 * one frame and one step before painting it, so repeated calls animate the flock.
 */
package app.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BirdLayer {
  /**
   * Shared instance; sprites and loaded bitmaps live here so the animation continues across calls.
   */
  public static BirdLayer instance = new BirdLayer();

  /**
   * Three frames loaded in createPreview, and drawBirds expects them to be loaded already.
   */
  public List<Bitmap> birdBitmaps;
  /**
   * Mirrored copies of birdBitmaps at the same indices.
   */
  public List<Bitmap> flippedBirdBitmaps;

  /**
   * Starts at -1 so the first drawBirds call with any non-negative count builds the sprite list.
   */
  public int lastBirdCount = -1;
  public List<Sprite> birds;


  public Bitmap createPreview(Context context, int width) {
    if (Settings.instance.getBirdCount() == 0) {
      return null;
    }

    try {
      if (flippedBirdBitmaps == null || birdBitmaps == null) {
        birdBitmaps = new ArrayList<>();
        try (InputStream in = context.getAssets().open("bird_1.png")) {
          birdBitmaps.add(BitmapFactory.decodeStream(in));
        }
        try (InputStream in = context.getAssets().open("bird_2.png")) {
          birdBitmaps.add(BitmapFactory.decodeStream(in));
        }
        try (InputStream in = context.getAssets().open("bird_3.png")) {
          birdBitmaps.add(BitmapFactory.decodeStream(in));
        }
        flippedBirdBitmaps = new ArrayList<>();
        flippedBirdBitmaps.add(flipHorizontal(birdBitmaps.get(0)));
        flippedBirdBitmaps.add(flipHorizontal(birdBitmaps.get(1)));
        flippedBirdBitmaps.add(flipHorizontal(birdBitmaps.get(2)));
      }
      // Height is 142 plus SceneRenderer's last horizon, so with the 130 default the bitmap is 256
      // by 272.
      int viewHeight = 142 + (SceneRenderer.instance.horizon == null ? 130 : SceneRenderer.instance.horizon);
      Bitmap src = Bitmap.createBitmap(256, viewHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(src);
      drawBirds(canvas);
      // Keeps the aspect ratio: width 512 gives 272 * 512 / 256 = 544, while width 0 gives height
      // 0 and a null result.
      int height = src.getHeight() * width / src.getWidth();
      if (height < 1 || width < 1) {
        return null;
      }
      return Bitmap.createScaledBitmap(src, width, height, false);
    } catch (IOException e) {
      return null;
    }
  }

  public final void drawBirds(Canvas canvas) {
    Random r = new Random();

    int birdCount = Settings.instance.getBirdCount();
    if (birdCount != lastBirdCount) {
      birds = null;
      lastBirdCount = birdCount;
    }

    // Sprites start at offset 6 and turn at 6 or at these limits, leaving a margin measured with
    // the first frame's size.
    final int sceneMaxX = canvas.getWidth() - flippedBirdBitmaps.get(0).getWidth() - 12;
    final int sceneMaxY = 142 + (SceneRenderer.instance.horizon == null ? 130 : SceneRenderer.instance.horizon) - flippedBirdBitmaps.get(0).getHeight() - 12;

    if (birds == null) {
      birds = new ArrayList<>();
      if (birdCount != 0) {
        // Splits the height into one band per bird so they start spread out vertically; with
        // sceneMaxY 240 and 4 birds, bird 2 starts at y 120..179 plus 6.
        final int batchHeight = sceneMaxY / birdCount;
        for (int i = 0; i < birdCount; i++) {
          int x = r.nextInt(sceneMaxX);
          int y = i * batchHeight + r.nextInt(batchHeight);

          Sprite sprite = new Sprite();
          sprite.x = x + 6;
          sprite.y = y + 6;
          sprite.direction = r.nextInt(4);
          sprite.variant = r.nextInt(3);

          birds.add(sprite);
        }
      }
    }

    for (Sprite sprite : birds) {
      // Downward birds glide on the middle frame. Upward birds cycle 0,1,2,1,0, and
      // lastOuterFrame records the last outer frame so the middle frame knows which way to turn.
      if (sprite.direction == 3 || sprite.direction == 2) {
        sprite.variant = 1;
      } else if (sprite.variant == 0) {
        sprite.variant = 1;
        sprite.lastOuterFrame = 0;
      } else if (sprite.variant == 2) {
        sprite.variant = 1;
        sprite.lastOuterFrame = 2;
      } else if (sprite.variant == 1) {
        if (sprite.lastOuterFrame == 2) {
          sprite.variant = 0;
        } else {
          sprite.variant = 2;
        }
      }

      // Directions 0 and 3 move left and use the mirrored frames; the frame is chosen before this
      // step's move and turn.
      Bitmap bitmap = (sprite.direction == 0 || sprite.direction == 3 ? flippedBirdBitmaps : birdBitmaps).get(sprite.variant);

      switch (sprite.direction) {
        case 0: // up-left
          sprite.x -= 1;
          sprite.y -= 1;
          break;
        case 1: // up-right
          sprite.x += 1;
          sprite.y -= 1;
          break;
        case 2: // down-right
          sprite.x += 2;
          sprite.y += 1;
          break;
        case 3: // down-left
          sprite.x -= 2;
          sprite.y += 1;
          break;
      }

      // Turns only at an edge, always back inward: at the left edge it heads right, at the right
      // edge left, and at the top or bottom it reverses vertically, choosing randomly where only
      // one axis is blocked.
      if (sprite.x <= 6) {
        if (sprite.y <= 6) {
          sprite.direction = 2;
        } else if (sprite.y >= sceneMaxY) {
          sprite.direction = 1;
        } else {
          sprite.direction = r.nextBoolean() ? 2 : 1;
        }
      } else if (sprite.x >= sceneMaxX) {
        if (sprite.y <= 6) {
          sprite.direction = 3;
        } else if (sprite.y >= sceneMaxY) {
          sprite.direction = 0;
        } else {
          sprite.direction = r.nextBoolean() ? 3 : 0;
        }
      } else {
        if (sprite.y <= 6) {
          sprite.direction = r.nextBoolean() ? 3 : 2;
        } else if (sprite.y >= sceneMaxY) {
          sprite.direction = r.nextBoolean() ? 0 : 1;
        }
      }

      // draw bird
      canvas.drawBitmap(bitmap, sprite.x, sprite.y, null);
    }
  }

  public static Bitmap flipHorizontal(Bitmap image) {
    Matrix matrix = new Matrix();
    matrix.preScale(-1, 1);
    // Mirrors across the vertical axis with a -1 x scale, with filtering on for the transform.
    return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
  }
}

/*
 * Composes a pixel-art scene for a target size. A scene asset is placed slightly below the middle
 * of a taller canvas whose halves are filled with the asset's edge colors. It is then overlaid
 * with scattered clouds, or with stars when the scene has no cloud asset. createScene sets the
 * horizon that drawClouds and BirdLayer read, and a new horizon discards stored cloud and star
 * positions so they are placed again.
 */
package app.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

public class SceneRenderer {
  public static SceneRenderer instance = new SceneRenderer();
  /**
   * Vertical offset of the scene asset in the last composed image; null until createScene runs.
   */
  public Integer horizon;
  public int lastCloudCount = -1;
  public int lastStarCount = -1;
  public List<Point> clouds;
  public List<Point> stars;
  public Integer lastHorizon;
  /**
   * Insertion-ordered, so the first key is always the oldest entry, evicted when a third arrives.
   */
  public final LinkedHashMap<String, Bitmap> sceneCache = new LinkedHashMap<>();

  public Bitmap createScene(Context context, int width, int height, int number, boolean useCache) {
    // Scene 10 alternates fire frames every 100 ms: a clock with remainder 150 modulo 200 gives
    // 150 >= 100 and frame 2.
    int fireNumber = number == 10 && System.currentTimeMillis() % 200 >= 100 ? 2 : 1;

    Settings settings = Settings.instance;
    // Bird count is left out of the key because birds are not drawn here.
    String key = width + "_" + height + "_" + number + "_" + fireNumber + "_" + settings.getCloudCount() + "_" + settings.getStarCount();
    if (sceneCache.containsKey(key)) {
      return sceneCache.get(key);
    }

    try {
      Bitmap scene;
      try (InputStream in = context.getAssets().open("nes_" + number + ".png")) {
        scene = BitmapFactory.decodeStream(in);
      }
      // Keeps the asset's width with the target's aspect ratio: a 256-wide asset for 512 by 1024
      // becomes 256 by 512.
      Bitmap src = Bitmap.createBitmap(scene.getWidth(), height * scene.getWidth() / width, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(src);

      Paint topPaint = new Paint();
      // The asset's top-left and bottom-left pixels give the sky and ground colors that extend the
      // scene beyond its own height.
      topPaint.setColor(scene.getPixel(0, 0));
      canvas.drawRect(0, 0, src.getWidth(), src.getHeight() / 2, topPaint);
      Paint bottomPaint = new Paint();
      bottomPaint.setColor(scene.getPixel(0, scene.getHeight() - 1));
      canvas.drawRect(0, src.getHeight() / 2, src.getWidth(), src.getHeight(), bottomPaint);

      // Places the asset 20 pixels below centering: a 240-high asset on 512 gives (512 - 240) / 2
      // + 20 = 156.
      horizon = (src.getHeight() - scene.getHeight()) / 2 + 20;
      if (!horizon.equals(lastHorizon)) {
        stars = clouds = null;
        lastHorizon = horizon;
      }

      canvas.drawBitmap(scene, 0, horizon, null);

      if (number == 10) {
        // A missing fire asset is skipped and the scene still renders.
        try (InputStream in = context.getAssets().open("fire_" + fireNumber + ".png")) {
          Bitmap fire = BitmapFactory.decodeStream(in);
          canvas.drawBitmap(fire, 139, horizon + 194, null);
        } catch (IOException ignore) { }
      }

      drawClouds(context, canvas, src, number);

      // Scaled without filtering, keeping hard pixel edges.
      Bitmap dst = Bitmap.createScaledBitmap(src, width, height, false);
      if (useCache) {
        sceneCache.put(key, dst);
        // Keeps at most the two most recently added scenes.
        if (sceneCache.size() > 2) {
          sceneCache.remove(sceneCache.keySet().iterator().next());
        }
      }
      return dst;
    } catch (IOException e) {
      // Returns null when the scene asset cannot be opened.
      return null;
    }
  }

  /**
   * Relies on horizon already set by createScene; positions persist across calls and are rebuilt
   * only when the count changes or createScene cleared them.
   */
  public final void drawClouds(Context context, Canvas canvas, Bitmap src, int number) {
    try {
      Random r = new Random();

      Bitmap cloud;
      try (InputStream in = context.getAssets().open("cloud_" + number + ".png")) {
        cloud = BitmapFactory.decodeStream(in);
      }

      int cloudCount = Settings.instance.getCloudCount();
      if (cloudCount != lastCloudCount) {
        clouds = null;
        lastCloudCount = cloudCount;
      }

      if (clouds == null) {
        int maxW = canvas.getWidth();
        // Placement spans the full width and 142 pixels below the horizon.
        int maxH = 142 + this.horizon;
        int w = cloud.getWidth();
        int h = cloud.getHeight();

        clouds = new ArrayList<>();

        int placed = 0;
        int misses = 0;
        // stop after 100 placements in a row that overlap
        while (placed < cloudCount && misses < 100) {
          // Subtracting half a cloud lets clouds hang off the left and top edges.
          int x = r.nextInt(maxW) - w / 2;
          int y = r.nextInt(maxH) - h / 2;
          // Rejects spots inside the bottom-right corner region, or closer than one cloud size on
          // both axes to a placed cloud.
          boolean selected = !(x > maxW - 48 - w && y > maxH - 16 - h);
          for (Point point : clouds) {
            if (Math.abs(point.x - x) < w && Math.abs(point.y - y) < h) {
              selected = false;
              break;
            }
          }
          if (selected) {
            Point point = new Point(x, y);
            clouds.add(point);
            ++placed;
            misses = 0;
          } else {
            ++misses;
          }
        }
      }

      for (Point point : clouds) {
        canvas.drawBitmap(cloud, point.x, point.y, null);
      }
    } catch (IOException e) {
      // draw stars
      Random r = new Random();

      Paint paint = new Paint();
      paint.setColor(Color.WHITE);

      // Reached only when this scene's cloud asset cannot be opened, so such scenes get stars
      // instead of clouds.
      int starCount = Settings.instance.getStarCount();
      if (starCount != lastStarCount) {
        stars = null;
        lastStarCount = starCount;
      }

      if (stars == null) {
        stars = new ArrayList<>();
        int maxW = canvas.getWidth();
        int maxH = 142 + this.horizon;

        // Each try keeps its point only on scene 13 or over a pixel that is not opaque black, so
        // fewer stars than the count may be stored.
        for (int i = 0; i < starCount; ++i) {
          int x = r.nextInt(maxW);
          int y = r.nextInt(maxH);

          if (number == 13 || src.getPixel(x, y) != Color.BLACK) {
            stars.add(new Point(x, y));
          }
        }
      }

      for (Point star : stars) {
        canvas.drawPoint(star.x, star.y, paint);
      }
    }
  }
}

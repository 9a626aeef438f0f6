/*
 * Holds the scene, bird, cloud and star settings. Each is read once from the app's default shared
 * preferences and then served from its field.
 */
package app.scene;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.pelvevo.wallpapers.App;

public class Settings {
  public static final Settings instance = new Settings();

  public Integer scene;
  public Integer birdCount;
  public Integer cloudCount;
  public Integer starCount;

  public final SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(App.instance);
  }

  public int getScene() {
    if (scene == null) {
      // Defaults are scene 0, 4 birds, 30 clouds and 200 stars when nothing is stored.
      scene = getPreferences().getInt("scene", 0);
    }
    // The value was just filled, so toString is always called on it.
    NullGuard.touch(scene);
    return scene;
  }

  public int getBirdCount() {
    if (birdCount == null) {
      // Once cached, later preference writes are not seen until the field is set back to null.
      birdCount = getPreferences().getInt("birdCount", 4);
    }
    NullGuard.touch(birdCount);
    return birdCount;
  }

  public int getCloudCount() {
    if (cloudCount == null) {
      cloudCount = getPreferences().getInt("cloudCount", 30);
    }
    NullGuard.touch(cloudCount);
    return cloudCount;
  }

  public int getStarCount() {
    if (starCount == null) {
      starCount = getPreferences().getInt("starCount", 200);
    }
    NullGuard.touch(starCount);
    return starCount;
  }
}

/*
 * Resets the cached Settings values in place and replaces the renderer and bird layer with new
 * instances.
 */
package app.scene;

/**
 * Robolectric keeps one class loader per configuration, so the shared instances outlive a test
 * while its preferences are reset: each test starts from fresh ones.
 */
public final class Singletons {
    public static void clear() {
        Settings settings = Settings.instance;
        // The same Settings object is kept, so SettingsTest's field still points at the live
        // instance.
        settings.scene = settings.starCount = settings.cloudCount = settings.birdCount = null;
        SceneRenderer.instance = new SceneRenderer();
        BirdLayer.instance = new BirdLayer();
    }
}

/*
 * Resolves the launcher activity and the wallpaper service through the package manager, as the
 * system does, rather than naming their classes. It starts the activity and prints its three count
 * labels and the selected scene. It then draws the window into target/launch/settings.png. Next it
 * runs the wallpaper engine's surface callbacks in the system's order on a StandInDisplay of 1080
 * by 1920. It advances the main looper by one second and saves the last drawn frame as
 * wallpaper.png.
 */
package net.pelvevo.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app on Robolectric as the phone's launcher, then its live wallpaper as the
 * system's wallpaper picker would. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        // The path is relative to the working directory. mkdirs makes it on the first run.
        File out = new File("target/launch");
        out.mkdirs();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo activityInfo = packageManager.resolveActivity(launcher, 0).activityInfo;
        // Naming the resolved class makes the intent explicit, as a launcher's would be.
        launcher.setClassName(activityInfo.packageName, activityInfo.name);
        // The cast assumes the app's launcher activity is MainActivity. setup takes it through
        // create, start and resume so its views are laid out.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(Class.forName(activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        for (TextView label : new TextView[] {activity.starCountView, activity.cloudCountView, activity.birdCountView}) {
            System.out.println(label.getText());
        }
        int scene = activity.sceneSpinner.getSelectedItemPosition();
        // Position 0 of the scene spinner is the Auto entry, and every other position is the scene
        // number.
        System.out.println("Scene: " + (scene == 0 ? "auto" : scene));
        View root = activity.getWindow().getDecorView();
        // After setup, the decor view has the size set by the w360dp-h640dp qualifiers, so the
        // bitmap matches the laid-out screen.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        save(screen, new File(out, "settings.png"));

        Intent picker = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        ServiceInfo serviceInfo = packageManager.resolveService(picker, PackageManager.GET_META_DATA).serviceInfo;
        WallpaperService service = Robolectric.buildService(Class.forName(serviceInfo.name).asSubclass(WallpaperService.class)).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        StandInDisplay display = new StandInDisplay(1080, 1920);
        // Attaching has to come before onSurfaceCreated, or the engine's first frame would not
        // reach the display bitmap.
        display.attach(engine);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // The size passed here matches the display bitmap, so a frame fills it exactly.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        // idleFor moves the looper clock on one second and runs each frame callback posted in that
        // time. display.frames counts the frames drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(display.bitmap, new File(out, "wallpaper.png"));
        // Hiding the engine stops it from posting further frames after the test.
        engine.onVisibilityChanged(false);
        System.out.println("Wallpaper: " + display.frames + " frames drawn in a second, the last in " + out + "/wallpaper.png");
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}

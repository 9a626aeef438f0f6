package net.pelvevo.wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's display, which is not rebuilt here: a Bitmap of a screen's size that a
 * wallpaper engine draws on. attach does the system's part of attaching an engine to a surface.
 */
public class StandInDisplay extends Surface {
    public final Bitmap bitmap;
    public int frames;

    public StandInDisplay(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        frames++;
    }

    public void attach(WallpaperService.Engine engine) {
        ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = this;
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
    }
}

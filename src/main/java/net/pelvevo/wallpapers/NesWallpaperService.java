/*
 * Runs the live wallpaper: each engine redraws the whole screen about every 50 ms while visible,
 * through a Handler that reposts drawRunnable after each frame. A frame locks the surface canvas
 * and picks a scene number, from the saved setting or, when that setting is 0, from the current
 * hour. It then draws the SceneRenderer bitmap with the BirdLayer bitmap over it and posts the
 * canvas. Surface creation and becoming visible start the loop; hiding, losing the surface or
 * destruction cancel the pending post.
 */
package net.pelvevo.wallpapers;

import app.scene.BirdLayer;
import app.scene.SceneRenderer;
import app.scene.Settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NesWallpaperService extends WallpaperService {
    /**
     * Set to the service when an engine is created and passed to the renderers in drawFrame;
     * engines come only from onCreateEngine, so it is set before any frame is drawn.
     */
    public Context context;

    @Override
    public Engine onCreateEngine() {
        context = this;
        return new NesEngine();
    }

    public class NesEngine extends Engine {
        /**
         * Bound to the looper of the thread that builds the engine, so drawRunnable and every
         * rescheduled drawFrame run on that thread.
         */
        public final Handler handler = new Handler();
        public final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * Holds the last visibility reported; drawFrame reposts itself only while it is true.
         */
        public boolean visible;
        public Canvas canvas;
        /**
         * Delay in milliseconds between frames, giving at most about 20 frames per second.
         */
        public int frameDelay = 50;

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Draws one frame at once so the new surface is not left blank, and resumes the loop
            // if the engine is already visible.
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Both are cleared so nothing more is scheduled to draw on a surface that is gone.
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        /**
         * Called from surface creation, from becoming visible and by its own runnable, and always
         * drawn on the surface obtained from the engine's holder.
         */
        public final void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Surfaces of 1 pixel or less on either side are skipped, but the locked
                    // canvas is still released in the finally block.
                    if (canvas.getWidth() > 1 && canvas.getHeight() > 1) {
                        // HOUR_OF_DAY in the default time zone, from 0 to 23.
                        int hour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);

                        int currentScene = Settings.instance.getScene();
                        // The starting 7 is always replaced by one of the branches below.
                        int sceneNumber = 7;

                        // auto
                        if (currentScene == 0) {
                            if (hour >= 23) {
                                sceneNumber = 12;
                            } else if (hour >= 22) {
                                sceneNumber = 11;
                            } else if (hour >= 21) {
                                sceneNumber = 10;
                            } else if (hour >= 20) {
                                sceneNumber = 9;
                            } else if (hour >= 19) {
                                sceneNumber = 8;
                            } else if (hour >= 18) {
                                sceneNumber = 7;
                            } else if (hour >= 16) {
                                sceneNumber = 6;
                            } else if (hour >= 13) {
                                sceneNumber = 5;
                            } else if (hour >= 11) {
                                sceneNumber = 4;
                            } else if (hour >= 9) {
                                sceneNumber = 3;
                            } else if (hour >= 8) {
                                sceneNumber = 2;
                            } else if (hour >= 7) {
                                sceneNumber = 1;
                            } else if (hour >= 6) {
                                sceneNumber = 14;
                            } else {
                                sceneNumber = 13;
                            }
                        } else {  // manual
                            // Any other saved scene number is passed to the renderer unchanged.
                            sceneNumber = currentScene;
                        }

                        int width = canvas.getWidth();
                        int height = canvas.getHeight();

                        Bitmap scene = SceneRenderer.instance.createScene(context, width, height, sceneNumber, true);
                        if (scene != null) {
                            canvas.drawBitmap(scene, 0.0f, 0.0f, null);
                        }

                        // Drawn after the scene so it lies on top; if either bitmap is null, that
                        // layer is skipped.
                        Bitmap currentPreview = BirdLayer.instance.createPreview(context, width);
                        if (currentPreview != null) {
                            canvas.drawBitmap(currentPreview, 0.0f, 0.0f, null);
                        }
                    }
                }
            } finally {
                // Unlocking in finally posts the canvas even when rendering throws, so the surface
                // is not left locked.
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (IllegalArgumentException ex) {
                        // ignored
                    }
                }
            }
            // Removing any pending post before adding one keeps at most one frame queued, since
            // drawFrame is also called directly from onSurfaceCreated and onVisibilityChanged.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                handler.postDelayed(drawRunnable, frameDelay);
            }
        }
    }
}

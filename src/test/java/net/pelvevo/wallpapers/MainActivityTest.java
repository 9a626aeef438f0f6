/*
 * Drives MainActivity through Robolectric. It checks that saved settings appear on open and that
 * the spinner and sliders save what they set. It also checks the intents started by the rate,
 * share and set-wallpaper buttons, and the layout used when the activity opens as the wallpaper's
 * settings. Each test clears the cached Settings values first, so values written to preferences
 * before open are the ones the activity reads.
 */
package net.pelvevo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.scene.Settings;
import app.scene.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The web listing, expected both as the rate button's fallback and as the text the share
     * button sends.
     */
    private static final String LISTING = "https://play.google.com/store/apps/details?id=net.pelvevo.wallpapers";

    @Before
    public void clearCachedSettings() {
        Singletons.clear();
    }

    /**
     * setup runs create, start and resume, so views and listeners are ready before a test clicks
     * anything.
     */
    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity open() {
        return open(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Returns the next intent recorded by the activity's shadow, or null if the click started
     * nothing.
     */
    private static Intent clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openShowsTheSavedSettings() {
        Settings.instance.getPreferences().edit()
                .putInt("scene", 5).putInt("starCount", 100).putInt("cloudCount", 15).putInt("birdCount", 2).commit();
        MainActivity activity = open();
        assertEquals("Stars: 100", activity.starCountView.getText().toString());
        assertEquals("Clouds: 15", activity.cloudCountView.getText().toString());
        assertEquals("Birds: 2", activity.birdCountView.getText().toString());
        // Slider progress is the saved count divided by its step: stars 100 / 50 = 2, clouds 15 /
        // 5 = 3, and birds 2 with a step of 1.
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.starCountSeekBar)).getProgress());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.cloudCountSeekBar)).getProgress());
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.birdCountSeekBar)).getProgress());
        assertEquals(5, activity.sceneSpinner.getSelectedItemPosition());
        assertEquals(View.VISIBLE, activity.setWallpaperView.getVisibility());
    }

    @Test
    public void pickingASceneKeepsAndSavesIt() {
        MainActivity activity = open();
        FrameLayout parent = new FrameLayout(activity);
        // 15 entries are the Auto text at position 0 and image previews for scenes 1 to 14.
        // Position 14 is the last preview.
        assertEquals(15, activity.sceneAdapter.getCount());
        assertEquals("Auto", ((TextView) activity.sceneAdapter.getView(0, null, parent)).getText().toString());
        ImageView preview = (ImageView) activity.sceneAdapter.getView(14, null, parent);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.preview_size);
        assertEquals(size, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        activity.sceneSpinner.setSelection(3);
        // The spinner's selection listener runs from a posted message, so the looper must idle
        // before the save can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        // getScene gives 3 even though Settings caches the value it read on open, so the pick
        // updates the cached field as well as the preference.
        assertEquals(3, Settings.instance.getScene());
        assertEquals(3, Settings.instance.getPreferences().getInt("scene", 0));
    }

    /**
     * The preference is checked straight after setProgress with no idling, so the listener saves
     * during that call.
     */
    private static MainActivity slide(int seekBarId, int progress, String key, int saved) {
        MainActivity activity = open();
        ((SeekBar) activity.findViewById(seekBarId)).setProgress(progress);
        assertEquals(saved, Settings.instance.getPreferences().getInt(key, 0));
        return activity;
    }

    @Test
    public void starSliderSavesFiftyAStep() {
        // 3 steps of 50 give 150 stars.
        MainActivity activity = slide(R.id.starCountSeekBar, 3, "starCount", 150);
        assertEquals(150, Settings.instance.getStarCount());
        assertEquals("Stars: 150", activity.starCountView.getText().toString());
    }

    @Test
    public void cloudSliderSavesFiveAStep() {
        // 3 steps of 5 give 15 clouds.
        MainActivity activity = slide(R.id.cloudCountSeekBar, 3, "cloudCount", 15);
        assertEquals(15, Settings.instance.getCloudCount());
        assertEquals("Clouds: 15", activity.cloudCountView.getText().toString());
    }

    @Test
    public void birdSliderSavesItsProgress() {
        MainActivity activity = slide(R.id.birdCountSeekBar, 7, "birdCount", 7);
        assertEquals(7, Settings.instance.getBirdCount());
        assertEquals("Birds: 7", activity.birdCountView.getText().toString());
    }

    @Test
    public void rateOpensTheStoreAppWhenItIsThereElseTheWebListing() {
        MainActivity activity = open();
        // With no app that handles market links, rate falls back to the web listing in an implicit
        // intent.
        Intent web = clickAndGetStarted(activity, R.id.rateUs);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(LISTING, web.getDataString());
        assertNull(web.getComponent());

        // Registering an activity with a market-scheme view filter makes the store resolvable, so
        // the second click targets it directly.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        packageManager.addIntentFilterForActivity(store, market);
        Intent app = clickAndGetStarted(activity, R.id.rateUs);
        assertEquals("market://details?id=net.pelvevo.wallpapers", app.getDataString());
        assertEquals(store, app.getComponent());
        // NEW_TASK starts the store in its own task.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareSendsTheListingThroughAChooser() {
        Intent chooser = clickAndGetStarted(open(), R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(LISTING, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setWallpaperOpensThePreviewOfTheServiceAndCloses() {
        MainActivity activity = open();
        Intent preview = clickAndGetStarted(activity, R.id.setWallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(activity, NesWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asTheWallpapersSettingsTheSetButtonIsHidden() {
        // This extra marks an open from the live wallpaper's settings. The activity then hides the
        // set button and its divider.
        MainActivity activity = open(new Intent().putExtra("android.service.wallpaper.PREVIEW_MODE", true));
        assertEquals(View.GONE, activity.setWallpaperView.getVisibility());
        assertEquals(View.GONE, activity.setWallpaperDividerView.getVisibility());
    }
}

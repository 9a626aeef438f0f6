/*
 * Builds the settings screen for the live wallpaper. Three seek bars and a scene spinner take
 * their starting values from the shared Settings instance. Each change writes the new value both
 * to that instance's field and to its preferences, so the two hold the same value. Star and cloud
 * counts are the seek bar progress times 50 and times 5, and bird count is the raw progress. Three
 * buttons open the store page, share a store link or launch the system live wallpaper picker, and
 * the last is hidden when the activity is opened in wallpaper preview mode.
 */
package net.pelvevo.wallpapers;

import app.scene.SceneAdapter;
import app.scene.Settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    public TextView starCountView;
    public TextView cloudCountView;
    public TextView birdCountView;
    /**
     * Kept as a field so the listeners below can call notifyDataSetChanged after a setting
     * changes, making the spinner refresh its rows.
     */
    public BaseAdapter sceneAdapter;
    public Spinner sceneSpinner;

    public View rateUsView;
    public View shareView;
    /**
     * Hidden together with its divider in preview mode, as handled at the end of onCreate.
     */
    public View setWallpaperView;
    public View setWallpaperDividerView;

    /**
     * Passed as the flags argument to queryIntentActivities, where zero asks for no extra matching
     * options.
     */
    public static final int defaultFlags = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SeekBar starCountSeekBar = findViewById(R.id.starCountSeekBar);
        SeekBar cloudCountSeekBar = findViewById(R.id.cloudCountSeekBar);
        SeekBar birdCountSeekBar = findViewById(R.id.birdCountSeekBar);

        // Before Lollipop the seek bars are not tinted with the theme colour, so the progress
        // track is coloured by hand; SRC_IN paints the colour only where the drawable already has
        // pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.colorPrimary);
            starCountSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            cloudCountSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            birdCountSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

            // The thumb is tinted only on API 16 and later, since SeekBar.getThumb exists only
            // from that level; MULTIPLY blends the colour into the thumb image.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                starCountSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                cloudCountSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                birdCountSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }

        starCountView = findViewById(R.id.starCountTextView);
        cloudCountView = findViewById(R.id.cloudCountTextView);
        birdCountView = findViewById(R.id.birdCountTextView);

        Settings settings = Settings.instance;
        // Progress is the count divided by its step using integer division, so a stored star count
        // of 120 shows progress 2 while the label still reads 120 until the bar moves.
        starCountSeekBar.setProgress(settings.getStarCount() / 50);
        cloudCountSeekBar.setProgress(settings.getCloudCount() / 5);
        birdCountSeekBar.setProgress(settings.getBirdCount());

        // The labels are filled here because the progress listeners are attached only below, so
        // the setProgress calls above trigger no callback.
        starCountView.setText(getString(R.string.star_count) + " " + settings.getStarCount());
        cloudCountView.setText(getString(R.string.cloud_count) + " " + settings.getCloudCount());
        birdCountView.setText(getString(R.string.bird_count) + " " + settings.getBirdCount());

        sceneSpinner = findViewById(R.id.spinner);

        sceneAdapter = new SceneAdapter();
        sceneSpinner.setAdapter(sceneAdapter);
        // The spinner position is the stored scene number itself; position 0 is the value the
        // wallpaper service treats as choosing the scene by hour.
        sceneSpinner.setSelection(settings.getScene());
        sceneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Settings settings = Settings.instance;
                // Both the field on the shared Settings object and the "scene" preference are
                // written, keeping them equal; apply() saves the preference without blocking the
                // UI thread.
                settings.scene = position;
                settings.getPreferences().edit().putInt("scene", position).apply();
                sceneAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        starCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settings settings = Settings.instance;
                // Each progress step is 50 stars, so progress 4 stores 200; that same number goes
                // into the field, the "starCount" preference and the label.
                int starCount = progress * 50;
                settings.starCount = starCount;
                settings.getPreferences().edit().putInt("starCount", starCount).apply();
                starCountView.setText(getString(R.string.star_count) + " " + starCount);
                sceneAdapter.notifyDataSetChanged();
            }
        });

        cloudCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settings settings = Settings.instance;
                // Each progress step is 5 clouds, so progress 3 stores 15 in the field, the
                // preference and the label.
                int cloudCount = progress * 5;
                settings.cloudCount = cloudCount;
                settings.getPreferences().edit().putInt("cloudCount", cloudCount).apply();
                cloudCountView.setText(getString(R.string.cloud_count) + " " + cloudCount);
                sceneAdapter.notifyDataSetChanged();
            }
        });

        birdCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settings settings = Settings.instance;
                // Bird count uses the progress unscaled, so progress 3 stores 3.
                settings.birdCount = progress;
                settings.getPreferences().edit().putInt("birdCount", progress).apply();
                birdCountView.setText(getString(R.string.bird_count) + " " + progress);
            }
        });

        rateUsView = findViewById(R.id.rateUs);
        shareView = findViewById(R.id.share);
        setWallpaperView = findViewById(R.id.setWallpaper);
        setWallpaperDividerView = findViewById(R.id.setWallpaperDivider);

        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = MainActivity.this;
                String packageName = context.getPackageName();
                // The market scheme is the store's own link format; the loop below looks for the
                // Google Play app among the activities that can open it.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager packageManager = context.getPackageManager();
                boolean hasGooglePlay = false;
                for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(goToMarket, defaultFlags)) {
                    // Only a handler from the com.android.vending package is used, and it is
                    // targeted by explicit component so no other app or chooser handles the link.
                    if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName componentName =
                            new ComponentName(activity.applicationInfo.packageName, activity.name);
                        // These flags start the store in its own task, reset that task to its root
                        // if it is brought forward, and clear activities above the target.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        goToMarket.setComponent(componentName);
                        context.startActivity(goToMarket);
                        hasGooglePlay = true;
                        break;
                    }
                }
                // Without the Play app, the same page is opened through its web address by
                // whatever app handles https links.
                if (!hasGooglePlay) {
                    context.startActivity(
                        new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = MainActivity.this;
                // The shared text is a web link to this app's store page, built from the package
                // name.
                String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                // createChooser with a null title always shows the system chooser rather than a
                // default sharing app.
                context.startActivity(Intent.createChooser(sendIntent, null));
            }
        });
        setWallpaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = MainActivity.this;
                Intent intent = new Intent();
                // API 16 and later can open the picker straight on this wallpaper service; older
                // versions only offer the general live wallpaper list, where the user must pick
                // it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    // The component is built from the service class itself, so it keeps pointing
                    // at the class if that class is renamed or moved.
                    String packageName = NesWallpaperService.class.getPackage().getName();
                    String className = NesWallpaperService.class.getCanonicalName();
                    intent.putExtra(
                            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(packageName, className));
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                }
                // When the picker can't be launched, a message says so and the screen stays open.
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.set_wallpaper_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                // The activity closes only after the picker has started, so the picker takes its
                // place on screen.
                MainActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // When the activity is started with the wallpaper PREVIEW_MODE extra set to true, the
        // set-wallpaper button and its divider are removed from the layout.
        if (intent != null && intent.getBooleanExtra("android.service.wallpaper.PREVIEW_MODE", false)) {
            setWallpaperView.setVisibility(View.GONE);
            setWallpaperDividerView.setVisibility(View.GONE);
        }
    }
}

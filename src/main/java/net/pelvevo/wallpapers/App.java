/*
 * Keeps the running Application in a static field for global access.
 */
package net.pelvevo.wallpapers;

import android.app.Application;

public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

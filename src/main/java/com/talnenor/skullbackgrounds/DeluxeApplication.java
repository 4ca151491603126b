/*
 * Creates the single RestManager when the process starts and hands it to every screen through
 * getRestManager. A static helper tells the wallpaper manager the screen's size before a wallpaper
 * is set.
 */
package com.talnenor.skullbackgrounds;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.util.DisplayMetrics;

import com.talnenor.skullbackgrounds.manager.RestManager;

/**
 * The application: it holds what every screen shares, the RestManager.
 */
public class DeluxeApplication extends Application {

    private RestManager restManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so a screen never sees this
        // field still null.
        restManager = new RestManager();
    }

    public RestManager getRestManager() {
        return restManager;
    }

    /**
     * Suggests the screen's own size, so a wallpaper set afterwards fills the screen without being
     * scaled to a wider, scrolling home screen.
     */
    public static void setDesiredDimensions(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WallpaperManager.getInstance(context).suggestDesiredDimensions(metrics.widthPixels, metrics.heightPixels);
    }
}

package android.app.wallpaper;

/**
 * Test scaffolding, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this class of
 * Android 16 in its fields, and SDK 35's android-all lacks it, so no WallpaperManager call could
 * run under Robolectric without it. Nothing here uses it.
 */
public final class WallpaperDescription {
}

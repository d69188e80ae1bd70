package android.app.wallpaper;

/**
 * Test-side stand-in for an Android 16 class that SDK 35's android-all lacks. Robolectric 4.18.1's
 * ShadowWallpaperManager declares methods that name it, so loading WallpaperManager on SDK 35
 * (RecentsActivity.updateWallpaper) fails with NoClassDefFoundError unless the name resolves.
 * Nothing calls it on SDK 35.
 */
public final class WallpaperDescription {
}

package android.app.wallpaper;

/**
 * Test stand-in: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its method
 * signatures, and SDK 35 has none, so WallpaperManager can't load without it. Never instantiated.
 */
public final class WallpaperDescription {
}

// Empty on purpose: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class, which the
// SDK 35 jar lacks, so WallpaperManager fails to load without it.
package android.app.wallpaper;

/**
 * Only its package and name matter, and it needs no members to load.
 */
public class WallpaperDescription {
}

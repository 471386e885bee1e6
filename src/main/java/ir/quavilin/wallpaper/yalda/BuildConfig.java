package ir.quavilin.wallpaper.yalda;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

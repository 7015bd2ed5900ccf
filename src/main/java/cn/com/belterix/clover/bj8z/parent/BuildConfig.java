package cn.com.belterix.clover.bj8z.parent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

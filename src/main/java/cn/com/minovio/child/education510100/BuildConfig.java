package cn.com.minovio.child.education510100;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

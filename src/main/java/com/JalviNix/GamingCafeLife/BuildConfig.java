package com.JalviNix.GamingCafeLife;

/**
 * BuildConfig — konstanta compile-time Gradle.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.JalviNix.GamingCafeLife";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 398;
    public static final String VERSION_NAME = "1.8.10";
}

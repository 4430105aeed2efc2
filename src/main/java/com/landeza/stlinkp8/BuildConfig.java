package com.landeza.stlinkp8;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.landeza.stlinkp8";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "withAds";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "0.12a";
}

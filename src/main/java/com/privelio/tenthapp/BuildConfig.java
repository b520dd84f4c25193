package com.privelio.tenthapp;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.privelio.tenthapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 22;
    public static final String VERSION_NAME = "1.21";
    public static final String APP_BASEURL = "https://backend.example/app_10/public/api/";
    public static final String PAYMENT_BASEURL = "https://backend.example/app_10/public/api/";
}

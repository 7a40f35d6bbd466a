package com.fenlerix.myctu.exam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenlerix.myctu.exam";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "official";
    public static final int VERSION_CODE = 202;
    public static final String VERSION_NAME = "2.0.2";
    public static final boolean official = false;
}

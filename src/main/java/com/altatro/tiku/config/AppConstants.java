/*
 * Fixed build identity for the app: package id, version code and name, build type and a debug
 * flag.
 */
package com.altatro.tiku.config;

public final class AppConstants {
    public static final String APPLICATION_ID = "com.altatro.tiku.fr";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.4.1";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}

/*
 * Holds build-time constants: debug flag, version name and code, Tinker id and platform.
 */
package com.jalteno.auction.tinker.app;

public class BuildInfo {
    public static boolean DEBUG = false;

    public static String VERSION_NAME = "1.8.1";
    public static int VERSION_CODE = 23;

    public static String TINKER_ID = "ccdb14cd";
    public static String PLATFORM = "all";

}

package com.telraria.magicbox.common.constants;

/**
 * Values shared across the app's screens.
 */
public class AppConstants {

    /** The app's private storage folder, set by MagicBoxApp at start. */
    public static String basePackagePath = "";
    public static final String CUSTOMER_NAME = "MagicBox";
    /** The form of the server's dates (sysDate, subExpiryDate) and of the dates compared with them. */
    public static final String DATE_FORMAT_9 = "yyyy-MM-dd HH:mm:ss";
}

package com.telraria.magicbox.common.constants;

/**
 * Values shared across the app's screens.
 */
public class AppConstants {

    /** The app's private storage folder, set by MagicBoxApp at start. */
    public static String basePackagePath = "";
    public static final String CUSTOMER_NAME = "MagicBox";
}

package com.telraria.magicbox.common.constants;

import com.telraria.magicbox.common.database.BookData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Values shared across the app's screens.
 */
public class AppConstants {

    /** The app's private storage folder, set by MagicBoxApp at start. */
    public static String basePackagePath = "";
    public static final String CUSTOMER_NAME = "MagicBox";

    /** The library's top-level products by bookID; viewIds holds their bookIDs in grid order. */
    public static Map<String, BookData> bookDataDictionary = new HashMap<>();
    public static List<String> viewIds = new ArrayList<>();
    /** The products of the open course's table of contents, by bookID. */
    public static Map<String, BookData> tocDataDictionary = new HashMap<>();
    /** The bookIDs being downloaded. */
    public static List<String> productDownloads = new ArrayList<>();
    /** The bookIDs being extracted: their cards take no taps meanwhile. */
    public static List<String> bookIDGridItemDisable = new ArrayList<>();
    /** The bookIDs selected for archiving. */
    public static LinkedHashSet<String> selectionLinkedHashSet = new LinkedHashSet<>();
    /** Whether the library cards show title and author. */
    public static boolean showTitle = true;

    /** Folders of the thumbnails, under basePackagePath; set by MagicBoxApp at start. */
    public static String productThumbnailLibraryPath = "";
    public static String productThumbnailAssignmentPath = "";
    public static final String pngExtension = ".png";

    /** The form of the server's dates (sysDate, subExpiryDate) and of the dates compared with them. */
    public static final String DATE_FORMAT_9 = "yyyy-MM-dd HH:mm:ss";
    public static final long millisecondsInADay = 24L * 60 * 60 * 1000;
}

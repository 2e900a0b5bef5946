package com.telraria.magicbox.common.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One product of the library, as the products table stores it and the screens show it. Text
 * flags (isFavorite, isAssigned, forceUpdate, the extracted state) hold "true" / "false".
 */
public class BookData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bookID;
    public String mbProductID;
    public String downloadID;
    public String bookName;
    public String authorName;
    public String description;
    public String productType;
    public String bookType;
    public String metaData;
    public String isbn10;
    public String isbn13;

    /** Download percent; -1 while the product has never been downloaded. */
    public int progress = -1;
    public int totalSize;
    public int totalContent;
    public int productOrder;
    public boolean isBookDownload;
    /** Where the unpacked content lies; null while the product is not on the device. */
    public String productLocalPath;
    /** Where the content is fetched from (the link address for link products). */
    public String zipDownloadPath;
    public String gridThumbnailPath;
    public String listThumbnailPath;
    public String ThumbnailVersion;
    public String contentAesKey;

    public String contentVersion;
    /** A newer server version of downloaded content; differs from contentVersion until updated. */
    public String newContentVersion;
    public String forceUpdate;

    public String SYSDate;
    public String SUBStartDate;
    public String SUBExpiryDate;
    public String offlineDays;
    /** Milliseconds since the epoch at which the content was downloaded, as text. */
    public String downloadedTimeStamp;
    public Date lastModified;
    public String UDID;

    public int readerThemeId;
    public int readerThemeVersion;
    public int theme;
    public int isAvlToTeachers;

    /** The course whose table of contents a kea_course product shows. */
    public String courseId;

    public String launchToolId;
    public String launchToolType;
    public String folder;
    /** The ID of the folder product holding this one; empty for a top-level product. */
    public String parent;

    public String readingLevel;
    public String readingLevelColor;
    public String guidedReadingLevelTitle;
    public String ageFrom;
    public String ageTo;
    public String publisherTitle;
    public String contentGroupName;
    public String earlyInterventionLevelTitle;
    public String draLevelDisplayName;
    public String gradeFromName;
    public String gradeToName;
    public String languageTitle;
    public String themeDisplayName;
    public String subject;
    public String subject2;
    public String genreNames;
    public ArrayList<String> abc;
    public ArrayList<Integer> filterArray;

    public String isFavorite;
    public String isAssigned;
    public String favoriteModifiedTime;
    public String assignmentModifiedDate;

    private String productExtracted = "false";

    public boolean isProductExtracted() {
        return Boolean.parseBoolean(productExtracted);
    }

    public void setProductExtracted(String productExtracted) {
        this.productExtracted = productExtracted;
    }
}

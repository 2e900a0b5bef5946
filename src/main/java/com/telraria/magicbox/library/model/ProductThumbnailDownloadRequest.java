package com.telraria.magicbox.library.model;

/**
 * A product's thumbnail to fetch: its address (gridThumbnailPath) and the file it goes to
 * (localUrl).
 */
public class ProductThumbnailDownloadRequest {

    public String bookID;
    public String gridThumbnailPath;
    public String localUrl;
}

package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the assessments (hotspots or questions) of one product.
 */
public class AssessmentHotspotDownloadRequest {

    @SerializedName("bookID")
    public String bookID;
}

package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The product catalogue's answer: the details of the products asked.
 */
public class ProductCatalogueResponse extends MasterResponse {

    @SerializedName("productdetail")
    public ArrayList<LibraryOptimizationResponse.InnerObjects> productDetail = new ArrayList<>();

    /** The type of a product's filterList entries (LibraryOptimizationResponse.InnerObjects); nothing reads them yet. */
    public static class FilterList extends MasterResponse {
    }

    /** The web link InnerObjects.setWebLinkProduct takes and its getter hands back. */
    public static class WebLinkProduct {
        @SerializedName("weblinkUrl")
        public String weblinkUrl;
    }
}

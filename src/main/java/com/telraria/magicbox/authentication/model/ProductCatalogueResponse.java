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

    /** The type InnerObjects.setWebLinkProduct takes; InnerObjects reads its web link from the answer's map. */
    public static class WebLinkProduct {
    }
}

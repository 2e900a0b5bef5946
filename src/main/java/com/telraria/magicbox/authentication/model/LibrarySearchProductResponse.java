package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The library search's answer: the details of the products asked.
 */
public class LibrarySearchProductResponse extends MasterResponse {

    @SerializedName("productdetail")
    public ArrayList<LibraryOptimizationResponse.InnerObjects> productDetail = new ArrayList<>();
}

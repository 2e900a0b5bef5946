package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One chunk of the library search: the product IDs asked, at most limit of them.
 */
public class ExploreSearchProductRequest {

    @SerializedName("productIds")
    public List<Integer> productIds;

    @SerializedName("notPersistUserFilter")
    public boolean notPersistUserFilter;

    @SerializedName("isDevice")
    public boolean isDevice;

    @SerializedName("userToken")
    public String userToken;

    @SerializedName("limit")
    public int limit;
}

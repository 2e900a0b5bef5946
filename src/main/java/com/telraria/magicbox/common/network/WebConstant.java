package com.telraria.magicbox.common.network;

/**
 * The server's URLs. serverUrl (the setting R.string.server_url) is the app server's base;
 * URL_EXPLORE_SEARCH_PRODUCTS is a path on the user's own API host and ends where the user's API
 * access token follows.
 */
public class WebConstant {

    public final String URL_PRODUCT_CATALOGUE;
    public final String URL_ACTIVATE_PRODUCT;
    public final String URL_EXPLORE_SEARCH_PRODUCTS = "/api/explore/search?apiAccessToken=";

    public WebConstant(String serverUrl) {
        URL_PRODUCT_CATALOGUE = serverUrl + "/api/product/catalogue";
        URL_ACTIVATE_PRODUCT = serverUrl + "/api/product/activate";
    }
}

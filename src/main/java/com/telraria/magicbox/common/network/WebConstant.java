package com.telraria.magicbox.common.network;

/**
 * The server's URLs. serverUrl (the setting R.string.server_url) is the app server's base;
 * URL_EXPLORE_SEARCH_PRODUCTS is a path on the user's own API host and ends where the user's API
 * access token follows.
 */
public class WebConstant {

    public final String URL_PRODUCT_CATALOGUE;
    public final String URL_ACTIVATE_PRODUCT;
    public final String URL_ANALYSE_BOOK_COMPLETION;
    public final String URL_EXPLORE_SEARCH_PRODUCTS = "/api/explore/search?apiAccessToken=";
    public final String URL_GET_COURSE_TOC;
    public final String URL_GET_TOKEN;
    public final String URL_ASSESSMENT_HOTSPOTS;
    public final String URL_ASSESSMENT_QUESTIONS;
    public final String URL_ASSESSMENT_PLAYER;
    public final String URL_READER_THEME;

    public WebConstant(String serverUrl) {
        URL_PRODUCT_CATALOGUE = serverUrl + "/api/product/catalogue";
        URL_ACTIVATE_PRODUCT = serverUrl + "/api/product/activate";
        URL_ANALYSE_BOOK_COMPLETION = serverUrl + "/api/book/completion";
        URL_GET_COURSE_TOC = serverUrl + "/api/course/toc";
        URL_GET_TOKEN = serverUrl + "/api/oauth/token";
        URL_ASSESSMENT_HOTSPOTS = serverUrl + "/api/assessment/hotspots";
        URL_ASSESSMENT_QUESTIONS = serverUrl + "/api/assessment/questions";
        URL_ASSESSMENT_PLAYER = serverUrl + "/assessment/player";
        URL_READER_THEME = serverUrl + "/api/reader/theme";
    }
}

package com.telraria.magicbox.home.presenter;

import java.util.HashMap;

/**
 * The home screen's presenter.
 */
public class HomePresenter {

    /** The server's assignment-modified date of each product, by bookID, from the last sync. */
    public static HashMap<String, String> LatestAssessmentModifiedTime = new HashMap<>();
}

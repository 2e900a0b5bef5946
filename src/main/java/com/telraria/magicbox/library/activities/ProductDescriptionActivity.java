package com.telraria.magicbox.library.activities;

import android.os.Bundle;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.library.fragments.LibraryFragment;

/**
 * The description of a product of the library grid, started with the extras "position" (its
 * bookID) and "text" (the card's progress text): FolderProductDescriptionActivity's screen, acting
 * through the product manager of the grid's fragment and archiving through that fragment.
 */
public class ProductDescriptionActivity extends FolderProductDescriptionActivity {

    /** The library screen the description was opened from; set by the library grid. */
    public static LibraryFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        libraryFragment = fragment;
        super.onCreate(savedInstanceState);
    }

    /**
     * The grid lists the book (AppConstants.viewIds).
     */
    @Override
    protected boolean isListed(String bookID) {
        return AppConstants.viewIds.contains(bookID);
    }
}

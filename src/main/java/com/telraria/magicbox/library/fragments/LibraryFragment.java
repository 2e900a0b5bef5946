package com.telraria.magicbox.library.fragments;

import androidx.fragment.app.Fragment;

/**
 * The library grid of the home screen.
 */
public class LibraryFragment extends Fragment {

    /**
     * Rebinds the grid from AppConstants.viewIds and bookDataDictionary.
     */
    public void refreshAdapter() {
    }
}

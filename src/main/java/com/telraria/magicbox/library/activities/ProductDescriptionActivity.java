/*
 * Shell for the folder issue (5), which fills this screen: the description of one library
 * product, started with the extras "position" (its bookID) and "text" (the card's progress text),
 * like FolderProductDescriptionActivity. Here it holds only what the library grid needs to compile.
 */
package com.telraria.magicbox.library.activities;

import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;

public class ProductDescriptionActivity extends BaseActivity {

    /** The library screen the description was opened from; set by the library grid. */
    public static LibraryFragment fragment;
}

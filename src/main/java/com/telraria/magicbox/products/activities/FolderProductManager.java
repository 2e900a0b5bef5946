package com.telraria.magicbox.products.activities;

import android.app.Activity;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.managers.ProductManager;

/**
 * ProductManager in the forms the folder list and the description screens call it, for the
 * products of their library screen (an open folder's, or the grid's). Their rows and screens hold
 * copies read from the products table, so an access acts on the product as the library holds it
 * (AppConstants.bookDataDictionary), where the manager keeps a download's state.
 */
public class FolderProductManager extends ProductManager {

    public FolderProductManager(LibraryFragment libraryFragment, SqliteHandler sqliteHandler, AppUtil appUtil,
                                ReadOfflineDatabaseHandler readOfflineDatabaseHandler) {
        super(libraryFragment, sqliteHandler, appUtil, readOfflineDatabaseHandler);
    }

    public void productAccessedFor(BookData bd, int accessType, boolean isFromCourse) {
        BookData shown = AppConstants.bookDataDictionary.get(bd.bookID);
        productAccessedFor(shown != null ? shown : bd, accessType, isFromCourse, null, null);
    }

    public void openLink(String bookID, String url, String name, boolean isFromCourse, Activity caller,
                         String courseID) {
        openLink(bookID, url, name, isFromCourse, caller, courseID, true);
    }
}

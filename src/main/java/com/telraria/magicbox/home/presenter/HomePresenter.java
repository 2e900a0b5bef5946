package com.telraria.magicbox.home.presenter;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen's presenter: fills the library grid.
 */
public class HomePresenter {

    /** The server's assignment-modified date of each product, by bookID, from the last sync. */
    public static HashMap<String, String> LatestAssessmentModifiedTime = new HashMap<>();

    private final HomeActivity view;

    public HomePresenter(HomeActivity view) {
        this.view = view;
    }

    /**
     * Shows the library stored on the device: the user's products that sit in no folder.
     */
    public void showStoredLibrary() {
        ArrayList<BookData> books = new ArrayList<>();
        for (String bookID : userBookIds()) {
            BookData bd = DBConstants.dbHelper.getBookData(bookID);
            if (bd != null && isTopLevel(bd)) {
                books.add(bd);
            }
        }
        showLibrary(books);
    }

    private List<String> userBookIds() {
        return PersistenceManager.getAssignedBookIds();
    }

    private static boolean isTopLevel(BookData bd) {
        return bd.parent == null || bd.parent.equals("");
    }

    /**
     * Puts the products in the grid (AppConstants.bookDataDictionary / viewIds) in their product
     * order and refreshes it.
     */
    private void showLibrary(List<BookData> books) {
        Collections.sort(books, new Comparator<BookData>() {
            @Override
            public int compare(BookData first, BookData second) {
                return Integer.compare(first.productOrder, second.productOrder);
            }
        });
        AppConstants.bookDataDictionary.clear();
        AppConstants.viewIds.clear();
        for (BookData bd : books) {
            AppConstants.bookDataDictionary.put(bd.bookID, bd);
            AppConstants.viewIds.add(bd.bookID);
        }
        view.refreshLibrary();
    }
}

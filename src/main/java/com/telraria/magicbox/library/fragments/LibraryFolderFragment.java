package com.telraria.magicbox.library.fragments;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.library.adapters.LibraryFolderRecyclerViewAdapter;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of one folder (arguments FOLDER_NAME, FOLDER_ID), shown in the library grid's
 * place with the folder's name as the title. Its rows are read from the products table, so the
 * folder's products are also put in AppConstants.bookDataDictionary, where the product manager and
 * the description screen keep their state, and that state is stored before a row is rebound.
 */
public class LibraryFolderFragment extends LibraryFragment {

    public static final String FOLDER_NAME = "folderName";
    public static final String FOLDER_ID = "folderID";

    /** The IDs of the products the open folder shows, in their order. */
    public static ArrayList<String> bookIds = new ArrayList<>();

    private LibraryFolderRecyclerViewAdapter adapter;
    private CharSequence previousTitle;

    @Override
    protected RecyclerView.Adapter<LibraryRecyclerViewHolders> createAdapter() {
        String folderID = getArguments().getString(FOLDER_ID);
        bookIds = new ArrayList<>();
        for (BookData bd : DBConstants.dbHelper.getMyResourcesNestedProducts(folderID)) {
            bookIds.add(bd.bookID);
            AppConstants.bookDataDictionary.put(bd.bookID, bd);
        }
        adapter = new LibraryFolderRecyclerViewAdapter(this, getActivity(), folderID);
        return adapter;
    }

    @Override
    protected List<String> shownIds() {
        return bookIds;
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyData();
        }
    }

    @Override
    public void refreshProduct(String bookID) {
        BookData bd = AppConstants.bookDataDictionary.get(bookID);
        if (bd != null) {
            DBConstants.dbHelper.updateProduct(bd, false);
        }
        super.refreshProduct(bookID);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            previousTitle = actionBar.getTitle();
            actionBar.setTitle(getArguments().getString(FOLDER_NAME));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(previousTitle);
        }
    }
}

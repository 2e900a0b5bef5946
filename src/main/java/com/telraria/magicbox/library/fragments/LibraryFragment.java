package com.telraria.magicbox.library.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;

/**
 * The library grid of the home screen: one card per product of AppConstants.viewIds.
 */
public class LibraryFragment extends Fragment {

    private RecyclerView recyclerView;
    private LibraryRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_library, container, false);
        int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        adapter = new LibraryRecyclerViewAdapter(this, getActivity());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Rebinds the grid from AppConstants.viewIds and bookDataDictionary.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyData();
        }
    }

    /**
     * Rebinds the card of one product (e.g. to show its download progress).
     */
    public void refreshProduct(String bookID) {
        int position = AppConstants.viewIds.indexOf(bookID);
        if (adapter != null && position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Shows the processing overlay on the card of a product being extracted. The card keeps it
     * while the product is in AppConstants.bookIDGridItemDisable.
     */
    public void showProcessing(String bookID) {
        int position = AppConstants.viewIds.indexOf(bookID);
        RecyclerView.ViewHolder holder = recyclerView == null || position < 0 ? null
                : recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof LibraryRecyclerViewHolders) {
            ((LibraryRecyclerViewHolders) holder).mProcessingFrameLayout.setVisibility(View.VISIBLE);
            ((LibraryRecyclerViewHolders) holder).dotView.startAnimation();
        }
    }

    /**
     * Hand-off to the folder issue (5): a tap on a folder card lands here, and that issue shows
     * the folder's products (DBConstants.dbHelper.getMyResourcesNestedProducts(folderID)) in
     * LibraryFolderFragment.
     */
    public void openFolder(String folderName, String folderID) {
        AppLogs.d("openFolder", folderName + " " + folderID);
    }
}

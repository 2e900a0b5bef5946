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
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The library grid of the home screen: one card per product of AppConstants.viewIds. A folder's
 * products are shown by LibraryFolderFragment, which extends it.
 */
public class LibraryFragment extends Fragment {

    private RecyclerView recyclerView;
    private LibraryRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_library, container, false);
        int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        recyclerView.setAdapter(createAdapter());
        return recyclerView;
    }

    /**
     * The adapter of the shown cards (here the grid's).
     */
    protected RecyclerView.Adapter<LibraryRecyclerViewHolders> createAdapter() {
        adapter = new LibraryRecyclerViewAdapter(this, getActivity());
        return adapter;
    }

    /**
     * The bookIDs of the shown cards, in their order.
     */
    protected List<String> shownIds() {
        return AppConstants.viewIds;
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
        int position = shownIds().indexOf(bookID);
        if (recyclerView != null && position >= 0) {
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Shows the processing overlay on the card of a product being extracted. The card keeps it
     * while the product is in AppConstants.bookIDGridItemDisable.
     */
    public void showProcessing(String bookID) {
        int position = shownIds().indexOf(bookID);
        RecyclerView.ViewHolder holder = recyclerView == null || position < 0 ? null
                : recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof LibraryRecyclerViewHolders) {
            ((LibraryRecyclerViewHolders) holder).mProcessingFrameLayout.setVisibility(View.VISIBLE);
            ((LibraryRecyclerViewHolders) holder).dotView.startAnimation();
        }
    }

    /**
     * Shows the folder's products (LibraryFolderFragment) in this screen's place; Back returns
     * here.
     */
    public void openFolder(String folderName, String folderID) {
        AppLogs.d("openFolder", folderName + " " + folderID);
        Bundle arguments = new Bundle();
        arguments.putString(LibraryFolderFragment.FOLDER_NAME, folderName);
        arguments.putString(LibraryFolderFragment.FOLDER_ID, folderID);
        LibraryFolderFragment folderFragment = new LibraryFolderFragment();
        folderFragment.setArguments(arguments);
        getParentFragmentManager().beginTransaction().replace(getId(), folderFragment)
                .addToBackStack(folderID).commit();
    }

    /**
     * Archives the selected books (removes their content from the device) and lets them go from
     * the selection; rebinds the screen when refresh is true.
     */
    public void archiveSelectedBooks(LinkedHashSet<String> selection, boolean refresh) {
        ProductManager productManager = new ProductManager(this, DBConstants.dbHelper,
                AppUtil.getAppUtilInstance(getActivity()), ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext));
        for (String bookID : new ArrayList<>(selection)) {
            productManager.archiveCorruptedContent(bookID);
            selection.remove(bookID);
        }
        if (refresh) {
            refreshAdapter();
        }
    }
}

/*
 * Checks the home screen's library grid against the stub server and stored data. The tests cover
 * sync, fallback when sync fails, expired licences, the offline alert, download, open and archive,
 * and updates. Each test clears the static dictionaries and signs in the stub user. startHome then
 * builds HomeActivity and waits until TOP_LEVEL_PRODUCTS ids are listed. card lays the grid out
 * and takes the holder at the id's index in AppConstants.viewIds, so ids that live inside folders,
 * such as 1009, cannot be found through it.
 */
package com.telraria.magicbox.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telraria.magicbox.library.Taps.layOut;
import static com.telraria.magicbox.library.Taps.storeDownloaded;
import static com.telraria.magicbox.library.Taps.tap;
import static com.telraria.magicbox.library.Taps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.stub.StubServer;
import com.telraria.magicbox.stub.StubSignIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The home screen's library grid, synced with the stub server, and what its taps do.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryGridTest {

    /** The stub user's products outside folders. */
    private static final int TOP_LEVEL_PRODUCTS = 14;
    /**
     * Application context, used for sign-in, string resources and system services.
     */
    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        // Statics are cleared before the server starts and the user signs in, so startHome's count
        // reflects only this run's sync.
        AppConstants.bookDataDictionary.clear();
        AppConstants.viewIds.clear();
        StubServer.start();
        StubSignIn.signIn(context);
    }

    @Test
    public void syncedGridShowsTheStubProducts() {
        HomeActivity home = startHome();
        assertEquals(TOP_LEVEL_PRODUCTS, grid(home).getAdapter().getItemCount());
        assertEquals("The Lighthouse Keeper", card(home, "1001").bookTitleTextView.getText().toString());
        assertEquals("License expired", card(home, "1003").bookExpiryDateTextView.getText().toString());
        assertEquals("Open Folder", card(home, "1008").LaunchTextView.getText().toString());
        // 1009 is stored with parent 1008 but kept out of viewIds; folder children never get their
        // own grid card.
        assertEquals("1008", DBConstants.dbHelper.getBookData("1009").parent);
        assertFalse(AppConstants.viewIds.contains("1009"));
    }

    @Test
    public void failedSyncKeepsTheStoredLibraryAndSaysSo() throws Exception {
        // A stored 1001 exists before the sync fails, and the grid ends up showing exactly that
        // one card.
        storeDownloaded("1001", "pdf", "1");
        // Re-signs in with the token "refused"; the test then expects the sync-failed toast.
        JSONObject user = StubSignIn.user().put("apiAccessToken", "refused");
        StubSignIn.signIn(context, user);
        // Built directly rather than through startHome, whose wait for fourteen ids a failed sync
        // never meets.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> context.getString(R.string.library_sync_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grid(home).getAdapter().getItemCount());
        assertEquals("Stored 1001", card(home, "1001").bookTitleTextView.getText().toString());
    }

    @Test
    public void expiredLicenceBlocksLaunchAndItsOkArchives_unreadableExpiryDoesNot() throws Exception {
        // 1003's card reads "License expired"; it is stored first so that the OK button has
        // content to archive.
        storeDownloaded("1003", "pdf", "1");
        HomeActivity home = startHome();
        tap(card(home, "1003").rootLayout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.ALERT_LICENCE_HAS_EXPIRED_TITLE_TEXT), shadowOf(dialog).getMessage());
        // No activity starts, so the expired licence blocked the launch.
        assertNull(shadowOf(home).getNextStartedActivity());
        // OK archives the product: the stored path is cleared and its folder under Products is
        // deleted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(DBConstants.dbHelper.getBookData("1003").productLocalPath);
        assertFalse(new File(AppConstants.basePackagePath + "/Products/1003").exists());

        // The pssContainer of 1014 hits the same expiry check and dialog.
        tap(card(home, "1014").pssContainer);
        assertEquals(context.getString(R.string.ALERT_LICENCE_HAS_EXPIRED_TITLE_TEXT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        // With an unparseable expiry date, the tap is not blocked and opens the description screen
        // with the id as its "position" extra.
        AppConstants.bookDataDictionary.get("1003").SUBExpiryDate = "not a date";
        tap(card(home, "1003").rootLayout);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDescriptionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1003", started.getStringExtra("position"));
    }

    @Test
    public void offlineDownloadShowsTheNetworkAlert() {
        HomeActivity home = startHome();
        // A null active network makes the device look offline, so the download tap shows the alert
        // and queues nothing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(card(home, "1001").bookDownloadImageView);
        assertEquals(context.getString(R.string.alert_check_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(AppConstants.productDownloads.isEmpty());
    }

    @Test
    public void downloadThenOpenThenArchive() throws Exception {
        HomeActivity home = startHome();
        // After extraction, index.html exists and a download timestamp is set. The download queue
        // and the disabled-item set are both empty again.
        tap(card(home, "1001").bookDownloadImageView);
        waitFor(() -> DBConstants.dbHelper.getBookData("1001").isProductExtracted());
        BookData stored = DBConstants.dbHelper.getBookData("1001");
        assertTrue(new File(stored.productLocalPath, "index.html").isFile());
        assertNotNull(stored.downloadedTimeStamp);
        assertTrue(AppConstants.productDownloads.isEmpty() && AppConstants.bookIDGridItemDisable.isEmpty());

        // An extracted card opens its content through an ACTION_VIEW intent with a content URI.
        tap(card(home, "1001").rootLayout);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        // On a downloaded card the download icon archives instead. This happens without a wait:
        // the extracted flag and path are cleared, dictionary progress becomes -1 and the folder
        // is removed.
        tap(card(home, "1001").bookDownloadImageView);
        stored = DBConstants.dbHelper.getBookData("1001");
        assertFalse(stored.isProductExtracted());
        assertNull(stored.productLocalPath);
        assertEquals(-1, AppConstants.bookDataDictionary.get("1001").progress);
        assertFalse(new File(AppConstants.basePackagePath + "/Products/1001").exists());
    }

    @Test
    public void updateDownloadsTheNewerVersionAndMakesItTheContentVersion() throws Exception {
        // The stored copy is at version "1" while the server offers "2", which shows the update
        // badge.
        storeDownloaded("1016", "pdf", "1");
        HomeActivity home = startHome();
        BookData bd = AppConstants.bookDataDictionary.get("1016");
        assertEquals("1", bd.contentVersion);
        assertEquals("2", bd.newContentVersion);
        assertEquals(View.VISIBLE, card(home, "1016").mUpdateFrameLayout.getVisibility());

        // Tapping the card runs the update. The new stored contentVersion, the page text "Version
        // 2" and the hidden badge all confirm it.
        tap(card(home, "1016").rootLayout);
        waitFor(() -> "2".equals(DBConstants.dbHelper.getBookData("1016").contentVersion));
        File page = new File(DBConstants.dbHelper.getBookData("1016").productLocalPath, "index.html");
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("Version 2"));
        assertEquals(View.GONE, card(home, "1016").mUpdateFrameLayout.getVisibility());
    }


    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The full count of top-level ids means the sync has filled the grid.
        waitFor(() -> AppConstants.viewIds.size() == TOP_LEVEL_PRODUCTS);
        return home;
    }

    private static RecyclerView grid(HomeActivity home) {
        return home.findViewById(R.id.library_recycler_view);
    }

    /** The bound card of a product, with every card of the grid laid out. */
    private static LibraryRecyclerViewHolders card(HomeActivity home, String bookID) {
        RecyclerView grid = grid(home);
        // Lays out the grid before the lookup, so every card has a bound holder.
        layOut(grid, 40000);
        return (LibraryRecyclerViewHolders) grid.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
    }


}

/*
 * Drives the library's folder view and both product description screens on a Robolectric-built
 * HomeActivity, with the stub server and a signed-in stub user behind it. Each test begins in
 * startHome, which clears shared static state before building the home screen, so tests do not see
 * each other's dictionaries, view ids or open-screen flag. The card helper finds a product's row
 * by its index in AppConstants.viewIds on the grid, or in LibraryFolderFragment.bookIds inside a
 * folder. It picks between them by the action bar title. started builds whatever activity the last
 * tap asked for, and asked counts stub-server requests by prefix so tests can compare counts
 * before and after an action.
 */
package com.telraria.magicbox.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telraria.magicbox.library.Taps.layOut;
import static com.telraria.magicbox.library.Taps.tap;
import static com.telraria.magicbox.library.Taps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.stub.StubServer;
import com.telraria.magicbox.stub.StubSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderAndDescriptionTest {

    /**
     * Request prefix that asked matches to count completion calls; tests compare against a count
     * taken earlier rather than an absolute number.
     */
    private static final String COMPLETION = "POST /api/book/completion";
    /**
     * Built by startHome; card, list and onDevice all read through it, so it must exist before any
     * helper runs.
     */
    private HomeActivity home;

    @Before
    public void startHome() {
        // The server is started and the user signed in before the activity is built, so the home
        // screen comes up against both.
        StubServer.start();
        StubSignIn.signIn(RuntimeEnvironment.getApplication());
        // A static flag outlives one test, so it is reset to keep a description screen from an
        // earlier test from counting as open.
        FolderProductDescriptionActivity.activityOpen = false;
        // Clearing viewIds first means the wait below can only pass on ids that this run's home
        // screen adds.
        AppConstants.bookDataDictionary.clear();
        AppConstants.viewIds.clear();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Folder 1008 being listed is the sign that the grid is populated enough for card() to
        // find it.
        waitFor(() -> AppConstants.viewIds.contains("1008"));
    }

    @Test
    public void folderCardShowsTheFolderWhoseRowsActAndBackReturnsToTheGrid() {
        // Opening the folder changes the title away from "MagicBox", so from here card() looks ids
        // up in the folder's bookIds.
        tap(card("1008").findViewById(R.id.rootLayout));
        assertEquals("Science Folder", home.getSupportActionBar().getTitle());
        // Rows appear in this order, and card() relies on it because a row's position is its index
        // in bookIds.
        assertEquals(Arrays.asList("1009", "1010", "1011"), LibraryFolderFragment.bookIds);
        assertEquals("License expired", text(card("1010"), R.id.bookExpiryDateTextView));
        assertEquals("Expires in 20 Day(s)", text(card("1009"), R.id.bookExpiryDateTextView));

        tap(card("1009").findViewById(R.id.bookDownloadImageView));
        // Reads the database rather than the dictionary, so the wait ends only once extraction has
        // been persisted.
        waitFor(() -> DBConstants.dbHelper.getBookData("1009").isProductExtracted());
        assertEquals(View.INVISIBLE, card("1009").findViewById(R.id.progressTextView).getVisibility());

        home.onBackPressed();
        // Runs the work posted by the back press before the title and adapter are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MagicBox", home.getSupportActionBar().getTitle());
        // Back on the grid, every top-level id has a card again.
        assertEquals(AppConstants.viewIds.size(), list().getAdapter().getItemCount());
    }

    @Test
    public void folderRowUpdatesAndLosesItsBadge() {
        // Gives 1011 a newer content version ("0" to "1") with forceUpdate "false". The change is
        // saved before the folder opens, so its row is bound from this state and shows the update
        // badge.
        BookData bd = onDevice("1011");
        bd.contentVersion = "0";
        bd.newContentVersion = "1";
        bd.forceUpdate = "false";
        DBConstants.dbHelper.updateProduct(bd, false);
        tap(card("1008").findViewById(R.id.rootLayout));
        assertEquals(View.VISIBLE, card("1011").findViewById(R.id.mUpdateFrameLayout).getVisibility());
        tap(card("1011").findViewById(R.id.rootLayout));
        // Tapping a row that has an update starts it; the stored contentVersion reaching "1" marks
        // completion.
        waitFor(() -> "1".equals(DBConstants.dbHelper.getBookData("1011").contentVersion));
        assertEquals(View.GONE, card("1011").findViewById(R.id.mUpdateFrameLayout).getVisibility());
    }

    @Test
    public void folderProductDescriptionShowsTheDownloadLiveAndThenTheReading() {
        tap(card("1008").findViewById(R.id.rootLayout));
        // The info icon opens the folder variant of the description screen; started() builds it
        // from the requested intent.
        tap(card("1009").findViewById(R.id.bookInfoImageView));
        Activity screen = started();
        assertTrue(screen instanceof FolderProductDescriptionActivity);
        assertEquals("Rocks and Minerals", text(screen, R.id.product_title));
        assertEquals("What the ground is made of.", text(screen, R.id.textview_book_details));
        assertEquals("DOWNLOAD", text(screen, R.id.product_action_button));

        // The label and progress bar change synchronously on click, so they are checked before any
        // wait.
        screen.findViewById(R.id.product_action_button).performClick();
        assertEquals("CANCEL", text(screen, R.id.text_view_button));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar_layout).getVisibility());

        // A non-empty time-spent field shows the screen has left the download state and shows
        // reading progress instead.
        waitFor(() -> text(screen, R.id.textView_time_spent).length() > 0);
        assertEquals("RESUME READING", text(screen, R.id.text_view_button));
        assertEquals("42.5% completed", text(screen, R.id.textView_product_download_status));
        assertEquals("01:05", text(screen, R.id.textView_time_spent));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_archive).getVisibility());
    }

    @Test
    public void gridProductDescriptionDownloadsThroughTheGrid() {
        // A product on the grid opens the plain description screen, not the folder one.
        tap(card("1001").findViewById(R.id.bookInfoImageView));
        Activity screen = started();
        assertTrue(screen instanceof ProductDescriptionActivity);
        screen.findViewById(R.id.product_action_button).performClick();
        assertEquals("CANCEL", text(screen, R.id.text_view_button));
        waitFor(() -> text(screen, R.id.textView_time_spent).length() > 0);
        assertEquals("START READING", text(screen, R.id.product_action_button));
        assertEquals("00:10", text(screen, R.id.textView_time_spent));
        // Both the in-memory entry and the stored row must report extraction; the download updates
        // each of them.
        assertTrue(AppConstants.bookDataDictionary.get("1001").isProductExtracted());
        assertTrue(DBConstants.dbHelper.getBookData("1001").isProductExtracted());
    }

    @Test
    public void archiveAsksFirstAndArchivesThroughTheGrid() {
        // Makes 1004 downloaded first, because archiving needs content on the device.
        onDevice("1004");
        tap(card("1004").findViewById(R.id.bookInfoImageView));
        Activity screen = started();
        // Waits until the action button has a label before archiving, so the screen has finished
        // its first update.
        waitFor(() -> text(screen, R.id.product_action_button).length() > 0);

        tap(screen.findViewById(R.id.button_archive));
        // The negative button only dismisses; the product stays extracted in the database.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(DBConstants.dbHelper.getBookData("1004").isProductExtracted());

        tap(screen.findViewById(R.id.button_archive));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Archiving clears the stored path, unmarks the dictionary entry and empties the selection
        // set. It also returns the screen to DOWNLOAD with the archive button hidden.
        assertNull(DBConstants.dbHelper.getBookData("1004").productLocalPath);
        assertFalse(AppConstants.bookDataDictionary.get("1004").isProductExtracted());
        assertTrue(AppConstants.selectionLinkedHashSet.isEmpty());
        assertEquals("DOWNLOAD", text(screen, R.id.product_action_button));
        assertEquals(View.GONE, screen.findViewById(R.id.button_archive).getVisibility());
    }

    @Test
    public void textButtonSwapsItsLabelAsItStartsAndCancelsTheDownload() {
        // Saves 30% progress and refreshes, so the description opens as a partial download showing
        // "30% downloaded".
        BookData bd = AppConstants.bookDataDictionary.get("1002");
        bd.progress = 30;
        DBConstants.dbHelper.updateProduct(bd, false);
        home.refreshLibrary();
        tap(card("1002").findViewById(R.id.bookInfoImageView));
        Activity screen = started();
        assertEquals("DOWNLOAD", text(screen, R.id.text_view_button));
        assertEquals("30% downloaded", text(screen, R.id.textView_product_download_status));
        // Baseline count of content requests for 1002; the final wait expects exactly one more.
        int fetched = asked("GET /api/product/content/1002.zip");

        // A first click queues 1002 and shows CANCEL, and a second click removes it and restores
        // DOWNLOAD. The request made by the start still reaches the server.
        screen.findViewById(R.id.text_view_button).performClick();
        assertEquals("CANCEL", text(screen, R.id.text_view_button));
        assertTrue(AppConstants.productDownloads.contains("1002"));
        screen.findViewById(R.id.text_view_button).performClick();
        assertEquals("DOWNLOAD", text(screen, R.id.text_view_button));
        assertFalse(AppConstants.productDownloads.contains("1002"));
        waitFor(() -> asked("GET /api/product/content/1002.zip") == fetched + 1);
    }

    @Test
    public void forcedUpdateReturnsEarlyAndItsButtonUpdates() {
        // Puts 1016 and 1017 on the device at content version "1" with version "2" offered. Only
        // 1017 is set to an optional update; 1016 keeps its stored forceUpdate value, and the
        // assertions below treat that as forced.
        onDevice("1016").newContentVersion = "2";
        onDevice("1017").newContentVersion = "2";
        AppConstants.bookDataDictionary.get("1017").forceUpdate = "false";
        for (String id : new String[]{"1016", "1017"}) {
            AppConstants.bookDataDictionary.get(id).contentVersion = "1";
            DBConstants.dbHelper.updateProduct(AppConstants.bookDataDictionary.get(id), false);
        }
        // Baseline counts, taken before either description screen opens.
        int asked = asked(COMPLETION);
        int fetched = asked("GET /api/product/content/1016.zip");
        tap(card("1016").findViewById(R.id.bookInfoImageView));
        Activity forced = started();
        // A forced update replaces the action label with UPDATE and hides the text button.
        assertEquals("UPDATE", text(forced, R.id.product_action_button));
        assertEquals(View.VISIBLE, forced.findViewById(R.id.update_force_optional).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.text_view_button).getVisibility());
        // Clicking UPDATE queues 1016; the hidden text button is still clicked, and one more
        // content request for 1016 is then expected.
        forced.findViewById(R.id.product_action_button).performClick();
        assertTrue(AppConstants.productDownloads.contains("1016"));
        forced.findViewById(R.id.text_view_button).performClick();
        waitFor(() -> asked("GET /api/product/content/1016.zip") == fetched + 1);

        tap(card("1017").findViewById(R.id.bookInfoImageView));
        Activity optional = started();
        // The optional update still shows the normal START READING action alongside the update
        // control.
        waitFor(() -> text(optional, R.id.product_action_button).length() > 0);
        assertEquals("START READING", text(optional, R.id.product_action_button));
        assertEquals(View.VISIBLE, optional.findViewById(R.id.update_force_optional).getVisibility());
        // Exactly one new completion request is counted across both screens.
        assertEquals(asked + 1, asked(COMPLETION));
    }

    @Test
    public void completionShowsResumeOrStartForTheTypeAndTheTimeSpent() {
        // 1005 gets the watching wording ("RESUME WATCHING") and 1002 the reading wording; both
        // must be on the device.
        onDevice("1005");
        onDevice("1002");
        tap(card("1005").findViewById(R.id.bookInfoImageView));
        Activity video = started();
        waitFor(() -> text(video, R.id.textView_time_spent).length() > 0);
        assertEquals("RESUME WATCHING", text(video, R.id.product_action_button));
        assertEquals("25.0% completed", text(video, R.id.textView_product_download_status));
        assertEquals("00:12", text(video, R.id.textView_time_spent));

        tap(card("1002").findViewById(R.id.bookInfoImageView));
        Activity unread = started();
        waitFor(() -> text(unread, R.id.product_action_button).length() > 0);
        assertEquals("START READING", text(unread, R.id.product_action_button));
        // With no reading recorded for 1002, the time-spent row and the progress bar stay hidden.
        assertEquals(View.GONE, unread.findViewById(R.id.rl_time_spent).getVisibility());
        assertEquals(View.GONE, unread.findViewById(R.id.progress_bar_layout).getVisibility());
    }

    /** Puts content of the product on the device, as a finished download leaves it. */
    private BookData onDevice(String bookID) {
        // Prefers the dictionary entry so the test changes the same object the UI holds, and falls
        // back to the database for ids the dictionary lacks.
        BookData bd = AppConstants.bookDataDictionary.containsKey(bookID)
                ? AppConstants.bookDataDictionary.get(bookID) : DBConstants.dbHelper.getBookData(bookID);
        // mkdirs succeeds whether or not the folder already exists, so calling this twice for one
        // id is harmless.
        File folder = new File(AppConstants.basePackagePath + "/Products/" + bookID);
        folder.mkdirs();
        bd.productLocalPath = folder.getPath();
        bd.setProductExtracted("true");
        bd.progress = 100;
        // Saved first, then the library is refreshed, so cards rebind from the stored row.
        DBConstants.dbHelper.updateProduct(bd, false);
        home.refreshLibrary();
        return bd;
    }

    /** How many requests the stub server was asked that start so. */
    private static int asked(String request) {
        int count = 0;
        for (String asked : StubServer.asked()) {
            // Any request line beginning with the given text counts once, so a path prefix matches
            // however the line continues.
            count += asked.startsWith(request) ? 1 : 0;
        }
        return count;
    }

    private RecyclerView list() {
        RecyclerView list = home.findViewById(R.id.library_recycler_view);
        // Lays out the list before returning, so holders exist when card() asks for a position.
        layOut(list, 20000);
        return list;
    }

    private View card(String bookID) {
        // A "MagicBox" title means the grid is showing; any other title means a folder, and ids
        // are looked up in its bookIds.
        int position = (home.getSupportActionBar().getTitle().equals("MagicBox") ? AppConstants.viewIds
                : LibraryFolderFragment.bookIds).indexOf(bookID);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the last tap started, set up. */
    @SuppressWarnings("unchecked")
    private Activity started() {
        // Takes the next started intent off the shadow and builds that activity with the same
        // intent, so its extras arrive.
        Intent intent = shadowOf(home).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }


    /**
     * Clicks a button of the latest dialog, then idles the main looper so work posted by the click
     * runs before the caller asserts.
     */
    private static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object parent, int id) {
        // Accepts either an Activity or a View as the parent, so screens and cards share one
        // helper.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

}

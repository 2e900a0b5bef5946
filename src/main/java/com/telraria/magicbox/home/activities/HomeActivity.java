/*
 * Hosts the signed-in user's library. On creation it reads the tenant settings, sets up the
 * toolbar and font, attaches a single LibraryFragment, and has HomePresenter show the stored
 * library and then sync it. The presenter reports back through showSyncError and refreshLibrary.
 * checkThemeDownloadTask empties the static readerThemeInfoData queue on a background thread,
 * saving each theme to the reader database. Then, on the UI thread, it removes the tried entries,
 * refreshes the grid and checks again for themes queued meanwhile.
 */
package com.telraria.magicbox.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import br.com.mauker.materialsearchview.MaterialSearchView;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * The launcher: the home screen of a signed-in user, showing the user's library. Its toolbar menu
 * offers the About Us, Privacy Policy and Help screens as the tenant's UI settings say.
 */
public class HomeActivity extends BaseActivity {

    /** The running home screen. */
    public static Context context;
    /**
     * Static and reassigned on every onCreate, so it always points at the newest screen's view.
     */
    public static MaterialSearchView searchView;
    /** Whether the search field holds text (an open search with text stays open on taps). */
    public static boolean isTextAvailableOnSearch = false;
    /**
     * The reader themes queued for download, by theme ID, each with a product that is read in it
     * (NativeReaderDatabaseHandler.getThemesToUpdateForUser queues them).
     */
    public static HashMap<Integer, BookData> readerThemeInfoData = new HashMap<>();
    /**
     * Keeps a second download thread from starting; it is cleared only on the UI thread, once a
     * run ends.
     */
    private static boolean themeDownloadRunning = false;

    private static final String LIBRARY_FRAGMENT_TAG = "library";
    private LibraryFragment libraryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that code called during the rest of setup already sees this screen.
        context = this;
        setContentView(R.layout.activity_home);
        searchView = findViewById(R.id.search_view);
        // The tenant settings are read before the toolbar is set up and before onCreateOptionsMenu
        // reads the menu visibility flags.
        TenantUIManager.getInstance().parseTenantUISettingJSON(this);
        TenantSettingsManager.getInstance().parseTenantSettingJSON(this);
        setupToolbar(getString(R.string.app_name), false);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        // After a recreation, such as a rotation, the fragment manager restores the fragment
        // itself, so looking it up by tag reuses it instead of stacking a second one.
        libraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag(LIBRARY_FRAGMENT_TAG);
        if (libraryFragment == null) {
            libraryFragment = new LibraryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.library_container, libraryFragment, LIBRARY_FRAGMENT_TAG).commit();
        }
        HomePresenter homePresenter = new HomePresenter(this);
        // The stored library is shown first, so the grid is filled while the sync runs.
        homePresenter.showStoredLibrary();
        homePresenter.syncLibrary();
    }

    /**
     * Says that the library could not be synced (the stored one stays).
     */
    public void showSyncError() {
        Toast.makeText(this, R.string.library_sync_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebinds the library grid.
     */
    public void refreshLibrary() {
        // libraryFragment is set in onCreate, so this must not run before onCreate.
        libraryFragment.refreshAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        TenantUIManager tenantUIManager = TenantUIManager.getInstance();
        // Each item shows only when the tenant's UI settings turn it on.
        menu.findItem(R.id.action_about_us).setVisible(tenantUIManager.isAboutUsVisible());
        menu.findItem(R.id.action_privacy_policy).setVisible(tenantUIManager.isPrivacyPolicyVisible());
        menu.findItem(R.id.action_help).setVisible(tenantUIManager.isLocalHelpVisible());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about_us) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.action_privacy_policy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        } else if (id == R.id.action_help) {
            startActivity(new Intent(this, MobiHelpActivity.class));
        } else {
            // Items not handled here, such as the toolbar's home button, go to the base activity;
            // returning true for the handled ones ends the dispatch.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Downloads the reader themes queued in readerThemeInfoData, one after another, and stores
     * them in the reader's database. Each leaves the queue when tried (a failed one is queued
     * again by the next check of its product); themes queued meanwhile follow.
     */
    public void checkThemeDownloadTask() {
        // While a run is going this returns at once; the running one picks up newly queued themes
        // in its closing re-check.
        if (themeDownloadRunning || readerThemeInfoData.isEmpty()) {
            return;
        }
        themeDownloadRunning = true;
        // A snapshot, so the thread never reads the map while the UI thread changes it, and only
        // these entries are removed afterwards.
        final ArrayList<BookData> themes = new ArrayList<>(readerThemeInfoData.values());
        new Thread() {
            @Override
            public void run() {
                for (BookData bd : themes) {
                    try {
                        // The theme ID, version and stored token go as query parameters; for
                        // example, ID 7 and version 2 give "?themeId=7&version=2&token=" followed
                        // by the token.
                        HttpURLConnection connection = (HttpURLConnection) new URL(MagicBoxApp.getAppInstance().getWebConstantInstance().URL_READER_THEME
                                + "?themeId=" + bd.readerThemeId + "&version=" + bd.readerThemeVersion
                                + "&token=" + PersistenceManager.getLoginDetails("token")).openConnection();
                        // Any answer other than 200 is thrown into the catch, so nothing is stored
                        // for it.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IllegalStateException("HTTP " + connection.getResponseCode());
                        }
                        ByteArrayOutputStream theme = new ByteArrayOutputStream();
                        // try-with-resources closes the stream even when the copy fails.
                        try (InputStream in = connection.getInputStream()) {
                            AppUtil.copy(in, theme);
                        }
                        NativeReaderDatabaseHandler.getInstance(MagicBoxApp.appContext).insertReaderTheme(bd.readerThemeId,
                                bd.readerThemeVersion, theme.toString("UTF-8"));
                    } catch (Exception e) {
                        // A failed theme is only logged, and the loop goes on to the next one.
                        AppLogs.e("reader theme " + bd.readerThemeId, String.valueOf(e));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (BookData bd : themes) {
                            // Removal is by theme ID, so an entry queued under the same ID during
                            // this run is dropped as well.
                            readerThemeInfoData.remove(bd.readerThemeId);
                        }
                        // Cleared before the re-check so that the call below can start a new run.
                        themeDownloadRunning = false;
                        refreshLibrary();
                        // This repeats until a check finds the queue empty.
                        checkThemeDownloadTask();
                    }
                });
            }
        }.start();
    }
}

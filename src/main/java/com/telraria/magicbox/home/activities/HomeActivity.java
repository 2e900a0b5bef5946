package com.telraria.magicbox.home.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.fragments.LibraryFragment;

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
    public static MaterialSearchView searchView;
    /** Whether the search field holds text (an open search with text stays open on taps). */
    public static boolean isTextAvailableOnSearch = false;
    /** The reader themes on the device, by theme ID. */
    public static HashMap<Integer, BookData> readerThemeInfoData = new HashMap<>();

    private static final String LIBRARY_FRAGMENT_TAG = "library";
    private LibraryFragment libraryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_home);
        searchView = findViewById(R.id.search_view);
        TenantUIManager.getInstance().parseTenantUISettingJSON(this);
        TenantSettingsManager.getInstance().parseTenantSettingJSON(this);
        setupToolbar(getString(R.string.app_name), false);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        libraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag(LIBRARY_FRAGMENT_TAG);
        if (libraryFragment == null) {
            libraryFragment = new LibraryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.library_container, libraryFragment, LIBRARY_FRAGMENT_TAG).commit();
        }
        HomePresenter homePresenter = new HomePresenter(this);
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
        libraryFragment.refreshAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        TenantUIManager tenantUIManager = TenantUIManager.getInstance();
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
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

/*
 * Lets each screen install its layout's toolbar as the action bar and makes the toolbar's up arrow
 * behave like the back key.
 */
package com.telraria.magicbox.common.activity;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;

/**
 * The base of every screen: sets up the toolbar as the screen's action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The layout must already contain a Toolbar with id toolbar. When showBack is true, the up
     * arrow appears, and onOptionsItemSelected turns a tap on it into onBackPressed.
     */
    public void setupToolbar(String title, boolean showBack) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

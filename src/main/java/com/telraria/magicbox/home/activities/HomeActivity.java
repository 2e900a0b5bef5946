package com.telraria.magicbox.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * The launcher: the home screen of a signed-in user. Its toolbar menu offers the About Us,
 * Privacy Policy and Help screens as the tenant's UI settings say.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        TenantUIManager.getInstance().parseTenantUISettingJSON(this);
        setupToolbar(getString(R.string.app_name), false);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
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

/*
 * Signs in a stub user, starts the home screen, and checks that the About us, Privacy policy and
 * Help items in its toolbar menu end up visible.
 */
package com.telraria.magicbox.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.RuntimeEnvironment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.stub.StubSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Test
    public void tenantUiSettingsReadAtStartShowTheirEntriesInTheHomeMenu() {
        StubSignIn.signIn(RuntimeEnvironment.getApplication());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Runs the work that startup posts to the main thread, so the menu is read only after the
        // settings have been applied to it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The items are looked up on the toolbar's own menu, which is the one the home screen
        // fills.
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_about_us).isVisible());
        assertTrue(menu.findItem(R.id.action_privacy_policy).isVisible());
        assertTrue(menu.findItem(R.id.action_help).isVisible());
    }
}

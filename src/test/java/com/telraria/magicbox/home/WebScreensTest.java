/*
 * Tests the three web screens reached from the home menu's items. Each one is opened through the
 * same Intent that HomeActivity starts, so the screen receives whatever extras the home screen
 * adds. About us loads a link served by the stub and routes mailto, same-host and other-host
 * links. Privacy policy loads a page bundled in the app's assets. Help fills the signed-in user
 * into a bundled page and lets Back walk its history. follow() hands a URL to the screen's
 * WebViewClient. assertPageLoadsLeaveNoThread checks that finished page loads leave no executor
 * threads alive.
 */
package com.telraria.magicbox.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.AboutUsActivity;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.activities.MobiHelpActivity;
import com.telraria.magicbox.home.activities.PrivacyPolicyActivity;
import com.telraria.magicbox.stub.StubSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** Starts the app as a user does, then opens the screen that the home menu's item opens. */
    private <T extends Activity> T openFromHome(int menuItem, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the startup work posted to the main thread finish, so the menu items exist and are
        // visible before one is triggered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuItem, 0);
        // The Intent the home screen fired is reused to build the screen, so any extras it carries
        // reach the activity.
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Returns true when the client handles the URL itself instead of letting the web view load it.
     */
    private static boolean follow(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void aboutUsLoadsTheTenantLinkAndSortsLinks() {
        StubSignIn.signIn(RuntimeEnvironment.getApplication());
        AboutUsActivity about = openFromHome(R.id.action_about_us, AboutUsActivity.class);
        WebView webView = about.privacyPolicyWebView;
        assertEquals("http://localhost:8931/about", shadowOf(webView).getLastLoadedUrl());

        // The address before "?" goes into EXTRA_EMAIL, subject into EXTRA_SUBJECT, body into
        // EXTRA_TEXT and cc into EXTRA_CC, all on an ACTION_SEND intent.
        assertTrue(follow(webView, "mailto:help@magicbox.example?subject=Hi&body=Text&cc=boss@magicbox.example"));
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("help@magicbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("boss@magicbox.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);

        // A link on the stub's own host loads inside the web view, so no activity is started.
        follow(webView, "http://localhost:8931/team");
        assertEquals("http://localhost:8931/team", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(about).getNextStartedActivity());

        // A link to any other host is handed to an ACTION_VIEW intent.
        follow(webView, "https://elsewhere.example/page");
        Intent outside = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());

        // With activity checking on, startActivity fails when nothing resolves the intent. The
        // screen then shows the toast telling the user that no mail app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        follow(webView, "mailto:help@magicbox.example");
        assertEquals(about.getString(R.string.gmail_not_install_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyFallsBackToTheBundledPage() {
        StubSignIn.signIn(RuntimeEnvironment.getApplication());
        PrivacyPolicyActivity privacy = openFromHome(R.id.action_privacy_policy, PrivacyPolicyActivity.class);
        WebView webView = privacy.privacyPolicyWebView;
        assertEquals("file:///android_asset/PrivacyHtml/privacy-policy.html", shadowOf(webView).getLastLoadedUrl());
        follow(webView, "https://elsewhere.example/terms");
        assertEquals(Intent.ACTION_VIEW, shadowOf(privacy).getNextStartedActivity().getAction());
        assertPageLoadsLeaveNoThread(webView);
    }

    @Test
    public void helpFillsTheUserIntoTheBundledPageAndBackWalksItsHistory() throws Exception {
        StubSignIn.signIn(RuntimeEnvironment.getApplication());
        MobiHelpActivity help = openFromHome(R.id.action_help, MobiHelpActivity.class);
        // The help page is passed in as data, not as a URL, so its HTML is read from the last
        // loadData call.
        String page = shadowOf(help.helpWebView).getLastLoadData().data;
        assertTrue(page.contains("Hello Robin Reader (reader@magicbox.example)"));
        assertTrue(page.contains("welcome to MagicBox support"));
        // With the default stub user, the page's link includes this flag.
        assertTrue(page.contains("&disable[requester]=true"));

        follow(help.helpWebView, "http://localhost:8931/support");
        assertEquals("http://localhost:8931/support", shadowOf(help.helpWebView).getLastLoadedUrl());
        // the shadow keeps no history of its own: record the two pages a real web view would hold
        shadowOf(help.helpWebView).pushEntryToHistory("data:help");
        shadowOf(help.helpWebView).pushEntryToHistory("http://localhost:8931/support");
        // With two history entries, the first Back goes back one page and the screen stays open.
        // The second Back has no earlier page left, so it finishes the screen.
        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(help.isFinishing());
        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());

        // Only userName changes here. The bracketed name follows it, and the requester flag is no
        // longer added.
        JSONObject user = StubSignIn.user().put("userName", "robin.reader");
        StubSignIn.signIn(RuntimeEnvironment.getApplication(), user);
        // The screen is built directly, without the home screen, so it reads the new sign-in when
        // it is created.
        MobiHelpActivity plainNameHelp = Robolectric.buildActivity(MobiHelpActivity.class).setup().get();
        page = shadowOf(plainNameHelp.helpWebView).getLastLoadData().data;
        assertTrue(page.contains("(robin.reader)"));
        assertFalse(page.contains("&disable[requester]=true"));
        assertPageLoadsLeaveNoThread(plainNameHelp.helpWebView);
    }

    /** Finishes three page loads, then runs what they scheduled: no executor thread stays behind. */
    private static void assertPageLoadsLeaveNoThread(WebView webView) {
        long before = executorThreads();
        for (int i = 0; i < 3; i++) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8931/page" + i);
        }
        // Advances main-looper time by 2 s, so any delayed work scheduled by the three page loads
        // runs before the threads are counted again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(before, executorThreads());
    }

    /** Live threads of the executors that Executors builds, by the name their factory gives. */
    private static long executorThreads() {
        // Executors' default thread factory names its threads "pool-N-thread-M". The count covers
        // every live thread in the JVM, which is why it is compared with a count taken just before
        // the loads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("pool-")).count();
    }
}

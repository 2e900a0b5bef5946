/*
 * Shows the bundled help page in a WebView, filled in with the signed-in user's details. onCreate
 * finds the views through init and configures the WebView. It then reads assets/html/help.html,
 * replaces placeholders with values from PersistenceManager and AppConstants, and loads the result
 * as inline HTML. The inner WebViewController keeps every link inside the same WebView and shows
 * the progress bar when a page starts; the activity's hideProgressDialog hides it when the page
 * finishes. onKeyDown walks back through the WebView history before it closes the activity.
 */
package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.validation.ValidationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import me.anwarshahriar.calligrapher.Calligrapher;

public class MobiHelpActivity extends BaseActivity {

    public WebView helpWebView;
    private ProgressBar progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(getResources().getString(R.string.title_activity_help), true);
        // init must come first, because the settings below dereference helpWebView, which init
        // assigns.
        init();
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        helpWebView.getSettings().setAllowFileAccess(true);
        // From here on, every page start and finish, including the inline load below, goes through
        // WebViewController.
        helpWebView.setWebViewClient(new WebViewController(this));
        StringBuilder htmlFormString = new StringBuilder();
        try {
            InputStream is = this.getAssets().open("html/help.html");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            // readLine strips line terminators and the loop adds none, so the asset's lines are
            // joined with no separators.
            while ((line = reader.readLine()) != null) {
                htmlFormString.append(line);
            }
            reader.close();
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String modifiedHtml ="";
        // String.replace swaps every occurrence of a placeholder, so a template naming <username>
        // twice gets the stored user name in both places.
        modifiedHtml = htmlFormString.toString().replace("<username>",PersistenceManager.getLoginDetails("userName"));
        // When the stored user name is not a valid email, every "&disable[requester]=true"
        // fragment is removed from the template. A valid email leaves the fragment in place.
        if(!ValidationUtil.isValidEmail( PersistenceManager.getLoginDetails("userName"))) {
            modifiedHtml = modifiedHtml.replace("&disable[requester]=true", "");
        }
        modifiedHtml = modifiedHtml.replace("<customerName>",AppConstants.CUSTOMER_NAME);
        // The full name is built as first name, one space, then last name.
        modifiedHtml = modifiedHtml.replace("<fullname>",(PersistenceManager.getLoginDetails("firstName")+" "+(PersistenceManager.getLoginDetails("lastName"))));
        // The MIME type names the charset, so text decoded as UTF-8 above displays as read.
        helpWebView.loadData(modifiedHtml, "text/html; charset=utf-8", "UTF-8");
        // Consumes long presses, so the WebView's default long-press handling does not run.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Called from WebViewController.onPageFinished. INVISIBLE keeps the bar's layout space.
     */
    private void hideProgressDialog() {
        try {
            progressDialog.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Labels whichever of the first two toolbar children is an AppCompatImageButton as the
        // back button, checking the first child first.
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }

        progressDialog = (ProgressBar) findViewById(R.id.progressor);
        // In the activity_help layout, the WebView's id is privacyPolicyWebView.
        helpWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of BACK is handled. It steps back one page in the WebView
        // history when possible and otherwise finishes the activity; returning true stops the
        // default back handling in both cases.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (helpWebView.canGoBack()) {
                helpWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        // All other keys, and BACK key-ups, get the default handling.
        return super.onKeyDown(keyCode, event);
    }


    public class WebViewController extends WebViewClient {
        private Activity mActivity = null;
        public WebViewController(Activity activity) {
            mActivity = activity;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on each page start, including the first load of the inline HTML.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The outer activity's hideProgressDialog hides the spinner for each finished page.
            hideProgressDialog();
            if(PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("magic")) {
                String modifiedHtml ="";
                StringBuilder htmlFormString = new StringBuilder();
                try {
                    InputStream is = MobiHelpActivity.this.getAssets().open("html/help.html");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        htmlFormString.append(line);
                    }
                    reader.close();
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                modifiedHtml = htmlFormString.toString().replace("<username>", PersistenceManager.getLoginDetails("userName"));
                if (!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName"))) {
                    modifiedHtml = modifiedHtml.replace("&disable[requester]=true", "");
                }
                modifiedHtml = modifiedHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME);
                modifiedHtml = modifiedHtml.replace("<fullname>", (PersistenceManager.getLoginDetails("firstName") + " " + (PersistenceManager.getLoginDetails("lastName"))));
                Log.e("modifiedHtml",modifiedHtml);

            }
            try {
                // The toolbar is looked up from the enclosing activity. Any exception while
                // building or posting the runnable is caught and logged below.
                final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                Runnable r = new Runnable() {
                    public void run() {

                        // Sends a focus event to whichever of the first two toolbar children is
                        // the title text view, so screen readers announce the title after the page
                        // loads.
                        if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        } else if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                };

                // Runs once, half a second from now, on the UI thread
                toolbar.postDelayed(r, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * To setting progress bar when page is loading
         */
        private void showProgressDialog() {
            try {
                // progressDialog is the outer activity's field. It is assigned in init, which
                // onCreate runs before installing this client.
                progressDialog.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

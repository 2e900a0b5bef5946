/*
 * Shows the tenant's privacy policy page in a WebView. onCreate sets the font and toolbar and then
 * calls init. init labels the back button, configures the WebView through settingWebView and loads
 * the privacy-policy URL from TenantUIManager. The inner WebViewController sends each link to a
 * mail composer, to the same WebView for the policy's host, or to an outside app. It also shows
 * and hides the progress bar and, once a page finishes, moves accessibility focus to the toolbar
 * title.
 */
package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.home.interfaces.PrivacyPolicyJSInterface;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * PrivacyPolicyActivity loads privacy policy URL in webview
 */
public class PrivacyPolicyActivity extends BaseActivity {

    public WebView privacyPolicyWebView;
    private ProgressBar progressDialog;
    private ProgressDialog loader;
    private ImageButton toolbar_back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        setupToolbar(getResources().getString(R.string.title_activity_privacy_policy), true);

        init();

    }

    public void init() {
        // The outer try logs any setup failure; fields after the failing step, such as
        // progressDialog, then stay unassigned.
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            try {
                // The back button is expected to be the toolbar's second child. If that child is
                // missing or not an ImageButton, the cast or call throws and the inner catch logs
                // it, so WebView setup still goes ahead.
                toolbar_back = (ImageButton) toolbar.getChildAt(1);
                toolbar_back.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
            } catch (Exception e) {
                e.printStackTrace();
            }

            privacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
            // Must follow the lookup above, because it dereferences privacyPolicyWebView, and must
            // precede the load so the first page uses these settings and this client.
            settingWebView();
            privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getPrivacyPolicyURL());
            privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // The spinner is looked up after loading has started, and only WebViewController shows
            // or hides it.
            progressDialog = (ProgressBar) findViewById(R.id.progressor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void settingWebView(){
        privacyPolicyWebView.getSettings().setBuiltInZoomControls(false);
        privacyPolicyWebView.getSettings().setDefaultTextEncodingName("utf-8");
        privacyPolicyWebView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport together with overview mode lays the page out at its declared width, then
        // zooms out to fit the screen.
        privacyPolicyWebView.getSettings().setUseWideViewPort(true);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.getSettings().setDomStorageEnabled(true);
        privacyPolicyWebView.getSettings().setAllowContentAccess(true);
        privacyPolicyWebView.getSettings().setAllowFileAccess(true);
        privacyPolicyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Web contents debugging is enabled only when the app's flags include FLAG_DEBUGGABLE, and
        // it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21; older devices keep their platform
            // default.
            privacyPolicyWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Scripts in file-URL pages may not read other file URLs or any other origin, even though
        // file access is on.
        privacyPolicyWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        privacyPolicyWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        privacyPolicyWebView.getSettings().setLoadsImagesAutomatically(true);
        // Page scripts reach a PrivacyPolicyJSInterface bound to this activity under the global
        // name JS_INTERFACE.
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
    }
    /**
     * WebViewController extends WebViewClient  : Emulates shouldOverrideUrlLoading(WebView, String)
     * for overriding the default behavior of loading  link URLs into a WebView.
     */
    public class WebViewController extends WebViewClient {
        private Activity mActivity = null;

        WebViewController(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if(url.startsWith("mailto:")) {
                if(mActivity != null) {
                    MailTo mt = MailTo.parse(url);
                    newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    webView.reload();
                    return true;
                }
            } else if (isPageHost(url, TenantUIManager.getInstance().getPrivacyPolicyURL())) {
                webView.loadUrl(url);
            } else {
                try {
                    webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * Compares hosts ignoring case, so hosts that differ only in letter case match. A URL with
         * no host, such as an opaque data: URI, gets a null host and returns false.
         */
        private boolean isPageHost(String url, String pageUrl) {
            if (url == null || pageUrl == null) {
                return false;
            }
            String host = Uri.parse(url).getHost();
            String pageHost = Uri.parse(pageUrl).getHost();
            return host != null && host.equalsIgnoreCase(pageHost);
        }

        /**
         * newEmailIntent starts new activity for  the new mail Intent.
         */
        private void newEmailIntent(Activity activity, String addresses, String subject, String body, String cc) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822") ;
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            // EXTRA_EMAIL and EXTRA_CC take String arrays, so each MailTo field becomes a
            // one-element array.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});
            i.putExtra(Intent.EXTRA_CC, new String[]{cc});
            try {
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // If no app handles the intent, a long toast replaces the exception.
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every navigation, including the reload after a mailto link.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner before posting the focus event.
            hideProgressDialog();
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // the title is the toolbar's first child when the back button is its second
            title = (TextView) (toolbar.getChildAt(1) instanceof TextView ? toolbar.getChildAt(1) : toolbar.getChildAt(0));
            // title is stored in the activity field so the runnable, which fires after this
            // callback returns, can reach it.
            Runnable r = new Runnable() {
                public void run() {
                    title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            // Runs once, a second from now, on the UI thread
            title.postDelayed(r, 1000);
        }

        /**
         * To hide the progress bar
         */
        private void hideProgressDialog() {
            // INVISIBLE keeps the bar's layout space, so the page does not shift when the bar
            // hides.
            try {
                progressDialog.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * To setting progress bar when page is loading
         */
        private void showProgressDialog() {
            try {
                progressDialog.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

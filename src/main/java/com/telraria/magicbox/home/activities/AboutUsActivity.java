/*
 * Shows the tenant's about-us page in a WebView and controls where its links go. onCreate calls
 * init to find the views and start a first load. It then calls settingWebView to apply the full
 * WebView configuration and attach a JavaScript bridge, and loads the about-us URL from
 * TenantUIManager again. The inner WebViewController decides for each link whether to open a mail
 * composer, stay in the WebView for the same host, or hand the link to another app. It also shows
 * and hides the shared progress bar as pages start and finish.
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

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.home.interfaces.PrivacyPolicyJSInterface;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * AboutUsActivity loads the about-us URL in webview
 */
public class AboutUsActivity extends BaseActivity {

    public WebView privacyPolicyWebView;
    /**
     * Spinner shown while a page loads. It is a ProgressBar despite its name, found in init and
     * made visible or invisible by WebViewController.
     */
    private ProgressBar progressDialog;
    private ProgressDialog loader;
    private ImageButton toolbar_back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar(getResources().getString(R.string.title_activity_about_us), true);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        // init must run before settingWebView, because settingWebView dereferences
        // privacyPolicyWebView, which init assigns from the layout.
        init();
        settingWebView();
        // This load comes after settingWebView, so it runs with the complete settings and with the
        // client that settingWebView installed.
        privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getAboutUsURL());
    }

    public void settingWebView(){
        privacyPolicyWebView.getSettings().setBuiltInZoomControls(false);
        privacyPolicyWebView.getSettings().setDefaultTextEncodingName("utf-8");
        privacyPolicyWebView.getSettings().setLoadWithOverviewMode(true);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.getSettings().setDomStorageEnabled(true);
        privacyPolicyWebView.getSettings().setAllowContentAccess(true);
        privacyPolicyWebView.getSettings().setAllowFileAccess(true);
        privacyPolicyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of web contents is on only when the app's ApplicationInfo carries
        // FLAG_DEBUGGABLE; the bitwise AND is nonzero exactly for debuggable builds. The setting
        // applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // setMixedContentMode exists only from API 21, so older devices skip this call and keep
        // their platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            privacyPolicyWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Although file access is allowed above, scripts in pages loaded from file URLs may not
        // read other file URLs or any other origin.
        privacyPolicyWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        privacyPolicyWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        privacyPolicyWebView.getSettings().setLoadsImagesAutomatically(true);
        // Page scripts reach a PrivacyPolicyJSInterface bound to this activity under the global
        // name JS_INTERFACE.
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        // Replaces the client set in init, so the controller created here handles links and
        // progress from now on.
        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
    }

    public void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The back button may be either of the toolbar's first two children. The first that is an
        // AppCompatImageButton gets the accessibility label; if neither is one, nothing is
        // labelled.
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }

        privacyPolicyWebView = (WebView)findViewById(R.id.privacyPolicyWebView);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
        privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getAboutUsURL());
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The spinner is looked up after the first load has started. It starts visible, and
        // WebViewController hides it when a page finishes.
        progressDialog = (ProgressBar)findViewById(R.id.progressor);
        try {
            progressDialog.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebViewController extends WebViewClient  : Emulates shouldOverrideUrlLoading(WebView, String)
     * for overriding the default behavior of loading  link URLs into a WebView.
     */
    public class WebViewController extends WebViewClient {
        /**
         * Activity used to launch the mail composer and to show the toast. When it is null, mailto
         * links are consumed with no action.
         */
        private Activity mActivity = null;

        public WebViewController(Activity activity) {
            mActivity = activity;
        }

        /**
         * Every branch returns true, so the WebView never loads a link on its own. Mailto links
         * open a composer and then reload the current page. Links whose host matches the about-us
         * URL are loaded here explicitly. Any other link goes to an ACTION_VIEW intent, and a
         * missing handler is only logged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if(url.startsWith("mailto:")) {
                if(mActivity != null) {
                    MailTo mt = MailTo.parse(url);
                    newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    webView.reload();
                    return true;
                }
            } else if (isPageHost(url, TenantUIManager.getInstance().getAboutUsURL())) {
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
         * Compares hosts ignoring case, so two https URLs whose hosts differ only in letter case
         * match. An opaque URI such as a data: URL has a null host, so it returns false and is
         * sent to an external app.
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
            // The message/rfc822 type directs the intent to apps that handle email messages.
            i.setType("message/rfc822") ;
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            // EXTRA_EMAIL and EXTRA_CC take String arrays, so each field is wrapped as a
            // one-element array. The whole to string from MailTo stays a single element even if it
            // lists several addresses.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});
            i.putExtra(Intent.EXTRA_CC, new String[]{cc});
            try {
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the intent, a long toast informs the user instead of the
                // exception escaping the WebView callback.
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every navigation, including the reload after a mailto link and loads started
            // from shouldOverrideUrlLoading.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                Runnable r = new Runnable() {
                    public void run() {

                        // The title view may be either of the first two toolbar children. Sending
                        // it a focus event moves screen-reader attention to the title once the
                        // page has loaded.
                        if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        } else if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                };

                // Runs once, half a second from now, on the UI thread
                toolbar.postDelayed(r, 500);
                hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * To hide the progress bar
         */
        private void hideProgressDialog() {
            try {
                // INVISIBLE keeps the bar's layout space, so the surrounding layout does not shift
                // when the bar hides.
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

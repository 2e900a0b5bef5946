package com.telraria.magicbox.homework.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * Shows an assessment in the assessment player, the server's page for the assessment, its
 * question and the tenant's player version. For course content ("isKeaCourse" "true") the page
 * ends above the host's bottom bar ("footerHeight", in pixels).
 */
public class AssignmentFragment extends Fragment {

    private WebView assessmentWebView;
    private String assessmentUrl;

    /** The form the system uses when it restores the fragment. */
    public AssignmentFragment() {
    }

    /**
     * activity is the screen that hosts the fragment; the fragment reaches it through getActivity
     * once added.
     */
    public AssignmentFragment(Activity activity) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assignment, container, false);
        assessmentWebView = view.findViewById(R.id.assessment_web_view);
        assessmentWebView.getSettings().setJavaScriptEnabled(true);
        assessmentWebView.getSettings().setDomStorageEnabled(true);
        assessmentWebView.setWebViewClient(new WebViewClient());
        if (getArguments() != null && "true".equals(getArguments().getString("isKeaCourse"))) {
            ((ViewGroup.MarginLayoutParams) assessmentWebView.getLayoutParams()).bottomMargin =
                    Integer.parseInt(getArguments().getString("footerHeight", "0"));
        }
        if (assessmentUrl != null) {
            assessmentWebView.loadUrl(assessmentUrl);
        }
        return view;
    }

    /**
     * Shows the assessment; called before the view exists, the page loads when it is made.
     */
    public void showAssessmentView(String assessmentID, String questionID) {
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        assessmentUrl = webConstant.URL_ASSESSMENT_PLAYER + "?assessmentId=" + assessmentID + "&questionId=" + questionID
                + "&playerVersion=" + TenantUIManager.getInstance().getAssessmentPlayerVersion()
                + "&token=" + PersistenceManager.getLoginDetails("token");
        if (assessmentWebView != null) {
            assessmentWebView.loadUrl(assessmentUrl);
        }
    }
}

/*
 * Sends one POST per getData call, with the request as the body and the stored login token in the
 * query string. It picks the URL by task code, and onResponse passes the parsed answer to deliver.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;

/**
 * Asks for the assessments of a product (params[0], an AssessmentHotspotDownloadRequest): its
 * hotspots for task code 12, its questions for 50. The answer goes to the listener, which checks
 * its code.
 */
public class AssessmentHotspotDownloadService extends WebService {

    public AssessmentHotspotDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        // params[0] must be an AssessmentHotspotDownloadRequest; any other type throws
        // ClassCastException.
        AssessmentHotspotDownloadRequest request = (AssessmentHotspotDownloadRequest) params[0];

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

        // When no URL set exists, nothing is sent and the listener hears nothing.
        if (webConstantInstance != null) {
            // Only the questions code selects the questions URL; every other task code falls back
            // to the hotspots URL.
            String url = taskCode == WebManager.ASSESSMENT_QUESTIONS_DOWNLOAD ? webConstantInstance.URL_ASSESSMENT_QUESTIONS : webConstantInstance.URL_ASSESSMENT_HOTSPOTS;
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST, url + "?token=" + PersistenceManager.getLoginDetails("token"), request, AssessmentHotspotDownloadResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object object) {
        deliver((AssessmentHotspotDownloadResponse) object);
    }
}

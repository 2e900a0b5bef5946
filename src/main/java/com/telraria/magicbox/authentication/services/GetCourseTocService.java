/*
 * Builds a GET URL from the course ID and the stored login token and sends it with the shared
 * headers and no body. The parsed GetCourseTocResponse then goes to deliver.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.GetCourseTocResponse;

/**
 * Asks for the table of contents of the course params[0] (its course ID). The answer, the course
 * or the server's error, goes to the listener as it is.
 */
public class GetCourseTocService extends WebService {

    public GetCourseTocService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        // params[0] must be a String; any other type throws ClassCastException.
        String courseId = (String) params[0];

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

        if (webConstantInstance != null) {
            // courseId is appended as given, without encoding, so it must already be valid in a
            // query string; course 42 gives "…?courseId=42&token=<token>".
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, webConstantInstance.URL_GET_COURSE_TOC + "?courseId=" + courseId + "&token=" + PersistenceManager.getLoginDetails("token"), null, GetCourseTocResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object object) {
        deliver((GetCourseTocResponse) object);
    }
}

/*
 * Posts the request as JSON to the completion address, with the stored login token as a query
 * parameter, and passes the parsed answer on through the base class's deliver. Only params[0] is
 * read. It must be an AnalyseBookCompletionRequest, or the cast throws ClassCastException before
 * anything is sent.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;

/**
 * Asks the server how much of a book (AnalyseBookCompletionRequest) the signed-in user has
 * completed and how long they spent on it; the answer is an AnalyseBookCompletionResponse.
 */
public class AnalyseBookCompletionService extends WebService {

    public AnalyseBookCompletionService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        AnalyseBookCompletionRequest request = (AnalyseBookCompletionRequest) params[0];

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

        // With no web constants, nothing is sent and getData just returns.
        if (webConstantInstance != null) {
            // The answer is parsed into AnalyseBookCompletionResponse, so the server's field names
            // must match that class's serialized names.
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST, webConstantInstance.URL_ANALYSE_BOOK_COMPLETION + "?token=" + PersistenceManager.getLoginDetails("token"), request, AnalyseBookCompletionResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object object) {
        // The object is the parsed response of the class named in the request, so this cast holds
        // for answers to this service.
        deliver((AnalyseBookCompletionResponse) object);
    }
}

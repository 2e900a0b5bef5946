package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Asks for a new token for the signed-in user, who proves who they are with their API access
 * token. A new token is stored as the user's token before the listener hears of it; an answer
 * with the server's error goes to the listener as it is.
 */
public class GetTokenService extends WebService {

    public GetTokenService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

        if (webConstantInstance != null) {
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, webConstantInstance.URL_GET_TOKEN + "?username=" + PersistenceManager.getLoginDetails("userName") + "&apiAccessToken=" + PersistenceManager.getUserLoginDetails("apiAccessToken"), null, GetTokenResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object object) {
        GetTokenResponse response = (GetTokenResponse) object;
        if (!AppUtil.isObjectEmpty(response) && response.error == null && response.access_token != null) {
            PersistenceManager.setLoginDetails("token", response.access_token);
        }
        // An answer with neither a token nor an error could not be read.
        deliver(!AppUtil.isObjectEmpty(response) && (response.error != null || response.access_token != null) ? response : null);
    }
}

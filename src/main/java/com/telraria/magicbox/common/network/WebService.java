package com.telraria.magicbox.common.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * One server job. getData sends its request with this service as the listener and the error
 * listener; onResponse reads the answer and tells serviceListener. A request that fails on the
 * way reaches serviceListener.onServiceError with errorType 3 when the server refused the token
 * (HTTP 401), 1 otherwise.
 */
public abstract class WebService implements Response.Listener<Object>, Response.ErrorListener {

    private static final int HTTP_UNAUTHORIZED = 401;
    public static final int ERROR_TYPE_GENERAL = 1;
    public static final int ERROR_TYPE_TOKEN_REFUSED = 3;

    public int taskCode;
    public WebServiceListener serviceListener;
    public String tag;

    public WebService(int taskCode, WebServiceListener serviceListener) {
        this.taskCode = taskCode;
        this.serviceListener = serviceListener;
        this.tag = getClass().getSimpleName();
    }

    public abstract void getData(Object... params);

    @Override
    public abstract void onResponse(Object object);

    @Override
    public void onErrorResponse(VolleyError error) {
        AppLogs.e(tag, "request failed: " + error);
        boolean tokenRefused = error.networkResponse != null && error.networkResponse.statusCode == HTTP_UNAUTHORIZED;
        if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode,
                    tokenRefused ? ERROR_TYPE_TOKEN_REFUSED : ERROR_TYPE_GENERAL);
        }
    }

    /**
     * Hands an answer the service could read to the listener as a success, and an empty one
     * (null) as error_tech.
     */
    protected void deliver(MasterResponse response) {
        if (serviceListener == null) {
            return;
        }
        if (!AppUtil.isObjectEmpty(response)) {
            serviceListener.onServiceSuccess(response, taskCode);
        } else {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, ERROR_TYPE_GENERAL);
        }
    }
}

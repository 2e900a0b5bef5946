/*
 * Sends a product activation request and reports the outcome to a WebServiceListener. getData
 * posts the request with the stored login token in the query string, and passes this object as the
 * reply handler so the answer arrives in onResponse. Only licensing codes 200, 778, 779 and 781
 * count as success.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ActivateProductRequest;
import com.telraria.magicbox.authentication.model.ActivateProductResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

public class ActivateProductService extends WebService {

    public ActivateProductService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        // The first argument must be an ActivateProductRequest, or this line throws before
        // anything is sent.
        ActivateProductRequest request = (ActivateProductRequest) params[0];

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

        // When the web constants are not loaded, no request goes out and the listener never gets a
        // callback.
        if (webConstantInstance != null) {
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(1, webConstantInstance.URL_ACTIVATE_PRODUCT + "?token="+PersistenceManager.getLoginDetails("token"),request,ActivateProductResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object object) {
        try {
            ActivateProductResponse response = (ActivateProductResponse) object;

            // Because && binds tighter than ||, the 781 test is not covered by the emptiness and
            // null checks; it is evaluated on its own whenever the grouped checks are false.
            if (!AppUtil.isObjectEmpty(response) && response != null && (response.licensingSrvRes.code==200 || response.licensingSrvRes.code==779 || response.licensingSrvRes.code==778) || response.licensingSrvRes.code==781) {

                if (serviceListener != null) {
                    serviceListener.onServiceSuccess(response, taskCode);
                }

            } else {
                if (serviceListener != null)
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
            }
        } catch (Exception e) {
            // Any exception here, such as a ClassCastException or a null licensingSrvRes, ends in
            // the same generic error as a rejected code, with error type 1.
            e.printStackTrace();
            if (serviceListener != null)
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
        }
    }
}

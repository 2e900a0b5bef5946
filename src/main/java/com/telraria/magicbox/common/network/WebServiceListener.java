package com.telraria.magicbox.common.network;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;

/**
 * Hears how a WebService ends. requestCode is the task code the service was made with; errorType 3
 * means the server refused the user's token.
 */
public interface WebServiceListener {

    void onServiceBegin(int requestCode);

    void onServiceSuccess(MasterResponse response, int requestCode);

    void onServiceError(String error, int requestCode, int errorType);

    void onValidationError(ValidationError[] errors, int requestCode);
}

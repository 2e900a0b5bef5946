/*
 * Starts the analyse-book-completion request through WebManager with itself as the listener, then
 * passes the callbacks on to the view. Progress is shown when the service begins and hidden on
 * success or error. Only a success with the ANALYSE_BOOK_COMPLETION code is cast and sent to
 * showBookCompletionData. Any other code just hides progress, and errors show their message text.
 */
package com.telraria.magicbox.library.presenter;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;

/**
 * Asks the server for the user's reading of the described product and hands it to the screen.
 */
public class ProductDescriptionPresenter implements WebServiceListener {

    private ProductDescriptionContract.View view;

    public ProductDescriptionPresenter(ProductDescriptionContract.View view) {
        this.view = view;
    }

    public void callAnalyseBookCompletionWebService(AnalyseBookCompletionRequest bookCompletionRequest) {
        WebManager.getService(WebManager.ANALYSE_BOOK_COMPLETION, this).getData(bookCompletionRequest);
    }

    @Override
    public void onServiceBegin(int requestCode) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        view.hideProgress();
        if (requestCode == WebManager.ANALYSE_BOOK_COMPLETION) {
            // The cast depends on the request code: the service started for this code delivers an
            // AnalyseBookCompletionResponse.
            AnalyseBookCompletionResponse completion = (AnalyseBookCompletionResponse) response;
            view.showBookCompletionData(completion.completedPercentage, completion.timeSpentSeconds);
        }
    }

    @Override
    public void onServiceError(String error, int code, int errorType) {
        view.hideProgress();
        view.showError(error);
    }

    @Override
    public void onValidationError(ValidationError[] errors, int requestCode) {
    }
}

package com.telraria.magicbox.library.contract;

/**
 * Contract between a product description screen and its presenter.
 */
public interface ProductDescriptionContract {

    interface View {
        void showProgress();
        void hideProgress();
        void showError(String message);
        void showDialogMessage(int title, int message);
        void refreshAdapter();
        /**
         * The user's reading of the product: the percent completed and the seconds spent on it.
         */
        void showBookCompletionData(double completedPercentage, int timeSpentSeconds);
        void showAnnotationBar(boolean b, int intProgress, int noOfBookmarks, int timeSpentFilesCheck);
    }

}

/*
 * Pairs a view and a presenter for the course table-of-contents screen: the presenter loads data
 * by course id or locale, and the view receives the parsed model, progress, messages and errors.
 */
package com.telraria.magicbox.library.contract;

import com.telraria.magicbox.library.model.CourseTocModel;

import java.util.List;

public interface CourseTocContract {

    interface View {
        void onGetCourseTocSuccess(CourseTocModel courseTocModel , List<CourseTocModel.CourseToc> mCourseTocList);
        void showDialogMessage(int condition,String message);
        void showProgress();
        void hideProgress();
        void updateProgress(String progress);
        void showError(String message);
        void refreshAdapter();
    }

    interface Presenter {
        void getCourseTocData(String courseId);
        void callGetCourseTocWebService(String locale);
    }

}

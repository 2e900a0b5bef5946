/*
 * Loads a course's table of contents from the server, merges it with what is already downloaded on
 * the device, and hands it to the view. It also registers every content entry as a product row and
 * then refreshes assessment data for downloaded books. A TOC response is turned into a
 * CourseTocModel, merged with stored download state, saved as JSON, and shown. A background task
 * then writes product rows and collects the ids of extracted eBook/ePub products. When that task
 * ends, those ids are checked for newer assessment data, and the hotspot and question responses
 * come back through onServiceSuccess. The course_id, downloadedProductID and the insertion flag
 * carry state between these asynchronous steps, so the step that fills each one must run before
 * the step that reads it.
 */
package com.telraria.magicbox.library.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.contract.CourseTocContract;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.model.CourseTocModel;
import com.telraria.magicbox.library.model.CourseTocModel.CourseToc;
import com.telraria.magicbox.library.model.GetCourseTocResponse;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.library.parsers.AssessmentJsonParser;
import com.telraria.magicbox.products.downloader.ImageDownloadThread;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the contract presenter and as the listener for every web request it starts, so all
 * responses and errors come back through onServiceSuccess and onServiceError.
 */
public class GetCourseTocPresenter implements
        CourseTocContract.Presenter, WebServiceListener {

    private static String TAG = "LEAP_GetCourseDetailPresenter";
    private CourseTocContract.View view;
    /**
     * The last course requested; validateGetTokenResponse reuses it to send the TOC request again
     * after a token refresh.
     */
    public String course_id = "";
    /**
     * Set true in the insertion task's onPreExecute and false in its onPostExecute; nothing else
     * in this class writes it.
     */
    public boolean isInsertionOperationGoingOn = false;
    /**
     * Filled on the insertion task's worker thread with ids of extracted eBook/ePub products, and
     * read only after that task finishes, in UpdateAssessmentsFromDownloadedBooks.
     */
    ArrayList<String> downloadedProductID = new ArrayList<>();
    /**
     * Handle to the running product-insertion task, kept so cancelInsertArtifactIntoProductsTable
     * can stop it; null until a TOC response has been bound.
     */
    public InsertArtifactIntoProductsTable insertArtifactIntoProductsTable;
    /**
     * Captured from the TOC response; CourseBody is read later by a background thread that writes
     * it as the current book's description.
     */
    public String CourseTitle,CourseBody;

    /**
     * The view is later cast to CourseTocActivity and to Context, so it must be that activity.
     */
    public GetCourseTocPresenter(CourseTocContract.View view) {

        this.view = view;
    }

    @Override
    public void onServiceBegin(int requestCode) {
        // Every request started with this listener shows progress; it is hidden by onServiceError,
        // by the TOC and assessment result paths, or by the question-response handler.
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        // Request codes match the senders below: 56 from callGetCourseTocWebService, 12 from
        // getAssessmentJsonData, 50 from callAssessmentQuestionsService, 57 from onServiceError.
        if (requestCode == WebManager.GET_COURSE_TOC) {
            validateGetCourseDetailsResponse((GetCourseTocResponse) response);
        }else if(requestCode == WebManager.GET_TOKEN){
            validateGetTokenResponse((GetTokenResponse) response);
        }else if(requestCode == WebManager.ASSESSMENT_HOTSPOT_DOWNLOAD){
            validateAssessmentHotspotDownloadResponse((AssessmentHotspotDownloadResponse) response);
        }else if(requestCode == WebManager.ASSESSMENT_QUESTIONS_DOWNLOAD){
            validateAssessmentHotspotDownloadQuestionResponse((AssessmentHotspotDownloadResponse) response);
        }
    }

    @Override
    public void onServiceError(String error, int code, int errorType) {
        // A refused token starts a token request with this listener, whose success re-sends the
        // TOC request through validateGetTokenResponse.
        if (errorType == WebService.ERROR_TYPE_TOKEN_REFUSED) {
            WebManager.getService(
                    WebManager.GET_TOKEN, this)
                    .getData();
        }
        // The error is shown and progress hidden right away, even when a token retry has just been
        // started.
        view.hideProgress();
        view.showError(error);
    }

    public void validateGetTokenResponse(GetTokenResponse getTokenResponse) {
        // The error text is parsed with Integer.parseInt, so it must be numeric for the dialog to
        // show.
        if (getTokenResponse.error != null) {
            view.showDialogMessage(
                    Integer.parseInt(getTokenResponse.error),
                    getTokenResponse.error_description);
        } else {
            callGetCourseTocWebService(course_id);
        }
    }

    @Override
    public void onValidationError(ValidationError[] errors, int requestCode) {
    }


    public void validateGetCourseDetailsResponse(
            GetCourseTocResponse getCourseTocResponse) {
        // A server error code goes to the dialog as an int; a response with no userCourseRender
        // gets the fixed 3508 message; otherwise the data is bound.
        if (getCourseTocResponse.error != null) {
            view.showDialogMessage(Integer.parseInt(getCourseTocResponse.error), getCourseTocResponse.error_description);
        } else if(getCourseTocResponse != null){
            if(getCourseTocResponse.userCourseRender !=null){
                setGetCourseDetailsData(getCourseTocResponse);
            }else {
                view.showDialogMessage(
                        3508,
                        AppUtil.getStringResourceByName(R.string.ID_ERROR_CODE_3508_MSG));
            }
        }else {
            view.showDialogMessage(Integer.parseInt(getCourseTocResponse.error), getCourseTocResponse.error_description);
        }
    }

    /**
     * Bind Data
     */
    public void setGetCourseDetailsData(
            final GetCourseTocResponse getCourseTocResponse) {
        // Any exception anywhere in binding ends in the same 3508 dialog from the catch below, and
        // the view is not told about success.
        try {
            Gson gson = new Gson();

            // Both values are read here on the calling thread, before the background thread below
            // reads CourseBody.
            CourseTitle = getCourseTocResponse.getUserCourseRender().getCourse().getTitle();
            CourseBody = getCourseTocResponse.getUserCourseRender().getCourse().getBody();
            // Copies the course body into the current book's description in the shared dictionary
            // and the database off the main thread; if the book is not in the dictionary, the
            // failure is only logged.
            new Thread(){
                @Override
                public void run() {
                    try {
                        BookData bd = AppConstants.bookDataDictionary.get(((CourseTocActivity)view).bd.bookID);
                        bd.description = CourseBody;
                        DBConstants.dbHelper.updateProduct(bd,false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }.start();

            // A Gson round trip turns the response into a separate CourseTocModel tree by matching
            // JSON field names, so later edits do not touch the response object.
            CourseTocModel tocModel = gson.fromJson(gson.toJson(getCourseTocResponse), CourseTocModel.class);

            // Branches on whether this course's JSON is already stored; new courses merge download
            // state only when at least one download exists.
            if (DBConstants.dbHelper.getCourseData(tocModel.getUserCourseRender().getCourse().getId()) == null) {
                AppLogs.e("storedCourse","null");
                ArrayList <String> downloaded = DBConstants.dbHelper.getAllDownloads();
                if (downloaded.size()>0)
                {
                    updateCourseModel( tocModel.getUserCourseRender().getCourse().getCourseTocs(),downloaded);
                }

                String json = gson.toJson(tocModel);
                // a progress of 0 in a newly stored course is stored as -1 (not downloaded)
                final String finalJsonInString = json.replaceAll("\"progress\":0", "\"progress\":-1");
                // Parsing the edited JSON again makes the model handed to the view match the
                // stored string, with untouched entries showing -1.
                final CourseTocModel finalCourseTocModel = gson.fromJson(finalJsonInString,CourseTocModel.class);
                // The insert runs on its own thread, so the view is updated without waiting for
                // the database write.
                new Thread() {
                    @Override
                    public void run() {
                        DBConstants.dbHelper.insertCourse(finalCourseTocModel.getUserCourseRender().getCourse().getId(),finalJsonInString);
                    }
                }.start();
                // From here on the method works with the -1 version, which is also what the
                // insertion task and the view receive.
                tocModel = finalCourseTocModel;
            } else {
                AppLogs.e("storedCourse","not null");
                ArrayList <String> downloaded = DBConstants.dbHelper.getAllDownloads();
                // Stored courses are always merged; with an empty download list every leaf asset
                // is reset to progress -1, not downloaded, and no local path.
                updateCourseModel( tocModel.getUserCourseRender().getCourse().getCourseTocs(),downloaded);
                final String finalJsonInString = gson.toJson(tocModel);
                final CourseTocModel finalCourseTocModel = tocModel;
                new Thread() {
                    @Override
                    public void run() {
                        DBConstants.dbHelper.insertCourse(finalCourseTocModel.getUserCourseRender().getCourse().getId(),finalJsonInString);
                    }
                }.start();
            }

            // The product rows are written in the background while the view gets the model at
            // once; both use the same CourseToc lists.
            insertArtifactIntoProductsTable = new InsertArtifactIntoProductsTable();
            insertArtifactIntoProductsTable.execute(tocModel.getUserCourseRender().getCourse().getCourseTocs());

            view.onGetCourseTocSuccess(tocModel,tocModel.getUserCourseRender().getCourse().getCourseTocs());

        } catch (Exception e) {

            view.showDialogMessage(
                    3508,
                    AppUtil.getStringResourceByName(R.string.ID_ERROR_CODE_3508_MSG));
            e.printStackTrace();
        }
    }
    /**
     * Walks the TOC tree in place. MENU and PAGE entries are containers and are recursed into.
     * Other entries with an asset take their download state from the stored product row when the
     * asset id is in the downloaded list, and are reset to not downloaded otherwise. Returns the
     * same list it was given.
     */
    public List<CourseTocModel.CourseToc> updateCourseModel(List<CourseTocModel.CourseToc> list, ArrayList <String>downloaded){

        // Reloaded on every call, including each recursive call, so one walk can query the reader
        // database many times.
        HashSet <Integer>themeIds = NativeReaderDatabaseHandler.getInstance((CourseTocActivity)view).getReaderThemeIDs();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType().equalsIgnoreCase("MENU") ||
                    list.get(i).getType().equalsIgnoreCase("PAGE")) {
                updateCourseModel(list.get(i).getCourseTocs(),downloaded);
            } else {
                    if (list.get(i).getAssetCourse() != null && list.get(i).getAssetCourse().size() > 0) {
                        // The asset id rule: MB_LIBRARY assets use the numeric product id as text,
                        // so 1234 becomes "1234", and a product id of 0 leaves "". Other library
                        // types use the asset's own id.
                        String id = "";
                        if (list.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                            if (list.get(i).getAssetCourse().get(0).getProductId() != 0) {
                                id = list.get(i).getAssetCourse().get(0).getProductId()+"";

                            }
                        } else {
                            id = list.get(i).getAssetCourse().get(0).getId();
                        }
                        if (downloaded.contains(id))
                        {
                            AppLogs.e("contains download id "+id);
                            if (list.get(i).getAssetCourse().size() > 0) {
                                // A stored row is expected here because the id came from the
                                // downloaded list.
                                BookData bd = DBConstants.dbHelper.getBookData(id);
                                list.get(i).getAssetCourse().get(0).setProgress(bd.progress);
                                list.get(i).getAssetCourse().get(0).setDownloaded(bd.isProductExtracted());
                                list.get(i).getAssetCourse().get(0).setLocalPath(bd.productLocalPath);
                                // When the server's reader theme differs from the stored one, both
                                // branches copy the server theme id and version into the in-memory
                                // row. Only a theme not yet known to the reader database also
                                // queues a theme download through HomeActivity.
                                if(list.get(i).getAssetCourse().get(0).getReaderThemeId() != bd.readerThemeId){
                                    try {
                                        Log.e("student Theme Update", "Theme updating on sync or login");
                                        if(themeIds.contains(list.get(i).getAssetCourse().get(0).getReaderThemeId())){
                                            bd.readerThemeId = list.get(i).getAssetCourse().get(0).getReaderThemeId();
                                            bd.readerThemeVersion = list.get(i).getAssetCourse().get(0).getReaderThemeVersion();
                                        }else{
                                            bd.readerThemeId = list.get(i).getAssetCourse().get(0).getReaderThemeId();
                                            bd.readerThemeVersion = list.get(i).getAssetCourse().get(0).getReaderThemeVersion();
                                            HashMap  <String, BookData> BookDictionary = new HashMap<>();
                                            BookDictionary.put(bd.bookID,bd);
                                            NativeReaderDatabaseHandler.getInstance((HomeActivity)HomeActivity.context).getThemesToUpdateForUser(BookDictionary, (HomeActivity)HomeActivity.context);
                                            ((HomeActivity)HomeActivity.context).checkThemeDownloadTask();
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // If the versions differ, the model keeps the server's
                                // contentVersion and records the stored one as newContentVersion.
                                // For example, stored "2" and server "3" give contentVersion "3"
                                // and newContentVersion "2". If they match, both stored values are
                                // copied.
                                if (!bd.contentVersion.equals(list.get(i).getAssetCourse().get(0).contentVersion)) {
                                    list.get(i).getAssetCourse().get(0).setContentVersion(list.get(i).getAssetCourse().get(0).contentVersion);
                                    list.get(i).getAssetCourse().get(0).setNewContentVersion(bd.contentVersion);
                                } else {
                                    list.get(i).getAssetCourse().get(0).setContentVersion(bd.contentVersion);
                                    list.get(i).getAssetCourse().get(0).setNewContentVersion(bd.newContentVersion);
                                }
                            }
                        }else {
                            list.get(i).getAssetCourse().get(0).setProgress(-1);
                            list.get(i).getAssetCourse().get(0).setDownloaded(false);
                            list.get(i).getAssetCourse().get(0).setLocalPath(null);
                        }

                }
                // Leaf entries can also have children; an exception while walking them, such as a
                // null child list, is logged so the siblings are still processed.
                try {
                    if (list.get(i).getCourseTocs().size() > 0) {
                        updateCourseModel(list.get(i).getCourseTocs(), downloaded);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public void getCourseTocData(String course_id) {
        // The offline path shows the stored course JSON with no network call; Gson returns null
        // for null input, so an unstored course reaches the 3508 dialog.
        Gson gson = new Gson();
        CourseTocModel courseModel = new CourseTocModel();
        String jsonData = DBConstants.dbHelper.getCourseData(course_id);
        courseModel = gson.fromJson(jsonData,CourseTocModel.class);
        if(courseModel != null){
            view.onGetCourseTocSuccess(courseModel,courseModel.getUserCourseRender().getCourse().getCourseTocs());
        }else {
            view.showDialogMessage(3508, AppUtil.getStringResourceByName(R.string.ID_ERROR_CODE_3508_MSG));
        }
    }

    @Override
    public void callGetCourseTocWebService(String course_id) {
        // Saved before the request so that a token refresh can repeat it.
        this.course_id = course_id;

        WebConstant webconstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // With no WebConstant instance nothing is sent, and the view gets neither progress nor an
        // error.
        if (webconstant != null) {

            WebManager
                    .getService(
                            WebManager.GET_COURSE_TOC,
                            this).getData(
                    this.course_id);
        }
    }
    /**
     * Runs on the insertion task's worker thread. For each leaf entry it builds a BookData: LINK
     * and ASSESSMENT entries use the TOC entry id and link URL, and other types use the first
     * asset. Each row is then merged with any stored row and updated or inserted, and also
     * recorded in the shared TOC dictionary and the latest-assessment-time map.
     */
    private void insertArtifactIntoProductsTable(List<CourseToc> courseTocs){
        for (int i = 0; i < courseTocs.size(); i++) {
            if (courseTocs.get(i).getType().equalsIgnoreCase("MENU") ||
                    courseTocs.get(i).getType().equalsIgnoreCase("PAGE")) {
                insertArtifactIntoProductsTable(courseTocs.get(i).getCourseTocs());
            } else {
                try {
                    BookData book = new BookData();
                    // downloadID is always the TOC entry id, while bookID may be a product id or
                    // an asset id, depending on the type.
                    book.downloadID = courseTocs.get(i).getId();
                    book.bookName = courseTocs.get(i).getDisplayTitle();
                    if (courseTocs.get(i).getType().equalsIgnoreCase("LINK") ||
                            courseTocs.get(i).getType().equalsIgnoreCase("ASSESSMENT")) {
                        book.bookID = courseTocs.get(i).getId();
                        book.productType = courseTocs.get(i).getType();
                        book.bookType = courseTocs.get(i).getType();
                        book.zipDownloadPath = courseTocs.get(i).getProperties().getLinkURL();
                        book.totalSize = 0;
                        book.description="";
                    } else {
                        // With no asset, bookID and the asset fields keep BookData's defaults.
                        if (courseTocs.get(i).getAssetCourse().size() > 0) {
                            if (courseTocs.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                                if (courseTocs.get(i).getAssetCourse().get(0).getProductId() != 0) {
                                    book.bookID = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";
                                    book.mbProductID = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";
                                }
                            } else {
                                book.bookID = courseTocs.get(i).getAssetCourse().get(0).getId();
                                book.mbProductID = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";
                            }
                            book.productType = courseTocs.get(i).getAssetCourse().get(0).getAssetType();
                            book.bookType = courseTocs.get(i).getAssetCourse().get(0).getAssetType();
                            book.zipDownloadPath = courseTocs.get(i).getAssetCourse().get(0).getPath();
                            book.totalSize = (int) courseTocs.get(i).getAssetCourse().get(0).getSize();
                            book.description=courseTocs.get(i).getAssetCourse().get(0).getDescription();
                            book.contentAesKey = courseTocs.get(i).getAssetCourse().get(0).getContentAesKey();
                            book.ThumbnailVersion = courseTocs.get(i).getAssetCourse().get(0).getThumbnailVersion()+"";
                            AppLogs.e("ThumbnailVersion "+book.ThumbnailVersion +" for "+ book.bookName);
                            book.readerThemeId = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeId();
                            book.readerThemeVersion = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeVersion();
                            book.contentVersion = courseTocs.get(i).getAssetCourse().get(0).getContentVersion();
                            book.forceUpdate = courseTocs.get(i).getAssetCourse().get(0).forceUpdate() + "";
                            book.gridThumbnailPath = courseTocs.get(i).getAssetCourse().get(0).getThumbnailImage() + "";
                            book.assignmentModifiedDate = courseTocs.get(i).getAssetCourse().get(0).getAssignmentModifiedDate();
                        }
                    }
                    // Decided from the fields set so far, before the blank defaults below are
                    // filled in.
                    boolean is_externalResourceProduct = AppUtil.isExternalResourceProduct(book);

                    book.lastModified = Calendar.getInstance().getTime();
                    book.UDID = AppUtil.getDeviceUUID();
                    book.authorName = "";
                    book.metaData = "";
                    book.isbn10 = "";
                    book.isbn13 = "";
                    book.readingLevel = "";
                    book.listThumbnailPath = "";
                    book.totalContent = 0;
                    book.SYSDate = "";
                    book.SUBStartDate = "";
                    book.SUBExpiryDate = "";
                    book.productOrder = 0;
                    book.abc = new ArrayList<String>();
                    book.filterArray = new ArrayList<Integer>();
                    book.launchToolId = "";
                    book.launchToolType = "";
                    book.theme = 0;
                    try {
                        // A blank content version such as "  " becomes the marker "no_version"; a
                        // null one is left as null.
                        if (book.contentVersion != null) {
                            if (book.contentVersion.trim().equals("")) {
                                book.contentVersion = "no_version";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    book.isAvlToTeachers = 0;
                    book.folder = "";
                    book.parent = "";
                    book.ageFrom = "";
                    book.ageTo = "";
                    book.publisherTitle = "";
                    book.contentGroupName = "";
                    book.earlyInterventionLevelTitle = "";
                    book.draLevelDisplayName = "";
                    book.gradeFromName = "";
                    book.gradeToName = "";
                    book.guidedReadingLevelTitle = "";
                    book.languageTitle = "";
                    book.themeDisplayName = "";
                    book.subject = "";
                    book.subject2 = "";
                    book.genreNames = "";
                    book.isFavorite = "";
                    book.isAssigned = "";
                    book.favoriteModifiedTime = "";
                    book.offlineDays = "";
                    if (is_externalResourceProduct) {
                        // The quotes are stripped at once, so the stored path is EXT_RESOURCE, and
                        // the product is marked as downloaded and extracted.
                        book.productLocalPath = "'EXT_RESOURCE'";
                        book.productLocalPath = book.productLocalPath.replace("'", "");
                        book.isBookDownload = true;
                        book.setProductExtracted("TRUE");
                    }

                    if (courseTocs.get(i).getAssetCourse().size() > 0) {
                        // Uses the same asset id rule as updateCourseModel, so both look up the
                        // same stored row.
                        String id = "";
                        if (courseTocs.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                            if (courseTocs.get(i).getAssetCourse().get(0).getProductId() != 0) {
                                id = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";

                            }
                        } else {
                            id = courseTocs.get(i).getAssetCourse().get(0).getId();
                        }
                        final BookData bd = DBConstants.dbHelper.getBookData(id);

                        // An existing row keeps its local progress and extracted state; only
                        // extracted eBook/ePub products are queued for the assessment refresh.
                        if (bd != null) {
                            book.progress = bd.progress;
                            book.setProductExtracted(String.valueOf(bd.isProductExtracted()));
                            if (bd.isProductExtracted()) {
                                book.productLocalPath = bd.productLocalPath;
                                String productType = "";
                                try {
                                    // Falls back to bookType when productType is null.
                                    productType = bd.productType != null ? bd.productType : bd.bookType;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    productType = bd.bookType;
                                }
                                if (productType.trim().equalsIgnoreCase("eBook") || productType.trim().equalsIgnoreCase("ePub")) {
                                    downloadedProductID.add(id);
                                }

                            }
                            // The stored download path and name replace the values taken from the
                            // server.
                            book.zipDownloadPath = bd.zipDownloadPath;
                            book.bookName = bd.bookName;
                            // An empty server thumbnail path falls back to the stored one.
                            if (book.gridThumbnailPath.equals("")) {
                                book.gridThumbnailPath = bd.gridThumbnailPath;
                            }
                            // On a thumbnail version change, both saved thumbnail files and the
                            // cached image are removed, and the new image is downloaded to the
                            // library thumbnail path.
                            if(!book.ThumbnailVersion.equals(bd.ThumbnailVersion)){
                                AppLogs.e("book name for thumbnail "+book.bookName+" previous "+bd.ThumbnailVersion+" new "+ book.ThumbnailVersion );
                                //delete existing thumbnails
                                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
                                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + bd.bookID + AppConstants.pngExtension);
                                ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
                                ProductThumbnailDownloadRequest downloadRequestModel = new ProductThumbnailDownloadRequest();
                                downloadRequestModel.bookID = book.bookID;
                                downloadRequestModel.gridThumbnailPath = book.gridThumbnailPath;
                                downloadRequestModel.localUrl = AppConstants.productThumbnailLibraryPath + book.bookID + AppConstants.pngExtension;
                                new ImageDownloadThread(book.ThumbnailVersion,downloadRequestModel).execute(book.gridThumbnailPath,
                                        downloadRequestModel.localUrl,book.bookID,"Thumbnails");
                            }
                            bd.ThumbnailVersion = book.ThumbnailVersion;
                            DBConstants.dbHelper.updateProduct(book, false);
                        } else {
                            DBConstants.dbHelper.insertProduct(book);
                        }
                        // Records the server's assessment modified time under bookID, which
                        // UpdateAssessmentsFromDownloadedBooks later compares with the stored
                        // date.
                        HomePresenter.LatestAssessmentModifiedTime.put(book.bookID, book.assignmentModifiedDate);
                        AppConstants.tocDataDictionary.put(book.bookID, book);
                    } else {
                        // Entries with no asset are looked up by TOC entry id, which for LINK and
                        // ASSESSMENT entries equals bookID; the stored content versions are kept.
                        final BookData bd = DBConstants.dbHelper.getBookData(courseTocs.get(i).getId());
                        HomePresenter.LatestAssessmentModifiedTime.put(book.bookID, book.assignmentModifiedDate);
                        AppConstants.tocDataDictionary.put(book.bookID, book);
                        if (bd != null) {
                            book.progress = bd.progress;
                            book.setProductExtracted(String.valueOf(bd.isProductExtracted()));
                            if (bd.isProductExtracted()) {
                                book.productLocalPath = bd.productLocalPath;
                                book.setProductExtracted("true");
                            }
                            book.contentVersion = bd.contentVersion;
                            book.newContentVersion = bd.newContentVersion;
                            DBConstants.dbHelper.updateProduct(book, false);
                        } else {

                            DBConstants.dbHelper.insertProduct(book);
                        }
                        HomePresenter.LatestAssessmentModifiedTime.put(book.bookID, book.assignmentModifiedDate);

                        AppConstants.tocDataDictionary.put(book.bookID, book);

                    }


                } catch (Exception e) {
                    // A failure on one entry is logged, and the loop goes on with its siblings.
                    e.printStackTrace();
                }
                try {
                    // Leaf entries may also contain nested entries, which are processed the same
                    // way.
                    if (courseTocs.get(i).getCourseTocs().size() > 0) {
                        insertArtifactIntoProductsTable(courseTocs.get(i).getCourseTocs());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Runs the recursive product insertion off the UI thread and, when it finishes, starts the
     * assessment refresh on the UI thread.
     */
    private class InsertArtifactIntoProductsTable extends AsyncTask<List<CourseToc>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(List<CourseToc>... data) {
            // Only the first list passed to execute is processed; the result is always null, and
            // onPostExecute does not use it.
            insertArtifactIntoProductsTable(data[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
            AppLogs.e("LL--->", "InsertArtifactIntoProductsTable Pre");
            // Runs on the UI thread before the background work starts.
            isInsertionOperationGoingOn=true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            AppLogs.e("LL--->", "InsertArtifactIntoProductsTable post");
            isInsertionOperationGoingOn = false;
            // A refresh needs assessments to be enabled. On portrait-only builds it also needs the
            // phone visibility setting. For example, portrait_only true with phone visibility off
            // refreshes nothing, and portrait_only false refreshes regardless of that setting.
            if(TenantSettingsManager.getInstance().isAssessmentVisible()) {
                if (TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()&& MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                    UpdateAssessments();
                } else if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                    UpdateAssessments();
                }
            }
        }
    }
    /**
     * Only a task in the RUNNING state is cancelled. If no task has been created yet, the null
     * access is caught and logged.
     */
    public void cancelInsertArtifactIntoProductsTable(){
        try {
            if(insertArtifactIntoProductsTable.getStatus() == AsyncTask.Status.RUNNING){
                insertArtifactIntoProductsTable.cancel(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the updating message, then checks the collected book ids.
     */
    public void UpdateAssessments() {
        view.showProgress();
        view.updateProgress(AppUtil.getStringResourceByName(R.string.updating_assessments));
        UpdateAssessmentsFromDownloadedBooks();
    }

    /**
     * For each collected id whose book has a server time recorded, the stored
     * assignmentModifiedDate (null is treated as "") is compared with the latest server time. The
     * comparison trims both and ignores case, so "T1 " and "t1" match and skip the fetch, while ""
     * and "T1" differ and trigger it. With no ids, progress is hidden at once.
     */
    private void UpdateAssessmentsFromDownloadedBooks(){
        try {
            AppLogs.e("---->Count","" + downloadedProductID.size());
            if(downloadedProductID.size() == 0){
                view.hideProgress();
                return;
            }
            try {
                view.showProgress();
                view.updateProgress(AppUtil.getStringResourceByName(R.string.updating_assessments));
                for (int i=0; i<downloadedProductID.size(); i++){
                    BookData bookData = DBConstants.dbHelper.getBookData(downloadedProductID.get(i));
                    if(HomePresenter.LatestAssessmentModifiedTime.containsKey(bookData.bookID)){
                        String oldModifiedTime = "";
                        oldModifiedTime = bookData.assignmentModifiedDate;
                        if(oldModifiedTime == null){
                            oldModifiedTime = "";
                        }
                        String newModifiedTime = HomePresenter.LatestAssessmentModifiedTime.get(bookData.bookID);
                        try {
                            if (!oldModifiedTime.trim().equalsIgnoreCase(newModifiedTime.trim())) {
                                // Progress stays up here; it is hidden later by the
                                // question-response handler.
                                getAssessmentJsonData(bookData);
                            }else{
                                view.hideProgress();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            view.hideProgress();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                view.hideProgress();
            }
        }catch (Exception e){
            e.printStackTrace();
            view.hideProgress();
        }
    }

    /**
     * Sends two requests for the same book, hotspots first and then questions; both are skipped
     * when no WebConstant instance exists.
     */
    private void getAssessmentJsonData(BookData data) {
        if(TenantSettingsManager.getInstance().isAssessmentVisible()){
            WebConstant webconstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

            AssessmentHotspotDownloadRequest downloadRequestModel = new AssessmentHotspotDownloadRequest();
            downloadRequestModel.bookID = data.bookID;

            if (webconstant != null) {
                WebManager
                        .getService(
                                WebManager.ASSESSMENT_HOTSPOT_DOWNLOAD,
                                this).getData(downloadRequestModel);
            }
            callAssessmentQuestionsService(data);
        }
    }
    private void callAssessmentQuestionsService(BookData data){
        if(TenantSettingsManager.getInstance().isAssessmentVisible()){
            WebConstant webconstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

            AssessmentHotspotDownloadRequest downloadRequestModel = new AssessmentHotspotDownloadRequest();
            downloadRequestModel.bookID = data.bookID;

            if (webconstant != null) {
                WebManager
                        .getService(
                                WebManager.ASSESSMENT_QUESTIONS_DOWNLOAD,
                                this).getData(downloadRequestModel);
            }
        }
    }

    /**
     * Handles only responses with code 200. The response is serialized back to JSON, parsed into
     * assessment records and stored. Then the book's assignmentModifiedDate is set to the latest
     * server time, so the next comparison matches and the fetch is skipped. The first record's
     * content id picks the book; an empty result throws and is logged.
     */
    public void validateAssessmentHotspotDownloadResponse(
            AssessmentHotspotDownloadResponse response) {
        try {
            if (!AppUtil.isObjectEmpty(response) && AppUtil.isEqual(response.innerObjects.code, 200)) {
                String jsonData = new Gson().toJson(response);
                AssessmentJsonParser parser = new AssessmentJsonParser();
                ArrayList<AssessmentVO> assessmentVOs =  parser.parseServerResponse(jsonData);
                ReadOfflineDatabaseHandler handler = ReadOfflineDatabaseHandler.getInstance((Context) view);
                handler.insertAssessmentsHotSpotInfo(assessmentVOs);
                if (HomePresenter.LatestAssessmentModifiedTime.containsKey(assessmentVOs.get(0).getContentId())){
                    BookData book = DBConstants.dbHelper.getBookData(assessmentVOs.get(0).getContentId());
                    book.assignmentModifiedDate = HomePresenter.LatestAssessmentModifiedTime.get(book.bookID).trim();
                    DBConstants.dbHelper.updateProduct(book,true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores question data the same way as hotspot data but leaves the book's modified date
     * unchanged. Progress is hidden after every response, successful or not.
     */
    public void validateAssessmentHotspotDownloadQuestionResponse(AssessmentHotspotDownloadResponse response){
        try {
            if (!AppUtil.isObjectEmpty(response) && AppUtil.isEqual(response.innerObjects.code, 200)) {
                String jsonData = new Gson().toJson(response);
                AssessmentJsonParser parser = new AssessmentJsonParser();
                ArrayList<AssessmentVO> assessmentVOs =  parser.parseServerResponse(jsonData);
                ReadOfflineDatabaseHandler handler = ReadOfflineDatabaseHandler.getInstance((Context) view);
                handler.insertAssessmentsHotSpotInfo(assessmentVOs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.hideProgress();
    }
}

package com.telraria.magicbox.library.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.homework.activities.AssignmentActivity;
import com.telraria.magicbox.library.adapters.CourseTocAdapter;
import com.telraria.magicbox.library.contract.CourseTocContract;
import com.telraria.magicbox.library.model.CourseTocModel;
import com.telraria.magicbox.library.model.CourseTocModel.CourseToc;
import com.telraria.magicbox.library.presenter.GetCourseTocPresenter;
import com.telraria.magicbox.products.managers.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * The table of contents of a course product (the Serializable extra "bd"): loaded from the server,
 * or the stored one when the device is offline. Its items (every entry but a MENU or PAGE) open
 * here or from the assessment screen's arrows, which move through them in the order of the
 * contents (getProductIdList, by each item's indexHash): a link outside the app, an assessment in
 * AssignmentActivity, an asset through the library's ProductManager, downloaded first with a
 * download dialog.
 */
public class CourseTocActivity extends BaseActivity implements CourseTocContract.View {

    /** The course screen last opened; the assessment screen's arrows reach it here. */
    public static Context context;
    public static boolean activityOpen = false;
    public BookData bd;

    private GetCourseTocPresenter presenter;
    private ProductManager productManager;
    private CourseTocModel courseTocModel;
    private CourseTocAdapter courseTocAdapter;
    private RecyclerView courseTocList;
    private View progressLayout;
    private TextView progressText;
    private final ArrayList<String> productIdList = new ArrayList<>();
    private final HashMap<String, CourseToc> itemsByIndexHash = new HashMap<>();
    private ProgressDialog downloadDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_toc);
        context = this;
        activityOpen = true;
        bd = (BookData) getIntent().getSerializableExtra("bd");
        setupToolbar(bd.bookName, true);
        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        courseTocList = findViewById(R.id.course_toc_list);
        courseTocList.setLayoutManager(new LinearLayoutManager(this));
        progressLayout = findViewById(R.id.course_toc_progress);
        progressText = findViewById(R.id.course_toc_progress_text);
        productManager = new ProductManager(ProductDescriptionActivity.fragment, DBConstants.dbHelper,
                AppUtil.getAppUtilInstance(this), ReadOfflineDatabaseHandler.getInstance(this));
        presenter = new GetCourseTocPresenter(this);
        if (AppUtil.isInternetAvailableOnDevice()) {
            presenter.callGetCourseTocWebService(bd.courseId);
        } else {
            presenter.getCourseTocData(bd.courseId);
        }
    }

    @Override
    protected void onDestroy() {
        activityOpen = false;
        presenter.cancelInsertArtifactIntoProductsTable();
        handler.removeCallbacksAndMessages(null);
        dismissDownloadDialog();
        super.onDestroy();
    }

    @Override
    public void onGetCourseTocSuccess(CourseTocModel courseTocModel, List<CourseToc> mCourseTocList) {
        hideProgress();
        this.courseTocModel = courseTocModel;
        productIdList.clear();
        itemsByIndexHash.clear();
        indexItems(mCourseTocList, "");
        courseTocAdapter = new CourseTocAdapter(this, mCourseTocList);
        courseTocList.setAdapter(courseTocAdapter);
    }

    /** Gives each entry its place in the contents ("0", "0.1", ...) and lists the items in order. */
    private void indexItems(List<CourseToc> courseTocs, String parentHash) {
        for (int i = 0; i < courseTocs.size(); i++) {
            CourseToc courseToc = courseTocs.get(i);
            courseToc.setIndexHash(parentHash + i);
            if (isContainer(courseToc)) {
                indexItems(courseToc.getCourseTocs(), courseToc.getIndexHash() + ".");
            } else {
                productIdList.add(courseToc.getIndexHash());
                itemsByIndexHash.put(courseToc.getIndexHash(), courseToc);
            }
        }
    }

    public static boolean isContainer(CourseToc courseToc) {
        return courseToc.getType().equalsIgnoreCase("MENU") || courseToc.getType().equalsIgnoreCase("PAGE");
    }

    /**
     * A server error or a course that cannot be shown; the screen closes with the dialog of a
     * course that is not available (3508).
     */
    @Override
    public void showDialogMessage(final int condition, String message) {
        hideProgress();
        UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.dismissDialog();
                        if (condition == 3508) {
                            finish();
                        }
                    }
                }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateProgress(String progress) {
        progressText.setText(progress);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** Rebinds every list of the contents. */
    @Override
    public void refreshAdapter() {
        if (courseTocModel != null) {
            courseTocAdapter.notifyDataSetChanged();
            refreshChildren(courseTocModel.getUserCourseRender().getCourse().getCourseTocs());
        }
    }

    private void refreshChildren(List<CourseToc> courseTocs) {
        for (CourseToc courseToc : courseTocs) {
            if (courseToc.getCourseTocAdapter() != null) {
                courseToc.getCourseTocAdapter().notifyDataSetChanged();
                refreshChildren(courseToc.getCourseTocs());
            }
        }
    }

    /** The indexHash of every item of the course, in the order of the contents. */
    public List<String> getProductIdList() {
        return productIdList;
    }

    /** Whether an item follows the item indexHash. */
    public boolean moveNext(String indexHash, Activity activity) {
        int index = productIdList.indexOf(indexHash);
        return index >= 0 && index < productIdList.size() - 1;
    }

    /** Whether an item comes before the item indexHash. */
    public boolean movePrev(String indexHash, Activity activity) {
        return productIdList.indexOf(indexHash) > 0;
    }

    /**
     * Opens the item after (isNext) or before the item indexHash, from the screen activity, which
     * closes once the item is open. An asset being downloaded is not asked again: its download
     * dialog shows on.
     */
    public void downloadNextOrPreviousContent(String indexHash, Activity activity, boolean isNext) {
        int index = productIdList.indexOf(indexHash) + (isNext ? 1 : -1);
        openCourseItem(itemsByIndexHash.get(productIdList.get(index)), activity);
    }

    public boolean isShowingDownloadDialog() {
        return downloadDialog != null && downloadDialog.isShowing();
    }

    /**
     * Opens an item from the screen caller: a link outside the app, an assessment in the
     * assessment screen, an asset when it is on the device, else it is downloaded (and opened
     * afterwards when the caller is another screen, which then closes).
     */
    public void openCourseItem(CourseToc courseToc, Activity caller) {
        if (courseToc.getType().equalsIgnoreCase("LINK")) {
            productManager.openLink(courseToc.getId(), courseToc.getProperties().getLinkURL(), courseToc.getDisplayTitle(),
                    true, caller, bd.courseId, false);
            finishCaller(caller);
        } else if (courseToc.getType().equalsIgnoreCase("ASSESSMENT")) {
            Intent intent = new Intent(caller, AssignmentActivity.class);
            intent.putExtra("title", courseToc.getDisplayTitle());
            intent.putExtra("isKeaCourse", true);
            intent.putExtra("indexHash", courseToc.getIndexHash());
            intent.putExtra("assessmentID", String.valueOf(courseToc.getProperties().getAssessment().getLearnerAssignmentId()));
            intent.putExtra("questionID", String.valueOf(courseToc.getProperties().getAssessment().getQuestionId()));
            caller.startActivity(intent);
            finishCaller(caller);
        } else if (courseToc.getAssetCourse().size() > 0) {
            String bookID = assetBookID(courseToc.getAssetCourse().get(0));
            BookData asset = DBConstants.dbHelper.getBookData(bookID);
            if (AppConstants.productDownloads.contains(bookID)) {
                showDownloadDialog(caller, asset);
            } else if (asset == null) {
                showError(AppUtil.getStringResourceByName(R.string.error_tech));
            } else if (asset.isProductExtracted() && asset.productLocalPath != null) {
                productManager.productAccessedFor(asset, -1, true, null, null);
                finishCaller(caller);
            } else {
                productManager.productAccessedFor(asset, -1, true, null, null);
                showDownloadDialog(caller, asset);
                watchDownload(courseToc, asset, caller);
            }
        }
    }

    private void finishCaller(Activity caller) {
        if (caller != this) {
            caller.finish();
        }
    }

    /** The key of an asset's product row, as the presenter stores it. */
    private static String assetBookID(CourseTocModel.AssetCourse assetCourse) {
        if (assetCourse.getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
            return assetCourse.getProductId() != 0 ? assetCourse.getProductId() + "" : "";
        }
        return assetCourse.getId();
    }

    private void showDownloadDialog(Activity caller, final BookData asset) {
        if (isShowingDownloadDialog()) {
            return;
        }
        downloadDialog = new ProgressDialog(caller);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(100);
        downloadDialog.setCancelable(false);
        downloadDialog.setMessage(getString(R.string.course_downloading, asset.bookName));
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.course_download_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A second access of a product being downloaded cancels its download.
                        productManager.productAccessedFor(asset, -1, true, null, null);
                    }
                });
        downloadDialog.show();
    }

    private void dismissDownloadDialog() {
        if (isShowingDownloadDialog()) {
            downloadDialog.dismiss();
        }
        downloadDialog = null;
    }

    /**
     * Follows the download of an asset in its dialog. When it ends the asset's entry takes the
     * stored state (and the stored course with it); a downloaded asset opens when the caller is
     * another screen.
     */
    private void watchDownload(final CourseToc courseToc, final BookData asset, final Activity caller) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConstants.productDownloads.contains(asset.bookID)) {
                    BookData shown = AppConstants.bookDataDictionary.get(asset.bookID);
                    if (downloadDialog != null) {
                        downloadDialog.setProgress(Math.max((shown != null ? shown : asset).progress, 0));
                    }
                    handler.postDelayed(this, 200);
                    return;
                }
                dismissDownloadDialog();
                BookData stored = DBConstants.dbHelper.getBookData(asset.bookID);
                if (stored != null && stored.isProductExtracted()) {
                    CourseTocModel.AssetCourse assetCourse = courseToc.getAssetCourse().get(0);
                    assetCourse.setProgress(stored.progress);
                    assetCourse.setDownloaded(true);
                    assetCourse.setLocalPath(stored.productLocalPath);
                    DBConstants.dbHelper.insertCourse(courseTocModel.getUserCourseRender().getCourse().getId(), new Gson().toJson(courseTocModel));
                    refreshAdapter();
                    if (caller != CourseTocActivity.this) {
                        openCourseItem(courseToc, caller);
                    }
                }
            }
        }, 200);
    }
}

/*
 * Shows one book's detail screen (title, author, description and thumbnail) and a control area
 * whose visible parts follow the book's state: downloading, not downloaded, on device, update
 * pending, or being extracted. init reads the "position" and "text" intent extras, loads the book
 * through DBConstants.dbHelper into the static bd, and chooses which layouts to show. Views, bd
 * and the presenter are held in static fields, so the static callbacks can change whichever screen
 * init last set up; they compare the incoming bookID with bd.bookID first and rely on init having
 * run. The presenter's completion result comes back through showBookCompletionData, which labels
 * the action button with setTextOnActionBtnForProductType. Clicks go to
 * FolderProductManager.productAccessedFor or to the archive confirmation dialog.
 */
package com.telraria.magicbox.library.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AnimatedDotsView;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.presenter.ProductDescriptionPresenter;
import com.telraria.magicbox.products.activities.FolderProductManager;

import java.util.HashMap;

import me.anwarshahriar.calligrapher.Calligrapher;

public class FolderProductDescriptionActivity extends BaseActivity implements View.OnClickListener, ProductDescriptionContract.View {

    /**
     * True from onCreate/init until onDestroy.
     */
    public static boolean activityOpen;
    public static ProgressBar progressBar;
    public static Button actionButton;
    public static Button mArchive;
    public static TextView productDescriptionTextView;
    /*	progressBarTextview is used as button for cancel and resume*/
    public static TextView productTitleTextview, productAuthorNameTextview, progressBarTextview,
            progressBarStatusTextview;
    /**
     * Book on screen. Every static callback acts only when its bookID equals bd.bookID.
     * hideProductDownloadProgressBar reloads it from the database, and
     * hideProductDownloadProgressBarAndViewProduct swaps in the object it is given.
     */
    public static BookData bd;
    public static FrameLayout progressBarFrameLayout, progressBarFrameLayout2, updateFrameLayout, updateIconFrameLayout;
    /**
     * Instance from the latest init; the static methods call isListed through it.
     */
    public static FolderProductDescriptionActivity productDescriptionActivity;
    /**
     * Read here but never assigned in this class. It goes into FolderProductManager in onCreate,
     * and the archive confirmation calls it, so it must be set before either of those runs.
     */
    public static LibraryFragment libraryFragment;
    public static AnimatedDotsView dotView;
    public static TextView processingTextView;
    public static FrameLayout mProcessingFrameLayout;
    /*	progressbar status value */
    public static int previous, updatedValue;
    public LinearLayout mBookDetailsLayout;
    public RelativeLayout mTimeSpentRelativeLayout;
    public TextView mTimeSpentOnBook;
    private ImageView productThumbnail, mIVBackButton;
    /**
     * The "position" intent extra, used as the key for getBookData.
     */
    private String position;
    private FolderProductManager prodAccess;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Assigned only by completeFast.
     */
    private ObjectAnimator objectAnimator;
    private TextView mBookMarks;
    /**
     * Static so hideProductDownloadProgressBarAndViewProduct can ask for completion data; each
     * init replaces it.
     */
    private static ProductDescriptionPresenter productDescriptionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);

        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);

        // init must come first: the manager below is built after it, and init needs the layout set
        // above.
        init();
        activityOpen = true;
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(getApplicationContext());

        // Takes libraryFragment as it stands at this moment; later changes to the static field do
        // not reach this manager.
        prodAccess = new FolderProductManager(libraryFragment, DBConstants.dbHelper, AppUtil.getAppUtilInstance(this), mreadOfflineDBHandler);


    }

    /**
     * Saves nothing beyond super. After recreation, onCreate runs init again and rebuilds
     * everything from the intent and the database.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }


    /**
     * Builds an animator on the bar's "progress" property from prog to 100 over 2000 ms. For prog
     * 40, values run from 40 to 100. Each frame is copied into the bar and into the "N% Completed"
     * text. On the final value the progress area gives way to the action button, and the text
     * button reads START READING.
     */
    private void completeFast(final ProgressBar bar, int prog) {
        objectAnimator = ObjectAnimator.ofInt(bar, "progress", prog, 100);
        objectAnimator.setDuration(2000);


        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // ofInt was used, so the animated value is an Integer.
                int value = (Integer) animation.getAnimatedValue();


                bar.setProgress(value);

                progressBarStatusTextview.setText(value + "% Completed");
                new ColorDrawable(Color.BLACK);

                // 100 is the animation's end value, so this branch runs once, on the last frame.
                if (value == 100) {

                    progressBarFrameLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBarTextview.setText("START READING");

                }


            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the flag is cleared; the static views and bd still point at this screen.
        activityOpen = false;

    }

    /**
     * Initialize resources.
     */
    public void init() {
        activityOpen = true;
        AppLogs.e("init called");
        // Recorded here so the static callbacks can reach isListed; a later init overwrites it.
        productDescriptionActivity = this;

        // The portrait_only resource flag locks orientation, and it also decides the author-row
        // rule further down.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Most lookups fill static fields, which the static callbacks update directly.
        productThumbnail = (ImageView) findViewById(R.id.imageview_product_thumbnail);
        productTitleTextview = (TextView) findViewById(R.id.product_title);
        productAuthorNameTextview = (TextView) findViewById(R.id.product_author_name);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBarTextview = (TextView) findViewById(R.id.text_view_button);
        progressBarStatusTextview = (TextView) findViewById(R.id.textView_product_download_status);
        productDescriptionTextView = (TextView) findViewById(R.id.textview_book_details);
        progressBarFrameLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);

        progressBarFrameLayout2 = (FrameLayout) findViewById(R.id.progress_bar_layout2);

        actionButton = (Button) findViewById(R.id.product_action_button);
        mArchive = (Button) findViewById(R.id.button_archive);

        dotView = (AnimatedDotsView)findViewById(R.id.view_processing_animation);
        processingTextView = (TextView) findViewById(R.id.textView_processing_text);
        mProcessingFrameLayout = (FrameLayout) findViewById(R.id.frameLayout_processing_overlay);
        updateFrameLayout = (FrameLayout) findViewById(R.id.update_frameLayout);
        updateIconFrameLayout = (FrameLayout) findViewById(R.id.update_force_optional);

        mBookDetailsLayout = (LinearLayout) findViewById(R.id.ll_book_details);

        mTimeSpentRelativeLayout = (RelativeLayout) findViewById(R.id.rl_time_spent);

        mBookMarks = (TextView)findViewById(R.id.textView_bookMark);
        mTimeSpentOnBook = (TextView)findViewById(R.id.textView_time_spent);

        // A new presenter on each init, shared through the static field.
        productDescriptionPresenter = new ProductDescriptionPresenter(this);

        mIVBackButton = (ImageView) findViewById(R.id.imageView_back);
        progressBarTextview.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        mArchive.setOnClickListener(this);
        mIVBackButton.setOnClickListener(this);

        position = getIntent().getStringExtra("position");

        // The "text" extra is a percent string such as "45%". With the "%" removed it parses to
        // 45. An empty string leaves updatedValue at its previous static value. The extra must be
        // present, and once stripped it must be an integer, or this line throws.
        if (!getIntent().getStringExtra("text").equals("")) {
            updatedValue = Integer.parseInt(getIntent().getStringExtra("text").replace("%", ""));
        }

        // All later layout decisions read this record.
        bd = DBConstants.dbHelper.getBookData(position);
        productTitleTextview.setText(AppUtil.printAllCharacters(bd.bookName));


        Toolbar tool_bar = (Toolbar) findViewById(R.id.toolbar);
        //*********** compact theme apply ******************************//*

        if(TenantUIManager.getInstance().isToolbarApplyTheme()){
            tool_bar.getContext().setTheme(R.style.AppToolbar);
        }

        productThumbnail.setContentDescription(bd.bookName+" Image.");

        // The navigation button's child index is not fixed, so the first three children are
        // checked. The first AppCompatImageButton found gets the accessibility label; if none
        // matches, nothing is labelled.
        if (tool_bar.getChildAt(0) instanceof AppCompatImageButton) {
            AppCompatImageButton backButton = (AppCompatImageButton) tool_bar.getChildAt(0);
            backButton.setContentDescription(getResources().getString(R.string
                    .ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (tool_bar.getChildAt(1) instanceof AppCompatImageButton) {
            AppCompatImageButton backButton = (AppCompatImageButton) tool_bar.getChildAt(1);
            backButton.setContentDescription(getResources().getString(R.string
                    .ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (tool_bar.getChildAt(2) instanceof AppCompatImageButton) {
            AppCompatImageButton backButton = (AppCompatImageButton) tool_bar.getChildAt(2);
            backButton.setContentDescription(getResources().getString(R.string
                    .ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        mArchive.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));


        // Portrait-only devices always show the author row, even when it is empty. Other devices
        // hide it for a null or empty author.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            productAuthorNameTextview.setVisibility(View.VISIBLE);
            productAuthorNameTextview.setText(bd.authorName);
        } else {
            if (bd.authorName == null || bd.authorName.equals("")) {

                productAuthorNameTextview.setVisibility(View.GONE);
            } else {
                productAuthorNameTextview.setVisibility(View.VISIBLE);
                productAuthorNameTextview.setText(bd.authorName);
            }
        }

        productDescriptionTextView.setText(bd.description);
        // Cache key is productThumbnailLibraryPath + bookID + pngExtension. When the cache returns
        // null, the bundled default book drawable is decoded instead.
        Bitmap newBitmap = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bd
                .bookID +
                AppConstants
                        .pngExtension);
        if (newBitmap != null) {
            productThumbnail.setImageBitmap(newBitmap);
        } else {
            productThumbnail.setImageBitmap(BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(),
                    R.drawable.ic_book_default));
        }

        // Books with isAvlToTeachers == 2 have the details block hidden.
        if (bd.isAvlToTeachers == 2) {
            mBookDetailsLayout.setVisibility(View.GONE);
        }

        // No local path means the product is not on the device. There are three cases: the book is
        // listed in productDownloads (an active download showing CANCEL and the updatedValue
        // percent); progress is -1 (only the DOWNLOAD action button); or anything else (a partial
        // bar with a DOWNLOAD text button).
        if (bd.productLocalPath == null) {
            if (AppConstants.productDownloads.contains(bd.bookID)) {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                AppLogs.e("isme", "as expected value" + updatedValue);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                progressBar.setProgress(updatedValue);
                progressBarTextview.setText("CANCEL");
                // A negative updatedValue hides the status line; its text is still set below.
                if (updatedValue >= 0) {
                    progressBarStatusTextview.setVisibility(View.VISIBLE);
                } else {
                    progressBarStatusTextview.setVisibility(View.GONE);
                }
                progressBarStatusTextview.setText(updatedValue + "% downloaded");

            } else {
                if (bd.progress == -1) {
                    progressBarStatusTextview.setVisibility(View.GONE);
                    progressBarTextview.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressBarFrameLayout.setVisibility(View.GONE);
                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                    actionButton.setText("DOWNLOAD");

                } else {
                    if (bd.progress >= 0) {
                        progressBarStatusTextview.setVisibility(View.VISIBLE);
                    } else {
                        progressBarStatusTextview.setVisibility(View.GONE);
                    }
                    progressBarTextview.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(updatedValue);
                    progressBarTextview.setText("DOWNLOAD");
                    AppLogs.e("else", "value " + updatedValue);
                    progressBarStatusTextview.setText(updatedValue + "% downloaded");

                }
            }
        } else {
            // The on-device controls are set up only when the book is not in the archive selection
            // set and its type is not EXT_RESOURCE. The type is productType, or bookType when that
            // is null. Otherwise the views keep their inflated state.
            if (!(AppConstants.selectionLinkedHashSet.contains(bd.bookID)) && !"EXT_RESOURCE".equals
                    (bd.productType != null ? bd.productType : bd.bookType)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);


                // An update is considered only for an extracted product with non-null
                // contentVersion, newContentVersion and forceUpdate, and a non-empty
                // newContentVersion. Equal versions mean no badge.
                if (bd != null && bd.isProductExtracted() && bd.newContentVersion != null && bd
                        .contentVersion != null &&
                        bd.forceUpdate != null && !bd.newContentVersion.equals("")) {

                    if (!bd.contentVersion.equals(bd.newContentVersion)) {
                        System.out.println("============== values not equal ==============");

                        // Forced update: the action button reads UPDATE and shows the force icon.
                        // The return skips the completion request and both extracting-overlay
                        // checks at the end of init.
                        if (bd.forceUpdate.equalsIgnoreCase("true")) {
                            progressBarTextview.setVisibility(View.GONE);
                            actionButton.setText("UPDATE");
                            updateFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setBackgroundResource(R.drawable
                                    .ic_book_update_force);
                            progressBarStatusTextview.setVisibility(View.GONE);
                            mArchive.setVisibility(View.VISIBLE);
                            return;
                        } else if (bd.forceUpdate.equalsIgnoreCase("false")) {
                            updateFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setBackgroundResource(R.drawable
                                    .ic_book_update_optional);
                        }
                    }
                }

                // The result comes back asynchronously through showBookCompletionData, which sets
                // the action button label.
                AnalyseBookCompletionRequest bookCompletionRequest = new AnalyseBookCompletionRequest();
                bookCompletionRequest.bookID = bd.bookID;
                productDescriptionPresenter.callAnalyseBookCompletionWebService(bookCompletionRequest);

                progressBarStatusTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.VISIBLE);
            }

        }

        // A book in bookIDGridItemDisable is still being processed. Every control is hidden and
        // the processing overlay with animated dots is shown.
        if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarStatusTextview.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.GONE);
            mArchive.setVisibility(View.GONE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            mProcessingFrameLayout.setVisibility(View.VISIBLE);
            processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
            dotView.startAnimation();
        }

        // Same condition as the block above, so whenever that block runs this one runs too. The
        // overlay ends up reading Finalizing, with the dots cleared if still running and then
        // started again.
        if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarStatusTextview.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.GONE);
            mArchive.setVisibility(View.GONE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            mProcessingFrameLayout.setVisibility(View.VISIBLE);
            processingTextView.setText("Finalizing");
            if(!dotView.isStop()){
                dotView.clearAnimation();
            }
            dotView.startAnimation();
        }

    }

    /**
     * On the action button, a forced update (shown as UPDATE) asks for the update (-2); every
     * other branch makes the same productAccessedFor(bd, -1, false) call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_action_button:
                // Clicks are ignored when the book has no ID.
                if (bd.bookID != null) {
                    if (bd != null && bd.isProductExtracted() && bd.newContentVersion != null && bd
                            .contentVersion != null &&
                            bd.forceUpdate != null && !bd.newContentVersion.equals("")) {

                        if (!bd.contentVersion.equals(bd.newContentVersion)) {
                            System.out.println("============== values not equal ==============");

                            if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                // -2 is passed only for a forced update; that is the UPDATE label
                                // that init set.
                                prodAccess.productAccessedFor(bd, -2, false);
                            } else {
                                prodAccess.productAccessedFor(bd, -1, false);
                            }
                        } else {
                            prodAccess.productAccessedFor(bd, -1, false);
                        }
                    } else {
                        if(bd!=null){
                            if(bd.isProductExtracted() && bd.productLocalPath!=null){
                                prodAccess.productAccessedFor(bd, -1, false);
                            }else{
                                prodAccess.productAccessedFor(bd, -1, false);
                            }
                        }

                    }

                }
                break;

            // The text button's own label flips between CANCEL and DOWNLOAD; any other label
            // becomes RESUME READING. Every label then leads to the same productAccessedFor(bd,
            // -1, false) call.
            case R.id.text_view_button:
                if (bd.bookID != null) {
                    if (progressBarTextview.getText().equals("CANCEL")) {
                        progressBarTextview.setText("DOWNLOAD");
                    } else if (progressBarTextview.getText().equals("DOWNLOAD")) {
                        progressBarTextview.setText("CANCEL");
                    } else {
                        progressBarTextview.setText("RESUME READING");
                    }
                    // The manager gets the percent last shown on screen, which
                    // updateProductDownloadProgress keeps in updatedValue.
                    bd.progress = updatedValue;
                    prodAccess.productAccessedFor(bd, -1, false);
                }
                break;



            case R.id.imageView_back:

                onBackPressed();
                break;

            case R.id.button_archive:

                if (bd.bookID != null) {

                    // Confirmation dialog: the yes handler archives, the no handler only
                    // dismisses.
                    UIUtil.showAlertDialog(FolderProductDescriptionActivity.this,
                            -1, AppUtil.getStringResourceByName
                                    (R.string.text_title_archive), AppUtil.getStringResourceByName
                            (R.string.alert_content_archive),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Adds the book to the shared selection set and resets the
                                    // screen to the not-downloaded look. It then archives
                                    // everything in that set through libraryFragment, which covers
                                    // any other IDs already in it, and refreshes the list.
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    progressBarStatusTextview.setVisibility(View.GONE);
                                    progressBarTextview.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    mArchive.setVisibility(View.GONE);
                                    // -1 is the progress value that init treats as not downloaded
                                    // and shows as the DOWNLOAD button alone.
                                    bd.progress = -1;
                                    progressBarFrameLayout.setVisibility(View.GONE);
                                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                                    actionButton.setVisibility(View.VISIBLE);
                                    updateFrameLayout.setVisibility(View.GONE);
                                    updateIconFrameLayout.setVisibility(View.GONE);

                                    actionButton.setText("DOWNLOAD");
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    libraryFragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                    libraryFragment.refreshAdapter();

                                    UIUtil.dismissDialog();

                                }

                            },
                            AppUtil.getStringResourceByName(R.string.text_yes),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    UIUtil.dismissDialog();

                                }

                            },
                            AppUtil.getStringResourceByName(R.string.text_no), null, null, true);
                }

                break;


            default:

                break;

        }
    }

    /**
     * data carries "BookID" and "Progress" strings. Only an update for the book on screen changes
     * anything. BD is the bookDataDictionary entry, which may be a different object from bd. A
     * missing Progress, or the text "null", skips the UI update but still reaches the persistence
     * step.
     */
    public static void updateProductDownloadProgress(HashMap<String, String> data) {
        String bookID = data.get("BookID");


        AppLogs.e("bookID ", bookID);
        final BookData BD = AppConstants.bookDataDictionary.get(bookID);

        if (bookID.equals(bd.bookID)) {
            try {
                if (data.get("Progress") == null || data.get("Progress").equals("null")) {

                } else {
                    BD.progress = Integer.parseInt(data.get("Progress"));

                    AppLogs.e(BD.progress);

                 // Shows the action button only when progress is 100 and the product is extracted.
                 // Any other value keeps the bar visible with CANCEL. For example, "Progress" =
                 // "37" gives a bar at 37, "37% downloaded", and updatedValue 37.
                 if (BD.progress == 100 && BD.isProductExtracted()) {

                    progressBarFrameLayout.setVisibility(View.GONE);
                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    String type = null;
                    try {
                        // Uses the same productType-or-bookType choice as init.
                        type = bd.productType != null ? bd.productType : bd.bookType;
                    } catch (Exception e) {
                        e.printStackTrace();
                        type = bd.bookType;
                    }
                    setTextOnActionBtnForProductType(false, type);
                    mArchive.setVisibility(View.VISIBLE);
                    progressBarStatusTextview.setVisibility(View.GONE);

                     } else {
                        mArchive.setVisibility(View.GONE);
                        progressBarFrameLayout.setVisibility(View.VISIBLE);
                        progressBarFrameLayout2.setVisibility(View.GONE);
                        if (BD.progress >= 0) {
                            progressBarStatusTextview.setVisibility(View.VISIBLE);
                        } else {
                            progressBarStatusTextview.setVisibility(View.GONE);
                        }
                        progressBarTextview.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(BD.progress);
                        progressBarTextview.setText("CANCEL");
                        progressBarStatusTextview.setText(BD.progress + "% downloaded");
                        // Kept so a later text-button click stores this percent into bd.progress.
                        updatedValue = BD.progress;
                }
                }
            }catch(Exception e){
                e.printStackTrace();
                // A parse failure, or any other exception above, returns before the database
                // write.
                return;
            }
            try {
                // previous holds the last progress seen; it is one static value shared by every
                // call. The write runs only on a change, on a new thread rather than the caller's.
                // Progress 37, 37, 38 gives two writes.
                if (previous != BD.progress) {

                    new Thread() {

                        public void run() {
                            DBConstants.dbHelper.updateProduct(BD, false);
                        }
                    }.start();


                }

                previous = BD.progress;
            } catch (Exception e) {

                e.printStackTrace();
            }
        }


    }

    /**
     * Whether the library screen this screen was opened from lists the book: for this screen the
     * open folder (LibraryFolderFragment.bookIds).
     */
    protected boolean isListed(String bookID) {
        return LibraryFolderFragment.bookIds.contains(bookID);
    }

    /**
     * Needs the book to be both shown here and listed (isListed). It swaps
     * the action button for the progress bar and CANCEL.
     */
    public static void showProductDownloadProgressBar(String bookID) {
        // The bar shows the dictionary entry's progress, which updateProductDownloadProgress
        // writes, not bd's.
        BookData BD = AppConstants.bookDataDictionary.get(bookID);

        if (bookID.equals(bd.bookID) && productDescriptionActivity.isListed(bookID)) {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(BD.progress);
                progressBarTextview.setText("CANCEL");
            }
        }

    /**
     * Runs only when isComplete is true and the book is listed (isListed). Books
     * with isAvlToTeachers == 2 go straight to the action button; all others show the extracting
     * overlay.
     */
    public static void hideProductDownloadProgressBar(String bookID, boolean isComplete) {
        // Here and below, the static views are updated only for the book on screen.
        BookData BD = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID) && productDescriptionActivity.isListed(bookID) && isComplete) {

            AppLogs.e("isComplete "+isComplete);
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarStatusTextview.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.GONE);
            if (BD.isAvlToTeachers == 2) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                String type = null;
                try {
                    // Reads the old bd, so the label is picked before bd is reloaded below.
                    type = bd.productType != null ? bd.productType : bd.bookType;
                } catch (Exception e) {
                    e.printStackTrace();
                    type = bd.bookType;
                }
                setTextOnActionBtnForProductType(false, type);
                mArchive.setVisibility(View.VISIBLE);

                // Reloads the record so later clicks see the stored state after the download.
                bd = DBConstants.dbHelper.getBookData(bookID);
            } else {

                // The extracting overlay stays up until
                // hideProductDownloadProgressBarAndViewProduct hides it for an extracted product.
                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                dotView.startAnimation();
            }
        }

    }

    /**
     * Same match-and-listed guard as the methods above. It moves the overlay from extracting to
     * finalizing, clearing the dots if they are not stopped before starting them again.
     */
    public static void showProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (bookData.bookID.equals(bd.bookID) && productDescriptionActivity.isListed(bookData.bookID)) {
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarStatusTextview.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.GONE);
            mProcessingFrameLayout.setVisibility(View.VISIBLE);
            processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
            if(!dotView.isStop()){
                dotView.clearAnimation();
            }
            dotView.startAnimation();
        }
    }


    /**
     * No isListed check here. A product that is not yet extracted changes nothing. Otherwise bd
     * becomes the given object, the action and archive controls return, the overlay is dismissed,
     * and completion data is requested so the label can be set.
     */
    public static void hideProductDownloadProgressBarAndViewProduct(BookData bookdata) {
        if (bookdata.bookID.equals(bd.bookID)) {
            if (bookdata.isProductExtracted()) {
                bd = bookdata;
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                AnalyseBookCompletionRequest bookCompletionRequest = new AnalyseBookCompletionRequest();
                bookCompletionRequest.bookID = bd.bookID;
                productDescriptionPresenter.callAnalyseBookCompletionWebService(bookCompletionRequest);

                mArchive.setVisibility(View.VISIBLE);
                progressBarStatusTextview.setVisibility(View.GONE);

                mProcessingFrameLayout.setVisibility(View.GONE);
                dotView.clearAnimation();

            }
        }
    }


    /**
     * The presenter's progress, error, dialog and refresh callbacks have no effect on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showDialogMessage(int title, int Message) {


    }

    @Override
    public void refreshAdapter() {

    }

    /**
     * Resume layout needs a positive percentage and a local path. The bar takes the integer part,
     * while the status shows the double. For 42.5 the bar is at 42 and the status reads "42.5%
     * completed". Otherwise only the start label is set. The time-spent row appears only for a
     * positive time and is never hidden here.
     */
    @Override
    public void showBookCompletionData(double completedPercentage, int timeSpentSeconds) {
        if (completedPercentage > 0 && bd.productLocalPath != null) {
            actionButton.setVisibility(View.VISIBLE);
            String type = null;
            try {
                type = bd.productType != null ? bd.productType : bd.bookType;
            } catch (Exception e) {
                e.printStackTrace();
                type = bd.bookType;
            }

            setTextOnActionBtnForProductType(true, type);
            progressBarFrameLayout.setVisibility(View.VISIBLE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.VISIBLE);
            progressBarTextview.setText("RESUME READING");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) completedPercentage);
            progressBarStatusTextview.setVisibility(View.VISIBLE);
            progressBarStatusTextview.setText(completedPercentage + "% completed");

            if (timeSpentSeconds > 0) {
                mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                // AppUtil.fromSecsToHHmm formats the seconds for display.
                mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(timeSpentSeconds));
            }

        } else {
            String type = null;
            try {
                type = bd.productType != null ? bd.productType : bd.bookType;
            } catch (Exception e) {
                e.printStackTrace();
                type = bd.bookType;
            }
            actionButton.setVisibility(View.VISIBLE);
            setTextOnActionBtnForProductType(false, type);
            if (timeSpentSeconds > 0) {
                mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(timeSpentSeconds));
            }
        }
    }

    @Override
    public void showAnnotationBar(boolean b, int intProgress, int noOfBookmarks, int
            timeSpentFilesCheck) {

    }

    /**
     * Chooses the resume or start string resource for productType, compared without regard to
     * case. epub and eBook share the book strings, and so does any unmatched type. productType
     * must be non-null, because equalsIgnoreCase is called on it.
     */
    private static void setTextOnActionBtnForProductType(boolean isResumeTextIndicator, String productType) {


        // Quote characters are removed from each literal before the comparison, so productType is
        // compared with the bare type name.
        if (productType.equalsIgnoreCase("'audio'".replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_audio));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_audio));
            }

        } else if (productType.equalsIgnoreCase("'epub'".replace("'", "")) ||
                productType.equalsIgnoreCase(
                        "eBook")) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_book));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_book));
            }

        } else if (productType.equalsIgnoreCase("'EXT_RESOURCE'"
                .replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_ext_resource));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_ext_resource));
            }

        } else if (productType.equalsIgnoreCase("'game'".replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_game));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_game));
            }

        } else if (productType.equalsIgnoreCase("'pdf'".replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_pdf));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_pdf));
            }
        } else if (productType.equalsIgnoreCase("scorm_course".replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_scorm));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_scorm));
            }
        } else if (productType.equalsIgnoreCase("'simulation'".replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_simulation));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_simulation));
            }
        } else if (productType.equalsIgnoreCase("'video'".replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_video));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_video));
            }
        } else if (productType.equalsIgnoreCase("web_link".replace("'", ""))) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_web_link));
            }else{
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_web_link));
            }
        } else if (productType.equalsIgnoreCase("ppt")) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_ppt));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_ppt));
            }
        } else if (productType.equalsIgnoreCase("excel")) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_excel));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_excel));
            }
        } else if (productType.equalsIgnoreCase("word")) {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_word));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_word));
            }
        } else {
            if (isResumeTextIndicator) {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_resume_reading_on_book));
            } else {
                actionButton.setText(AppUtil.getStringResourceByName(R.string
                        .text_start_reading_on_book));
            }
        }


    }



}

/*
 * Builds each library grid card from shared static state. A card position is mapped through
 * AppConstants.viewIds to a key in AppConstants.bookDataDictionary, and the BookData found there
 * sets the card's title, thumbnail, favourite state, download progress, launch label, update
 * badge, expiry text and reading metadata. onCreateViewHolder also rebuilds the ProductManager and
 * the status bitmaps that the bound click listeners use, so binding depends on a holder having
 * been created first. Every listener shares one debounce timestamp and the mutable diff field,
 * which getExpiryDifference recomputes from the book's subscription, system and offline dates. A
 * non-positive diff other than -9000 blocks a launch with a licence alert.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The adapter keeps no list of its own. Item count and content come from the static
 * AppConstants.viewIds and AppConstants.bookDataDictionary, so callers must update those
 * collections before calling notifyData, or the cards and the count fall out of step.
 */
public class LibraryRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {

    /**
     * Holds the card most recently inflated by onCreateViewHolder. Each new holder overwrites it,
     * so it refers to one card only until the next inflation.
     */
    private View layoutView;
    private Bitmap selectionImage, pssx;
    /**
     * Set in onCreateViewHolder from ImageCache. It stays null until the first holder is created,
     * and binding then shows it on cards that are idle or not yet downloaded.
     */
    private Bitmap downloadImage;
    private Bitmap selectDownloadImage;
    /**
     * Shown on downloaded cards whose type matches none of the launchable types. It is loaded
     * together with downloadImage and pauseImage in onCreateViewHolder.
     */
    private Bitmap archiveImage;
    private Bitmap downloadRunningImage;
    private Bitmap selectedDownloadRunningImage;
    private Bitmap unforceUpdateImage;
    private Bitmap updateImage;
    /**
     * Shown in place of the download icon while the book's ID is in AppConstants.productDownloads,
     * meaning a download is in progress.
     */
    private Bitmap pauseImage;

    private boolean flagVisibility;
    /**
     * Obtained from the singleton accessor each time a holder is created, then passed into the
     * ProductManager built next to it.
     */
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Replaced with a new ProductManager on every onCreateViewHolder. The anonymous listeners read
     * this field when the tap happens, not when the card is bound, so they always call the
     * instance created most recently.
     */
    private ProductManager prodAccess;
    /**
     * The owning fragment. It is passed to ProductManager and UIUtil.setFavorites, and it is
     * stored in ProductDescriptionActivity.fragment before the description screen opens.
     */
    private LibraryFragment libraryFragment;
    int pStatus = 0;
    private Handler handler = new Handler();
    /**
     * Maps reader theme IDs to BookData. The constructor replaces the empty initial map with the
     * map object held by HomeActivity.readerThemeInfoData, so both classes see the same entries.
     * Binding checks this field for null before use, because the static source may be null.
     */
    public HashMap<Integer, BookData> readerThemeInfoData = new HashMap<>();


    /**
     * One timestamp is shared by every debounced listener on every card. An accepted tap on any
     * control blocks taps on all the other debounced controls of all cards for the next 1000 ms.
     */
    private long mLastClickTime = 0;
    /**
     * Holds the last result of getExpiryDifference and is shared by binding and all click
     * listeners. It starts at -9000, the same value calculateExpiryDate returns when parsing
     * fails, so an expiry that was never computed is read as "unknown" rather than "expired".
     */
    int diff = -9000;

    /**
     * The context must be a HomeActivity: the constructor casts it to one, and the listeners cast
     * it to Activity and start activities from it.
     */
    private final Context context;

    /**
     * Takes the fragment used for product and favourite callbacks, and a context that must be a
     * HomeActivity.
     */
    public LibraryRecyclerViewAdapter(LibraryFragment libraryFragment, Context context) {
        this.context = context;
        this.libraryFragment = libraryFragment;

        // The cast throws a ClassCastException at construction time if the context is any other
        // kind of activity or context, so a wrong host is caught before any card is bound.
        HomeActivity libraryFragmentActivity = (HomeActivity) context;
        // This assigns a reference, so later changes HomeActivity makes to that same map are
        // visible here. If the static field is later replaced with another map, this field still
        // points to the old one.
        this.readerThemeInfoData = HomeActivity.readerThemeInfoData;

    }

    /**
     * Inflates one card and, as a side effect, refreshes the shared collaborators (ProductManager,
     * database handler, status bitmaps) that binding and the listeners rely on.
     */
    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated with a null root, so layout_* attributes on the root of the XML are
        // not applied. onBindViewHolder sets explicit layout params on the inner views to size the
        // card.
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_library_item, null);
        LibraryRecyclerViewHolders rcv = new LibraryRecyclerViewHolders(layoutView);

        // The application context is passed to the singleton, so the handler does not hold on to
        // the activity.
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(this.context
                .getApplicationContext());

        // The context is cast to Activity here. The AppUtil instance and the global
        // DBConstants.dbHelper are then passed into ProductManager together with the fragment and
        // the offline handler.
        AppUtil appInstance = AppUtil.getAppUtilInstance((Activity) this.context);
        prodAccess = new ProductManager(libraryFragment, DBConstants.dbHelper, appInstance, mreadOfflineDBHandler);
        // Publishes the fragment through a static field before any description screen is opened.
        // The listeners set it again after each launch.
        ProductDescriptionActivity.fragment = libraryFragment;
        Resources resources = context.getResources();

        // The three status icons come from ImageCache by resource ID, so repeated holder creation
        // reads cached bitmaps rather than decoding them again.
        downloadImage = ImageCache.getImage(R.drawable.ic_book_download_normal, resources);
        archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, resources);
        pauseImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, resources);
        return rcv;
    }


    /**
     * The whole body sits in one try/catch. An exception at any step (for example a null
     * productType or a missing book) stops the remaining steps, and a recycled holder then keeps
     * whatever the earlier steps left from its previous book.
     */
    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, final int position) {

        try {

            // The position is first turned into a key via viewIds and then looked up in
            // bookDataDictionary. If the key is absent, bd is null, and the first field access
            // throws into the outer catch, leaving the card unbound.
            final BookData bd = AppConstants.bookDataDictionary.get(AppConstants.viewIds
                    .get(position));


            AppLogs.e(AppConstants.bookDataDictionary.size() + ": size");
            // The favourite icon is shown or removed from layout according to a tenant-wide
            // setting. Its activated state is set further down from bd.isFavorite.
            if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
                holder.bookLikeImageView.setVisibility(View.VISIBLE);
            } else {
                holder.bookLikeImageView.setVisibility(View.GONE);
            }

            // Orientation is read from the application context. Landscape uses 210/215/210 dp for
            // the image area, thumbnail overlay and image view, and portrait uses 190/195/190 dp.
            // In either case the overlay is 5 dp taller than the image. Any other orientation
            // value leaves the previous params in place.
            if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // Heights go through dpToPx, which scales by the display's xdpi. For example, 210
                // dp on a screen with xdpi 320 becomes 210 × 2 = 420 px.
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(210));
                // These margins are 5 raw pixels, not density-scaled, so they look thinner on
                // dense screens.
                imageLayoutParams.setMargins(5, 5, 5, 5);
                holder.llimageLayout.setLayoutParams(imageLayoutParams);

                RelativeLayout.LayoutParams thumbnailLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(215));
                holder.bookThumbnailLayout.setLayoutParams(thumbnailLayoutParams);

                LinearLayout.LayoutParams thumbnailImageParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(210));
                // A 1-pixel padding on every side keeps a hairline gap around the thumbnail.
                holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
                holder.bookThumbnailImageView.setLayoutParams(thumbnailImageParams);

            } else if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(190));
                imageLayoutParams.setMargins(5, 5, 5, 5);
                holder.llimageLayout.setLayoutParams(imageLayoutParams);

                RelativeLayout.LayoutParams thumbnailLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(195));
                holder.bookThumbnailLayout.setLayoutParams(thumbnailLayoutParams);

                LinearLayout.LayoutParams thumbnailImageParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(190));
                holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
                holder.bookThumbnailImageView.setLayoutParams(thumbnailImageParams);
            }

            // FIT_XY is only ever set here, never cleared, so a holder keeps whatever scale type
            // it already had when the tenant setting is off.
            if (TenantUIManager.getInstance().isLibraryCardImageFitXY()) {
                holder.bookThumbnailImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // Requests a new layout pass so the layout params replaced above take effect on this
            // card.
            holder.rootLayout.requestLayout();

            // Returns false so the touch is not consumed and still reaches the click listeners set
            // below.
            holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    UIUtil.hideSoftKeyboard(view);
                    // An open search bar with no typed text is closed. In every other case the
                    // search view only loses focus, so a search in progress stays on screen.
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }
                    return false;
                }
            });

            // View.setOnScrollChangeListener exists only from API level 23, so older devices skip
            // the keyboard and search handling on scroll.
            if (Build.VERSION.SDK_INT >= 23) {
                holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        UIUtil.hideSoftKeyboard(view);
                        if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                            HomeActivity.searchView.closeSearch();
                        } else {
                            HomeActivity.searchView.setFocusableInTouchMode(false);
                            HomeActivity.searchView.clearFocus();
                        }
                    }
                });
            }

            // The title and author get their own try so that a failure there does not stop the
            // thumbnail, status and listener setup that follows.
            try {
                // An empty title is set too, so a recycled holder shows no stale title.
                if (!bd.bookName.equals("")) {
                    // re-decode titles that were stored as Latin-1 bytes of UTF-8 text
                    byte[] bytes = bd.bookName.getBytes(StandardCharsets.ISO_8859_1);
                    // For example, "é" stored as the two characters "Ã©" gives the Latin-1 bytes
                    // C3 A9, which decode as UTF-8 back to "é". Html.fromHtml then turns any
                    // markup or entities in the title into styled text.
                    String title = new String(bytes, StandardCharsets.UTF_8);
                    holder.bookTitleTextView.setText(Html.fromHtml(title));
                } else {
                    holder.bookTitleTextView.setText("");
                }
                // A non-empty author is shown with a "By " prefix. An empty or null author hides
                // the view but still sets its text, so a recycled holder keeps no stale author.
                if (!TextUtils.isEmpty(bd.authorName)) {
                    holder.bookAuthorTextView.setVisibility(View.VISIBLE);
                    holder.bookAuthorTextView.setText("By " + AppUtil.printAllCharacters(bd.authorName));
                } else {
                    holder.bookAuthorTextView.setVisibility(View.GONE);
                    holder.bookAuthorTextView.setText(AppUtil.printAllCharacters(bd.authorName));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // With library optimisation on, Picasso loads gridThumbnailPath and falls back to the
            // default book image on error, or when there is no path. With it off, the thumbnail is
            // read from a local PNG named after the book ID through ImageCache.
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                if (bd.gridThumbnailPath != null) {
                    Picasso.with(MagicBoxApp.appContext)
                            .load(bd.gridThumbnailPath)
                            .error(R.drawable.ic_book_default)
                            .into(holder.bookThumbnailImageView);
                } else {
                    Picasso.with(MagicBoxApp.appContext)
                            .load(R.drawable.ic_book_default)
                            .into(holder.bookThumbnailImageView);
                }
            } else {
                // The file path is productThumbnailLibraryPath followed by the bookID and
                // pngExtension, so each book has exactly one cached thumbnail file.
                String imageAddr = AppConstants.productThumbnailLibraryPath + bd.bookID +
                        AppConstants.pngExtension;

                Bitmap bitmap = ImageCache.getImageBitmap(imageAddr);

                if (bitmap != null) {
                    holder.bookThumbnailImageView.setImageBitmap(bitmap);
                } else {
                    // On a cache miss, the default drawable is decoded again on every bind rather
                    // than taken from a cache.
                    Bitmap icon = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(),
                            R.drawable.ic_book_default);
                    holder.bookThumbnailImageView.setImageBitmap(icon);
                }
            }

            // Boolean.parseBoolean returns true only for "true" in any case. A null or any other
            // string gives false, so the icon is always reset for a recycled holder.
            if (Boolean.parseBoolean(bd.isFavorite)) {
                holder.bookLikeImageView.setActivated(true);
            } else {
                holder.bookLikeImageView.setActivated(false);
            }

            // The same parsing rule applies here: only a case-insensitive "true" shows the
            // assigned marker.
            if (Boolean.parseBoolean(bd.isAssigned)) {
                holder.mAssignedFramelayout.setVisibility(View.VISIBLE);
            } else {
                holder.mAssignedFramelayout.setVisibility(View.GONE);
            }

            // A null productLocalPath means the content is not on the device. There are three
            // sub-cases. If the book is in productDownloads, the card shows a progress bar and the
            // pause icon. If progress is -1, the card is idle and link-like types get a launch
            // label. Any other progress value shows the bar with the download icon.
            if (bd.productLocalPath == null) {
                // Both launch containers are hidden first, and only the branches below show one
                // again, so a recycled holder never keeps a label from its previous book.
                holder.LaunchContainer.setVisibility(View.GONE);
                holder.pssContainer.setVisibility(View.GONE);
                if (AppConstants.productDownloads.contains(bd.bookID)) {

                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(pauseImage);
                    // The raw progress is passed on, but the label below shows negative values as
                    // 0%. For example, 45 gives "45%" and -3 gives "0%".
                    holder.mProgressBar.setProgress(bd.progress);

                    if (bd.progress >= 0)
                        holder.progressTextView.setText(bd.progress + "%");
                    else
                        holder.progressTextView.setText("0%");

                } else if (bd.progress == -1) {
                    // With progress -1, the bar, the label and the thumbnail overlay become
                    // INVISIBLE rather than GONE, so the card keeps its size.
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.mProgressBar.setProgress(bd.progress);
                    holder.progressTextView.setText("");

                    // "link", "web_link", "folder" and "kea_course" are matched ignoring case, but
                    // "LTI_TOOL" only matches exactly. A type outside this list keeps the hidden
                    // progress state with the download icon.
                    if (bd.productType.equalsIgnoreCase("link")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);
                        // The "link", "web_link" and "LTI_TOOL" types all use the text_lti_tool
                        // label. Folders use text_open_folder and courses use
                        // text_table_of_content.
                        holder.LaunchTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        // Every launch label gets the same styling: search-text colour, a plain
                        // white background, and a size taken from textSize_15.
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        // getDimension already returns pixels for the current display, so the unit
                        // is given as COMPLEX_UNIT_PX to avoid scaling the size a second time.
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else if (bd.productType.equalsIgnoreCase("web_link")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);

                        holder.LaunchTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));

                    } else if (bd.productType.equalsIgnoreCase("folder")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);

                        holder.LaunchTextView.setText(R.string.text_open_folder);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else if (bd.productType.equals("LTI_TOOL")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);

                        holder.LaunchTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else if (bd.productType.equalsIgnoreCase("kea_course")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);
                        holder.LaunchTextView.setText(R.string.text_table_of_content);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    }
                } else {
                    // The book is not downloading and its progress is not -1, for example a
                    // partial download that is no longer queued. It shows the last progress with
                    // the download icon so the user can resume.
                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.mProgressBar.setProgress(bd.progress);

                    if (bd.progress >= 0)
                        holder.progressTextView.setText(bd.progress + "%");
                    else
                        holder.progressTextView.setText("0%");
                }
            } else {
                // Content is on the device. Both launch containers are reset to hidden before the
                // type decides which one, if any, to show.
                holder.LaunchContainer.setVisibility(View.GONE);
                holder.pssContainer.setVisibility(View.GONE);
                // Books in the selection set skip this type handling, so their progress views,
                // overlay and download icon stay as the holder last had them.
                if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID)) {
                    // For EXT_RESOURCE books, the launch tool type is read from SQLite each time
                    // the card is bound, and that type decides between the PSS container and the
                    // launch label.
                    if (bd.productType.equals("EXT_RESOURCE")) {

                        SqliteHandler sqliteHandler = SqliteHandler.getInstance
                                (this.context);
                        String type = sqliteHandler.getLaunchToolType(bd.bookID);
                        AppLogs.e("bd.productType.equals(\"EXT_RESOURCE\")" + type);
                        if (type != "" && type != null) {
                            // "PSSX" and any unrecognised type show the PSS container. Only "SSO
                            // Tile", matched ignoring case, shows the launch label instead. A null
                            // or empty type also falls to the PSS container.
                            if (type.equals("PSSX")) {
                                holder.pssContainer.setVisibility(View.VISIBLE);

                            } else if (type.equalsIgnoreCase("SSO Tile")) {
                                holder.LaunchContainer.setVisibility(View.VISIBLE);

                                holder.LaunchTextView.setText(R.string.text_lti_tool);
                                holder.progressTextView.setVisibility(View.INVISIBLE);
                                holder.mProgressBar.setVisibility(View.INVISIBLE);
                                holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                                holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                                holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                                holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                        getDimension(R.dimen.textSize_15));
                            } else {
                                holder.pssContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.pssContainer.setVisibility(View.VISIBLE);
                        }
                        // Whichever container was chosen, an EXT_RESOURCE card always hides its
                        // progress views and thumbnail overlay.
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                    } else if (bd.productType.equalsIgnoreCase("link")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);

                        holder.LaunchTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else if (bd.productType.equalsIgnoreCase("web_link")) {

                        holder.LaunchContainer.setVisibility(View.VISIBLE);

                        holder.LaunchTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else if (bd.productType.equalsIgnoreCase("folder")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);

                        holder.LaunchTextView.setText(R.string.text_open_folder);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else if (bd.productType.equals("LTI_TOOL")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);

                        holder.LaunchTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else if (bd.productType.equals("kea_course")) {
                        holder.LaunchContainer.setVisibility(View.VISIBLE);
                        holder.LaunchTextView.setText(R.string.text_table_of_content);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().
                                getDimension(R.dimen.textSize_15));
                    } else {
                        // A downloaded book of any other type shows the archive icon with no
                        // launch label or progress. Its accessibility text reads the title, then
                        // the author, then the launch hint, separated by blank lines.
                        holder.LaunchContainer.setVisibility(View.GONE);
                        holder.pssContainer.setVisibility(View.GONE);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.bookDownloadImageView.setImageBitmap(archiveImage);
                        // The description is built from the raw bookName, not the re-decoded title
                        // shown on screen.
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" +
                                MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_LAUNCH_LABEL));
                        holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().
                                getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));
                    }
                }
            }

            // A global flag decides whether the title and author block is visible on every card.
            if (AppConstants.showTitle) {
                holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);
            }

            // Possible outcomes: a diff from 1 to 30 shows "Expires in N Day(s)", for example 12
            // gives "Expires in 12 Day(s)". Zero or below shows "License expired". A diff above
            // 30, such as the 1000 returned when there is no expiry, makes the text INVISIBLE so
            // the space is kept.
            if (TenantSettingsManager.getInstance().isProductExpiryTextVisible()) {
                // The shared diff field is overwritten here, so it holds this book's value until
                // the next bind or tap.
                diff = this.getExpiryDifference(bd);


                if (diff <= 30 && diff > 0) {
                    holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                    holder.bookExpiryDateTextView.setText("Expires in " + diff + " Day(s)");

                } else if (diff <= 0) {
                    // -9000 means the expiry dates could not be parsed
                    if (diff == -9000) {
                        holder.bookExpiryDateTextView.setVisibility(View.GONE);
                    } else {
                        holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                        holder.bookExpiryDateTextView.setText("License expired");
                    }
                } else {

                    holder.bookExpiryDateTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.bookExpiryDateTextView.setVisibility(View.GONE);
            }


            // The processing overlay is only cleared when the book is neither disabled nor an
            // extracted book whose reader theme is known. In those two cases its visibility is
            // left as set elsewhere, and only the position is logged.
            if (AppConstants.bookIDGridItemDisable.contains(bd.bookID) || (bd.isProductExtracted() && readerThemeInfoData != null && readerThemeInfoData.containsKey(bd.readerThemeId))) {
                Log.e("position", "" + position);
            } else {
                holder.mProcessingFrameLayout.setVisibility(View.GONE);
                holder.dotView.clearAnimation();
            }

            // An update badge needs extracted content, both version strings, a force flag and a
            // non-empty new version that differs. Link-type products never show one.
            if (!bd.isProductExtracted() || bd.newContentVersion == null || bd.contentVersion == null || bd.forceUpdate == null || bd.newContentVersion.equals("")) {
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
            } else {
                // Link products are matched ignoring case, so "LINK" and "Web_Link" also suppress
                // the badge.
                if (bd.productType.equalsIgnoreCase("web_link") || bd.productType.equalsIgnoreCase("LINK")) {
                    holder.mUpdateFrameLayout.setVisibility(View.GONE);
                } else {
                    if (!bd.contentVersion.equals(bd.newContentVersion)) {
                        System.out.println("============== values not equal ==============");
                        // Either badge also makes the thumbnail overlay visible, overriding any
                        // INVISIBLE value set earlier in this bind.
                        if (bd.forceUpdate.equalsIgnoreCase("true")) {
                            holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                            holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                            holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                            holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                            holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.mUpdateFrameLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Unlike the other listeners, the PSS container has no debounce and does not update
            // the last-modified date. The alert it shows passes no OK handler.
            holder.pssContainer.setOnClickListener(new
                                                           View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   // An expired licence blocks this launch too.
                                                                   diff = getExpiryDifference(bd);
                                                                   // The -9000 sentinel is excluded, so a book whose
                                                                   // dates could not be parsed is allowed through. For
                                                                   // example, diff 0 shows the alert, while diff -9000
                                                                   // launches.
                                                                   if (diff <= 0 && diff != -9000) {
                                                                       UIUtil.showAlertDialog(v.getContext(), -1,
                                                                               AppUtil.getStringResourceByName(R.string.app_name),
                                                                               AppUtil.getStringResourceByName(R.string.ALERT_LICENCE_HAS_EXPIRED_TITLE_TEXT),
                                                                               null, AppUtil.getStringResourceByName(R.string.text_ok), null, null,
                                                                               null, null, false);
                                                                   } else {
                                                                       // The book ID is passed to the ProductManager that
                                                                       // is current when the tap happens.
                                                                       prodAccess.onPssPssxClick(bd.bookID);
                                                                   }
                                                               }
                                                           }
            );

            // The last-modified date is written before the debounce check, so a tap that is
            // dropped as a repeat still updates the book's date.
            holder.LaunchTextView.setOnClickListener(new
                                                             View.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(final View v) {

                                                                     // updateDate's return value replaces lastModified on
                                                                     // the shared BookData, so other cards and screens
                                                                     // that hold the same object see the new date.
                                                                     bd.lastModified = DBConstants.dbHelper.updateDate
                                                                             (bd, "LaunchText");


                                                                     // A 1000 ms window on the shared timestamp. An
                                                                     // accepted tap at 5000 ms blocks a tap at 5600 ms,
                                                                     // while a tap at 6100 ms is accepted.
                                                                     if ((SystemClock.elapsedRealtime() -
                                                                             mLastClickTime < 1000L)) {
                                                                         return;
                                                                     }
                                                                     mLastClickTime = SystemClock.elapsedRealtime();
                                                                     diff = getExpiryDifference(bd);

                                                                     if (diff <= 0 && diff != -9000) {
                                                                         // Here the alert's OK only dismisses the dialog.
                                                                         // Unlike the info and download icons, this tap does
                                                                         // not archive any content.
                                                                         UIUtil.showAlertDialog(v.getContext(), -1,
                                                                                 AppUtil.getStringResourceByName(R.string.app_name),
                                                                                 AppUtil.getStringResourceByName(R.string.ALERT_LICENCE_HAS_EXPIRED_TITLE_TEXT),
                                                                                 new View.OnClickListener() {
                                                                                     @Override
                                                                                     public void onClick(View v) {
                                                                                         UIUtil.dismissDialog();
                                                                                     }
                                                                                 },
                                                                                 AppUtil.getStringResourceByName(R.string.text_ok), null, null,
                                                                                 null, null, false);
                                                                     } else {
                                                                         // Launch-label taps dispatch by type; "link",
                                                                         // "web_link" and "folder" ignore case, as their labels
                                                                         // do. Unrecognised types fall through to the PSS/PSSX
                                                                         // handler.
                                                                         if (bd.productType.equals("LTI_TOOL")) {
                                                                             prodAccess.onLTIClick(bd.bookID);
                                                                         } else if (bd.productType.equalsIgnoreCase("link")) {
                                                                             prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);
                                                                         } else if (bd.productType.equalsIgnoreCase("web_link")) {
                                                                             prodAccess.openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);
                                                                         } else if (bd.productType.equalsIgnoreCase("folder")) {
                                                                             prodAccess.onFolderClick(bd.bookName, bd.bookID);
                                                                         } else if (bd.productType.equalsIgnoreCase("kea_course")) {
                                                                             // When the tenant lacks course support, only an
                                                                             // information alert is shown. Otherwise the whole
                                                                             // BookData is put in the bundle under "bd", which
                                                                             // requires BookData to be Serializable, and
                                                                             // CourseTocActivity is started from the adapter's
                                                                             // activity context.
                                                                             if (!TenantSettingsManager.getInstance().isCourseContentSupport()) {
                                                                                 UIUtil.showAlertDialog(v.getContext(), -1,
                                                                                         AppUtil.getStringResourceByName(R.string.app_name),
                                                                                         AppUtil.getStringResourceByName(R.string.FEATURE_AVAILABILITY_TEXT),
                                                                                         null, null, null, null, null, AppUtil.getStringResourceByName
                                                                                                 (R.string.text_ok), true);
                                                                             } else {
                                                                                 Intent myIntent = new Intent(context, CourseTocActivity.class);
                                                                                 Bundle bundle = new Bundle();
                                                                                 bundle.putSerializable("bd", bd);
                                                                                 myIntent.putExtras(bundle);
                                                                                 context.startActivity(myIntent);
                                                                             }
                                                                         } else {
                                                                             prodAccess.onPssPssxClick(bd.bookID);
                                                                         }

                                                                     }
                                                                 }
                                                             }
            );

            // The info icon is debounced, hides the keyboard and checks expiry. Expired content
            // shows an alert whose OK archives the book. Any other case records the date, settles
            // the search bar and opens the description screen.
            holder.bookInfoImageView.setOnClickListener(new
                                                                View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(final View v) {

                                                                        if ((SystemClock
                                                                                .elapsedRealtime() -
                                                                                mLastClickTime <
                                                                                1000L)) {
                                                                            return;
                                                                        }
                                                                        mLastClickTime = SystemClock.elapsedRealtime();

                                                                        UIUtil.hideSoftKeyboard(v);

                                                                        diff = getExpiryDifference(bd);

                                                                        if (diff <= 0 && diff != -9000) {

                                                                            UIUtil.showAlertDialog(v.getContext(), -1,
                                                                                    AppUtil.getStringResourceByName(R.string.app_name),
                                                                                    AppUtil.getStringResourceByName(R.string.ALERT_LICENCE_HAS_EXPIRED_TITLE_TEXT),
                                                                                    new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {

                                                                                            // Archiving runs only when the user presses OK,
                                                                                            // before the dialog is dismissed.
                                                                                            prodAccess.archiveCorruptedContent(bd.bookID);
                                                                                            UIUtil.dismissDialog();
                                                                                        }
                                                                                    },
                                                                                    AppUtil.getStringResourceByName(R.string.text_ok), null,
                                                                                    null, null, null, false);
                                                                        } else {
                                                                            bd.lastModified = DBConstants.dbHelper.updateDate
                                                                                    (bd, "bookInfoImageView");
                                                                            if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                                                                                HomeActivity.searchView.closeSearch();
                                                                            } else {
                                                                                HomeActivity.searchView.setFocusableInTouchMode(false);
                                                                                HomeActivity.searchView.clearFocus();
                                                                            }

                                                                            Intent myIntent = new Intent(v.getContext(), ProductDescriptionActivity.class);
                                                                            // The description screen gets the bookID under
                                                                            // "position", not the adapter position, plus the
                                                                            // progress label currently shown on this card under
                                                                            // "text".
                                                                            myIntent.putExtra("position", bd.bookID);
                                                                            AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                                                                            myIntent.putExtra("text", holder.progressTextView.getText().toString());
                                                                            v.getContext().startActivity(myIntent);
                                                                            // Sets the static fragment again after starting the
                                                                            // activity, so the screen that just opened can still
                                                                            // reach this fragment.
                                                                            ProductDescriptionActivity.fragment = libraryFragment;
                                                                        }
                                                                    }
                                                                }
            );

            // The favourite icon toggles from the view's current activated state, not from
            // bd.isFavorite. It then persists the new value through UIUtil.setFavorites as the
            // string "true" or "false".
            holder.bookLikeImageView.setOnClickListener(new
                                                                View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if ((SystemClock.elapsedRealtime() -
                                                                                mLastClickTime < 1000L)) {
                                                                            return;
                                                                        }
                                                                        mLastClickTime = SystemClock.elapsedRealtime();

                                                                        bd.lastModified = DBConstants.dbHelper.updateDate
                                                                                (bd, "bookLikeImageView");

                                                                        // The view state is flipped before persisting, so
                                                                        // the icon changes at once whether or not
                                                                        // setFavorites completes.
                                                                        if (holder.bookLikeImageView.isActivated()) {
                                                                            holder.bookLikeImageView.setActivated(
                                                                                    false);
                                                                            // The context is cast to Activity here, which holds
                                                                            // because the constructor already required a
                                                                            // HomeActivity.
                                                                            UIUtil.setFavorites(bd, "false",
                                                                                    (Activity) context, libraryFragment);
                                                                        } else {
                                                                            holder.bookLikeImageView.setActivated(true);
                                                                            UIUtil.setFavorites(bd, "true",
                                                                                    (Activity) context, libraryFragment);
                                                                        }
                                                                    }
                                                                }
            );

            // The download icon is debounced, records the date and checks expiry. After that,
            // books in bookIDGridItemDisable are ignored, and the remaining action depends on
            // network availability and on whether the content is downloaded and extracted.
            holder.bookDownloadImageView.setOnClickListener(new
                                                                    View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(final View v) {
                                                                            if ((SystemClock.elapsedRealtime() -
                                                                                    mLastClickTime < 1000L)) {
                                                                                return;
                                                                            }
                                                                            mLastClickTime = SystemClock.elapsedRealtime();

                                                                            bd.lastModified = DBConstants.dbHelper.updateDate
                                                                                    (bd, "bookDownloadImageView");

                                                                            diff = getExpiryDifference(bd);

                                                                            // Expired content offers the same archive-on-OK
                                                                            // alert as the info icon.
                                                                            if (diff <= 0 && diff != -9000) {

                                                                                UIUtil.showAlertDialog(v.getContext(), -1,
                                                                                        AppUtil.getStringResourceByName(R.string.app_name),
                                                                                        AppUtil.getStringResourceByName(R.string.ALERT_LICENCE_HAS_EXPIRED_TITLE_TEXT),
                                                                                        new View.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(View v) {

                                                                                                prodAccess.archiveCorruptedContent(bd.bookID);
                                                                                                UIUtil.dismissDialog();
                                                                                            }
                                                                                        },
                                                                                        AppUtil.getStringResourceByName(R.string.text_ok), null,
                                                                                        null, null, null, false);
                                                                            } else {
                                                                                if (!AppConstants.bookIDGridItemDisable.contains
                                                                                        (bd.bookID)) {
                                                                                    // When online: not downloaded calls
                                                                                    // productAccessedFor with -1, and downloaded and
                                                                                    // extracted calls it with -3. A book that is
                                                                                    // downloaded but not extracted gets no action at
                                                                                    // all.
                                                                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                                                                        if (bd.productLocalPath == null) {
                                                                                            prodAccess.productAccessedFor
                                                                                                    (bd, -1, false, null, null);
                                                                                        } else if (bd.productLocalPath != null
                                                                                                && bd.isProductExtracted()) {
                                                                                            prodAccess.productAccessedFor
                                                                                                    (bd, -3, false, null, null);
                                                                                        }

                                                                                    } else {
                                                                                        // When offline, only downloaded and extracted
                                                                                        // content can proceed, with -3. Anything else shows
                                                                                        // the network alert, whose single button text is
                                                                                        // passed in the last label position.
                                                                                        if (bd.productLocalPath != null
                                                                                                && bd.isProductExtracted()) {
                                                                                            prodAccess.productAccessedFor
                                                                                                    (bd, -3, false, null, null);
                                                                                        } else {
                                                                                            UIUtil.showAlertDialog(v.getContext(), -1,
                                                                                                    AppUtil.getStringResourceByName(R.string.app_name),
                                                                                                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                                                                                                    null, null, null, null, null,
                                                                                                    AppUtil.getStringResourceByName
                                                                                                            (R.string.text_ok), false);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }

            );

            // A tap on the card is debounced, hides the keyboard, records the date, settles the
            // search bar and checks expiry. It then routes by product type and by update state.
            holder.rootLayout.setOnClickListener(new
                                                         View.OnClickListener() {
                                                             @Override
                                                             public void onClick(final View v) {
                                                                 if ((SystemClock.elapsedRealtime() -
                                                                         mLastClickTime < 1000L)) {
                                                                     return;
                                                                 }
                                                                 mLastClickTime = SystemClock.elapsedRealtime();
                                                                 UIUtil.hideSoftKeyboard(v);
                                                                 bd.lastModified = DBConstants.dbHelper.updateDate
                                                                         (bd, "rootLayout");

                                                                 if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                                                                     HomeActivity.searchView.closeSearch();
                                                                 } else {
                                                                     HomeActivity.searchView.setFocusableInTouchMode(false);
                                                                     HomeActivity.searchView.clearFocus();
                                                                 }

                                                                 diff = getExpiryDifference(bd);

                                                                 if (diff <= 0 && diff != -9000) {
                                                                     UIUtil.showAlertDialog(v.getContext(), -1,
                                                                             AppUtil.getStringResourceByName(R.string.app_name),
                                                                             AppUtil.getStringResourceByName(R.string.ALERT_LICENCE_HAS_EXPIRED_TITLE_TEXT),
                                                                             new View.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(View v) {

                                                                                     // Archive-on-OK applies only to types outside this
                                                                                     // list. Here "link" and "folder" are matched
                                                                                     // exactly, while the others ignore case. Archiving
                                                                                     // is wrapped in its own try, so the dialog is still
                                                                                     // dismissed if it throws.
                                                                                     if (!bd.productType.equals("LTI_TOOL") &&
                                                                                             !bd.productType.equals("link") &&
                                                                                             !bd.productType.equalsIgnoreCase("web_link") &&
                                                                                             !bd.productType.equals("folder") &&
                                                                                             !bd.productType.equalsIgnoreCase("kea_course") &&
                                                                                             !bd.productType.equalsIgnoreCase("PSS") &&
                                                                                             !bd.productType.equalsIgnoreCase("PSSX") &&
                                                                                             !bd.productType.equalsIgnoreCase("SSO Tile") &&
                                                                                             !bd.productType.equalsIgnoreCase("EXT_RESOURCE")) {
                                                                                         try {

                                                                                             prodAccess.archiveCorruptedContent(bd.bookID);
                                                                                         } catch (Exception ex) {
                                                                                             ex.printStackTrace();
                                                                                         }
                                                                                     }
                                                                                     UIUtil.dismissDialog();
                                                                                 }
                                                                             },
                                                                             AppUtil.getStringResourceByName(R.string.text_ok), null,
                                                                             null, null, null, false);
                                                                 } else {
                                                                     // The checks are ordered. Exact type matches for
                                                                     // LTI_TOOL, link, web_link and folder come first.
                                                                     // Next, any extracted book with update data goes
                                                                     // through productAccessedFor. Then come other
                                                                     // extracted local books, then courses, and
                                                                     // everything else opens the description screen.
                                                                     if (bd.productType.equals("LTI_TOOL")) {
                                                                         prodAccess.onLTIClick(bd.bookID);
                                                                     } else if (bd.productType.equals("link")) {
                                                                         prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);
                                                                     } else if (bd.productType.equals("web_link")) {
                                                                         prodAccess.openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);
                                                                     } else if (bd.productType.equals("folder")) {
                                                                         prodAccess.onFolderClick(bd.bookName, bd.bookID);
                                                                     } else if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                                                                         if (!bd.contentVersion.equals(bd.newContentVersion)) {
                                                                             System.out.println("============== values not equal ==============");
                                                                             // Either forceUpdate value leads to
                                                                             // productAccessedFor with -2 when the versions
                                                                             // differ. Matching versions use -1, the same as an
                                                                             // extracted book with no update data.
                                                                             if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                                                                 prodAccess.productAccessedFor(bd, -2, false, null, null);
                                                                             } else {
                                                                                 prodAccess.productAccessedFor(bd, -2, false, null, null);
                                                                             }
                                                                         } else {
                                                                             prodAccess.productAccessedFor(bd, -1, false, null, null);
                                                                         }
                                                                     } else if (bd.isProductExtracted() && bd.productLocalPath != null) {
                                                                         prodAccess.productAccessedFor(bd, -1, false, null, null);
                                                                     } else if (bd.productType.equalsIgnoreCase("kea_course")) {
                                                                         if (!TenantSettingsManager.getInstance().isCourseContentSupport()) {
                                                                             UIUtil.showAlertDialog(v.getContext(), -1,
                                                                                     AppUtil.getStringResourceByName(R.string.app_name),
                                                                                     AppUtil.getStringResourceByName(R.string.FEATURE_AVAILABILITY_TEXT),
                                                                                     null, null, null, null, null, AppUtil.getStringResourceByName
                                                                                             (R.string.text_ok), true);
                                                                         } else {
                                                                             Intent myIntent = new Intent(context, CourseTocActivity.class);
                                                                             Bundle bundle = new Bundle();
                                                                             bundle.putSerializable("bd", bd);
                                                                             myIntent.putExtras(bundle);
                                                                             context.startActivity(myIntent);
                                                                         }
                                                                     } else {
                                                                         // A book that is neither launchable nor extracted
                                                                         // opens its description screen. The screen gets the
                                                                         // bookID and the current progress label, the same as
                                                                         // the info icon sends.
                                                                         Intent myIntent = new Intent(v.getContext(), ProductDescriptionActivity.class);
                                                                         myIntent.putExtra("position", bd.bookID);
                                                                         AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                                                                         myIntent.putExtra("text", holder.progressTextView.getText().toString());
                                                                         v.getContext().startActivity(myIntent);
                                                                         ProductDescriptionActivity.fragment = libraryFragment;
                                                                     }
                                                                 }
                                                             }
                                                         }
            );

            // With metadata visible, the reading level and the guided level title are each shown
            // only when present, and the text block is fixed at 120 dp. Otherwise the whole
            // metadata layout is removed.
            if (TenantSettingsManager.getInstance().LibraryCardMetaDataVisibility()) {

                // The literal string "null" is treated the same as an absent value, so a
                // serialised null never reaches the screen.
                if (!Strings.isNullOrEmpty(bd.readingLevel) && !bd.readingLevel.equalsIgnoreCase("null")) {
                    holder.readingLevel.setVisibility(View.VISIBLE);
                    // The reading level is shown after the lexile label and a space.
                    holder.readingLevel.setText(context.getString(R.string.lexile) + " " + bd.readingLevel);
                } else {
                    holder.readingLevel.setVisibility(View.GONE);
                }

                if (!Strings.isNullOrEmpty(bd.guidedReadingLevelTitle) && !bd.guidedReadingLevelTitle.equalsIgnoreCase("null")) {
                    holder.lexileLevel.setVisibility(View.VISIBLE);
                    holder.lexileLevel.setText(bd.guidedReadingLevelTitle);
                } else {
                    holder.lexileLevel.setVisibility(View.GONE);
                }

                try {
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on anything else. The catch then falls back to
                    // colorPrimary, as the missing-value case does.
                    if (!Strings.isNullOrEmpty(bd.readingLevelColor) && !bd.readingLevelColor.equalsIgnoreCase("") && !bd.readingLevelColor.equalsIgnoreCase("null")) {
                        holder.lexileLevel.setBackgroundColor(Color.parseColor(bd.readingLevelColor));
                    } else {
                        holder.lexileLevel.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.lexileLevel.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                }
                float dp = 120;
                // applyDimension scales by the display density, not xdpi. At a density of 2.0, 120
                // dp becomes 240 px, which can differ slightly from what dpToPx would give for the
                // same dp.
                int pixel = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
                holder.linearLayout_text.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixel));
            } else {
                holder.metadata_layout.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales by the display's physical horizontal dpi over the 160 dpi baseline, then rounds. For
     * example, with xdpi 294, 210 dp gives 210 × 294 / 160 = 385.875, rounded to 386 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = MagicBoxApp.appContext.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Defers to RecyclerView.Adapter, which returns NO_ID when stable IDs are not set up.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {

        // A null viewIds list counts as empty, so the list can be shown before the library data
        // has been loaded.
        if (AppConstants.viewIds == null) {
            return 0;
        } else {
            return AppConstants.viewIds.size();
        }

    }

    /**
     * Logs the current view count and redraws every card. It requires viewIds to be non-null.
     */
    public void notifyData() {

        AppLogs.e("notifyData ", "" + AppConstants.viewIds.size());
        notifyDataSetChanged();
    }

    /**
     * Returns the days left on the book's licence and stores that value in diff. The subscription
     * result comes from SUBExpiryDate against SYSDate. When an offline window exists, the smaller
     * of the subscription and offline results wins. A missing or "null" expiry gives 1000. A null
     * book returns the stored diff unchanged.
     */
    public int getExpiryDifference(BookData bd) {

        if (bd == null) {
            return diff;
        } else {

            // diff is replaced only when both dates are present. Otherwise the value left by the
            // previous call is where the comparison below starts.
            if (bd.SYSDate != null && bd.SUBExpiryDate != null) {
                diff = (int) calculateExpiryDate(bd.SUBExpiryDate,
                        bd.SYSDate);
            }

            // The literal string "null" counts as no expiry, the same as a real null.
            if (bd.SUBExpiryDate != null && !bd.SUBExpiryDate.equalsIgnoreCase("null")) {
                try {
                    // An offline window needs a non-empty download timestamp and an offlineDays
                    // value other than "0". A value that is not a number makes Long.parseLong
                    // throw, and the catch keeps the subscription result.
                    if (bd.downloadedTimeStamp != null && bd.offlineDays != null
                            && !bd.downloadedTimeStamp.equals("") && bd.downloadedTimeStamp != null
                            && !bd.offlineDays.equals("0")) {
                        long currentTimeMills = System.currentTimeMillis();
                        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.DATE_FORMAT_9);
                        Date date = new Date(currentTimeMills);
                        // Today's date is formatted with the same pattern as the offline limit, so
                        // both strings parse the same way in calculateExpiryDate.
                        String nowDate = formatter.format(date);
                        System.out.println("asdasdasdas------>" + nowDate);

                        // the offline period ends offlineDays after the download time
                        long offlineLimit = ((Long.parseLong(bd.downloadedTimeStamp)
                                + (Long.parseLong(bd.offlineDays) * AppConstants.millisecondsInADay)));
                        // The limit goes through the same DATE_FORMAT_9 pattern, so any detail the
                        // pattern does not hold is dropped before the comparison.
                        String downloadTimeStamp = formatter.format(offlineLimit);

                        // The offline limit is passed as the expiry and today's date as the
                        // reference date, giving the days remaining in the offline period.
                        int concurencyDiff = (int) calculateExpiryDate(downloadTimeStamp, nowDate);
                        AppLogs.e("concurencyDiff----->", String.valueOf(concurencyDiff));
                        // The lower value wins. For example, 3 days of offline access left and 20
                        // days of subscription left give diff 3. A -9000 parse failure here also
                        // wins, being below every other result.
                        if (concurencyDiff < diff) {
                            diff = concurencyDiff;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return diff;
            } else {
                // Assigning while returning also stores 1000 in the shared field. 1000 lies above
                // the 30-day window, so the expiry text stays INVISIBLE and no launch is blocked.
                return diff = 1000;
            }


        }
    }

    /**
     * Returns whole days from a reference point to the expiry, plus one, where the day count
     * truncates toward zero. The reference point is the later of the device clock and currentDate.
     * Content whose expiry is already behind the device clock gives 0. If either string cannot be
     * parsed, the result is -9000.
     */
    private long calculateExpiryDate(String expiryDate, String currentDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());
        try {

            // The device clock is used as the reference whenever it is not earlier than the
            // supplied current date.
            Date dateOrg = new Date();
            Date date1 = myFormat.parse(currentDate);
            Date date2 = myFormat.parse(expiryDate);
            // When the supplied date is ahead of the device clock, the gap is measured from that
            // date. For example, an expiry 30 hours before it truncates to -1 day, giving 0, and
            // one 60 hours before gives -2 + 1 = -1.
            if (dateOrg.before(date1)) {
                long diff = date2.getTime() - date1.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else if (dateOrg.before(date2)) {
                long diff = date2.getTime() - dateOrg.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else {
                if (dateOrg.after(date2)) {
                    return 0;
                }
            }

            // Reached only when the device clock equals the expiry to the millisecond, giving 0 +
            // 1 = 1.
            return TimeUnit.DAYS.convert(0, TimeUnit.MILLISECONDS) + 1;
        } catch (ParseException e) {
            e.printStackTrace();
            return -9000;
        } catch (NullPointerException es) {
            es.printStackTrace();
            return -9000;
        }

    }
}

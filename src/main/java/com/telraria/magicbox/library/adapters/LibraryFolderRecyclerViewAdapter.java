/*
 * Shows the products stored under one parent id as rows of a RecyclerView, read through
 * DBConstants.dbHelper.getMyResourcesNestedProducts. Each bind queries that list again, then sets
 * the title, author, thumbnail, download progress, launch label, expiry text and update badge from
 * one BookData and from shared sets in AppConstants. Clicks on a row, its launch label, its info
 * icon and its download icon go to a FolderProductManager built in onCreateViewHolder, or open
 * FolderProductDescriptionActivity. Touch, scroll and several clicks also close or unfocus the
 * search view held statically by HomeActivity.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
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
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.activities.FolderProductManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LibraryFolderRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {
	int pStatus = 0;
	private Handler handler = new Handler();
	private final Context context;
	private LibraryFolderFragment libraryFragment;
	private Bitmap pauseImage, downloadImage, updateImage, archiveImage, downloadRunningImage, selectionImage, selectedDownloadRunningImage, selectDownloadImage, pssx, unforceUpdateImage;
	private View layoutView;
	private boolean flagVisibility;
	/**
	 * Time of the last accepted launch-label click, in SystemClock.elapsedRealtime milliseconds.
	 * It is shared by every row of this adapter, so a second tap on any row within 1000 ms is
	 * dropped.
	 */
	private long mLastClickTime = 0;
	/**
	 * Handles every click action. It is replaced each time a view holder is created, and all
	 * listeners read the field at click time, so they always use the newest instance.
	 */
	private FolderProductManager prodAccess;
	private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
	/**
	 * Parent id whose nested products are listed. The constructor and every bind pass it to the
	 * same database query.
	 */
	public String parentId;
	/**
	 * Rows last read from the database. The list is replaced on each bind, and getItemCount
	 * reports the size of whichever list was read last.
	 */
	private ArrayList<BookData> bookDatas = new ArrayList<BookData>();

	/**
	 * Reads the first list at construction, so getItemCount is right before any row has been
	 * bound.
	 */
	public LibraryFolderRecyclerViewAdapter(LibraryFolderFragment libraryFragment, Context context, String id) {
		this.context = context;
		this.libraryFragment = libraryFragment;
		this.parentId = id;
		bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(parentId);
	}

	@Override
	public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The view is also kept in layoutView, which is overwritten on every call.
		layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_library_item, null);
		LibraryRecyclerViewHolders rcv = new LibraryRecyclerViewHolders(layoutView);
		// The handler, the AppUtil instance and the manager below are built again for each new
		// view holder rather than once per adapter.
		mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(context.getApplicationContext());
		// The cast requires the adapter's context to be an Activity; any other Context throws
		// ClassCastException here.
		AppUtil appUtil = AppUtil.getAppUtilInstance((Activity) context);
		prodAccess = new FolderProductManager(libraryFragment, DBConstants.dbHelper, appUtil, mreadOfflineDBHandler);
		// Puts this fragment in a static field of the description activity, so that activity can
		// reach the fragment that listed the product.
		FolderProductDescriptionActivity.libraryFragment = libraryFragment;
		Resources resources = context.getResources();
		// Only these three icons are loaded. The download, pause and archive states of the bind
		// code use them.
		downloadImage = ImageCache.getImage(R.drawable.ic_book_download_normal, resources);
		archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, resources);
		pauseImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, resources);
		return rcv;
	}

	@Override
	public void onBindViewHolder(final LibraryRecyclerViewHolders holder, final int position) {
		try {
			// Reads the whole list again on every bind, so a row shows the latest database state
			// even before notifyData is called. If the new list is shorter than position, get
			// throws; the outer catch prints the error and leaves the recycled row as it was.
			bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(parentId);
			final BookData bookData = bookDatas.get(position);
			AppLogs.e(bookDatas.size() + ": size");
			AppLogs.e(bookData.progress + " progress : position " + position);

			// Returning false lets the same touch still reach the click listeners set further
			// down.
			holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					UIUtil.hideSoftKeyboard(view);
					if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
						HomeActivity.searchView.closeSearch();
					} else {
						HomeActivity.searchView.setFocusableInTouchMode(false);
						HomeActivity.searchView.clearFocus();
					}
					return false;
				}
			});
			// View.setOnScrollChangeListener exists only from API 23 (M), so older devices get no
			// scroll handling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						UIUtil.hideSoftKeyboard(v);
						if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
							HomeActivity.searchView.closeSearch();
						} else {
							HomeActivity.searchView.setFocusableInTouchMode(false);
							HomeActivity.searchView.clearFocus();
						}
					}
				});
			}

			holder.bookTitleTextView.setText(bookData.bookName);
			// An empty or null author hides the line. Its text is still reset so a recycled view
			// does not keep an old author.
			if (!TextUtils.isEmpty(bookData.authorName)) {
				holder.bookAuthorTextView.setVisibility(View.VISIBLE);
				holder.bookAuthorTextView.setText("By " + bookData.authorName);
			} else {
				holder.bookAuthorTextView.setVisibility(View.GONE);
				holder.bookAuthorTextView.setText(bookData.authorName);
			}

			/*set Thumbnail*/
			try {
				// With a null bookID nothing is set, so a recycled holder keeps its previous
				// image. Otherwise the cached file at productThumbnailLibraryPath + bookID +
				// pngExtension is used, falling back to the bundled default cover.
				if (bookData.bookID != null) {
					Bitmap thumbnail = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bookData.bookID + AppConstants.pngExtension);
					if (thumbnail != null) {
						holder.bookThumbnailImageView.setImageBitmap(thumbnail);
					} else {
						Bitmap defaultThumbnail = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
						holder.bookThumbnailImageView.setImageBitmap(defaultThumbnail);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null productLocalPath means the product has no local copy. Such rows show download
			// state; rows with a local path show launch labels or the archive icon.
			if (bookData.productLocalPath == null) {
				holder.LaunchContainer.setVisibility(View.GONE);
				// Products in AppConstants.productDownloads get the pause icon and a live progress
				// value. A negative progress is shown as "0%" while the bar gets the raw value.
				if (AppConstants.productDownloads.contains(bookData.bookID)) {
					holder.progressTextView.setVisibility(View.VISIBLE);
					holder.mProgressBar.setVisibility(View.VISIBLE);
					holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
					holder.bookDownloadImageView.setImageBitmap(pauseImage);
					holder.mProgressBar.setProgress(bookData.progress);
					if (bookData.progress >= 0) {
						holder.progressTextView.setText(bookData.progress + "%");
					} else {
						holder.progressTextView.setText("0%");
					}
				} else {
					// A progress of exactly -1 hides the progress views and shows the download
					// icon. Link, web link, folder and LTI tool rows then get a white launch label
					// instead.
					if (bookData.progress == -1) {
						holder.progressTextView.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
						holder.bookDownloadImageView.setImageBitmap(downloadImage);
						holder.mProgressBar.setProgress(bookData.progress);
						holder.progressTextView.setText("");

						// productType must be non-null here; a null type throws, and the outer
						// catch ends the bind.
						if (bookData.productType.equalsIgnoreCase("link")) {
							holder.LaunchContainer.setVisibility(View.VISIBLE);
							holder.LaunchTextView.setText(R.string.text_lti_tool);
							holder.progressTextView.setVisibility(View.INVISIBLE);
							holder.mProgressBar.setVisibility(View.INVISIBLE);
							holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
							holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
							holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
							holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
						} else if (bookData.productType.equalsIgnoreCase("web_link")) {
							holder.LaunchContainer.setVisibility(View.VISIBLE);
							holder.LaunchTextView.setText(R.string.text_lti_tool);
							holder.progressTextView.setVisibility(View.INVISIBLE);
							holder.mProgressBar.setVisibility(View.INVISIBLE);
							holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
							holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
							holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
							holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
						} else if (bookData.productType.equalsIgnoreCase("folder")) {
							holder.LaunchContainer.setVisibility(View.VISIBLE);
							holder.LaunchTextView.setText(R.string.text_open_folder);
							holder.progressTextView.setVisibility(View.INVISIBLE);
							holder.mProgressBar.setVisibility(View.INVISIBLE);
							holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
							holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
							holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
							holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
						} else if (bookData.productType.equals("LTI_TOOL")) {
							holder.LaunchContainer.setVisibility(View.VISIBLE);
							holder.LaunchTextView.setText(R.string.text_lti_tool);
							holder.progressTextView.setVisibility(View.INVISIBLE);
							holder.mProgressBar.setVisibility(View.INVISIBLE);
							holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
							holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
							holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
							holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
						}

					} else {
						// Any progress other than -1 that is not in productDownloads still shows
						// the bar and percentage with the download icon, for example 40 gives
						// "40%" and -5 gives "0%".
						holder.progressTextView.setVisibility(View.VISIBLE);
						holder.mProgressBar.setVisibility(View.VISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
						holder.bookDownloadImageView.setImageBitmap(downloadImage);
						holder.mProgressBar.setProgress(bookData.progress);
						if (bookData.progress >= 0) {
							holder.progressTextView.setText(bookData.progress + "%");
						} else {
							holder.progressTextView.setText("0%");
						}

					}
				}
			} else {
				// Hidden first, so that rows whose type matches none of the branches below do not
				// keep a launch label from a recycled view.
				holder.LaunchContainer.setVisibility(View.GONE);
				// Products in the selection set get no further change here, so their progress and
				// label views stay as the recycled holder left them.
				if (AppConstants.selectionLinkedHashSet.contains(bookData.bookID)) {

				} else {
					// External resources look up their launch tool type by bookID. "PSSX" selects
					// the id-and-password label at the smaller textSize_14; an empty, null or
					// other type gets the password label at textSize_15.
					if (bookData.productType.equals("EXT_RESOURCE")) {
						String launchToolType = SqliteHandler.getInstance(context).getLaunchToolType(bookData.bookID);
						holder.LaunchContainer.setVisibility(View.VISIBLE);
						if (launchToolType == "" || launchToolType == null) {
							holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
							holder.LaunchTextView.setText(R.string.text_password_setup);
						} else {
							if (launchToolType.equals("PSSX")) {
								holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_14)));
								holder.LaunchTextView.setText(R.string.text_id_password_setup);
							} else {
								holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
								holder.LaunchTextView.setText(R.string.text_password_setup);
							}
						}

						holder.progressTextView.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
						// External resource labels use white text on the primary dark colour,
						// unlike the white background of the other launch labels.
						holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
						holder.LaunchTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
					} else if (bookData.productType.equalsIgnoreCase("link")) {
						holder.LaunchContainer.setVisibility(View.VISIBLE);
						holder.LaunchTextView.setText(R.string.text_lti_tool);
						holder.progressTextView.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
						holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
						holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
						holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
					} else if (bookData.productType.equalsIgnoreCase("web_link")) {
						holder.LaunchContainer.setVisibility(View.VISIBLE);
						holder.LaunchTextView.setText(R.string.text_lti_tool);
						holder.progressTextView.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
						holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
						holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
						holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
					} else if (bookData.productType.equalsIgnoreCase("folder")) {
						holder.LaunchContainer.setVisibility(View.VISIBLE);
						holder.LaunchTextView.setText(R.string.text_open_folder);
						holder.progressTextView.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
						holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
						holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
						holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
					} else if (bookData.productType.equals("LTI_TOOL")) {
						holder.LaunchContainer.setVisibility(View.VISIBLE);
						holder.LaunchTextView.setText(R.string.text_lti_tool);
						holder.progressTextView.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
						holder.LaunchTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
						holder.LaunchTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
						holder.LaunchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension((R.dimen.textSize_15)));
					} else {
						holder.LaunchContainer.setVisibility(View.GONE);
						holder.progressTextView.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.INVISIBLE);
						holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
						holder.bookDownloadImageView.setImageBitmap(archiveImage);
					}
				}

			}


			// A single global flag shows or hides the title block for every row.
			if (AppConstants.showTitle) {
				holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
			} else {
				holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);
			}

			if (TenantSettingsManager.getInstance().isProductExpiryTextVisible()) {
				// Days come from calculateExpiryDate truncated to int. 1 to 30 shows "Expires in N
				// Day(s)", -9000 (a date that could not be read) hides the text, any other value
				// of 0 or less shows "License expired", and over 30 keeps the view INVISIBLE so it
				// still takes its space.
				int days = (int) calculateExpiryDate(bookData.SUBExpiryDate, bookData.SYSDate);

				if (days <= 30 && days > 0) {
					holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
					holder.bookExpiryDateTextView.setText("Expires in "+days+" Day(s)");
				} else if (days <= 0) {

					if (days == -9000) {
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


			// For ids in bookIDGridItemDisable the processing overlay is only logged and left as
			// the holder had it. All other rows hide the overlay and stop the dot animation.
			if (AppConstants.bookIDGridItemDisable.contains(bookData.bookID)) {
				Log.e("position", "" + position);
			} else {
				holder.mProcessingFrameLayout.setVisibility(View.GONE);
				holder.dotView.clearAnimation();
			}

			// The update badge needs an extracted product, non-null contentVersion,
			// newContentVersion and forceUpdate, a non-empty newContentVersion, and two versions
			// that differ. forceUpdate of "true" in any case picks the force drawable; other
			// values pick the optional one.
			if (bookData.isProductExtracted() && bookData.newContentVersion != null && bookData.contentVersion != null && bookData.forceUpdate != null && !bookData.newContentVersion.equals("")) {
				if (!bookData.contentVersion.equals(bookData.newContentVersion)) {
					System.out.println("============== values not equal ==============");

					if (bookData.forceUpdate.equalsIgnoreCase("true")) {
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
			} else {
				holder.mUpdateFrameLayout.setVisibility(View.GONE);
			}

			holder.LaunchTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Drops a click that comes less than 1000 ms after the last accepted one, to
					// stop double launches.
					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();

					// Here "LTI_TOOL" matches case-sensitively and "link", "web_link" and "folder"
					// ignore case, as their labels do. Any other type goes to onPssPssxClick.
					if (bookData.productType.equals("LTI_TOOL")) {
						prodAccess.onLTIClick(bookData.bookID);
					} else if (bookData.productType.equalsIgnoreCase("link")) {
						prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
					} else if (bookData.productType.equalsIgnoreCase("web_link")) {
						prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "");
					} else if (bookData.productType.equalsIgnoreCase("folder")) {
						prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
					} else {
						prodAccess.onPssPssxClick(bookData.bookID);
					}
				}
			});

			// Opens the description screen for this product. The extra named "position" carries
			// the bookID, and "text" carries the progress text shown at that moment, such as "40%"
			// or "".
			holder.bookInfoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UIUtil.hideSoftKeyboard(view);
					if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
						HomeActivity.searchView.closeSearch();
					} else {
						HomeActivity.searchView.setFocusableInTouchMode(false);
						HomeActivity.searchView.clearFocus();
					}
					Intent nextScrMain = new Intent(view.getContext(), FolderProductDescriptionActivity.class);
					nextScrMain.putExtra("position", bookData.bookID);
					AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
					nextScrMain.putExtra("text", holder.progressTextView.getText().toString());
					view.getContext().startActivity(nextScrMain);
					// The static fragment reference is set again here, after startActivity has
					// returned.
					FolderProductDescriptionActivity.libraryFragment = libraryFragment;
				}
			});

			// Only shows a toast; no like action runs.
			holder.bookLikeImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Under development", Toast.LENGTH_SHORT).show();
				}
			});

			// Rows in bookIDGridItemDisable ignore this icon. Online, a product with no local path
			// gets code -1 and an extracted local one gets -3; a local path that is not extracted
			// does nothing. Offline, only an extracted local product can open (with -3); every
			// other case shows the network alert.
			holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppConstants.bookIDGridItemDisable.contains(bookData.bookID)) {
						return;
					} else {
						if (AppUtil.isInternetAvailableOnDevice()) {

							if (bookData.productLocalPath == null) {
								prodAccess.productAccessedFor(bookData, -1, false);
							} else if (bookData.productLocalPath != null && bookData.isProductExtracted() == true) {
								prodAccess.productAccessedFor(bookData, -3, false);
							}
						} else {
							if (bookData.productLocalPath != null && bookData.isProductExtracted() == true) {
								prodAccess.productAccessedFor(bookData, -3, false);
							} else {
								UIUtil.showAlertDialog(v.getContext(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
							}
						}
					}
				}
			});

			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UIUtil.hideSoftKeyboard(view);
					if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
						HomeActivity.searchView.closeSearch();
					} else {
						HomeActivity.searchView.setFocusableInTouchMode(false);
						HomeActivity.searchView.clearFocus();
					}
					// Unlike the launch label, these type checks are case-sensitive, so "LINK" or
					// "Folder" fall through to the version and description logic below.
					if (bookData.productType.equals("LTI_TOOL")) {
						prodAccess.onLTIClick(bookData.bookID);
					} else if (bookData.productType.equals("link")) {
						prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
					} else if (bookData.productType.equals("web_link")) {
						prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "");
					} else if (bookData.productType.equals("folder")) {
						prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
					} else {
						// When an update is available the same code -2 is passed whether
						// forceUpdate is "true" or not. Matching versions, or an extracted product
						// with a local path, pass -1.
						if (bookData.isProductExtracted() && bookData.newContentVersion != null && bookData.contentVersion != null && bookData.forceUpdate != null && !bookData.newContentVersion.equals("")) {

							if (!bookData.contentVersion.equals(bookData.newContentVersion)) {
								System.out.println("============== values not equal ==============");

								if (bookData.forceUpdate.equalsIgnoreCase("true")) {
									prodAccess.productAccessedFor(bookData, -2, false);
								} else {
									prodAccess.productAccessedFor(bookData, -2, false);
								}
							} else {
								prodAccess.productAccessedFor(bookData, -1, false);
							}
						} else if (bookData.isProductExtracted() && bookData.productLocalPath != null) {
							prodAccess.productAccessedFor(bookData, -1, false);
						} else {
							// Products not yet downloaded and extracted open the description
							// screen with the same extras as the info icon.
							Intent nextScrMain = new Intent(view.getContext(), FolderProductDescriptionActivity.class);
							nextScrMain.putExtra("position", bookData.bookID);
							AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
							nextScrMain.putExtra("text", holder.progressTextView.getText().toString());
							view.getContext().startActivity(nextScrMain);
							FolderProductDescriptionActivity.libraryFragment = libraryFragment;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getItemId(int position) {
		// Defers to the base adapter; stable ids are not provided here.
		return super.getItemId(position);
	}

	@Override
	public int getItemCount() {
		// Counts the list from the last database read, made in the constructor or in the latest
		// bind.
		return this.bookDatas.size();
	}

	/**
	 * Logs the size of the current list and redraws all rows. It does not query the database
	 * itself; each resulting bind does.
	 */
	public void notifyData() {
		AppLogs.e("notifyData ", bookDatas.size() + "");
		notifyDataSetChanged();
	}

	/**
	 * Returns whole days left on the licence, 0 once it has passed, or -9000 if either string
	 * cannot be parsed or is null. SysDate is parsed into endDate and SUBExpiryDate into
	 * startDate, both with AppConstants.DATE_FORMAT_9 in the default locale.
	 */
	private long calculateExpiryDate(String SUBExpiryDate, String SysDate) {
		long days = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());

		try {
			Date curDate = new Date();
			Date endDate = dateFormat.parse(SysDate);
			Date startDate = dateFormat.parse(SUBExpiryDate);

			// While the current time is still before SysDate, days count from SysDate to the
			// expiry, truncated toward zero plus one: an expiry 2.5 days after SysDate gives 2 + 1
			// = 3, and an expiry 5.5 days before it gives -5 + 1 = -4.
			if (curDate.before(endDate)) {
				long diff = startDate.getTime() - endDate.getTime();
				days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
			} else if (curDate.before(startDate)) {
				long diff = startDate.getTime() - curDate.getTime();
				days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
			} else if (curDate.after(startDate)) {
				days = 0;
			} else {
				// Reached only when now equals the expiry to the millisecond. The difference is
				// the 0 already in days, so the result is 0 + 1 = 1.
				long diff = days;
				days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			// -9000 tells the bind to hide the expiry text, not to show the expired message.
			days = -9000;
		} catch (NullPointerException e) {
			e.printStackTrace();
			days = -9000;
		}
		return days;
	}
}

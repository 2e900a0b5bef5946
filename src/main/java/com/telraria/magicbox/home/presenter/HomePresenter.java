/*
 * Fills the home library grid from product rows stored on the device, and on sync merges the
 * catalogue's answer into those rows and shows it instead. showStoredLibrary takes the user's book
 * IDs (LTI or assigned, chosen by SyncPresenter.isLoginFromLTI) and loads each row from
 * DBConstants.dbHelper. syncLibrary starts a WebManager service whose success callback stores each
 * product, keeping its local download state, and records its assignment-modified date in
 * LatestAssessmentModifiedTime. Both paths end in showLibrary, which rewrites the shared
 * AppConstants.bookDataDictionary and viewIds and asks HomeActivity to refresh; a failed sync only
 * tells the view.
 */
package com.telraria.magicbox.home.presenter;

import android.text.TextUtils;

import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.LibraryOptimizationResponse;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen's presenter: fills the library grid with the products stored on the device,
 * and syncs them with the product catalogue.
 */
public class HomePresenter implements WebServiceListener {

    /** The server's assignment-modified date of each product, by bookID, from the last sync. */
    public static HashMap<String, String> LatestAssessmentModifiedTime = new HashMap<>();

    private final HomeActivity view;

    public HomePresenter(HomeActivity view) {
        this.view = view;
    }

    /**
     * Shows the library stored on the device: the user's products that sit in no folder.
     */
    public void showStoredLibrary() {
        // IDs with no stored row are skipped, and products whose row names a parent folder are
        // left out of the grid.
        ArrayList<BookData> books = new ArrayList<>();
        for (String bookID : userBookIds()) {
            BookData bd = DBConstants.dbHelper.getBookData(bookID);
            if (bd != null && isTopLevel(bd)) {
                books.add(bd);
            }
        }
        showLibrary(books);
    }

    /**
     * Asks the catalogue for the user's products (the library search when the tenant's library
     * optimisation is on); the answer replaces the library.
     */
    public void syncLibrary() {
        // onServiceSuccess compares its requestCode with the same two constants to pick which
        // service's gathered answer to read.
        int taskCode = TenantSettingsManager.getInstance().isLibraryOptimizationEnable()
                ? WebManager.PRODUCT_CATALOGUE_LIBRARY_NEW : WebManager.PRODUCT_CATALOGUE;
        WebManager.getService(taskCode, this).getData();
    }

    @Override
    public void onServiceBegin(int requestCode) {
    }

    /**
     * Stores every product of the answer (all chunks, gathered by the service) and shows the
     * top-level ones; a folder's products keep their parent.
     */
    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        // Reads the static totalResponses of the service matching the request; any requestCode
        // other than the library one reads ProductCatalogueService's.
        List<LibraryOptimizationResponse.InnerObjects> products = requestCode == WebManager.PRODUCT_CATALOGUE_LIBRARY_NEW
                ? ProductCatalogueLibraryNewService.totalResponses.productDetail
                : ProductCatalogueService.totalResponses.productDetail;
        ArrayList<BookData> books = new ArrayList<>();
        for (LibraryOptimizationResponse.InnerObjects product : products) {
            // A product that throws while being stored is printed and skipped, so the rest of the
            // answer is still stored and shown.
            try {
                BookData book = storeProduct(product);
                if (isTopLevel(book)) {
                    books.add(book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only products of this answer reach the grid; rows stored earlier but absent from it stay
        // in the database and simply stop being shown.
        showLibrary(books);
    }

    /**
     * A failed sync leaves the stored library on screen.
     */
    @Override
    public void onServiceError(String error, int code, int errorType) {
        AppLogs.e("library sync", error);
        view.showSyncError();
    }

    @Override
    public void onValidationError(ValidationError[] errors, int requestCode) {
        view.showSyncError();
    }

    /**
     * Stores a product of the catalogue. A product already stored keeps its local state
     * (progress, extracted state, local path, download time); when its content is on the device,
     * its content version stays and a differing server version becomes newContentVersion.
     */
    private BookData storeProduct(LibraryOptimizationResponse.InnerObjects product) {
        // The server's fields come first; the lines below copy back only the local state of an
        // existing row.
        BookData book = toBookData(product);
        BookData bd = DBConstants.dbHelper.getBookData(book.bookID);
        if (bd != null) {
            book.progress = bd.progress;
            book.setProductExtracted(String.valueOf(bd.isProductExtracted()));
            // Path, download flag and time are carried over only for extracted content, so a row
            // not yet extracted takes the server's values.
            if (bd.isProductExtracted()) {
                book.productLocalPath = bd.productLocalPath;
                book.isBookDownload = bd.isBookDownload;
                book.downloadedTimeStamp = bd.downloadedTimeStamp;
                // Example: stored contentVersion "3", server "4": newContentVersion becomes "4"
                // and contentVersion stays "3", so the content on the device keeps its version
                // while the newer one is flagged.
                if (!AppUtil.isEqual(bd.contentVersion, book.contentVersion)) {
                    book.newContentVersion = book.contentVersion;
                    book.contentVersion = bd.contentVersion;
                }
            }
            DBConstants.dbHelper.updateProduct(book, false);
        } else {
            DBConstants.dbHelper.insertProduct(book);
        }
        // The static map keeps one entry per bookID; each sync overwrites the date of every
        // product it stores.
        LatestAssessmentModifiedTime.put(book.bookID, book.assignmentModifiedDate);
        return book;
    }

    private static BookData toBookData(LibraryOptimizationResponse.InnerObjects product) {
        BookData book = new BookData();
        book.bookID = product.productId;
        book.bookName = text(product.title);
        book.authorName = text(product.author);
        book.description = text(product.description);
        book.productType = product.productType;
        book.bookType = product.bookType;
        book.zipDownloadPath = product.downloadPath;
        // For a web_link product with a link URL, that URL replaces the download path.
        if ("web_link".equalsIgnoreCase(product.productType) && product.getWebLinkProduct().getWeblinkUrl() != null) {
            book.zipDownloadPath = product.getWebLinkProduct().getWeblinkUrl();
        }
        book.gridThumbnailPath = product.thumbnailImage;
        book.listThumbnailPath = product.cartImage;
        book.ThumbnailVersion = product.thumbnailVersion;
        book.contentVersion = product.contentVersion;
        book.forceUpdate = String.valueOf(product.forceUpdate);
        book.contentAesKey = product.contentAesKey;
        book.SYSDate = product.sysDate;
        book.SUBStartDate = product.subStartDate;
        book.SUBExpiryDate = product.subExpiryDate;
        book.offlineDays = product.offlineDays;
        book.readerThemeId = product.readerThemeId;
        book.readerThemeVersion = product.readerThemeVersion;
        book.theme = product.theme;
        book.isAvlToTeachers = product.isAvlToTeachers ? 1 : 0;
        book.launchToolId = product.launchToolId;
        book.launchToolType = product.launchToolType;
        book.courseId = product.getCourseId();
        book.folder = String.valueOf(product.folder);
        // A numeric parent is written as a whole number, e.g. 42.0 becomes "42"; a null parent
        // becomes "", which isTopLevel treats as top level.
        book.parent = product.parent instanceof Number
                ? String.valueOf(((Number) product.parent).longValue()) : product.parent == null ? "" : product.parent.toString();
        book.productOrder = product.productOrder;
        book.totalContent = product.totalContent;
        book.metaData = product.renderMetadata;
        book.isbn10 = product.isbn10;
        book.isbn13 = product.isbn13;
        book.readingLevel = product.readingLevel;
        book.readingLevelColor = product.readingLevelColor;
        book.guidedReadingLevelTitle = product.guidedReadingLevelTitle;
        // Missing ages are stored as "" rather than the text "null".
        book.ageFrom = product.ageFrom == null ? "" : String.valueOf(product.ageFrom);
        book.ageTo = product.ageTo == null ? "" : String.valueOf(product.ageTo);
        book.publisherTitle = product.publisherTitle;
        book.contentGroupName = product.contentGroupName;
        book.earlyInterventionLevelTitle = product.earlyInterventionLevelTitle;
        book.draLevelDisplayName = product.draLevelDisplayName;
        book.gradeFromName = product.gradeFromName;
        book.gradeToName = product.gradeToName;
        book.languageTitle = product.languageTitle;
        book.themeDisplayName = product.themeDisplayName;
        book.subject = product.subject;
        book.subject2 = product.subject2;
        // Genre names are joined with commas, e.g. ["Fiction", "Poetry"] gives "Fiction,Poetry";
        // null gives "".
        book.genreNames = product.genreNames == null ? "" : TextUtils.join(",", product.genreNames);
        book.abc = product.listTagName;
        book.isFavorite = product.isFavorite;
        book.isAssigned = product.isAssigned;
        book.favoriteModifiedTime = product.favoriteModifiedTime;
        book.assignmentModifiedDate = product.assignmentModifiedDate;
        // lastModified is the device time at which this mapping ran, not a server time.
        book.lastModified = Calendar.getInstance().getTime();
        book.UDID = AppUtil.getDeviceUUID();
        // External resources count as downloaded and extracted without any file.
        if (AppUtil.isExternalResourceProduct(book)) {
            book.productLocalPath = "EXT_RESOURCE";
            book.isBookDownload = true;
            book.setProductExtracted("TRUE");
        }
        return book;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private List<String> userBookIds() {
        // The same flag SyncPresenter exposes to the catalogue services decides which stored ID
        // list is read here.
        return SyncPresenter.isLoginFromLTI ? PersistenceManager.getLtiBookIds() : PersistenceManager.getAssignedBookIds();
    }

    private static boolean isTopLevel(BookData bd) {
        // Null and empty parents both count as top level, so the stored and the freshly mapped
        // rows agree.
        return bd.parent == null || bd.parent.equals("");
    }

    /**
     * Puts the products in the grid (AppConstants.bookDataDictionary / viewIds) in their product
     * order and refreshes it.
     */
    private void showLibrary(List<BookData> books) {
        // Sorts ascending by productOrder; Collections.sort is stable, so products with equal
        // order keep the order they arrived in.
        Collections.sort(books, new Comparator<BookData>() {
            @Override
            public int compare(BookData first, BookData second) {
                return Integer.compare(first.productOrder, second.productOrder);
            }
        });
        // Both shared collections are cleared before refilling so that they list the same
        // products; a repeated bookID would replace its dictionary entry but appear twice in
        // viewIds.
        AppConstants.bookDataDictionary.clear();
        AppConstants.viewIds.clear();
        for (BookData bd : books) {
            AppConstants.bookDataDictionary.put(bd.bookID, bd);
            AppConstants.viewIds.add(bd.bookID);
        }
        // The view is refreshed only after both collections hold the new library.
        view.refreshLibrary();
    }
}

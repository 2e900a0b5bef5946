package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Carries out what the library's cards ask for a product: download, open, update and archive its
 * content, and open links, LTI tools, PSS/PSSX resources and folders. Downloaded content is
 * unpacked into the app's storage (Products/bookID); the products table records where it lies,
 * that it is extracted and when it was downloaded.
 */
public class ProductManager {

    private static final String FILE_PROVIDER = "com.telraria.magicbox.fileprovider";
    /** The running downloads by bookID, shared by every ProductManager (the grid makes several). */
    private static final HashMap<String, Download> downloads = new HashMap<>();

    private final LibraryFragment libraryFragment;
    private final SqliteHandler sqliteHandler;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * appUtil and readOfflineDatabaseHandler are the grid's helpers; the library's own accesses
     * need neither.
     */
    public ProductManager(LibraryFragment libraryFragment, SqliteHandler sqliteHandler, AppUtil appUtil,
                          ReadOfflineDatabaseHandler readOfflineDatabaseHandler) {
        this.libraryFragment = libraryFragment;
        this.sqliteHandler = sqliteHandler;
    }

    /**
     * accessType -1 downloads the product, or opens it when extracted (an external resource at its
     * address); -2 downloads its newer version (newContentVersion); -3 archives it. -1 or -2 on a
     * product being downloaded cancels the download. A product being extracted takes no access.
     * The library passes false, null, null for the rest.
     */
    public void productAccessedFor(BookData bd, int accessType, boolean isFromCourse, String assessmentID,
                                   String questionID) {
        if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
            return;
        } else if (accessType == -3) {
            archive(bd);
        } else if (AppConstants.productDownloads.contains(bd.bookID)) {
            cancelDownload(bd.bookID);
        } else if (accessType == -1 && AppUtil.isExternalResourceProduct(bd)) {
            openProductLink(bd.bookID);
        } else if (accessType == -1 && bd.isProductExtracted() && bd.productLocalPath != null) {
            openProduct(bd);
        } else if (accessType == -1 || accessType == -2) {
            startDownload(bd);
        }
    }

    /**
     * Removes the local content of a product (e.g. when its licence has expired).
     */
    public void archiveCorruptedContent(String bookID) {
        BookData bd = product(bookID);
        if (bd != null) {
            archive(bd);
        }
    }

    public void onLTIClick(String bookID) {
        openProductLink(bookID);
    }

    public void onPssPssxClick(String bookID) {
        openProductLink(bookID);
    }

    public void onLinkClick(String name, String url) {
        openLink(null, url, name, false, null, "", true);
    }

    /**
     * Opens url outside the app, in the app the system picks for it (e.g. the browser). The
     * library passes no caller (null): the library's own screen starts it.
     */
    public void openLink(String bookID, String url, String name, boolean isFromCourse, Activity caller,
                         String courseID, boolean isFromLibrary) {
        AppLogs.d("openLink", name + " " + url);
        Activity activity = caller != null ? caller : libraryFragment.getActivity();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException | NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(MagicBoxApp.appContext, R.string.no_viewer_for_product, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A folder's products are shown by the library screen (see LibraryFragment.openFolder).
     */
    public void onFolderClick(String folderName, String folderID) {
        libraryFragment.openFolder(folderName, folderID);
    }

    /**
     * LTI tools and external resources open at their address (the product's download path).
     */
    private void openProductLink(String bookID) {
        BookData bd = product(bookID);
        if (bd != null) {
            openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);
        }
    }

    /** The product as the library shows it, else as stored; null when neither has it. */
    private BookData product(String bookID) {
        BookData bd = AppConstants.bookDataDictionary.get(bookID);
        return bd != null ? bd : sqliteHandler.getBookData(bookID);
    }

    /**
     * Hands the product's content (the first file of its folder) to the system viewer.
     */
    private void openProduct(BookData bd) {
        File content = firstFile(new File(bd.productLocalPath));
        try {
            Uri uri = FileProvider.getUriForFile(MagicBoxApp.appContext, FILE_PROVIDER, content);
            String extension = MimeTypeMap.getFileExtensionFromUrl(content.getName());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type != null ? type : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            libraryFragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MagicBoxApp.appContext, R.string.no_viewer_for_product, Toast.LENGTH_LONG).show();
        }
    }

    private static File firstFile(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return folder;
        }
        Arrays.sort(children);
        for (File child : children) {
            File file = firstFile(child);
            if (file.isFile()) {
                return file;
            }
        }
        return folder;
    }

    /**
     * External resources have nothing on the device and are left alone.
     */
    private void archive(BookData bd) {
        if (AppUtil.isExternalResourceProduct(bd)) {
            return;
        }
        if (AppConstants.productDownloads.contains(bd.bookID)) {
            cancelDownload(bd.bookID);
        }
        AppUtil.deleteFile(productFolder(bd.bookID));
        bd.productLocalPath = null;
        bd.setProductExtracted("false");
        bd.isBookDownload = false;
        bd.progress = -1;
        bd.downloadedTimeStamp = null;
        sqliteHandler.updateProduct(bd, false);
        libraryFragment.refreshProduct(bd.bookID);
    }

    private static String productFolder(String bookID) {
        return AppConstants.basePackagePath + "/Products/" + bookID;
    }

    /**
     * Fetches the product's file (zipDownloadPath) with its progress on the card, and on the
     * product's description screen while one is open (its static methods act only for the product
     * it shows). Content already on the device stays there until the new one is unpacked.
     */
    private void startDownload(BookData bd) {
        Download download = new Download(bd);
        downloads.put(bd.bookID, download);
        AppConstants.productDownloads.add(bd.bookID);
        bd.productLocalPath = null;
        bd.progress = 0;
        libraryFragment.refreshProduct(bd.bookID);
        if (FolderProductDescriptionActivity.activityOpen) {
            FolderProductDescriptionActivity.showProductDownloadProgressBar(bd.bookID);
        }
        download.start();
    }

    private void cancelDownload(String bookID) {
        Download download = downloads.get(bookID);
        if (download != null) {
            download.cancelled = true;
            download.finish(false);
        }
    }

    /**
     * One download: the file goes to a file of its own under Downloads (a download cancelled and
     * started again must not share it) and is unpacked into Products/bookID.
     * Its state is written to the product shown in the library (bookDataDictionary), which a sync
     * may have replaced meanwhile.
     */
    private class Download extends Thread {

        private final BookData bookData;
        private final String previousPath;
        private final boolean wasExtracted;
        private final File zipFile;
        private final File unpacked;
        private volatile boolean cancelled = false;

        Download(BookData bookData) {
            this.bookData = bookData;
            this.previousPath = bookData.productLocalPath;
            this.wasExtracted = bookData.isProductExtracted();
            this.zipFile = new File(AppConstants.basePackagePath + "/Downloads/" + bookData.bookID + "-" + System.nanoTime() + ".zip");
            this.unpacked = new File(zipFile.getPath() + ".unpacked");
        }

        private BookData shown() {
            BookData bd = AppConstants.bookDataDictionary.get(bookData.bookID);
            return bd != null ? bd : bookData;
        }

        @Override
        public void run() {
            try {
                zipFile.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(bookData.zipDownloadPath).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + connection.getResponseCode());
                }
                long total = connection.getContentLength();
                long done = 0;
                int percent = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zipFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0 && (int) (done * 100 / total) != percent) {
                            percent = (int) (done * 100 / total);
                            postProgress(percent);
                        }
                    }
                }
                if (cancelled) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shown().progress = 100;
                        AppConstants.bookIDGridItemDisable.add(bookData.bookID);
                        libraryFragment.refreshProduct(bookData.bookID);
                        libraryFragment.showProcessing(bookData.bookID);
                        if (FolderProductDescriptionActivity.activityOpen) {
                            FolderProductDescriptionActivity.hideProductDownloadProgressBar(bookData.bookID, true);
                        }
                    }
                });
                unzip(zipFile, unpacked);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && FolderProductDescriptionActivity.activityOpen) {
                            FolderProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(shown());
                        }
                    }
                });
                File folder = new File(productFolder(bookData.bookID));
                AppUtil.deleteFile(folder.getPath());
                folder.getParentFile().mkdirs();
                if (!unpacked.renameTo(folder)) {
                    throw new IllegalStateException("cannot move " + unpacked);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            finish(true);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            Toast.makeText(MagicBoxApp.appContext, MagicBoxApp.appContext.getString(
                                    R.string.download_failed, bookData.bookName), Toast.LENGTH_LONG).show();
                            finish(false);
                        }
                    }
                });
            } finally {
                zipFile.delete();
                AppUtil.deleteFile(unpacked.getPath());
            }
        }

        private void postProgress(final int percent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        shown().progress = percent;
                        libraryFragment.refreshProduct(bookData.bookID);
                        if (FolderProductDescriptionActivity.activityOpen) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("BookID", bookData.bookID);
                            data.put("Progress", String.valueOf(percent));
                            FolderProductDescriptionActivity.updateProductDownloadProgress(data);
                        }
                    }
                }
            });
        }

        /**
         * On the main thread: records the unpacked content (the newer version becoming the content
         * version), or returns the product to its state before the download.
         */
        void finish(boolean success) {
            BookData bd = shown();
            downloads.remove(bookData.bookID);
            AppConstants.productDownloads.remove(bookData.bookID);
            AppConstants.bookIDGridItemDisable.remove(bookData.bookID);
            if (success) {
                bd.productLocalPath = productFolder(bookData.bookID);
                bd.setProductExtracted("true");
                bd.isBookDownload = true;
                bd.progress = 100;
                bd.downloadedTimeStamp = String.valueOf(System.currentTimeMillis());
                if (bd.newContentVersion != null && !bd.newContentVersion.equals("")) {
                    bd.contentVersion = bd.newContentVersion;
                }
                sqliteHandler.updateProduct(bd, false);
            } else {
                bd.productLocalPath = previousPath;
                bd.progress = wasExtracted ? 100 : -1;
            }
            libraryFragment.refreshProduct(bookData.bookID);
            if (success && FolderProductDescriptionActivity.activityOpen) {
                FolderProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(bd);
            }
        }
    }

    private static void unzip(File zipFile, File folder) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    AppUtil.copy(in, out);
                }
            }
        }
    }
}

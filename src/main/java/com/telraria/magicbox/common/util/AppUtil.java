package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.BookData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Small helpers used across the app.
 */
public class AppUtil {

    private static AppUtil appUtil;

    private AppUtil() {
    }

    /**
     * The one helper instance of the app.
     */
    public static AppUtil getAppUtilInstance(Activity activity) {
        if (appUtil == null) {
            appUtil = new AppUtil();
        }
        return appUtil;
    }

    public static boolean isObjectEmpty(Object object) {
        return object == null;
    }

    public static boolean isEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String getAppVersionName() {
        try {
            return MagicBoxApp.appContext.getPackageManager()
                    .getPackageInfo(MagicBoxApp.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getStringResourceByName(int resId) {
        return MagicBoxApp.appContext.getString(resId);
    }

    /**
     * Deletes the file or folder (with all it holds) at path; true when nothing is left there.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return true;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return !file.exists() || file.delete();
    }

    /**
     * Copies what in holds, to its end, into out.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * External resources (PSS, PSSX, SSO tiles) open on their provider's site: nothing is
     * downloaded for them.
     */
    public static boolean isExternalResourceProduct(BookData bookData) {
        return bookData != null && "EXT_RESOURCE".equalsIgnoreCase(bookData.productType);
    }

    public static String getDeviceUUID() {
        return Settings.Secure.getString(MagicBoxApp.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The text with its HTML character references (e.g. "&amp;", "&#233;") turned into the
     * characters they stand for.
     */
    public static String printAllCharacters(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text).toString();
    }

    /**
     * Seconds as hours and minutes, e.g. 3900 gives "01:05".
     */
    public static String fromSecsToHHmm(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    public static boolean isInternetAvailableOnDevice() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MagicBoxApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

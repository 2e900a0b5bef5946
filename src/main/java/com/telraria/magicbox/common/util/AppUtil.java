package com.telraria.magicbox.common.util;

import android.content.pm.PackageManager;

import com.telraria.magicbox.application.MagicBoxApp;

/**
 * Small helpers used across the app.
 */
public class AppUtil {

    public static boolean isObjectEmpty(Object object) {
        return object == null;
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
}

package com.telraria.magicbox.application;

import android.app.Application;
import android.content.Context;

import com.telraria.magicbox.common.constants.AppConstants;

/**
 * The application: holds the app-wide context and sets the app's storage path at start.
 */
public class MagicBoxApp extends Application {

    public static Context appContext;
    private static MagicBoxApp appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        appContext = getApplicationContext();
        AppConstants.basePackagePath = getFilesDir().getAbsolutePath();
    }

    public static MagicBoxApp getAppInstance() {
        return appInstance;
    }
}

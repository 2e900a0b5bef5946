/*
 * Sets up the app's shared state when the process starts. It saves itself and its context in
 * statics, derives the storage folders from the private files folder, builds the URL set from the
 * server_url string and opens the shared database handler. It does all of this before any screen
 * or service reads these values.
 */
package com.telraria.magicbox.application;

import android.app.Application;
import android.content.Context;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebConstant;

/**
 * The application: holds the app-wide context and sets the app's storage paths, database and the
 * server's URLs at start.
 */
public class MagicBoxApp extends Application {

    public static Context appContext;
    private static MagicBoxApp appInstance;
    private WebConstant webConstant;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        appContext = getApplicationContext();
        AppConstants.basePackagePath = getFilesDir().getAbsolutePath();
        webConstant = new WebConstant(getString(R.string.server_url));
        // This needs basePackagePath from the line above, so the order matters; with a files
        // folder of F, the library thumbnails go to "F/Thumbnails/Library/".
        AppConstants.productThumbnailLibraryPath = AppConstants.basePackagePath + "/Thumbnails/Library/";
        AppConstants.productThumbnailAssignmentPath = AppConstants.basePackagePath + "/Thumbnails/Assignment/";
        DBConstants.dbHelper = SqliteHandler.getInstance(this);
    }

    public static MagicBoxApp getAppInstance() {
        // Returns null until onCreate has run, and the services call getWebConstantInstance on
        // this result.
        return appInstance;
    }

    public WebConstant getWebConstantInstance() {
        return webConstant;
    }
}

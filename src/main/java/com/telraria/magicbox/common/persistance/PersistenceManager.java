package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telraria.magicbox.application.MagicBoxApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads what sign-in stored about the user from the app's preferences: the login details
 * (userName, firstName, lastName, tenantName, token), the user's API details (apiHostName,
 * apiAccessToken), whether the API host takes https, and the book IDs assigned to the user.
 */
public class PersistenceManager {

    public static final String LOGIN_DETAILS = "loginDetails";
    public static final String USER_LOGIN_DETAILS = "userLoginDetails";
    public static final String ASSIGNED_BOOK_IDS = "assignedBookIds";
    public static final String LTI_BOOK_IDS = "ltiBookIds";

    private static SharedPreferences preferences(String name) {
        return MagicBoxApp.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getLoginDetails(String key) {
        return preferences(LOGIN_DETAILS).getString(key, "");
    }

    /**
     * Replaces one login detail (e.g. the token, when the server gives a new one).
     */
    public static void setLoginDetails(String key, String value) {
        preferences(LOGIN_DETAILS).edit().putString(key, value).commit();
    }

    public static String getUserLoginDetails(String key) {
        return preferences(USER_LOGIN_DETAILS).getString(key, "");
    }

    public static boolean getHttpsEnabled(String key) {
        return preferences(USER_LOGIN_DETAILS).getBoolean(key, false);
    }

    public static List<String> getAssignedBookIds() {
        return bookIds(ASSIGNED_BOOK_IDS);
    }

    public static List<String> getLtiBookIds() {
        return bookIds(LTI_BOOK_IDS);
    }

    /** The IDs are stored as one comma-separated string. */
    private static List<String> bookIds(String key) {
        String ids = preferences(LOGIN_DETAILS).getString(key, "");
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(ids.split(",")));
    }
}

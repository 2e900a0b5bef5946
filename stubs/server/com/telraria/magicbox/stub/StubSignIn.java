/*
 * Stand-in for sign-in, which is not part of this code and is not rebuilt: it stores what a
 * signed-in user has (from stubs/data/user.json) in the preferences where PersistenceManager
 * reads them. The start and the tests sign in through it.
 */
package com.telraria.magicbox.stub;

import android.content.Context;
import android.content.SharedPreferences;

import com.telraria.magicbox.common.persistance.PersistenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StubSignIn {

    /** The user of stubs/data/user.json, to sign in as it is or changed. */
    public static JSONObject user() {
        try (InputStream in = StubSignIn.class.getResourceAsStream("/stubdata/user.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/data/user.json", e);
        }
    }

    public static void signIn(Context context) {
        signIn(context, user());
    }

    public static void signIn(Context context, JSONObject user) {
        SharedPreferences.Editor login = context.getSharedPreferences(PersistenceManager.LOGIN_DETAILS, Context.MODE_PRIVATE).edit();
        for (String key : new String[]{"userName", "firstName", "lastName", "tenantName", "token"}) {
            login.putString(key, user.optString(key));
        }
        login.putString(PersistenceManager.ASSIGNED_BOOK_IDS, join(user.optJSONArray("assignedBookIds")));
        login.putString(PersistenceManager.LTI_BOOK_IDS, join(user.optJSONArray("ltiBookIds")));
        login.commit();
        context.getSharedPreferences(PersistenceManager.USER_LOGIN_DETAILS, Context.MODE_PRIVATE).edit()
                .putString("apiHostName", user.optString("apiHostName"))
                .putString("apiAccessToken", user.optString("apiAccessToken"))
                .putBoolean("httpsEnabled", user.optBoolean("httpsEnabled"))
                .commit();
    }

    private static String join(JSONArray ids) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            joined.append(i == 0 ? "" : ",").append(ids.optString(i));
        }
        return joined.toString();
    }
}

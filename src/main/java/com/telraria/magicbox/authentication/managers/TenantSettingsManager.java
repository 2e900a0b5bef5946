/*
 * Keeps the tenant's feature flags in one instance that is built on first use.
 * parseTenantSettingJSON gets the asset text from loadJSONFromAsset and walks its top-level keys.
 * Each key that matches a fixed key name copies that object's Visibility into its flag. The
 * getters only report the values from the last parse.
 */
package com.telraria.magicbox.authentication.managers;

import android.app.Activity;

import com.telraria.magicbox.common.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tenant's feature settings, read from TenantSettings.json in the assets when the home screen
 * starts. Each top-level key names a flag and holds an object with a boolean "Visibility", as in
 * TenantUISettings.json. Every flag is false until parseTenantSettingJSON has run.
 */
public class TenantSettingsManager
{
    private static TenantSettingsManager tenantSettingsManager = null;

    /**
     * These stay compile-time constants (final fields with literal values) so the switch in
     * parseTenantSettingJSON can use them as case labels; matching is case-sensitive.
     */
    private final String isAssessmentVisibleString = "isAssessmentVisible";
    private final String isAssessmentOnPhoneVisibiltyString = "isAssessmentOnPhoneVisibilty";
    private final String isFavoriteVisibleString = "isFavoriteVisible";
    private final String isLibraryOptimizationEnableString = "isLibraryOptimizationEnable";
    private final String isProductExpiryTextVisibleString = "isProductExpiryTextVisible";
    private final String isCourseContentSupportString = "isCourseContentSupport";
    private final String libraryCardMetaDataVisibilityString = "LibraryCardMetaDataVisibility";

    private boolean isAssessmentVisible = false;
    private boolean isAssessmentOnPhoneVisibilty = false;
    private boolean isFavoriteVisible = false;
    private boolean isLibraryOptimizationEnable = false;
    private boolean isProductExpiryTextVisible = false;
    private boolean isCourseContentSupport = false;
    private boolean libraryCardMetaDataVisibility = false;

    private TenantSettingsManager()
    {

    }

    /**
     * Builds the instance on the first call and returns that same one on every later call.
     */
    public static TenantSettingsManager getInstance()
    {
        if (tenantSettingsManager == null)
        {
            tenantSettingsManager = new TenantSettingsManager();
        }
        return tenantSettingsManager;
    }

    public boolean isAssessmentVisible() { return isAssessmentVisible; }

    public boolean isAssessmentOnPhoneVisibilty() { return isAssessmentOnPhoneVisibilty; }

    public boolean isFavoriteVisible() { return isFavoriteVisible; }

    public boolean isLibraryOptimizationEnable() { return isLibraryOptimizationEnable; }

    public boolean isProductExpiryTextVisible() { return isProductExpiryTextVisible; }

    public boolean isCourseContentSupport() { return isCourseContentSupport; }

    public boolean LibraryCardMetaDataVisibility() { return libraryCardMetaDataVisibility; }

    /**
     * Reads the whole asset and decodes it as UTF-8. Any failure, such as a missing asset or a
     * read error, is printed and gives null, which the caller treats as no settings.
     * try-with-resources closes the stream on both paths.
     */
    private String loadJSONFromAsset(Activity activity)
    {
        String json = null;
        try (InputStream is = activity.getAssets().open("TenantSettings.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            AppUtil.copy(is, bytes);
            json = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Applies TenantSettings.json onto the flags. A missing "Visibility" counts as false; keys
     * with no flag are ignored.
     */
    public void parseTenantSettingJSON(Activity activity)
    {
        // A second parse only overwrites the flags whose keys appear in the file; flags for absent
        // keys keep their earlier values rather than returning to false.
        String jsonString = loadJSONFromAsset(activity);
        // With no settings to read, every flag keeps its value
        if (jsonString == null)
        {
            return;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // For example, {"isFavoriteVisible":{"Visibility":true}} sets isFavoriteVisible to
                // true, while {"isFavoriteVisible":{}} sets it to false. getJSONObject throws when
                // a value is not an object, and that ends the loop at the catch.
                boolean visibility = jsonObject.getJSONObject(key).optBoolean("Visibility", false);
                switch (key)
                {
                    case isAssessmentVisibleString:
                        isAssessmentVisible = visibility;
                        break;
                    case isAssessmentOnPhoneVisibiltyString:
                        isAssessmentOnPhoneVisibilty = visibility;
                        break;
                    case isFavoriteVisibleString:
                        isFavoriteVisible = visibility;
                        break;
                    case isLibraryOptimizationEnableString:
                        isLibraryOptimizationEnable = visibility;
                        break;
                    case isProductExpiryTextVisibleString:
                        isProductExpiryTextVisible = visibility;
                        break;
                    case isCourseContentSupportString:
                        isCourseContentSupport = visibility;
                        break;
                    case libraryCardMetaDataVisibilityString:
                        libraryCardMetaDataVisibility = visibility;
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e)
        {
            // Malformed text or a non-object value stops parsing here, and flags already set in
            // this pass stay set.
            e.printStackTrace();
        }
    }
}

/*
 * Holds per-tenant UI switches and links read from a JSON file bundled in the app's assets, and
 * hands them out through one shared instance. A caller gets the instance with getInstance, calls
 * parseTenantUISettingJSON with an Activity to load TenantUISettings.json, and then reads the
 * flags and URLs through the getters. Until parsing runs, or when the asset can't be read, every
 * flag is false and every URL getter returns its fallback. Each top-level JSON key names one
 * setting and maps to an object: its Visibility boolean sets a flag, and its optional Link string
 * sets the matching URL or value.
 */
package com.telraria.magicbox.authentication.managers;

import android.app.Activity;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all settings in instance fields of a single shared object, so values parsed once are seen
 * by every later getInstance caller.
 */
public class TenantUIManager
{
    /**
     * Set on the first getInstance call and reused afterwards; nothing in this class clears or
     * replaces it.
     */
    private static TenantUIManager tenantUIManager = null;
    /**
     * These key names are final fields with literal values, which makes them constant expressions
     * and lets the parser use them directly as switch case labels. Each must match a top-level key
     * in the asset exactly, including case.
     */
    private final String isClassLinkLogInVisibleString = "isClassLinkLogInVisible";
    private final String isSamlLogInVisibleString = "isSamlLogInVisible";
    private final String isPearsonLtiVisibleString = "isPearsonLtiVisible";
    private final String isLoginFormHideString = "isLoginFormHide";
    private final String isNavHeaderLineString = "isNavHeaderLine";
    private final String isHidePoweredByMagicBoxString = "isHidePoweredByMagicBox";
    private final String isHideCopyRightTextInsideAboutPopupString = "isHideCopyRightTextInsideAboutPopup";
    private final String isCleverLogInVisibleString = "isCleverLogInVisible";
    private final String isGoogleClassRoomLogInVisibleString = "isGoogleClassRoomLogInVisible";
    private final String isGoogleClassSDKLogInString = "isGoogleClassSDKLogIn";
    private final String isCampionSsoVisibleString = "isCampionSsoVisible";
    private final String isVoiceSearchEnableString = "isVoiceSearchEnable";
    private final String isLocalHelpVisibleString = "isLocalHelpVisible";
    private final String isLocalCopyrightVisibleString = "isLocalCopyrightVisible";
    private final String isAboutUsVisibleString = "isAboutUsVisible";
    private final String isPrivacyPolicyVisibleString = "isPrivacyPolicyVisible";
    private final String isToolbarApplyThemeString = "isToolbarApplyTheme";
    private final String isUserConsentOnLoginVisibleString = "isUserConsentOnLoginVisible";
    private final String isLoginPrivacyPolicyVisibleString = "isLoginPrivacyPolicyVisible";
    private final String isLoginTermsAndConditionsVisibleString = "isLoginTermsAndConditionsVisible";
    private final String isSupportScriptEnableString = "isSupportScriptEnable";
    private final String isResetPasswordInWebViewString = "isResetPasswordInWebView";
    private final String isFlurryEnabledString = "isFlurryEnabled";
    private final String isLibraryCardImageFitXYString = "isLibraryCardImageFitXY";
    private final String isSignUpVisibleString = "isSignUpVisible";
    private final String assessmentPlayerVersionString = "assessmentPlayerVersion";

    /**
     * All flags start false, so a setting absent from the asset leaves its feature off. For the
     * hide flags, false means the element is shown.
     */
    private boolean isLibraryCardImageFitXY = false;
    private boolean isClassLinkLogInVisible = false;
    private boolean isSamlLogInVisible = false;
    private boolean isPearsonLtiVisible = false;
    private boolean isLoginFormHide = false;
    private boolean isNavHeaderLine = false;
    private boolean isHidePoweredByMagicBox = false;
    private boolean isHideCopyRightTextInsideAboutPopup = false;

    private boolean isCleverLogInVisible = false;
    private boolean isGoogleClassRoomLogInVisible = false;
    private boolean isGoogleClassSDKLogIn = false;
    private boolean isCampionSsoVisible = false;
    private boolean isLocalHelpVisible = false;
    private boolean isLocalCopyrightVisible = false;
    private boolean isVoiceSearchEnable = false;
    private boolean isAboutUsVisible = false;
    private boolean isPrivacyPolicyVisible = false;
    private boolean isToolbarApplyTheme = false;
    private boolean isUserConsentOnLoginVisible = false;
    private boolean isLoginPrivacyPolicyVisible = false;
    private boolean isLoginTermsAndConditionsVisible = false;
    private boolean isSupportScriptEnable = false;
    private boolean isFlurryEnabled = false;
    private boolean isResetPasswordInWebView = false;
    private boolean isSignUpVisible = false;

    /**
     * URLs start empty; each getter below turns an empty value into its own fallback.
     */
    private String ltiURL = "";
    private String samlURL = "";
    private String localHelpURL = "";
    private String copyRightURL = "";
    private String googleClassRoomURL = "";
    private String cleverURL = "";
    private String classLinkURL = "";
    private String aboutUsURL = "";
    private String privacyPolicyURL = "";
    private String userAcceptanceURL = "";

    /**
     * Filled from the Link field of the isFlurryEnabled entry, not from a key of its own.
     */
    private String flurryKey = "";

    private String assessmentPlayerVersion = "";
    private String signUpURL = "";
    private String resetPasswordURL = "";


    private TenantUIManager()
    {

    }

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static TenantUIManager getInstance()
    {
        if (tenantUIManager == null)
        {
            tenantUIManager = new TenantUIManager();
        }
        return tenantUIManager;
    }

    public boolean isGoogleClassRoomLogInVisible()
    {
        return isGoogleClassRoomLogInVisible;
    }

    public boolean isGoogleClassSDKLogIn()
    {
        return isGoogleClassSDKLogIn;
    }

    public boolean isCampionSsoVisible()
    {
        return isCampionSsoVisible;
    }

    public boolean isVoiceSearchEnable()
    {
        return isVoiceSearchEnable;
    }

    public boolean isLocalHelpVisible()
    {
        return isLocalHelpVisible;
    }

    public boolean isLocalCopyrightVisible()
    {
        return isLocalCopyrightVisible;
    }

    public boolean isClassLinkLogInVisible()
    {
        return isClassLinkLogInVisible;
    }

    public boolean isSamlLogInVisible()
    {
        return isSamlLogInVisible;
    }

    public boolean isPearsonLtiVisible()
    {
        return isPearsonLtiVisible;
    }

    public boolean isLoginFormHide()
    {
        return isLoginFormHide;
    }

    public boolean isNavHeaderLine()
    {
        return isNavHeaderLine;
    }

    public boolean isHidePoweredByMagicBox()
    {
        return isHidePoweredByMagicBox;
    }

    public boolean isHideCopyRightTextInsideAboutPopup()
    {
        return isHideCopyRightTextInsideAboutPopup;
    }

    public boolean isCleverLogInVisible()
    {
        return isCleverLogInVisible;
    }

    public boolean isAboutUsVisible()
    {
        return isAboutUsVisible;
    }

    public boolean isPrivacyPolicyVisible() { return isPrivacyPolicyVisible; }

    public boolean isToolbarApplyTheme() { return isToolbarApplyTheme; }

    public boolean isUserConsentOnLoginVisible() { return isUserConsentOnLoginVisible; }

    /**
     * Only a flag: the login privacy entry carries no Link, so the privacy page address comes from
     * the isPrivacyPolicyVisible entry instead.
     */
    public boolean isLoginPrivacyPolicyVisible() { return isLoginPrivacyPolicyVisible; }

    public boolean isLoginTermsAndConditionsVisible() { return isLoginTermsAndConditionsVisible; }

    public boolean isSupportScriptEnable() { return isSupportScriptEnable; }

    public boolean isResetPasswordInWebView() { return isResetPasswordInWebView; }

    public boolean isFlurryEnabled() { return isFlurryEnabled; }

    public boolean isLibraryCardImageFitXY() { return isLibraryCardImageFitXY; }

    public boolean isSignUpVisible() { return isSignUpVisible; }

    /**
     * Returns an empty string both before parsing and when the asset gave no link, so callers must
     * check for emptiness themselves before loading it.
     */
    public String getAboutUsURL()
    {
        if(TextUtils.isEmpty(aboutUsURL))
            return "";
        return aboutUsURL;
    }

    /**
     * Falls back to a page bundled in the app's assets when no Link was parsed, so the result is
     * never empty.
     */
    public String getPrivacyPolicyURL()
    {
        if(TextUtils.isEmpty(privacyPolicyURL))
            return "file:///android_asset/PrivacyHtml/privacy-policy.html";
        return privacyPolicyURL;
    }

    /**
     * Its Link comes from the isLoginTermsAndConditionsVisible entry; without one, a bundled user
     * acceptance page is returned.
     */
    public String getUserAcceptanceURL()
    {
        if(TextUtils.isEmpty(userAcceptanceURL))
            return "file:///android_asset/PrivacyHtml/user-acceptance.html";
        return userAcceptanceURL;
    }

    /**
     * The Link from the isLocalHelpVisible entry wins; otherwise the bundled help page is
     * returned.
     */
    public String getLocalHelpURL()
    {
        if(TextUtils.isEmpty(localHelpURL))
            return "file:///android_asset/html/help.html";
        return localHelpURL;
    }

    /**
     * With no Link from the isResetPasswordInWebView entry, this returns the same bundled help
     * page as getLocalHelpURL.
     */
    public String getResetPasswordURL()
    {
        if(TextUtils.isEmpty(resetPasswordURL))
            return "file:///android_asset/html/help.html";
        return resetPasswordURL;
    }

    /**
     * Empty unless the isLocalCopyrightVisible entry supplied a Link.
     */
    public String getCopyRightURL()
    {
        if(TextUtils.isEmpty(copyRightURL))
            return "";
        return copyRightURL;
    }

    public String getGoogleClassRoomURL()
    {
        if(TextUtils.isEmpty(googleClassRoomURL))
            return "";
        return googleClassRoomURL;
    }

    public String getCleverURL()
    {
        if(TextUtils.isEmpty(cleverURL))
            return "";
        return cleverURL;
    }

    public String getClassLinkURL()
    {
        if(TextUtils.isEmpty(classLinkURL))
            return "";
        return classLinkURL;
    }

    public String getSamlURL()
    {
        if(TextUtils.isEmpty(samlURL))
            return "";
        return samlURL;
    }

    /**
     * Returns the key parsed from the Link field of the isFlurryEnabled entry, or empty when none
     * was given.
     */
    public String getFlurryKey()
    {
        if(TextUtils.isEmpty(flurryKey))
            return "";
        return flurryKey;
    }

    /**
     * Returns the parsed version string, or a fixed default when the assessmentPlayerVersion entry
     * had no Link or parsing never ran. The string is returned as read from the asset, without any
     * check of its format.
     */
    public String getAssessmentPlayerVersion()
    {
        try {
            if (TextUtils.isEmpty(assessmentPlayerVersion))
                return "68491";
            return assessmentPlayerVersion;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "68491";
    }

    public String getLtiURL()
    {
        if(TextUtils.isEmpty(ltiURL))
            return "";
        return ltiURL;
    }

    public String getSignUpURL()
    {
        if(TextUtils.isEmpty(signUpURL))
            return "";
        return signUpURL;
    }

    /**
     * Reads the whole TenantUISettings.json asset as text, or returns null when opening or reading
     * throws.
     */
    private String loadJSONFromAsset(Activity activity)
    {
        String json = null;
        try {
            InputStream is = activity.getAssets().open("TenantUISettings.json");
            // The buffer is sized from available() and filled by one read call, so the result
            // holds the whole file only if available() reports its full length and that single
            // read delivers all of it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Bytes are decoded as UTF-8 regardless of the device's default charset.
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Null here tells the parser to leave every setting untouched.
        return json;
    }

    /**
     * Applies each entry of the asset to its matching field, in the order the JSON object's key
     * iterator yields them. Calling it again reapplies the file over the current values rather
     * than starting from the defaults.
     */
    public void parseTenantUISettingJSON(Activity activity)
    {
        String jsonString = loadJSONFromAsset(activity);
        // With no settings to read, every field keeps its value
        if (jsonString == null)
        {
            return;
        }
        JSONObject jsonObject = null;
        try
        {
            // Text that isn't a valid JSON object throws here, before any field changes.
            jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // Every top-level value must be an object; a value of any other type throws
                // JSONException, which ends the loop. Entries already handled keep their new
                // values and the rest are skipped. For example, if a valid isNavHeaderLine object
                // is reached before isVoiceSearchEnable set to a plain true, the nav flag is set
                // but voice search keeps its earlier value.
                JSONObject subObject = jsonObject.getJSONObject(key);
                // A missing Visibility means false, and that false overwrites whatever an earlier
                // call set. A Visibility that can't be read as a boolean throws and stops parsing
                // as described above.
                boolean visibility = false;
                if (subObject.has("Visibility"))
                {
                    visibility = subObject.getBoolean("Visibility");
                }
                // Keys with no matching case fall to default and are ignored, so an unknown or
                // misspelled key changes nothing.
                switch (key)
                {
                    case isClassLinkLogInVisibleString:
                        isClassLinkLogInVisible = visibility;
                        // Link is written only when present, so an entry without one keeps the URL
                        // from a previous parse, or the empty default that the getter turns into
                        // its fallback.
                        if (subObject.has("Link"))
                        {
                            classLinkURL = subObject.getString("Link");
                        }
                        break;
                    case isSamlLogInVisibleString:
                        isSamlLogInVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            samlURL = subObject.getString("Link");
                        }
                        break;
                    // For the hide flags the Visibility value is stored as is, so true hides the
                    // element rather than showing it.
                    case isLoginFormHideString:
                        isLoginFormHide = visibility;
                        break;
                    case isNavHeaderLineString:
                        isNavHeaderLine = visibility;
                        break;
                    case isHidePoweredByMagicBoxString:
                        isHidePoweredByMagicBox = visibility;
                        break;
                    case isHideCopyRightTextInsideAboutPopupString:
                        isHideCopyRightTextInsideAboutPopup = visibility;
                        break;
                    case isCleverLogInVisibleString:
                        isCleverLogInVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            cleverURL = subObject.getString("Link");
                        }
                        break;
                    case isGoogleClassRoomLogInVisibleString:
                        isGoogleClassRoomLogInVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            googleClassRoomURL = subObject.getString("Link");
                        }
                        break;
                    // Flag-only entry: any Link it carries is ignored.
                    case isGoogleClassSDKLogInString:
                        isGoogleClassSDKLogIn = visibility;
                        break;
                    case isCampionSsoVisibleString:
                        isCampionSsoVisible = visibility;
                        break;
                    case isVoiceSearchEnableString:
                        isVoiceSearchEnable = visibility;
                        break;
                    case isLocalHelpVisibleString:
                        isLocalHelpVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            localHelpURL = subObject.getString("Link");
                        }
                        break;
                    case isLocalCopyrightVisibleString:
                        isLocalCopyrightVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            copyRightURL = subObject.getString("Link");
                        }
                        break;
                    case isAboutUsVisibleString:
                        isAboutUsVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            aboutUsURL = subObject.getString("Link");
                        }
                        break;
                    case isPrivacyPolicyVisibleString:
                        isPrivacyPolicyVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            privacyPolicyURL = subObject.getString("Link");
                        }
                        break;
                    case isToolbarApplyThemeString:
                        isToolbarApplyTheme = visibility;
                        break;
                    case isUserConsentOnLoginVisibleString:
                        isUserConsentOnLoginVisible = visibility;
                        break;
                    case isLoginPrivacyPolicyVisibleString:
                        isLoginPrivacyPolicyVisible = visibility;
                        break;
                    case isLoginTermsAndConditionsVisibleString:
                        isLoginTermsAndConditionsVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            userAcceptanceURL = subObject.getString("Link");
                        }
                        break;
                    case isSupportScriptEnableString:
                        isSupportScriptEnable = visibility;
                        break;
                    case isResetPasswordInWebViewString:
                        isResetPasswordInWebView = visibility;
                        if (subObject.has("Link"))
                        {
                            resetPasswordURL = subObject.getString("Link");
                        }
                        break;
                    // Here Link holds the analytics key rather than a URL.
                    case isFlurryEnabledString:
                        isFlurryEnabled = visibility;
                        if (subObject.has("Link"))
                        {
                            flurryKey = subObject.getString("Link");
                        }
                        break;
                    case isLibraryCardImageFitXYString:
                        isLibraryCardImageFitXY = visibility;
                        break;
                    case isSignUpVisibleString:
                        isSignUpVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            signUpURL = subObject.getString("Link");
                        }
                        break;
                    case isPearsonLtiVisibleString:
                        isPearsonLtiVisible = visibility;
                        if (subObject.has("Link"))
                        {
                            ltiURL = subObject.getString("Link");
                        }
                        break;
                    // This entry sets no flag; only its Link is stored, as the version string.
                    case assessmentPlayerVersionString:
                        if (subObject.has("Link"))
                        {
                            assessmentPlayerVersion = subObject.getString("Link");
                        }
                        break;
                    default:
                        break;

                }
            }
        } catch (JSONException e)
        {
            // The error is printed and not rethrown, so callers can't tell a partial parse from a
            // complete one; fields keep whatever was set before the failure.
            e.printStackTrace();
        }
    }
}

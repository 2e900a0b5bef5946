package com.telraria.magicbox.home.interfaces;

import android.app.Activity;

/**
 * The object the web screens hand to their pages as JS_INTERFACE.
 */
public class PrivacyPolicyJSInterface {

    private final Activity activity;

    public PrivacyPolicyJSInterface(Activity activity) {
        this.activity = activity;
    }
}

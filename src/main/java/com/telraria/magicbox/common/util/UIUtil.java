package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.library.fragments.LibraryFragment;

import java.util.Date;

/**
 * Screen helpers: the app's alert dialog, the soft keyboard and the favourite mark.
 */
public class UIUtil {

    private static AlertDialog alertDialog;

    /**
     * Shows an alert with up to three buttons (positive, negative, neutral); a button shows when
     * its text is given. A button's listener runs on its tap and closes the alert itself (with
     * dismissDialog); a button without a listener just closes it. icon -1 shows no icon.
     */
    public static void showAlertDialog(Context context, int icon, String title, String message,
                                       View.OnClickListener positiveListener, String positiveText,
                                       View.OnClickListener negativeListener, String negativeText,
                                       View.OnClickListener neutralListener, String neutralText,
                                       boolean cancelable) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (icon != -1) {
            builder.setIcon(icon);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, null);
        }
        alertDialog = builder.create();
        alertDialog.show();
        setButtonListener(DialogInterface.BUTTON_POSITIVE, positiveListener);
        setButtonListener(DialogInterface.BUTTON_NEGATIVE, negativeListener);
        setButtonListener(DialogInterface.BUTTON_NEUTRAL, neutralListener);
    }

    private static void setButtonListener(int which, View.OnClickListener listener) {
        Button button = alertDialog.getButton(which);
        if (button != null && listener != null) {
            button.setOnClickListener(listener);
        }
    }

    public static void dismissDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialog = null;
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Marks the product a favourite ("true") or not ("false"), stores it and refreshes the
     * library.
     */
    public static void setFavorites(BookData bookData, String isFavorite, Activity activity,
                                    LibraryFragment libraryFragment) {
        bookData.isFavorite = isFavorite;
        bookData.favoriteModifiedTime = String.valueOf(new Date().getTime());
        DBConstants.dbHelper.updateProduct(bookData, false);
        if (AppConstants.bookDataDictionary.containsKey(bookData.bookID)) {
            AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
        }
        if (libraryFragment != null && !activity.isFinishing()) {
            libraryFragment.refreshAdapter();
        }
    }
}

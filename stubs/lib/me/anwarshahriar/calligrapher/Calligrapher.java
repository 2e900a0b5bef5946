/*
 * Stand-in for the Calligrapher font library, which no registry here serves: a small working
 * replacement with the members the app calls. It sets a font from the app's assets on every
 * text view of an activity.
 */
package me.anwarshahriar.calligrapher;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class Calligrapher {

    private final Activity activity;

    public Calligrapher(Activity activity) {
        this.activity = activity;
    }

    /**
     * Applies the font at assetPath to the activity's text views; the toolbar's only when
     * includeActionBar is true.
     */
    public void setFont(Activity activity, String assetPath, boolean includeActionBar) {
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), assetPath);
        apply(activity.getWindow().getDecorView(), typeface, includeActionBar);
    }

    private void apply(View view, Typeface typeface, boolean includeActionBar) {
        if (view instanceof Toolbar && !includeActionBar) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface, includeActionBar);
            }
        }
    }
}

/*
 * Hides or shows the soft keyboard through the input method service.
 */
package com.raldedor.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboadSetting {
    public static void hideKeyboard(Context mContext) {
        // Only an activity has a window to adjust, so for any other context the call does nothing.
        // The currently focused view supplies the window token to hide from, and with no focused
        // view only the soft input mode is changed.
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            View view = ((Activity) mContext).getCurrentFocus();
            if (view != null) {
                hideKeyboard(mContext, view);
            }
        }
    }

    public static void hideKeyboard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context mContext, View view) {
        // Focus is taken first so the keyboard opens for this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}

/*
 * Shows a short toast with the given text on the given context.
 */
package com.raldedor.data;

import android.content.Context;
import android.widget.Toast;

public class ShowUserMessage {
    public static void showToastMessage(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}

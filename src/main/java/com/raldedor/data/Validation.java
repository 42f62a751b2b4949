/*
 * Checks an edit field's text against the platform's email pattern.
 */
package com.raldedor.data;

import android.util.Patterns;
import android.widget.EditText;

public class Validation {
    // an empty field passes unless it is required
    public static boolean isEmailAddress(EditText editText, boolean required) {
        // The text is trimmed first, so a field of only spaces counts as empty.
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            return !required;
        }
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}

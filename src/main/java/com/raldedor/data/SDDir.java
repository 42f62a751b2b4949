package com.raldedor.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders for the accident photos.
 */
public class SDDir {
    public static File createSDCardDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "TaxiReader");
        // The mkdirs() result is ignored, so the returned folder may not exist.
        dir.mkdirs();
        return dir;
    }

    // falls back to the app's own pictures folder when shared storage cannot be written
    public static File createImageSubDir(Context mContext, File parent) {
        File dir = new File(parent, "Images");
        // mkdirs() also returns false for a folder that already exists, hence the isDirectory
        // check.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            dir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Images");
            dir.mkdirs();
        }
        return dir;
    }
}

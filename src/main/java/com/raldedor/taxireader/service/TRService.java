/*
 * ForegroundCheckTask runs off the main thread and yields true only when the app's own process is
 * reported at IMPORTANCE_FOREGROUND. Callers execute it with a Context and read the Boolean
 * result.
 */
package com.raldedor.taxireader.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class TRService {

    // answers whether the app's process is in the foreground
    public static class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            // The application context keeps the background work from holding on to an activity.
            Context context = params[0].getApplicationContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses can return null; this is treated as not in the foreground.
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The process name must equal the package name exactly, so processes named with a
                // ":suffix" never match.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }
    }
}

/*
 * Reacts to any broadcast it receives by reopening this app's launcher activity when
 * TaxiDriverDashboard reports the device as plugged in. It then starts TRPowerService unless one
 * specific other package is installed. On Android O and later it uses startForegroundService,
 * which the platform requires when starting a service from the background.
 */
package com.raldedor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.raldedor.taxireader.BuildConfig;
import com.raldedor.taxireader.TaxiDriverDashboard;
import com.raldedor.taxireader.service.TRPowerService;

public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("RestartReceiver", "onReceive: " + intent.getAction());
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so the
        // null check keeps startActivity from being handed null.
        if (TaxiDriverDashboard.isPlugged(context) && launchIntent != null) {
            context.startActivity(launchIntent);
        }
        if (!appInstalledOrNot("com.linksware.bluetoothsharing", context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, TRPowerService.class));
            } else
                context.startService(new Intent(context, TRPowerService.class));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so catching
     * that exception is how the method answers false.
     */
    private boolean appInstalledOrNot(String packagename, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }
}

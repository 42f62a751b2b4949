/*
 * onStartCommand creates the notification channel on API 26 and later, then moves the service to
 * the foreground with a fixed notification. Only after that does it build the start_on_error
 * request XML from the stored credentials and hand it to StartOnErrorAsyTask. It returns
 * START_STICKY, so the system recreates the service after killing it and the same steps run again.
 */
package com.raldedor.taxireader.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.raldedor.asytask.StartOnErrorAsyTask;
import com.raldedor.data.SessionManager;
import com.raldedor.taxireader.R;

/**
 * Started by RestartReceiver as a foreground service. With a saved login it tells the web service
 * that the app started again (start_on_error).
 */
public class TRPowerService extends Service {

    String Tag = "TRPowerService";
    static final String CHANNEL_ID = "TRPowerService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(Tag, "onStartCommand");
        // Channels exist only from Android O. Creating a channel that already exists changes
        // nothing, so repeated starts are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The id passed to startForeground must not be 0. The notification has to be shown soon
        // after the service is started as a foreground service.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Running")
                .build());

        if (SessionManager.isLoginScreen(this)) {
            // User id and password are html-encoded so characters such as & or < cannot break the
            // XML. log_id is inserted as it is.
            String paramString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><taxi version=\"1.0.0.0\"><request>start_on_error</request><fileids>"
                    + "<fileids id=\"user\"><property name=\"user_id\">" + TextUtils.htmlEncode(SessionManager.getUser_Id(this)) + "</property>"
                    + "<property name=\"password\">" + TextUtils.htmlEncode(SessionManager.getPassword(this)) + "</property>"
                    + "<property name=\"log_id\">" + SessionManager.getLog_Id(this) + "</property>"
                    + "</fileids></fileids></taxi>";
            new StartOnErrorAsyTask(this, paramString).execute();
        }
        return START_STICKY;
    }
}

package com.raldedor.taxireader.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raldedor.data.SessionManager;
import com.raldedor.serverutility.Global;

/**
 * Saves the messaging token (sent as gcm_id) and hands a pushed message's body to the map
 * screen's banner while that screen is up.
 */
public class TRMessagingService extends FirebaseMessagingService {

    String Tag = this.getClass().getName();

    @Override
    public void onNewToken(String token) {
        Log.e(Tag, "onNewToken: " + token);
        // Called whenever the token changes, so the saved value is replaced by the newest.
        SessionManager.saveGCMId(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This is null when the message data has no "body" key.
        String body = remoteMessage.getData().get("body");
        Log.e(Tag, "onMessageReceived: " + body);
        // Outside the map screen the body is dropped and is not shown later.
        if (SessionManager.isMapScreen == 1) {
            Global.openmsg.open(body);
        }
    }
}

/*
 * Contract through which the text of a push message is handed to whatever receives it.
 */
package com.raldedor.abstractmethod;

public interface NotificationMessage {
    public void onNotificationMessage(String push_msg);
}

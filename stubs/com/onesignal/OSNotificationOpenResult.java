/* Stand-in for the OneSignal push service: what an opened notification hands its handler. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}

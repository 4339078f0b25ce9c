/* Stand-in for the OneSignal push service: a notification's payload. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}

/* Stand-in for the Google Mobile Ads service (not served by any registry here): it shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}

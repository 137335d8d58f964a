// Stand-in for Google Play services' AppInviteReferral (it needs the device's Google Play
// services): the deep link of an invitation intent is its data URL.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    public static String getDeepLink(Intent intent) {
        return intent.getDataString();
    }
}

// Stand-in for Google Play services' App Invite API (it needs the device's Google Play services):
// the invitation is the deep link that opened the activity, when its intent carries a data URL.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInvite {
    public static final Object API = new Object();
    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    public static class AppInviteApi {
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                      boolean autoLaunchDeepLink) {
            Intent intent = activity.getIntent();
            boolean found = intent != null && intent.getData() != null;
            return new PendingResult<>(new AppInviteInvitationResult(
                    new Status(found ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR), found ? intent : null));
        }
    }
}

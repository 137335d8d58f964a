// Stand-in for the GeTui push SDK's GTIntentService, the base of the app's intent service: a
// message arrives as an Intent with the extra "payload" (bytes), and the service registered with
// PushManager gets it in onReceiveMessageData.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    @Override
    protected void onHandleIntent(Intent intent) {
        byte[] payload = intent == null ? null : intent.getByteArrayExtra("payload");
        if (payload != null && getClass() == PushManager.getInstance().getIntentServiceClass()) {
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        }
    }
}

package com.abc.abc.getui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

/**
 * Gets the push SDK's callbacks. A message's payload, a JSON object, goes out as the local
 * broadcast that MyReceiver listens to.
 */
public class IntentService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        Intent intent = new Intent("com.abc.abc.getui.BROADCAST");
        intent.putExtra("payload", new String(message.getPayload(), StandardCharsets.UTF_8));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

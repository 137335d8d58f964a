/*
 * Turns each local broadcast that carries a push payload into a system notification. onReceive
 * parses the payload extra as a flat JSON object and copies every field, as a string, into a
 * Bundle that rides on the intent to SplashActivity. A payload that is not a JSON object is
 * logged, and no notification is shown. The raw payload is the notification's text, and its hash
 * is the id of both the notification and its PendingIntent.
 */
package com.abc.abc.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.draderex.love.SplashActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a notification for each push message. Its tap opens the app with the extra
 * "notification_type" = "remote" and the payload's fields, as strings, in the Bundle extra
 * "custom".
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "push";
    /**
     * The application context, so the receiver does not keep the Activity or Service passed to the
     * constructor.
     */
    private final Context context;

    public MyReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        String payload = intent.getStringExtra("payload");
        Bundle custom = new Bundle();
        try {
            JSONObject fields = new JSONObject(payload);
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns numbers and booleans into text; a nested object or array becomes
                // its JSON string.
                custom.putString(key, fields.getString(key));
            }
        } catch (JSONException e) {
            Log.e("MyReceiver", "Payload is not a JSON object: " + payload, e);
            return;
        }

        Intent open = new Intent(context, SplashActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra("notification_type", "remote");
        open.putExtra("custom", custom);
        // Equal payloads give the same id, so a repeated message replaces its notification, and
        // FLAG_UPDATE_CURRENT refreshes the intent's extras.
        int id = payload.hashCode();
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; creating one again on each message
        // does not reset the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentText(payload)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }
}

/*
 * Handles Firebase Cloud Messaging events. Each new registration token is stored in private
 * SharedPreferences under PREFS/KEY_TOKEN. Each incoming message becomes a system notification
 * that reopens MainActivity, with an optional data "target" passed along as the jobville_target
 * extra.
 */
package com.ze.jobville;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class JobvilleMessagingService extends FirebaseMessagingService {
  public static final String PREFS = "jobville_fcm";
  public static final String KEY_TOKEN = "token";

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    // Each rotation overwrites the single stored value, so only the latest token is kept.
    getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    super.onMessageReceived(message);

    RemoteMessage.Notification notification = message.getNotification();
    String title = notification != null && notification.getTitle() != null
        ? notification.getTitle()
        : "JOBVILLE";
    // The body comes from the notification payload, then from the data map's "body", then from
    // fixed text; the title only falls back to fixed text.
    String body = notification != null && notification.getBody() != null
        ? notification.getBody()
        : message.getData().get("body");
    if (body == null || body.isEmpty()) body = "Você tem um aviso novo no JOBVILLE.";

    String target = message.getData().get("target");
    Intent launchIntent = new Intent(this, MainActivity.class);
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (target != null && !target.isEmpty()) {
      launchIntent.putExtra("jobville_target", target);
    }

    // The millisecond clock, truncated to int, gives successive messages different ids, so a new
    // notification doesn't replace an earlier one; used as the request code too, it gives each one
    // its own PendingIntent, so a later target doesn't overwrite an earlier one's.
    int id = (int) System.currentTimeMillis();
    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    PendingIntent pending = PendingIntent.getActivity(this, id, launchIntent, flags);

    Notification notif = new Notification.Builder(this, "jobville_push")
        .setContentTitle(title)
        .setContentText(body)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentIntent(pending)
        .setAutoCancel(true)
        .build();

    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.notify(id, notif);
    }
  }
}

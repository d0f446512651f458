/*
 * Robolectric tests of JobvilleMessagingService, one service instance per test. A new push token
 * is saved to the jobville_fcm preferences and overwrites the old one. Each message posts a
 * notification on the jobville_push channel, with fixed texts when it has none of its own. Tapping
 * a notification opens MainActivity at the page that message targeted.
 */
package com.ze.jobville;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class JobvilleMessagingServiceTest {
  /**
   * JUnit makes a new test object for each test, so each test gets its own created service.
   */
  private final JobvilleMessagingService service =
      Robolectric.buildService(JobvilleMessagingService.class).create().get();
  private final NotificationManager manager = service.getSystemService(NotificationManager.class);

  @Test
  public void newTokenKeepsOnlyTheLatest() {
    service.onNewToken("token-antigo");
    service.onNewToken("token-novo");

    // Only the second token remains under the key token, because the second call overwrites the
    // first.
    assertEquals("token-novo", service.getSharedPreferences("jobville_fcm", Context.MODE_PRIVATE)
        .getString("token", null));
  }

  @Test
  public void messageNotificationOpensItsTargetInMainActivity() {
    service.onMessageReceived(new RemoteMessage(Collections.singletonMap("target", "/vagas/42"),
        new RemoteMessage.Notification("Nova vaga", "Uma vaga combina com você")));
    // The first notification is kept before the second message arrives, so the later checks look
    // at what the older one still leads to.
    Notification posted = shadowOf(manager).getAllNotifications().get(0);
    // A later message with another target must not change where the older notification leads.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    // This message has a target but no notification payload, and it must still post a
    // notification.
    service.onMessageReceived(new RemoteMessage(Collections.singletonMap("target", "/vagas/7"),
        null));
    // A count of two shows the second posting did not replace the first.
    assertEquals(2, shadowOf(manager).getAllNotifications().size());

    assertEquals("jobville_push", posted.getChannelId());
    assertEquals("Nova vaga", posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Uma vaga combina com você", posted.extras.getString(Notification.EXTRA_TEXT));
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    assertEquals("https://YOUR_JOBVILLE_SITE/vagas/42",
        shadowOf((WebView) shadowOf(opened).getContentView()).getLastLoadedUrl());

    // Neither a notification payload nor a data body: both fixed texts.
    manager.cancelAll();
    // The stub turns the null data map into an empty one.
    service.onMessageReceived(new RemoteMessage(null, null));
    posted = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("JOBVILLE", posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Você tem um aviso novo no JOBVILLE.",
        posted.extras.getString(Notification.EXTRA_TEXT));
  }
}

/*
 * A Robolectric test of what MainActivity sets up on start. It checks the loaded address, the
 * WebView settings, the plain WebViewClient, the NativeGoogle bridge, the jobville_push channel
 * and the notification permission request.
 */
package com.ze.jobville;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startShowsSiteWithBridgeAndPushChannel() {
    // setup() runs the activity through create, start and resume, so onCreate has fully run.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    WebView webView = (WebView) shadowOf(activity).getContentView();

    // With no jobville_target extra, startUrl returns site_url unchanged.
    assertEquals("https://YOUR_JOBVILLE_SITE/", shadowOf(webView).getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(webView.getSettings().getDomStorageEnabled());
    // The classes are compared exactly, so a subclass of WebViewClient would fail here.
    assertEquals(WebViewClient.class, shadowOf(webView).getWebViewClient().getClass());
    NativeGoogle bridge = (NativeGoogle) shadowOf(webView).getJavascriptInterface("NativeGoogle");
    assertTrue(bridge.isNativeGoogleAvailable());
    assertNotNull(activity.getSystemService(NotificationManager.class)
        .getNotificationChannel("jobville_push"));
    // The request happens only on Android 13 or later, so this check holds only when the test runs
    // at that level.
    assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
  }
}

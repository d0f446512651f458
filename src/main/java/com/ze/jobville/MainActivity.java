/*
 * The app's start: a WebView showing the JOBVILLE site, with NativeGoogle exposed to the page's
 * JavaScript. A tapped push notification reopens this activity with the jobville_target extra,
 * which is loaded instead of the site's address. It also creates the jobville_push channel that
 * JobvilleMessagingService posts to.
 */
package com.ze.jobville;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WebView webView = new WebView(this);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // O login Supabase da página guarda a sessão em localStorage.
    settings.setDomStorageEnabled(true);
    // A plain client keeps the site's own links inside the app instead of the browser.
    webView.setWebViewClient(new WebViewClient());
    webView.addJavascriptInterface(new NativeGoogle(this, webView), "NativeGoogle");
    setContentView(webView);

    NotificationManager manager = getSystemService(NotificationManager.class);
    manager.createNotificationChannel(new NotificationChannel("jobville_push",
        getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
    // From Android 13 on, notifications show only after the user grants this permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
    }

    webView.loadUrl(startUrl(getIntent().getStringExtra("jobville_target")));
  }

  // The notification's target, a path such as /vagas/42 or a full address, resolved against the
  // site's address; without a target, or with one that can't be resolved, the site itself.
  private String startUrl(String target) {
    String site = getString(R.string.site_url);
    if (target == null || target.isEmpty()) return site;
    try {
      return new URL(new URL(site), target).toString();
    } catch (Exception e) {
      return site;
    }
  }
}

/*
 * Robolectric tests of the NativeGoogle bridge against the CredentialManager stub, whose answers
 * depend on the Google accounts in AccountManager. A result reaches the page as the last
 * JavaScript evaluated on the WebView, a call to window.__jvNativeGoogleResult with JSON. The
 * tests run main-thread tasks themselves, so a callback's order and count can be checked.
 * getGoogleLoginDiagnostic is read as JSON to check the last flow's stage.
 */
package com.ze.jobville;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.webkit.WebView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeGoogleTest {
  /**
   * Each test gets a freshly set-up activity, and with it a new WebView and bridge.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final WebView webView = (WebView) shadowOf(activity).getContentView();
  private final NativeGoogle bridge =
      (NativeGoogle) shadowOf(webView).getJavascriptInterface("NativeGoogle");
  /**
   * The tests need main-thread tasks to wait until idle() or runOneTask() runs them.
   */
  private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

  private void addGoogleAccount() {
    // The stub offers the first account of type com.google.
    shadowOf(AccountManager.get(activity)).addAccount(new Account("ana@exemplo.com", "com.google"));
  }

  // The JSON handed to window.__jvNativeGoogleResult by the last evaluateJavascript.
  private JSONObject lastResult() throws Exception {
    String js = shadowOf(webView).getLastEvaluatedJavascript();
    // The number 7 is the length of "Result(". For example,
    // "window.__jvNativeGoogleResult({\"ok\":true});" yields {"ok":true}.
    return new JSONObject(js.substring(js.indexOf("Result(") + 7, js.lastIndexOf(");")));
  }

  @Test
  public void signInDeliversIdTokenWithHashOfRawNonce() throws Exception {
    addGoogleAccount();
    bridge.googleSignIn();
    mainLooper.idle();

    JSONObject result = lastResult();
    assertTrue(result.getBoolean("ok"));
    String rawNonce = result.getString("nonce");
    // Index 1 is the payload in header.payload.signature; the stub's signature is empty.
    JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder()
        .decode(result.getString("idToken").split("\\.")[1]), StandardCharsets.UTF_8));
    // %064x keeps leading zeros that BigInteger would drop. A digest starting 0x0a prints as 0a,
    // not a.
    String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
        .digest(rawNonce.getBytes(StandardCharsets.UTF_8))));
    // The token carries the hex SHA-256 of the nonce, while the page receives the raw nonce.
    assertEquals(hash, claims.getString("nonce"));
    assertEquals("ana@exemplo.com", claims.getString("email"));
  }

  @Test
  public void secondCallWhilePendingGetsNoSecondResult() throws Exception {
    addGoogleAccount();
    bridge.googleSignIn();
    bridge.googleSignIn();
    mainLooper.runOneTask(); // the first call sends its request; the answer queues behind the second
    mainLooper.runOneTask(); // the second call finds the first pending
    mainLooper.runOneTask(); // the first call's answer

    assertTrue(lastResult().getBoolean("ok"));
    // No task is left, so the second call posted no result of its own.
    assertTrue(mainLooper.isIdle());
  }

  @Test
  public void finishingActivityGetsActivityFinishing() throws Exception {
    // The activity is already finishing when sign-in starts.
    activity.finish();
    bridge.googleSignIn();
    mainLooper.idle();

    JSONObject result = lastResult();
    assertEquals("unavailable", result.getString("error"));
    assertEquals("ActivityFinishing", result.getString("diagType"));
  }

  @Test
  public void diagnosticReportsLastFlowWithoutToken() throws Exception {
    // Before any sign-in, the diagnostic reports stage sem_registro.
    assertEquals("sem_registro", new JSONObject(bridge.getGoogleLoginDiagnostic()).getString("stage"));

    // No Google account on the device: the picker has nothing to offer.
    bridge.googleSignIn();
    mainLooper.idle();
    JSONObject result = lastResult();
    assertFalse(result.getBoolean("ok"));
    assertEquals("unavailable", result.getString("error"));
    assertEquals("antes_do_seletor", result.getString("stage"));
    JSONObject diag = new JSONObject(bridge.getGoogleLoginDiagnostic());
    assertEquals("antes_do_seletor", diag.getString("stage"));
    assertEquals("NoCredentialException", diag.getString("diagType"));
    // Robolectric's device has no com.google.android.gms package, so the stub answers code 1.
    assertEquals("indisponível (código 1: SERVICE_MISSING)", diag.getString("playServices"));

    addGoogleAccount();
    bridge.googleSignIn();
    mainLooper.idle();
    String report = bridge.getGoogleLoginDiagnostic();
    assertEquals("obtencao_do_token", new JSONObject(report).getString("stage"));
    // The diagnostic must not contain the ID token just issued.
    assertFalse(report.contains(lastResult().getString("idToken")));
  }
}

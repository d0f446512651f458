/*
 * Exposes to a WebView's JavaScript a native Sign In with Google flow run through Credential
 * Manager. googleSignIn hops to the main thread, and startSignIn builds a random nonce and
 * requests a Google ID credential. The callback, also on the main thread, goes to handleResult or
 * handleError, which report through deliver or deliverError. Every outcome is sent to the page as
 * JSON passed to window.__jvNativeGoogleResult; success carries the ID token and the raw nonce.
 * Each stage and error is also written by recordDiag to DIAG_PREFS, where getGoogleLoginDiagnostic
 * reads it back without any token.
 */
package com.ze.jobville;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class NativeGoogle {

  /**
   * Passed to GetSignInWithGoogleOption.Builder as the server client ID for which the returned ID
   * token is requested.
   */
  private static final String SERVER_CLIENT_ID =
      "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
  private static final String TAG = "JOBVILLE_GOOGLE_LOGIN";
  /**
   * Holds the keys stage, diagType, diagMessage and at, written by recordDiag and read by
   * getGoogleLoginDiagnostic; a later flow overwrites an earlier one.
   */
  private static final String DIAG_PREFS = "jobville_google_diag";

  // Etapas do fluxo de login, gravadas em SharedPreferences para o diagnóstico.
  static final String STAGE_BEFORE_SELECTOR = "antes_do_seletor";
  /**
   * STAGE_TOKEN marks both the successful token payload and every failure after the request was
   * sent, except the three "unavailable" cases in handleError.
   */
  static final String STAGE_TOKEN = "obtencao_do_token";
  static final String STAGE_SUPABASE = "autenticacao_supabase";
  static final String STAGE_SUCCESS = "sucesso";

  // Métodos @JavascriptInterface rodam fora da main thread; o fluxo, os callbacks e o
  // evaluateJavascript vão para a main thread por este Handler.
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final Activity activity;
  private final WebView webView;
  /**
   * Read and written only on the main thread, because startSignIn and both Credential Manager
   * callbacks run through mainHandler. Every path that sets it to true resets it before reporting.
   */
  private boolean inFlight = false;

  /**
   * The activity supplies the SharedPreferences and the context for Credential Manager; the
   * WebView receives every result through evaluateJavascript.
   */
  public NativeGoogle(Activity activity, WebView webView) {
    this.activity = activity;
    this.webView = webView;
  }

  // Permite ao frontend detectar que a ponte nativa de login Google existe.
  @JavascriptInterface
  public boolean isNativeGoogleAvailable() {
    return true;
  }


  // Diagnóstico do último fluxo de login, lido de SharedPreferences: etapa, tipo e
  // mensagem do erro, versão do app, versão do Android e estado do Play Services.
  // Não expõe token.
  @JavascriptInterface
  public String getGoogleLoginDiagnostic() {
    // Any failure while building the report returns the fixed fallback JSON, so the page always
    // receives parseable text.
    try {
      JSONObject out = new JSONObject();
      SharedPreferences prefs = activity.getSharedPreferences(DIAG_PREFS, Context.MODE_PRIVATE);
      // "sem_registro" appears when no login flow has recorded a stage yet.
      out.put("stage", prefs.getString("stage", "sem_registro"));
      out.put("diagType", prefs.getString("diagType", ""));
      out.put("diagMessage", prefs.getString("diagMessage", ""));
      out.put("at", prefs.getString("at", ""));
      out.put("option", "GetSignInWithGoogleOption");
      out.put("packageName", activity.getPackageName());
      // A package lookup failure is caught here, so only appVersion degrades and the rest of the
      // report is still returned.
      try {
        PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        out.put("appVersion", pi.versionName + " (" + pi.versionCode + ")");
      } catch (Exception e) {
        out.put("appVersion", "desconhecida");
      }
      out.put("androidVersion", android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")");
      int gps = com.google.android.gms.common.GoogleApiAvailability.getInstance()
          .isGooglePlayServicesAvailable(activity);
      // Any result code other than SUCCESS is reported with its number and the library's error
      // string, e.g. "indisponível (código N: …)".
      out.put("playServices", gps == com.google.android.gms.common.ConnectionResult.SUCCESS
          ? "disponível"
          : "indisponível (código " + gps + ": " +
              com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(gps) + ")");
      return out.toString();
    } catch (Exception e) {
      return "{\"stage\":\"diagnostico_indisponivel\"}";
    }
  }

  // Registra o ponto da falha (etapa, tipo, mensagem sanitizada) e também no
  // logcat, sem jamais incluir o idToken.
  private void recordDiag(String stage, String diagType, String diagMessage) {
    try {
      // apply() writes asynchronously. diagMessage is sanitized here even when the caller already
      // sanitized it.
      activity.getSharedPreferences(DIAG_PREFS, Context.MODE_PRIVATE).edit()
          .putString("stage", stage)
          .putString("diagType", diagType == null ? "" : diagType)
          .putString("diagMessage", sanitizeDiag(diagMessage))
          .putString("at", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
              .format(new java.util.Date()))
          .apply();
    } catch (Exception ignore) {
      // diagnóstico é best-effort: não pode derrubar o fluxo de login
    }
    // Logged outside the try, so logcat still gets the entry when the preferences write fails.
    android.util.Log.w(TAG, "stage=" + stage + " type=" + diagType + " message=" + sanitizeDiag(diagMessage));
  }

  // Chamado pelo frontend; o fluxo roda na main thread via Handler porque
  // @JavascriptInterface roda em outra thread.
  @JavascriptInterface
  public void googleSignIn() {
    mainHandler.post(new Runnable() {
      @Override public void run() {
        startSignIn();
      }
    });
  }

  private void startSignIn() {
    // A call while a request is pending is dropped silently, and the page gets no result for that
    // extra call.
    if (inFlight) return;
    // Checked before inFlight is set, so this early exit has nothing to reset.
    if (activity.isFinishing()) {
      deliverError("unavailable", STAGE_BEFORE_SELECTOR, "ActivityFinishing", "a tela do app estava fechando");
      return;
    }
    inFlight = true;

    // Nonce: o hash SHA-256 vai no GetSignInWithGoogleOption; o valor bruto é
    // devolvido ao frontend junto com o idToken.
    final String rawNonce;
    final String nonceHash;
    // rawNonce is 64 hex chars from 32 random bytes. nonceHash is the SHA-256 of the UTF-8 bytes
    // of that hex text, not of the raw bytes, again as 64 hex chars.
    try {
      rawNonce = randomNonceHex();
      nonceHash = sha256Hex(rawNonce);
    } catch (Exception e) {
      // Reset before reporting, so the page can retry after this failure.
      inFlight = false;
      deliverError("failed", STAGE_BEFORE_SELECTOR, diagTypeOf(e), "nonce: " + safeMessage(e));
      return;
    }

    // Sign In with Google: pede o seletor de contas do Google via Credential Manager.
    try {
      final GetSignInWithGoogleOption signInOption =
          new GetSignInWithGoogleOption.Builder(SERVER_CLIENT_ID)
              .setNonce(nonceHash)
              .build();
      android.util.Log.i(TAG, "stage=" + STAGE_BEFORE_SELECTOR + " option=GetSignInWithGoogleOption solicitando seletor");

      final GetCredentialRequest request = new GetCredentialRequest.Builder()
          .addCredentialOption(signInOption)
          .build();

      CredentialManager manager = CredentialManager.create(activity);
      // Posting each callback to mainHandler keeps onResult and onError on the main thread, the
      // same thread that reads inFlight and calls the WebView.
      Executor executor = new Executor() {
        @Override public void execute(Runnable command) {
          mainHandler.post(command);
        }
      };

      manager.getCredentialAsync(activity, request, new CancellationSignal(), executor,
          new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override public void onResult(GetCredentialResponse response) {
              // Cleared before the result is handled, so a new googleSignIn accepted after this
              // point is not dropped.
              inFlight = false;
              handleResult(response, rawNonce);
            }
            @Override public void onError(GetCredentialException e) {
              inFlight = false;
              handleError(e);
            }
          });
    } catch (Exception e) {
      // falhas síncronas ao montar ou disparar a requisição
      inFlight = false;
      deliverError("unavailable", STAGE_BEFORE_SELECTOR, diagTypeOf(e), safeMessage(e));
    }
  }

  private void handleResult(GetCredentialResponse response, final String rawNonce) {
    try {
      Credential credential = response.getCredential();
      // Both the plain Google ID token type and its Sign In with Google variant are accepted; any
      // other credential, or null, is reported as UnexpectedCredentialType.
      if (credential instanceof CustomCredential &&
          ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType()) ||
           "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL".equals(credential.getType()))) {
        GoogleIdTokenCredential googleIdTokenCredential =
            GoogleIdTokenCredential.createFrom(credential.getData());
        String idToken = googleIdTokenCredential.getIdToken();
        if (idToken == null || idToken.isEmpty()) {
          deliverError("failed", STAGE_TOKEN, "EmptyIdToken", "o Google devolveu um token vazio");
          return;
        }
        // Daqui em diante a troca do token no Supabase fica com o frontend.
        recordDiag(STAGE_TOKEN, "IdTokenRecebido", "token de identidade recebido; aguardando troca no Supabase");
        JSONObject out = new JSONObject();
        out.put("ok", true);
        out.put("stage", STAGE_TOKEN);
        out.put("idToken", idToken);
        // The raw nonce is returned next to the token so the page can hand both to the token
        // exchange; the token carries the hash that was sent in the request.
        out.put("nonce", rawNonce);
        deliver(out);
      } else {
        deliverError("failed", STAGE_TOKEN, "UnexpectedCredentialType", "tipo de credencial inesperado: " +
            (credential == null ? "null" : credential.getType()));
      }
    } catch (Exception e) {
      deliverError("failed", STAGE_TOKEN, diagTypeOf(e), safeMessage(e));
    }
  }

  private void handleError(GetCredentialException e) {
    // Cancellation builds its own payload instead of using deliverError: error is "cancelled", and
    // there is no "message" key.
    if (e instanceof GetCredentialCancellationException) {
      // Cancelamento: entrega error "cancelled" e registra a etapa no diagnóstico.
      try {
        JSONObject out = new JSONObject();
        out.put("ok", false);
        out.put("error", "cancelled");
        out.put("stage", STAGE_TOKEN);
        out.put("diagType", diagTypeOf(e));
        recordDiag(STAGE_TOKEN, diagTypeOf(e), safeMessage(e));
        // Mesmo cancelado, envia a mensagem de diagnóstico.
        out.put("diagMessage", safeMessage(e));
        deliver(out);
      } catch (Exception ignore) {
      }
    } else if (e instanceof NoCredentialException ||
               e instanceof GetCredentialUnsupportedException ||
               e instanceof GetCredentialProviderConfigurationException) {
      deliverError("unavailable", STAGE_BEFORE_SELECTOR, diagTypeOf(e), safeMessage(e));
    } else {
      deliverError("failed", STAGE_TOKEN, diagTypeOf(e), safeMessage(e));
    }
  }

  // Entrega ao web um JSON ok:false com o erro, a etapa e o diagnóstico sanitizado;
  // a etapa e o diagType também ficam em SharedPreferences (getGoogleLoginDiagnostic).
  private void deliverError(String error, String stage, String diagType, String message) {
    try {
      // The same sanitized text goes to preferences and to both diagMessage and message in the
      // payload.
      String safeMessage = sanitizeDiag(message);
      recordDiag(stage, diagType, safeMessage);
      JSONObject out = new JSONObject();
      out.put("ok", false);
      out.put("error", error);
      out.put("stage", stage);
      // A null diagType becomes "ErroDesconhecido" in the payload, while recordDiag stores an
      // empty string.
      out.put("diagType", diagType == null ? "ErroDesconhecido" : diagType);
      out.put("diagMessage", safeMessage);
      out.put("message", safeMessage);
      deliver(out);
    } catch (Exception ignore) {
    }
  }

  // Tipo do erro para o diagnóstico: quando o GetCredentialException traz o `type` do
  // provedor e ele não contém o nome da classe, anexa-o entre colchetes.
  private static String diagTypeOf(Throwable error) {
    if (error == null) return "ErroDesconhecido";
    String simple = error.getClass().getSimpleName();
    if (error instanceof GetCredentialException) {
      String providerType = ((GetCredentialException) error).getType();
      // For example, a NoCredentialException whose type is "TYPE_FOO" becomes
      // "NoCredentialException [TYPE_FOO]". If the type already contains the class name, only the
      // class name is returned.
      if (providerType != null && !providerType.isEmpty() && providerType.indexOf(simple) < 0) {
        return simple + " [" + providerType + "]";
      }
    }
    return simple;
  }

  private void deliver(JSONObject payload) {
    // The guard makes the call a no-op when the page has not defined the handler. The JSON text is
    // a valid JavaScript object literal, so it can be passed in directly.
    final String js = "window.__jvNativeGoogleResult && window.__jvNativeGoogleResult(" +
        payload.toString() + ");";
    // evaluateJavascript must run on the WebView's thread. Calls from this class already arrive on
    // the main thread; posting covers any other caller.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      webView.evaluateJavascript(js, null);
    } else {
      mainHandler.post(new Runnable() {
        @Override public void run() {
          webView.evaluateJavascript(js, null);
        }
      });
    }
  }

  private static String randomNonceHex() {
    byte[] buf = new byte[32];
    new SecureRandom().nextBytes(buf);
    return toHex(buf);
  }

  private static String sha256Hex(String input) throws Exception {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    return toHex(digest.digest(input.getBytes(StandardCharsets.UTF_8)));
  }

  private static String toHex(byte[] bytes) {
    StringBuilder out = new StringBuilder(bytes.length * 2);
    for (byte item : bytes) {
      // Masking with 15 removes sign extension: byte 0xFF shifts to -1, and & 15 gives 15, so it
      // becomes "ff". 0x3A becomes "3a", in lowercase.
      out.append(Character.forDigit((item >> 4) & 15, 16));
      out.append(Character.forDigit(item & 15, 16));
    }
    return out.toString();
  }

  // Mensagem do erro (preferindo o errorMessage do Credential Manager), sempre
  // sanitizada antes de atravessar a ponte.
  private static String safeMessage(Throwable error) {
    String fromProvider = null;
    if (error instanceof GetCredentialException) {
      CharSequence msg = ((GetCredentialException) error).getErrorMessage();
      if (msg != null) fromProvider = msg.toString();
    }
    // The provider's errorMessage wins, then getMessage(), then the class simple name; empty
    // strings count as missing. Callers pass caught exceptions, so error is non-null.
    String message = (fromProvider == null || fromProvider.isEmpty()) ? error.getMessage() : fromProvider;
    if (message == null || message.isEmpty()) message = error.getClass().getSimpleName();
    return sanitizeDiag(message);
  }

  // Higieniza a mensagem de diagnóstico: corta e-mails, tokens longos (JWT/base64) e
  // qualquer `Bearer …`, normaliza espaços e limita o tamanho.
  private static String sanitizeDiag(String message) {
    if (message == null) return "";
    // Order matters: e-mails and Bearer values are replaced first, then any run of 32 or more
    // token characters. For example, "androidx.credentials.exceptions.NoCredentialException" is
    // such a run and becomes "[omitido]". The placeholders contain spaces and brackets, so a later
    // rule cannot match them.
    String out = message
        .replaceAll("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}", "[e-mail omitido]")
        .replaceAll("(?i)\\bBearer\\s+\\S+", "Bearer [omitido]")
        // sequência longa de caracteres de token (JWT/base64)
        .replaceAll("[A-Za-z0-9_\\-+/=.]{32,}", "[omitido]")
        .replaceAll("\\s+", " ")
        .trim();
    // Cut to 220 chars after trimming, even if the cut lands inside a placeholder.
    if (out.length() > 220) out = out.substring(0, 220);
    return out;
  }
}

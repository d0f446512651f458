/*
 * Stand-in for Credential Manager and the Google account picker behind it. The device's Google
 * accounts (AccountManager, type com.google) stand for the picker's choices, and the first one is
 * taken. For a GetSignInWithGoogleOption it answers an unsigned ID token (a JWT with alg none)
 * whose aud is the option's server client ID, whose email is the account and whose nonce is the
 * option's nonce; with no account or no such option it answers NoCredentialException. Answers go
 * through the given Executor.
 */
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class CredentialManager {
  private final Context context;

  private CredentialManager(Context context) {
    this.context = context;
  }

  public static CredentialManager create(Context context) {
    return new CredentialManager(context);
  }

  public void getCredentialAsync(Context context, GetCredentialRequest request,
      CancellationSignal cancellationSignal, Executor executor,
      final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
    Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
    GetSignInWithGoogleOption option = null;
    for (CredentialOption each : request.getCredentialOptions()) {
      if (each instanceof GetSignInWithGoogleOption) option = (GetSignInWithGoogleOption) each;
    }
    if (accounts.length == 0 || option == null) {
      executor.execute(() -> callback.onError(
          new NoCredentialException("nenhuma conta Google disponível no aparelho")));
      return;
    }
    try {
      JSONObject claims = new JSONObject()
          .put("aud", option.getServerClientId())
          .put("email", accounts[0].name)
          .put("nonce", option.getNonce());
      String idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." +
          base64Url(claims.toString()) + ".";
      Bundle data = new Bundle();
      data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, idToken);
      final GetCredentialResponse response = new GetCredentialResponse(new CustomCredential(
          GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL, data));
      executor.execute(() -> callback.onResult(response));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String base64Url(String text) {
    return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }
}

/*
 * Stand-in for the Google ID token credential: reads the ID token out of a CustomCredential's
 * data, where the account picker stand-in (CredentialManager) puts it.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public class GoogleIdTokenCredential {
  public static final String TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL =
      "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL";
  public static final String BUNDLE_KEY_ID_TOKEN = "id_token";

  private final String idToken;

  private GoogleIdTokenCredential(String idToken) {
    this.idToken = idToken;
  }

  public static GoogleIdTokenCredential createFrom(Bundle data) {
    return new GoogleIdTokenCredential(data.getString(BUNDLE_KEY_ID_TOKEN));
  }

  public String getIdToken() {
    return idToken;
  }
}

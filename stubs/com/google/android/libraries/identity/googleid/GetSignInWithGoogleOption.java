/*
 * Stand-in for the Sign In with Google option: asks the account picker for an ID token meant for
 * the given server client ID and carrying the given nonce.
 */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {
  private final String serverClientId;
  private final String nonce;

  private GetSignInWithGoogleOption(String serverClientId, String nonce) {
    this.serverClientId = serverClientId;
    this.nonce = nonce;
  }

  public String getServerClientId() {
    return serverClientId;
  }

  public String getNonce() {
    return nonce;
  }

  public static class Builder {
    private final String serverClientId;
    private String nonce;

    public Builder(String serverClientId) {
      this.serverClientId = serverClientId;
    }

    public Builder setNonce(String nonce) {
      this.nonce = nonce;
      return this;
    }

    public GetSignInWithGoogleOption build() {
      return new GetSignInWithGoogleOption(serverClientId, nonce);
    }
  }
}

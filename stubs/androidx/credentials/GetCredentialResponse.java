/*
 * Stand-in for Credential Manager's answer: the credential the user picked.
 */
package androidx.credentials;

public class GetCredentialResponse {
  private final Credential credential;

  public GetCredentialResponse(Credential credential) {
    this.credential = credential;
  }

  public Credential getCredential() {
    return credential;
  }
}

/*
 * Stand-in for Credential Manager's failure when the device can't answer the request.
 */
package androidx.credentials.exceptions;

public class GetCredentialUnsupportedException extends GetCredentialException {
  public GetCredentialUnsupportedException(CharSequence errorMessage) {
    super("androidx.credentials.TYPE_GetCredentialUnsupportedException", errorMessage);
  }
}

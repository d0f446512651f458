/*
 * Stand-in for Credential Manager's failure when the user closed the account picker.
 */
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
  public GetCredentialCancellationException(CharSequence errorMessage) {
    super("androidx.credentials.TYPE_GetCredentialCancellationException", errorMessage);
  }
}

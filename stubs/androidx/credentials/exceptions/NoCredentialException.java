/*
 * Stand-in for Credential Manager's failure when no credential matches the request.
 */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
  public NoCredentialException(CharSequence errorMessage) {
    super("androidx.credentials.TYPE_NoCredentialException", errorMessage);
  }
}

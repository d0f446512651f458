/*
 * Stand-in for Credential Manager's failure when no provider is set up for the request.
 */
package androidx.credentials.exceptions;

public class GetCredentialProviderConfigurationException extends GetCredentialException {
  public GetCredentialProviderConfigurationException(CharSequence errorMessage) {
    super("androidx.credentials.TYPE_GetCredentialProviderConfigurationException", errorMessage);
  }
}

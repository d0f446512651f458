/*
 * Stand-in for Credential Manager's failure: the provider's type name and its error message.
 */
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
  private final String type;
  private final CharSequence errorMessage;

  protected GetCredentialException(String type, CharSequence errorMessage) {
    super(errorMessage == null ? null : errorMessage.toString());
    this.type = type;
    this.errorMessage = errorMessage;
  }

  public String getType() {
    return type;
  }

  public CharSequence getErrorMessage() {
    return errorMessage;
  }
}

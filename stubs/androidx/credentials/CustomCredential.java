/*
 * Stand-in for Credential Manager's credential of a provider-defined type, such as a Google ID
 * token.
 */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
  public CustomCredential(String type, Bundle data) {
    super(type, data);
  }
}

/*
 * Stand-in for Credential Manager's callback: exactly one of onResult or onError is called.
 */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
  void onResult(R result);

  void onError(E e);
}

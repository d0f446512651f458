/*
 * Stand-in for Credential Manager's base of the options a GetCredentialRequest carries.
 */
package androidx.credentials;

public abstract class CredentialOption {
}

/*
 * Stand-in for BiometricAuthListener of the biometric.auth.prompt library, used because that library
 * is not served by any repository this build can reach. It declares exactly the callbacks the app
 * (NUSCardActivity) implements; the stand-in BiometricAuthenticator reports through them.
 */
package biometric.auth.prompt;

public interface BiometricAuthListener {
  void onSdkVersionNotSupported();

  void onBiometricNotSupported();

  void onBiometricNotAvailable();

  void onPermissionNotGranted();

  void onBiometricInternalError(String error);

  void onAuthenticationFailed();

  void onAuthenticationCancelled();

  void onAuthenticationSuccess();

  void onAuthenticationHelp(int helpCode, CharSequence helpString);

  void onAuthenticationError(int errorCode, CharSequence errString);
}

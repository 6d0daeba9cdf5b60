/*
 * Stand-in for BiometricAuthenticator (and its Builder) of the biometric.auth.prompt library, used
 * because that library is not served by any repository this build can reach. It shows a plain dialog
 * and hands the scan on to the platform's FingerprintManager (under Robolectric, the
 * ShadowFingerprintManager plays the sensor), reporting to a BiometricAuthListener.
 */
package biometric.auth.prompt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@SuppressWarnings("deprecation") // FingerprintManager: the API the app's library wrapped
public class BiometricAuthenticator {
  private final Context context;
  private final String title;
  private final String message;
  private final String negativeButtonText;

  private BiometricAuthenticator(Builder builder) {
    context = builder.context;
    title = builder.title;
    message = builder.subtitle == null ? builder.description
        : builder.description == null ? builder.subtitle
        : builder.subtitle + "\n\n" + builder.description;
    negativeButtonText = builder.negativeButtonText;
  }

  public void authenticate(final BiometricAuthListener listener) {
    if (Build.VERSION.SDK_INT < 23) {
      listener.onSdkVersionNotSupported();
      return;
    }
    if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
        != PackageManager.PERMISSION_GRANTED) {
      listener.onPermissionNotGranted();
      return;
    }
    FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
    if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
      listener.onBiometricNotSupported();
      return;
    }
    if (!fingerprintManager.hasEnrolledFingerprints()) {
      listener.onBiometricNotAvailable();
      return;
    }

    final CancellationSignal cancellationSignal = new CancellationSignal();
    final AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton(negativeButtonText, (d, which) -> {
          cancellationSignal.cancel();
          listener.onAuthenticationCancelled();
        })
        .create();
    dialog.show();

    try {
      fingerprintManager.authenticate(null, cancellationSignal, 0,
          new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
              dialog.dismiss();
              listener.onAuthenticationSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
              listener.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
              dialog.dismiss();
              if (!cancellationSignal.isCanceled()) { // a cancel was already reported
                listener.onAuthenticationError(errorCode, errString);
              }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
              listener.onAuthenticationHelp(helpCode, helpString);
            }
          }, null);
    } catch (RuntimeException e) {
      dialog.dismiss();
      listener.onBiometricInternalError(e.getMessage());
    }
  }

  public static class Builder {
    private final Context context;
    private String title;
    private String subtitle;
    private String description;
    private String negativeButtonText;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setSubtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder setNegativeButtonText(String negativeButtonText) {
      this.negativeButtonText = negativeButtonText;
      return this;
    }

    public BiometricAuthenticator build() {
      return new BiometricAuthenticator(this);
    }
  }
}

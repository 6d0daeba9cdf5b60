/*
 * Receives the sign-in redirect as a data URI and passes its values to AuthManager, whose results
 * go to TokenResponseCallback, TokenFallbackCallback or LaunchNusCardCallback. onCreate acts only
 * on the sg.edu.nus.nuscard scheme. A code parameter starts the OAuth token exchange. Then, if the
 * user is not yet logged in, an etoken parameter starts the USSO token request; a user who is
 * already logged in is sent to NUSCardActivity, and this activity finishes.
 */
package sg.edu.nus.nuscard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.security.Marker;

public class TokenActivity extends AppCompatActivity implements Marker {

  private void handleAuthCode(String authCode) {

    AuthManager.fetchOAuthToken(this, authCode, new TokenResponseCallback(this));

  }

  private void fetchUssoToken(String eToken) {
    Log.e(TAG, "doGetUSSOToken");

    AuthManager.getUssoToken(this, eToken, new TokenFallbackCallback(this));

  }

  final void exchangeEToken(String eToken) {
    AuthManager.getAccessToken(this, eToken, new LaunchNusCardCallback(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    Uri data = intent.getData();

    if (data != null && !TextUtils.isEmpty(data.getScheme())) {

      try {

        String scheme = data.getScheme(); // eg. "sg.edu.nus.nuscard"
        if ("sg.edu.nus.nuscard".equals(scheme)) {
          String authCode = data.getQueryParameter("code");

          if (!TextUtils.isEmpty(authCode)) {
            // get access token
            handleAuthCode(authCode);
          }

          // This check runs even when a code was handled above, so a URI carrying both code and
          // etoken can start both requests.
          if (!AuthManager.isLoggedIn(this)) {
            String eToken = data.getQueryParameter("etoken");

            if (!TextUtils.isEmpty(eToken)) {
              fetchUssoToken(eToken);
            }
          } else {
            startActivity(new Intent(this, NUSCardActivity.class));
            finish();
          }

        }
      } catch (Exception e) {
        // Errors are logged and shown as a toast, and the activity is left open.
        Log.e(TAG, e.getMessage(), e);
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
      }

    }

  }

  static final String TAG = TokenActivity.class.getName();
}

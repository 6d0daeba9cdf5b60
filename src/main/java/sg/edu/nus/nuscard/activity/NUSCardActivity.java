/*
 * Hosts all card screens in one fragment container and serves as the listener for every fragment,
 * dialog and biometric callback it implements, so navigation happens through calls back into this
 * activity. onCreate first runs the root, installer and hook checks and finishes the activity if
 * any of them fails. Otherwise it binds the progress view and bottom navigation, sends a
 * notification intent carrying a mode and card summary straight to an event page, or else picks a
 * start page from the login and token state. Login results arrive as an access_token extra, read
 * by loadAccessToken from onCreate or onNewIntent, and then go through onLoginResponse. The
 * bottomNavigation and progressView fields are set only once the checks pass, and every show
 * helper depends on them.
 */
package sg.edu.nus.nuscard.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import biometric.auth.prompt.BiometricAuthListener;
import biometric.auth.prompt.BiometricAuthenticator;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.api.FingerprintPrefs;
import sg.edu.nus.nuscard.api.QrCodeHelper;
import sg.edu.nus.nuscard.dialog.FingerprintDialog;
import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.fragments.DiningCouponFragment;
import sg.edu.nus.nuscard.fragments.LoginFragment;
import sg.edu.nus.nuscard.fragments.LogoutFragment;
import sg.edu.nus.nuscard.fragments.NusCardFragment;
import sg.edu.nus.nuscard.fragments.ScanListFragment;
import sg.edu.nus.nuscard.fragments.ScanResultFragment;
import sg.edu.nus.nuscard.fragments.SettingsFragment;
import sg.edu.nus.nuscard.model.CardSummary;
import sg.edu.nus.nuscard.model.ScanDetails;
import sg.edu.nus.nuscard.model.ScanResult;
import sg.edu.nus.nuscard.security.FingerprintChecker;
import sg.edu.nus.nuscard.security.HookDetector;
import sg.edu.nus.nuscard.security.InstallerChecker;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.security.RootDetector;

public class NUSCardActivity extends AppCompatActivity implements Marker,
    NusCardFragment.OnFragmentListener,
    LoginFragment.LoginFragmentListener,
    LogoutFragment.LogoutListener,
    ScanListFragment.ScanListListener,
    ScanResultFragment.ScanResultListener,
    DiningCouponFragment.DiningFragmentListener, View.OnClickListener, BiometricAuthListener, FingerprintDialog.FingerprintListener {

  /**
   * Found in onCreate; onAuthenticationSuccess shows it before the token refresh and hides it
   * again only if that call throws.
   */
  View progressView;

  @Override
  public void submitCoupon(String coupon, int scanId) {
  }

  @Override
  public void onCardError(String errorMessage) {
    // A null message is ignored rather than shown as an empty toast.
    if (errorMessage != null) {
      Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onLogoutClicked() {

    Fragment fragment = LogoutFragment.newInstance();

    if (fragment != null) {

      FragmentManager fragmentManager = getSupportFragmentManager();
      // Pushed onto the back stack so that back returns to the page that offered logout.
      fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment)
          .addToBackStack("fragment_nuscard_more").commit();

    }

  }

  @Override
  public void onNewListNamed(String listName) {
    // Unlike the other page helpers, showDetailFragment builds a ScanListFragment and pushes it
    // onto the back stack.
    showDetailFragment(2, listName);
  }

  @Override
  public void onFingerprintClicked() {
    // The preference is checked here so the user gets a toast when fingerprint is off;
    // startBiometricAuth does nothing at all in that case.
    if (FingerprintPrefs.isFingerprintEnabled(this)) {
      startBiometricAuth(this, this);
    } else {
      Toast.makeText(this, "Fingerprint login has not been enabled!", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDoneClicked() {
    // The home page is put in place first, so it stays on screen if the prompt is cancelled,
    // errors or is never shown.
    showHomeFragment();
    startBiometricAuth(this, this);
  }

  @Override
  public void onCloseClicked() {
    // Replaces the container with page 1, with no animation and no back-stack entry.
    showFragmentNoAnimation(1);
  }

  @Override
  public void onCardPageRequested() {
    onCloseClicked();
  }

  @Override
  public void onListCleared() {
    // Pops one back-stack entry, or opens the exit confirmation if the stack is already empty.
    onBackPressed();
  }

  @Override
  public void close() {
    // Same as back, so with an empty stack this also opens the exit confirmation.
    onBackPressed();
  }

  @Override
  public void onLogout() {
    // The session is cleared before the stack is emptied; a null name with
    // POP_BACK_STACK_INCLUSIVE removes every entry, so home becomes the root page.
    AuthManager.clearSession(this);
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    showHomeFragment();
  }

  @Override
  public void onProfileTypeSelected(String profileType) {

    Fragment fragment =
        LoginFragment.newInstance(profileType);

    // The navigation bar is hidden while the login page is shown; the page helpers that show card,
    // list or event pages make it visible again.
    bottomNavigation.setVisibility(View.GONE);

    if (fragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment)
          .addToBackStack("fragment_nuscard_more")
          .commit();
    }

  }
  @Override
  public void onLoginResponse(JSONObject response) {
    // Clears every back-stack entry so that back from the card page cannot return to the login
    // screens.
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    showAccessTokenFragment(response);

    // Fingerprint login is turned off and its stored fingerprint state cleared after every login,
    // so the user must enable it again.
    FingerprintPrefs.disableFingerprint(this);
    FingerprintChecker.clearStoredFingerprint(this);
  }

  @Override
  public void onProfileSelected(String idpName) {

    String resource = "YOUR_RESOURCE_ID";
    String clientId = "YOUR_CLIENT_ID";
    // TokenActivity accepts only this scheme when it reads the code parameter from the redirect.
    String redirectUri = "sg.edu.nus.nuscard://oauth2redirect";
    String oAuthUrl = "https://login.example/adfs/oauth2/authorize?response_type=code" +
        "&client_id="+clientId
        +"&resource="+resource+"" +
        "&redirect_uri="+redirectUri;

    // The authorization page opens in a Custom Tab; the result comes back as a redirect, not as a
    // return value here.
    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
    customTabsIntent.launchUrl(this, Uri.parse(oAuthUrl));

  }

  @Override
  public void onDiningCardOpened(ScanDetails scanDetails, ScanResult scanResult) {

    // Pushed so that back returns to the scan result that opened the coupon.
    Fragment fragment =
        DiningCouponFragment.newCouponWithScanInstance(1, scanDetails, scanResult);

    if (fragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment)
          .addToBackStack("fragment_nuscard_more").commit();
    }
  }

  /**
   * Copies the response into a CardSummary: systemid to token, title to card id, desc to holder
   * name, msg to domain and eventid to user id; absent keys leave those fields unset.
   */
  @Override
  public void onCardDataLoaded(JSONObject json) {

    CardSummary cardDetail = new CardSummary();

    try {
      // Defaults to msg, so a response with no mode key takes the save path below.
      String mode = "msg";
      if (json.has("mode")) {
        mode = json.getString("mode");
      }

      if (json.has("systemid")) {
        cardDetail.setToken(json.getString("systemid"));
      }

      if (json.has("title")) {
        cardDetail.setCardId(json.getString("title"));
      }

      if (json.has("desc")) {
        cardDetail.setHolderName(json.getString("desc"));
      }

      if (json.has("msg")) {
        cardDetail.setDomain(json.getString("msg"));
      }

      if (json.has("eventid")) {
        cardDetail.setUserId(json.getString("eventid"));
      }

      // Modes other than submit and notify_submit (in any letter case) save the card, clear the
      // stack and show page 5 with no back entry. For example, mode "SUBMIT" skips saving and
      // pushes page 6 on top, so back returns to the current page.
      if (!mode.equalsIgnoreCase("submit")
          && !mode.equalsIgnoreCase("notify_submit")) {

        // Store the CardSummary
        CardManager.saveCardInfo(this, cardDetail);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showEventFragment(5, cardDetail);

      } else {
        showEventDetailFragment(6, cardDetail);

      }

    } catch (Exception e) {
      // Any exception, whether from JSON access or from saving, is logged and shown as a toast,
      // and navigation stays unchanged.
      Log.e(TAG, e.getMessage(), e);

      Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }


  }

  @Override
  public void onOpenUrl(JSONObject json) {
    try {
      // A missing url key makes getString throw, and a URL that no app can open makes
      // startActivity throw; both are caught below.
      String url = json.getString("url");
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      startActivity(intent);
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onCardOpened(ScanResult scanResult) {

    // Pushed so that back returns to the list the result was opened from.
    Fragment fragment =
        ScanResultFragment.newInstance(1, scanResult);

    if (fragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
          .addToBackStack("fragment_nuscard_more").commit();
    }

  }

  @Override
  public void onListClicked() {

    // An empty result page, pushed onto the back stack.
    Fragment fragment = ScanResultFragment.newEmptyInstance(0);

    if (fragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment)
          .addToBackStack("fragment_nuscard_more").commit();
    }
  }

  @Override
  public void onAuthenticationSuccess() {
    Log.e(TAG, "onAuthenticationSuccessful");
    // The progress view is shown before page 1 replaces the container and the refresh starts;
    // BiometricCallback receives the outcome of the refresh.
    QrCodeHelper.setVisibleAnimated(true, progressView);
    try {
      onCloseClicked();
      AuthManager.refreshToken(this,
          new BiometricCallback(this));

    } catch (Exception e) {

      // If either call throws, the progress view is hidden and the user falls back to the home
      // page with the error message.
      QrCodeHelper.setVisibleAnimated(false, progressView);

      showHomeFragment();

      Log.e(TAG, e.getMessage(), e);
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Cancel, error and help only log, so the user stays on whatever page is showing, which after
   * onDoneClicked or an expired token is home.
   */
  @Override
  public void onAuthenticationCancelled() {
    Log.e(TAG, "onAuthenticationCancelled");
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    Log.e(TAG, "onAuthentication Error: "+errorCode+" "+errString);
  }

  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    Log.e(TAG, "onAuthenticationHelp");
  }

  @Override
  public void onAuthenticationFailed() {
    Log.e(TAG, "onAuthenticationFailed");
    // A failed match shows a toast only; no other state changes here.
    Toast.makeText(getApplicationContext(), getString(R.string.biometric_failure), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onBiometricNotSupported() {
    Log.e(TAG, "onBiometricAuthenticationNotSupported");
    Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onBiometricNotAvailable() {
    Log.e(TAG, "onBiometricAuthenticationNotAvailable");
    Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onSdkVersionNotSupported() {
    Log.e(TAG, "onSdkVersionNotSupported");
    Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onBiometricInternalError(String error) {
    Log.e(TAG, "onBiometricAuthenticationInternalError");
    Toast.makeText(getApplicationContext(), "internal error", Toast.LENGTH_LONG).show();
  }

  @Override
  public void onPermissionNotGranted() {
    Log.e(TAG, "onBiometricAuthenticationPermissionNotGranted");
    Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onSettingsRequested() {

    // A new SettingsFragment is pushed each time, so repeated requests stack up back entries.
    Fragment fragment = new SettingsFragment();

    FragmentManager fragmentManager = getSupportFragmentManager();

    fragmentManager.beginTransaction()
        .replace(R.id.fragment_container, fragment)
        .addToBackStack("fragment_nuscard_more").commit();

  }

  @Override
  public void onHelpClicked() {
    // An empty data string makes showFragment build plain page 4 through createWithPage and push
    // it onto the back stack.
    showFragmentWithoutToken(4);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_nuscard);

    Log.e(TAG, "onCreate");

    // Check if device is rooted.
    if (RootDetector.isRooted()) {
      Log.e(TAG, "Rooted device detected!");
      // Terminate the Activity.
      Toast.makeText(this, "This app is not supported on a rooted device!", Toast.LENGTH_SHORT).show();
      // finish() does not end onCreate, so the return skips the remaining checks and the view
      // setup.
      finish();
      return;
    } else {
      Log.d(TAG, "Device is not rooted!");
    }

    // Check if the app is downloaded from Google Play Store.
    if (!InstallerChecker.isInstalledFromPlayStore(this)) {
      // App is not downloaded from Google Play Store.
      Toast.makeText(this, "Please uninstall this app and reinstall from Google Play Store.", Toast.LENGTH_SHORT).show();
      // Terminate the Activity.
      finish();
    } else if (HookDetector.isDeviceHooked(this)) {
      Toast.makeText(this, "This app cannot run as Dymamic Hook Process is detected in the device!", Toast.LENGTH_SHORT).show();
      // No return is needed here because all the setup below sits in the final else branch.
      finish();
    } else {
      // The views are bound only when every check has passed; the show helpers dereference
      // bottomNavigation, so no navigation may run before this point.
      progressView = findViewById(R.id.progress);


      bottomNavigation = findViewById(R.id.bottom_navigation);

      // The item is selected before NavItemListener is attached below, so this initial selection
      // does not trigger it.
      bottomNavigation.setSelectedItemId(R.id.action_nuscard_nuscard);

      boolean handled = false;

      if (getIntent() != null) {
        String mode = getIntent().getStringExtra("mode");
        CardSummary cardSummary = getIntent().getParcelableExtra("event_object");

        // A notification launch must carry both extras. The mode is trimmed and compared ignoring
        // case: for example " NOTIFY_MSG " shows page 5, notify_submit shows page 6, and any other
        // mode falls through to the normal start page.
        if (mode != null && cardSummary != null) {
          if (mode.trim().equalsIgnoreCase("notify_submit")) {
            showEventFragment(6, cardSummary);
            handled  = true;

          } else if (mode.trim().equalsIgnoreCase("notify_msg")) {
            showEventFragment(5, cardSummary);
            handled  = true;

          }
        }

      }


      if (!handled) {
        // getStartFragment performs its own fragment transaction; the result is committed here
        // only when it is non-null.
        Fragment fragment = getStartFragment();

        if (fragment != null) {
          FragmentManager fragmentManager = getSupportFragmentManager();
          fragmentManager.beginTransaction()
              .replace(R.id.fragment_container, fragment)
              .commit();

        }
      }


      bottomNavigation.setOnNavigationItemSelectedListener(new NavItemListener(this));

      if (getIntent() != null) {

        try {
          // Handles an access token delivered with the launch intent, after the start page has
          // been chosen, so a token result replaces that page.
          loadAccessToken();
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }

    }

  }

  @Override
  protected void onNewIntent(Intent intent) {
    // The new intent must be stored before loadAccessToken, which reads getIntent(); without this,
    // the old launch intent would be read again.
    setIntent(intent);
    super.onNewIntent(intent);

    if (getIntent() != null) {

      loadAccessToken();
    }
  }

  private void loadAccessToken() {

    try {
      // The extra holds JSON text. An absent extra does nothing, and text that fails to parse is
      // only logged.
      String accessToken = getIntent().getStringExtra("access_token");

      if (accessToken != null) {
        JSONObject json = new JSONObject(accessToken);
        onLoginResponse(json);
      }

    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }
  }

  private void showAccessTokenFragment(JSONObject response) {

    // Builds page 1 from the login response and shows it as the root, with no back entry and with
    // the navigation bar visible.
    Fragment fragment =
        NusCardFragment.createWithJson(1, response);


    if (fragment != null) {

      bottomNavigation.setVisibility(View.VISIBLE);

      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment).commit();

    }

  }

  /**
   * Logged in with an expired token shows home and starts the fingerprint prompt. Logged in with a
   * valid token shows page 1. Not logged in, or any exception from the token check, shows home,
   * with a toast on exception.
   */
  public Fragment getStartFragment() {

    if (AuthManager.isLoggedIn(this)) {

      try {
        if (AuthManager.isTokenExpired(this)) {
          showHomeFragment();
          startBiometricAuth(this, this);
          return null;

        } else {
          showFragmentNoAnimation(1);

          return null;

        }

      } catch (CardAccountException e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        showHomeFragment();
      } catch (Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        showHomeFragment();
      }

    } else {
      showHomeFragment();
    }

    return null;

  }

  /**
   * Page 0 becomes the root without a back entry, and the navigation bar is hidden.
   */
  public void showHomeFragment() {
    Fragment fragment =
        NusCardFragment.createWithPage(0);

    bottomNavigation.setVisibility(View.GONE);

    if (fragment != null) {

      FragmentManager fragmentManager = getSupportFragmentManager();
      fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment).commit();

    }
  }

  /**
   * Does nothing when fingerprint login is disabled. When the enrolled fingerprints have changed,
   * it shows a toast and the home page instead of prompting. The preference and change checks use
   * this activity, while the prompt and its strings use the given context.
   */
  private void startBiometricAuth(Context context, BiometricAuthListener authListener) {

    if (FingerprintPrefs.isFingerprintEnabled(this)) {
      if (FingerprintChecker.hasFingerprintChanged(this)) {
        Toast.makeText(this, "Fingerprint change detected. Fresh login required!", Toast.LENGTH_SHORT).show();
        showHomeFragment();
      } else {
        BiometricAuthenticator.Builder biometricPromptBuilder =
            new BiometricAuthenticator.Builder(context);

        //Set the title to display.
        biometricPromptBuilder.setTitle(context.getString(R.string.biometric_title));

        //Set the subtitle to display.
        biometricPromptBuilder.setSubtitle(context.getString(R.string.biometric_subtitle));

        //Set the description to display.
        biometricPromptBuilder.setDescription(context.getString(R.string.biometric_description));

        //Set the negative button text to display.
        biometricPromptBuilder.setNegativeButtonText(context.getString(R.string.biometric_negative_button_text));

        //Build the prompt.
        biometricPrompt = biometricPromptBuilder.build();
        // The prompt is kept in the field below, and the outcome arrives through the listener's
        // onAuthentication callbacks.
        biometricPrompt.authenticate(authListener);
      }
    }
  }
  ////////////////////////////////////////////////////////////////////////
  //                    private methods
  ////////////////////////////////////////////////////////////////////////

  private void showFragment(int pageId, String data) {
    Fragment fragment;
    // Null or empty data builds a plain page; otherwise the data is passed to the page. Either way
    // the navigation bar is shown and the page is pushed so back returns.
    if (data != null && !data.isEmpty()) {
      fragment = NusCardFragment.createWithData(pageId, data);

    } else {
      fragment = NusCardFragment.createWithPage(pageId);
    }

    if (fragment != null) {
      bottomNavigation.setVisibility(View.VISIBLE);

      FragmentManager fragmentManager = getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment);

      transaction.addToBackStack("fragment_nuscard_more");
      transaction.commit();
    }
  }

  /**
   * Shows the page as a root with no back entry, unlike showEventDetailFragment, which pushes the
   * same kind of page.
   */
  private void showEventFragment(int pageId, CardSummary cardSummary) {

    Fragment fragment =
        NusCardFragment.createWithCard(pageId, cardSummary);

    if (fragment != null) {

      bottomNavigation.setVisibility(View.VISIBLE);

      FragmentManager fragmentManager = getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment);

      transaction.commit();

    }
  }

  /**
   * Package-private; replaces the container without a back entry.
   */
  void showFragmentAnimated(int pageId, boolean animate) {
    Fragment fragment =
        NusCardFragment.createWithPage(pageId);

    if (fragment != null) {

      bottomNavigation.setVisibility(View.VISIBLE);

      FragmentManager fragmentManager = getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction();

      if (animate) {
        // The animations must be set before replace, because they apply to the operations added
        // after them.
        transaction.setCustomAnimations(
            R.anim.enter,
            R.anim.exit,
            R.anim.pop_enter,
            R.anim.pop_exit);
      }

      transaction.replace(R.id.fragment_container, fragment).commit();

    }

  }



  private void showDetailFragment(int pageId, String listName) {

    // Pushed onto the back stack, so back returns to the page that named the list.
    Fragment fragment = ScanListFragment.newInstance(pageId,listName);

    if (fragment != null) {

      bottomNavigation.setVisibility(View.VISIBLE);

      FragmentManager fragmentManager = getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment);

      transaction.addToBackStack("fragment_nuscard_more");
      transaction.commit();
    }
  }

  /**
   * Pushed onto the back stack, so back from a submit event returns to the previous page.
   */
  private void showEventDetailFragment(int pageId, CardSummary cardSummary) {

    Fragment fragment =
        NusCardFragment.createWithCard(pageId, cardSummary);

    if (fragment != null) {

      bottomNavigation.setVisibility(View.VISIBLE);

      FragmentManager fragmentManager = getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction()
          .replace(R.id.fragment_container, fragment);

      transaction.addToBackStack("fragment_nuscard_more");
      transaction.commit();

    }
  }

  void showDetailFragmentAnimated(int pageId, boolean animate) {
    // Builds the saved-list variant of the scan list page; like showFragmentAnimated, it adds no
    // back entry.
    Fragment fragment = ScanListFragment.newSavedListInstance(pageId);

    if (fragment != null) {

      bottomNavigation.setVisibility(View.VISIBLE);

      FragmentManager fragmentManager = getSupportFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction();

      if (animate) {
        transaction.setCustomAnimations(
                R.anim.enter,
                R.anim.exit,
                R.anim.pop_enter,
                R.anim.pop_exit );
      }

      transaction.replace(R.id.fragment_container, fragment).commit();

    }

  }

  private void showFragmentNoAnimation(int pageId) {
    showFragmentAnimated(pageId, false);
  }

  /**
   * Passes an empty string so that showFragment takes its plain-page branch.
   */
  private void showFragmentWithoutToken(int pageId) {
    showFragment(pageId, "");
  }

  /**
   * Set in onCreate; hidden on the home and login pages, and shown by every other page helper.
   */
  BottomNavigationView bottomNavigation;

  /**
   * Holds the most recently built prompt; each startBiometricAuth call that reaches the prompt
   * replaces it.
   */
  private BiometricAuthenticator biometricPrompt;

  @Override
  public void onBackPressed() {

    // Pops one fragment when any back entry exists; only at the root does back offer to leave the
    // app.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(R.drawable.nuscard_icon);
      builder.setTitle("Exiting App");
      builder.setMessage("Are you sure you want to exit the app?");
      // Yes is handled by ExitDialogListener; No has no listener and only dismisses the dialog.
      builder.setPositiveButton("Yes", new ExitDialogListener(this));
      builder.setNegativeButton("No", null);
      builder.show();
    }

  }

  @Override
  public void onClick(View view) {
    // Only the btnBack view is handled; clicks from any other view are ignored.
    if (view.getId() == R.id.btnBack) {
      onBackPressed();
    }
  }

  static final String TAG = NUSCardActivity.class.getSimpleName();

}

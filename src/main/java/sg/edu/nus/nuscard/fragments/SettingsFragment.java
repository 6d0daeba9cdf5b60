/*
 * Shows the settings screen from an XML resource and adjusts the host activity's toolbar, hiding
 * the refresh button and showing a back button. The fingerprint switch is guarded by a biometric
 * prompt: turning it on starts a prompt through the biometric library and only the success
 * callback sets the switch, while turning it off is applied directly. The other biometric
 * callbacks either show a toast or do nothing, which leaves the switch off.
 */
package sg.edu.nus.nuscard.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import sg.edu.nus.nuscard.R;

/**
 * A {@link PreferenceFragmentCompat} subclass.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, biometric.auth.prompt.BiometricAuthListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    SwitchPreferenceCompat fingerprintPreference = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        final Activity parent = getActivity();
        // The toolbar buttons belong to the host activity, so each is looked up there and skipped
        // if that layout lacks it.
        final ImageView actionRefresh = parent.findViewById(R.id.btnRefreshNUSCard);
        if(actionRefresh != null) {
            actionRefresh.setVisibility(View.GONE);
        }
        final ImageView actionBack = parent.findViewById(R.id.btnBack);
        if(actionBack != null) {
            actionBack.setVisibility(View.VISIBLE);
            actionBack.setOnClickListener(this);
        }
        // The screen must be populated before findPreference below can find the fingerprint
        // switch.
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        // Registered on the default preferences, though onSharedPreferenceChanged does nothing.
        PreferenceManager.getDefaultSharedPreferences(parent).registerOnSharedPreferenceChangeListener(this);
        // The XML must declare a SwitchPreferenceCompat under this key, or the cast or the
        // listener call throws.
        fingerprintPreference = (SwitchPreferenceCompat) getPreferenceScreen().findPreference(getString(R.string.pref_enable_fingerprint_key));
        fingerprintPreference.setOnPreferenceChangeListener(this);
    }

    /**
     * Enabling returns false and only starts the biometric prompt; the switch is turned on later
     * by onAuthenticationSuccess() alone. Disabling returns true at once with no prompt.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.e(TAG, preference.getKey());
        // A switch preference delivers a Boolean, which unboxes here.
        boolean value = (boolean) newValue;
        Log.e(TAG, value+"");
        if(value) {
            // enabling needs a successful biometric confirmation first
            final biometric.auth.prompt.BiometricAuthenticator.Builder builder = new biometric.auth.prompt.BiometricAuthenticator.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.biometric_setup_title));
            builder.setSubtitle(getActivity().getString(R.string.biometric_setup_subtitle));
            builder.setDescription(getActivity().getString(R.string.biometric_setup_description));
            builder.setNegativeButtonText(getActivity().getString(R.string.biometric_setup_negative_button_text));
            // This fragment receives the outcome through the BiometricAuthListener callbacks
            // below.
            builder.build().authenticate(this);
            return false;
        }
        return true;
    }

    @Override
    public void onBiometricInternalError(String errorMessage) {
        //error fingerprint still not available
        Toast.makeText(getActivity(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    /**
     * Nothing to undo: the switch was never turned on, since onPreferenceChange returned false.
     */
    @Override
    public void onAuthenticationCancelled() {
    }

    @Override
    public void onSdkVersionNotSupported() {
        //SDK version not supported
        Toast.makeText(getActivity(), getString(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBiometricNotSupported() {
        Toast.makeText(getActivity(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionNotGranted() {
        //user didn't give permission
        Toast.makeText(getActivity(), getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
    }

    /**
     * Shares the not-available message with onBiometricInternalError and onBiometricNotSupported.
     */
    @Override
    public void onBiometricNotAvailable() {
        Toast.makeText(getActivity(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
    }

    /**
     * setChecked persists the new value without calling the change listener, so it does not start
     * another prompt.
     */
    @Override
    public void onAuthenticationSuccess() {
        //full ok set a flag indicating authentication is ok
        fingerprintPreference.setChecked(true);
        Toast.makeText(getActivity(), getString(R.string.biometric_setup_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Errors leave the switch off without any message.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onClick(View view) {
        // The back button goes through the activity's normal back handling.
        if(view.getId() == R.id.btnBack) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}

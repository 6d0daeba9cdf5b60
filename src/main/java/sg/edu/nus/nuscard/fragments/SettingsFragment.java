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
import androidx.preference.r;
import androidx.preference.y;

import sg.edu.nus.nuscard.R;

/**
 * A {@link r} subclass.
 */
public class SettingsFragment extends r implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.c, b.a.a.a_2 {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    SwitchPreferenceCompat fingerprintPreference = null;

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        final Activity parent = m();
        // Both buttons belong to the parent activity's layout, so either may be missing; each is
        // changed only when found.
        final ImageView actionRefresh = parent.findViewById(R.id.btnRefreshNUSCard);
        if(actionRefresh != null) {
            actionRefresh.setVisibility(View.GONE);
        }
        final ImageView actionBack = parent.findViewById(R.id.btnBack);
        if(actionBack != null) {
            actionBack.setVisibility(View.VISIBLE);
            actionBack.setOnClickListener(this);
        }
        a(R.xml.settings_preferences, rootKey);
        y.a(parent).registerOnSharedPreferenceChangeListener(this);
        // The cast assumes the preference under this key in settings_preferences is a
        // SwitchPreferenceCompat.
        fingerprintPreference = (SwitchPreferenceCompat) na().c(a(R.string.pref_enable_fingerprint_key));
        fingerprintPreference.a(this);
    }

    /**
     * Enabling returns false and only starts the biometric prompt; the switch is turned on later
     * by c() alone. Disabling returns true at once with no prompt.
     */
    @Override
    public boolean a(Preference preference, Object newValue) {
        Log.e(TAG, preference.g());
        // newValue is cast straight to boolean, so a non-Boolean value throws here.
        boolean value = (boolean) newValue;
        Log.e(TAG, value+"");
        if(value) {
            // enabling needs a successful biometric confirmation first
            final b.a.a.e.a_2 builder = new b.a.a.e.a_2(m());
            builder.d(m().getString(R.string.biometric_setup_title));
            builder.c(m().getString(R.string.biometric_setup_subtitle));
            builder.a(m().getString(R.string.biometric_setup_description));
            builder.b(m().getString(R.string.biometric_setup_negative_button_text));
            builder.a().b(this);
            return false;
        }
        return true;
    }

    /**
     * errorMessage is ignored; a fixed string is shown instead.
     */
    @Override
    public void a(String errorMessage) {
        //error fingerprint still not available
        Toast.makeText(m(), a(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void i() {
    }

    @Override
    public void h() {
        //SDK version not supported
        Toast.makeText(m(), a(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void f() {
        Toast.makeText(m(), a(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void j() {
        //user didn't give permission
        Toast.makeText(m(), a(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
    }

    @Override
    public void b() {
        Toast.makeText(m(), a(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
    }

    @Override
    public void g() {
    }

    @Override
    public void c() {
        //full ok set a flag indicating authentication is ok
        fingerprintPreference.d(true);
        Toast.makeText(m(), a(R.string.biometric_setup_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void a(int errMsgId, CharSequence errString) {
    }

    @Override
    public void b(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnBack) {
            m().onBackPressed();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}

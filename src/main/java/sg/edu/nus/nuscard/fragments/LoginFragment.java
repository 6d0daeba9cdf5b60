/*
 * Collects a user id and password for one profile and signs in through AuthManager. onCreateView
 * reads the profile from the arguments, shows its label and wires the sign-in button. attemptLogin
 * validates the fields, shows progress and calls AuthManager.login with a LoginResultHandler,
 * which calls back into handleLoginResponse or handleLoginError. Both handlers hide the progress
 * view, and the visibility callbacks hide or restore the form through animateFormVisibility. A
 * successful response is passed on to the host through LoginFragmentListener.
 */
package sg.edu.nus.nuscard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.security.Marker;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.QrCodeHelper;

public class LoginFragment extends androidx.fragment.app.Fragment implements Marker, View.OnClickListener {
    private static final String TAG = "sg.edu.nus.nuscard.f.k";

    private LoginFragmentListener listener;
    private View rootView;
    /**
     * These package-visible fields are read by the helper listeners in this package.
     */
    View formView;
    private View progressView;
    private TextView profileText;
    private EditText passwordText;
    private TextInputLayout userIdInputLayout;
    private View mainLayout;
    TextInputEditText userIdText;
    TextInputLayout userIdLayout;

    /**
     * profile must be non-null, since onCreateView trims it.
     */
    public static androidx.fragment.app.Fragment newInstance(String profile) {
        androidx.fragment.app.Fragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("data", profile);
        fragment.setArguments(args);
        return fragment;
    }


    private boolean isValidUserId(String userId) {
        // Any non-empty user id is accepted
        return true;
    }

    /**
     * Maps login codes to display labels, ignoring case and surrounding spaces, so " nusstu "
     * becomes STUDENT. Any other value is returned unchanged, spaces included.
     */
    private String normalizeProfile(String profile) {
        if (profile.trim().equalsIgnoreCase("NUSSTU")) {
            profile = "STUDENT";
        } else if (profile.trim().equalsIgnoreCase("NUSSTF")) {
            profile = "STAFF";
        } else if (profile.trim().equalsIgnoreCase("ALUMNI")) {
            profile = "ALUMNI";
        }
        return profile;
    }

    /**
     * Reverses normalizeProfile: STUDENT gives NUSSTU, STAFF gives NUSSTF, ALUMNI gives ALUMNI,
     * and any other label gives an empty string.
     */
    private String toLoginProfile(String profile) {
        String retval = "";

        if (profile.trim().equalsIgnoreCase("STUDENT")) {
            retval = "NUSSTU";
        } else if (profile.trim().equalsIgnoreCase("STAFF")) {
            retval = "NUSSTF";
        } else if (profile.trim().equalsIgnoreCase("ALUMNI")) {
            retval = "ALUMNI";
        }

        return retval;
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    final void attemptLogin() {

        // Reset errors.
        userIdText.setError(null);
        passwordText.setError(null);

        // Store values at the time of the login attempt.
        String userId = userIdText.getText().toString();
        String password = passwordText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            passwordText.setError(getString(R.string.error_field_required));
            focusView = passwordText;
            cancel = true;
        }


        // Check for a valid user id.
        if (TextUtils.isEmpty(userId)) {
            // The user id check runs after the password check, so when both fields are empty,
            // focus ends on the user id field.
            userIdText.setError(getString(R.string.error_field_required));
            focusView = userIdText;
            cancel = true;
        } else if (!isValidUserId(userId)) {
            userIdText.setError(getString(R.string.error_invalid_userid));
            focusView = userIdText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            if (focusView != null)
                focusView.requestFocus();
        } else {
            // Show progress and perform the user login attempt.
            QrCodeHelper.setVisibleAnimatedWithCallback(true, progressView, new ShowProgressListener(this));
            // The login code is rebuilt from the shown label, so a profile that normalizeProfile
            // did not map becomes an empty code.
            String loginProfile = toLoginProfile((String) profileText.getText());

            performLogin(userId, password, loginProfile);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The back button belongs to the host activity and may be absent; when present, its clicks
        // are handled in this fragment's onClick.
        ImageView btnBack = getActivity().findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(this);
        }

        String profile = getArguments().getString("data");

        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mainLayout = rootView.findViewById(R.id.main_layout);
        userIdText = rootView.findViewById(R.id.userIdText);
        userIdLayout = rootView.findViewById(R.id.layoutUserID);
        passwordText = rootView.findViewById(R.id.passwordText);
        profileText = rootView.findViewById(R.id.tvProfile);

        String profileLabel = normalizeProfile(profile);

        profileText.setText(profileLabel);
        userIdInputLayout = rootView.findViewById(R.id.layoutUserID);

        ImageView signInButton = rootView.findViewById(R.id.login_button);
        signInButton.setOnClickListener(new LoginClickListener(this));

        formView = rootView.findViewById(R.id.login_form);
        progressView = rootView.findViewById(R.id.login_progress);

        // Only the ALUMNI profile gets a different hint and the help-icon touch handler on the
        // user id field.
        if (profile.trim().equalsIgnoreCase("ALUMNI")) {
            userIdLayout.setHint(getString(R.string.login_lbl_nuslifelong));
            userIdText.setOnTouchListener(new UserIdHelpTouchListener(this));

        }

        return rootView;
    }

    private void performLogin(String username, String password, String loginProfile) {

        QrCodeHelper.setVisibleAnimated(true, progressView);

        AuthManager.login(getActivity(), username, password, loginProfile, new LoginResultHandler(this));
    }

    /**
     * shouldShow refers to the progress view. When it is true, the form is hidden and fades to
     * alpha 0; when false, the form is shown and fades to 1. A shortAnimTime of -1 skips the
     * animation and only sets visibility.
     */
    void animateFormVisibility(final boolean shouldShow, final int shortAnimTime) {

        formView.setVisibility(shouldShow ? View.GONE : View.VISIBLE);

        if (shortAnimTime != -1) {
            // The end listener sets visibility again once the fade completes, so the final state
            // matches the alpha.
            formView.animate().setDuration(shortAnimTime).alpha(
                    shouldShow ? 0 : 1).setListener(new FormVisibilityAnimatorListener(this, shouldShow));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException if the host cannot receive login responses.
        if (context instanceof LoginFragmentListener) {
            listener = (LoginFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void handleLoginResponse(JSONObject response) {

        // Progress is hidden before the host sees the response. Any exception the host throws is
        // logged and shown as a toast, not rethrown.
        QrCodeHelper.setVisibleAnimatedWithCallback(false, progressView, new HideProgressOnSuccessListener(this));
        try {
            listener.onLoginResponse(response);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void handleLoginError(final String errorMessage) {

        QrCodeHelper.setVisibleAnimatedWithCallback(false, progressView, new HideProgressOnErrorListener(this));

        // With a null message, progress is hidden and no toast is shown.
        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.btnBack:
                // Back is delegated to the activity.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }


    public interface LoginFragmentListener {
        void onLoginResponse(JSONObject response);
    }
}

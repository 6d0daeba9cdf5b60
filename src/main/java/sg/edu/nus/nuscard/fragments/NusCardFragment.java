/*
 * Builds one of several card screens, chosen by the integer "page" argument: profile selection
 * (0), the card itself with QR code generation and scanning (1), a menu with help, settings,
 * logout and version (3), a bundled help page (4), and a scanned-card summary that is read-only
 * (5) or submittable (6). Page 1 gets its data in one of two ways: from a JSON string in the
 * "data" argument, which SaveCardTask saves as the session before the cached card loads, or from
 * CardManager's cache, fetching fresh data when the cache holds no card for the logged-in user.
 * The card is checked by domain and drawn by a staff, student or alumni renderer, and most
 * failures are logged and shown as a toast. Scanning asks for camera permission with request code
 * 202, launches the ZXing scanner and routes the result by its prefix. Navigation clicks go to the
 * host activity's OnFragmentListener, which onAttach requires.
 */
package sg.edu.nus.nuscard.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import androidx.fragment.app.Fragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.activity.DiningSystemActivity;
import sg.edu.nus.nuscard.api.AuthManager;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.api.FingerprintPrefs;
import sg.edu.nus.nuscard.api.QrCodeHelper;
import sg.edu.nus.nuscard.api.VcardSubmitter;
import sg.edu.nus.nuscard.dialog.FingerprintDialog;
import sg.edu.nus.nuscard.dialog.GuideDialog;
import sg.edu.nus.nuscard.exception.CardAccountException;
import sg.edu.nus.nuscard.model.CardSummary;
import sg.edu.nus.nuscard.model.NUSCardData;
import sg.edu.nus.nuscard.security.AppVersion;
import sg.edu.nus.nuscard.security.Marker;

/**
 * Implements View.OnClickListener so that one onClick serves every button it registers, including
 * title-bar buttons found on the host activity.
 */
public class NusCardFragment extends Fragment implements View.OnClickListener, Marker {

    private static final String LOG_TAG = "x";
    /**
     * The card views below are looked up only when page 1 is inflated and stay null on other
     * pages, so the show*Card methods rely on page 1's view.
     */
    private TextView nameText = null;
    private TextView identityText = null;
    private TextView identityLabel = null;
    private TextView cardTypeText = null;
    private ImageView photoView = null;
    private ImageView nusLogoView = null;
    private RelativeLayout cardImageLayout;
    /**
     * Fields without private, here and below, are visible to code in the same package.
     */
    ImageView codeView = null;
    private View buttonsLayout;
    /**
     * Holds the progress indicator of this fragment's own layout. Pages 5 and 6 rebind it to the
     * scan-result layout, so submitCard and handleScanResult animate whichever view was bound
     * last.
     */
    View progressView;
    /**
     * The host activity's progress view, used only by SaveCardTask while the session is being
     * saved.
     */
    private View activityProgressView;
    private ImageView launcherButton = null;
    RelativeLayout codeLayout;
    TextView counterText = null;
    /**
     * Cancelled when the code panel is closed; it may still be null at that point, hence the null
     * check in onClick.
     */
    CountDownTimer countDownTimer;
    /**
     * Set in onAttach and cleared in onDetach, so click forwarding assumes the fragment is
     * attached.
     */
    OnFragmentListener listener;


    /**
     * Serializes the JSON to a string under "data", the same form createWithData takes, so page 1
     * reads it with getString.
     */
    public static Fragment createWithJson(int page, JSONObject jsonObject) {

        Fragment fragment = new NusCardFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("data", jsonObject.toString());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Passes the JSON text unparsed; parsing happens later in SaveCardTask, where a malformed
     * string is only logged.
     */
    public static NusCardFragment createWithData(int page, String jsonData) {

        NusCardFragment fragment = new NusCardFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("data", jsonData);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the card as a Parcelable under the same "data" key; pages 5 and 6 read it with
     * getParcelable, while page 1 expects a string there.
     */
    public static NusCardFragment createWithCard(int page, CardSummary card) {
        NusCardFragment fragment = new NusCardFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putParcelable("data", card);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Persists the JSON through CardManager, then renders the copy read back from CardManager
     * rather than the JSON itself, so the screen shows whatever storeCard kept. The progress view
     * is hidden first, so it disappears even when storing or rendering fails.
     */
    void loadCardData(JSONObject jsonObject) {
        try {
            QrCodeHelper.setVisibleAnimated(false, progressView);
            CardManager.storeCard(getActivity(), jsonObject);
            NUSCardData cardData = CardManager.getCardData(getActivity());
            showProfileCard(cardData);
        } catch (CardAccountException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e){
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Alumni layout: swaps the card background, applies the Holo text appearance to the three text
     * views and hides the type, logo and photo. The staff and student renderers hide
     * launcherButton, but this one attaches a ShuttleBusLauncher to it and leaves its visibility
     * as the layout sets it.
     */
    private void showAlumniCard(NUSCardData cardData) {
        try {
            cardImageLayout.setBackgroundResource(R.drawable.alumni_card);

            String userName = cardData.getName();
            String userNo = cardData.getCardId();
            // Alumni cards fall back to the user id when the card id is missing or empty.
            if(userNo == null || userNo.isEmpty()) {
                userNo = cardData.getUserId();
            }

            nameText.setText(userName);
            nameText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo);
            identityText.setText(userNo);
            identityText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo);
            identityLabel.setText(getString(R.string.nuscard_lbl_alumni_no));
            identityLabel.setTextAppearance(getActivity(), android.R.style.TextAppearance_Holo);
            cardTypeText.setVisibility(View.GONE);
            nusLogoView.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);

            launcherButton.setOnClickListener(new ShuttleBusLauncher(this));

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Validates before rendering. Domain and name must be non-blank, and NUSSTF and NUSSTU cards
     * also need a non-blank card id, while ALUMNI cards do not because showAlumniCard can fall
     * back to the user id. Domains are compared trimmed and case-insensitively, so " nusstu "
     * selects the student card. Each failure is thrown as an Exception carrying a localized
     * message, which the single catch below logs and toasts.
     */
    private void showProfileCard(NUSCardData cardData) {

        try {

            // Made visible before validation, so the card frame shows even when a check below
            // fails.
            cardImageLayout.setVisibility(View.VISIBLE);

            String domain = cardData.getDomain();
            String name = cardData.getName();
            String cardId = cardData.getCardId();

            if (domain == null || domain.trim().equals("")) {
                throw new Exception(getString(R.string.error_no_domain_info));
            }
            if (name == null || name.trim().equals("")) {
                throw new Exception(getString(R.string.error_user_name_not_found));
            }

            if (domain.trim().equalsIgnoreCase("NUSSTF")) {

                if (cardId == null || cardId.trim().equals("")) {
                    throw new Exception(getString(R.string.error_staff_numner_not_found));
                }
                showStaffCard(cardData);

            } else if (domain.trim().equalsIgnoreCase("NUSSTU")) {

                if (cardId == null || cardId.trim().equals("")) {
                    throw new Exception(getString(R.string.error_matric_numner_not_found));
                }
                showStudentCard(cardData);
            } else if (domain.trim().equalsIgnoreCase("ALUMNI")) {
                showAlumniCard(cardData);
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_domain_info), Toast.LENGTH_LONG).show();
                throw new Exception(getString(R.string.error_invalid_domain_info));
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Staff layout: blue logo and background, a photo decoded from Base64, and an identity number
     * masked to its last four characters.
     */
    private void showStaffCard(NUSCardData cardData) {
        try {
            String userName = cardData.getName();
            String userNo = cardData.getCardId();
            String photo = cardData.getPhoto();

            nameText.setText(userName);
            identityText.setText(userNo);
            // Numbers of four or more characters keep only the last four, so "A1234567" shows as
            // "**4567"; shorter or null values stay as set on the line above.
            if (userNo != null && userNo.length() >= 4) {
                identityText.setText("**" + userNo.substring(userNo.length() - 4));
            }
            identityLabel.setText(getString(R.string.nuscard_lbl_staff_no));
            cardTypeText.setText(getString(R.string.nuscard_lbl_staff_card));
            nusLogoView.setImageResource(R.drawable.nuslogo_blue);
            nusLogoView.setBackgroundResource(R.color.colorNUSBlue);

            if (photo != null && photo.length() > 0) {
                // Base64.decode throws IllegalArgumentException on malformed input, which the
                // catch below handles. Bytes that are not an image make decodeByteArray return
                // null, and setImageBitmap(null) leaves the photo view empty.
                byte[] decodedString = Base64.decode(photo, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                photoView.setImageBitmap(bitmap);
            } else {
                // A missing or empty photo falls back to the generic account drawable.
                photoView.setImageResource(R.drawable.account);
            }
            launcherButton.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets no "data" argument, so a page 1 built this way goes straight to loadCachedCard.
     */
    public static Fragment createWithPage(int page) {
        Fragment fragment = new NusCardFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Student layout: the same steps as showStaffCard, with the orange logo and background and a
     * five-character mask.
     */
    private void showStudentCard(NUSCardData cardData) {

        try {

            String userName = cardData.getName();
            String userNo = cardData.getCardId();
            String photo = cardData.getPhoto();

            nameText.setText(userName);
            identityText.setText(userNo);
            // Keeps the last five characters, so "A0123456X" becomes "****3456X"; ids shorter than
            // five characters are shown whole.
            if (userNo != null && userNo.length() >= 5) {
                identityText.setText("****" + userNo.substring(userNo.length() - 5));
            }
            identityLabel.setText(getString(R.string.nuscard_lbl_student_no));
            cardTypeText.setText(getString(R.string.nuscard_lbl_student_card));
            nusLogoView.setImageResource(R.drawable.nuslogo_orange);
            nusLogoView.setBackgroundResource(R.color.colorNUSOrange);

            if (photo != null && photo.length() > 0) {
                byte[] decodedString = Base64.decode(photo, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageResource(R.drawable.account);
            }

            launcherButton.setVisibility(View.GONE);

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the cached card data if it belongs to the given user.
     * Returns true if the card was shown.
     */
    boolean showCachedCardFor(String userid) {

        boolean hasData = false;
        try {

            // equalsIgnoreCase(null) returns false, so a null userid never matches. True only
            // means a matching cache was handed to showProfileCard, which catches its own errors,
            // so a failed render still returns true.
            NUSCardData cardData = CardManager.getCardData(getActivity());
            if (cardData != null && cardData.getUserId() != null
                    && cardData.getUserId().equalsIgnoreCase(userid)) {
                showProfileCard(cardData);
                hasData = true;
            }

        } catch (CardAccountException e) {
            // Only CardAccountException is caught here. The method then returns false, which makes
            // loadCachedCard fetch fresh data.
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return hasData;
    }

    /**
     * Opens the URL in whichever activity handles ACTION_VIEW. When none does, startActivity
     * throws ActivityNotFoundException, which is shown as a toast.
     */
    private void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the fragment's progress view; with a null message it hides it without any toast.
     */
    void showError(String msg) {

        QrCodeHelper.setVisibleAnimated(false, progressView);
        if (msg != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Does nothing unless AuthManager reports a login. When logged in, it reveals the title-bar
     * refresh button that onCreateView hid and wires it to onClick. It then shows the cached card
     * for the current user, or fetches one through refreshCard when none matches.
     */
    private void loadCachedCard() {

        if (AuthManager.isLoggedIn(getActivity())) {

            ImageView refreshButton = getActivity().findViewById(R.id.btnRefreshNUSCard);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setOnClickListener(this);
            }

            //Check if card data cached.
            try {
                if (!showCachedCardFor(AuthManager.getUserId(getActivity()))) {
                    refreshCard();
                }
            } catch (CardAccountException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
    }


    /**
     * forSupportFragment makes the scan result come back to this fragment's onActivityResult. Only
     * QR codes are accepted and the beep is turned off.
     */
    private void startScanner() {

        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt(getString(R.string.nuscard_scanner_prompt));
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }


    /**
     * Shows progress, then asks CardManager for fresh card info, with a ResultCallback holding
     * this fragment. A failure thrown synchronously is shown as a toast.
     */
    private void refreshCard() {

        QrCodeHelper.setVisibleAnimated(true, progressView);
        try {
            CardManager.fetchCardInfo(getActivity(), new ResultCallback(this));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Asks CardManager for the card's QR code through a CodeCallback; failures here are logged
     * only, with no toast.
     */
    final void generateCardCode() {
        try {
            CardManager.generateCardQr(getActivity(), new CodeCallback(this));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }


    /**
     * The transparent window background leaves only the dialog layout's own drawing visible,
     * without the default window frame.
     */
    private void showFingerprintDialog() {

        Dialog fingerprintDialog = new FingerprintDialog(getActivity());
        fingerprintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fingerprintDialog.show();
    }

    /**
     * Drops the host reference so the detached fragment keeps no link to the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Each page inflates its own layout. Page numbers without a case, including 2, leave view
     * null, which the Fragment API treats as a fragment with no UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every factory above puts "page" into the arguments, so getArguments is non-null for
        // fragments built through them.
        int pageId = getArguments().getInt("page");
        View view = null;

        //reset the title bar buttons
        ImageView titleButton = getActivity().findViewById(R.id.btnRefreshNUSCard);
        if (titleButton != null)
            titleButton.setVisibility(View.GONE);

        titleButton = getActivity().findViewById(R.id.btnClose);
        if (titleButton != null)
            titleButton.setVisibility(View.GONE);

        titleButton = getActivity().findViewById(R.id.btnBack);
        if (titleButton != null)
            titleButton.setVisibility(View.GONE);

        //Build fragment view according to the selected page.
        switch (pageId) {

            case 0:
                view = inflater.inflate(R.layout.fragment_select_profile, container, false);
                view.findViewById(R.id.btnStaffProfile).setOnClickListener(this);
                view.findViewById(R.id.btnStudentProfile).setOnClickListener(this);
                view.findViewById(R.id.btnAlumniProfile).setOnClickListener(this);
                // The fingerprint button appears only when the preference is on and a token is
                // stored. If getToken throws, the error is logged and the button keeps the
                // visibility the layout gives it.
                if (FingerprintPrefs.isFingerprintEnabled(getActivity())) {
                    try {
                        if (AuthManager.getToken(getActivity()) != null) {
                            view.findViewById(R.id.btnFingerprint).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.btnFingerprint).setOnClickListener(this);
                        }
                    } catch (CardAccountException e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                    }
                }
                break;

            case 1:

                view = inflater.inflate(R.layout.fragment_nuscard, container, false);

                view.findViewById(R.id.btnNUSCardGenCode).setOnClickListener(this);
                view.findViewById(R.id.btnScanCode).setOnClickListener(this);
                view.findViewById(R.id.btnGuide).setOnClickListener(this);
                view.findViewById(R.id.btnList).setOnClickListener(this);
                view.findViewById(R.id.btnCloseLayoutCode).setOnClickListener(this);

                cardImageLayout = view.findViewById(R.id.layoutNUSCardImage);
                buttonsLayout = view.findViewById(R.id.layoutButtons);
                progressView = view.findViewById(R.id.progress);
                activityProgressView = getActivity().findViewById(R.id.progress);
                codeLayout = view.findViewById(R.id.layoutCode);
                nameText = view.findViewById(R.id.tvName);
                identityText = view.findViewById(R.id.tvIdentityNo);
                photoView = view.findViewById(R.id.imgPhoto);
                nusLogoView = view.findViewById(R.id.imgNusLogo);
                cardTypeText = view.findViewById(R.id.tvCardType);
                identityLabel = view.findViewById(R.id.lblIdentityNo);
                counterText = view.findViewById(R.id.tvCounter);
                codeView = view.findViewById(R.id.imgCode);
                launcherButton = view.findViewById(R.id.btnLauncher);

                String cardJson = getArguments().getString("data");
                if (cardJson != null) {
                    // Clearing the argument means the JSON is saved only once. When the view is
                    // created again, for example after returning from the back stack, cardJson is
                    // null and the cached card is shown instead.
                    getArguments().putString("data", null);
                    SaveCardTask task = new SaveCardTask();
                    // Saving runs on a background thread, and the card appears only after
                    // onPostExecute calls loadCachedCard.
                    task.execute(cardJson);
                } else {
                    loadCachedCard();
                }

                break;

            //Help, Logout, Settings and version.
            case 3:

                view = inflater.inflate(R.layout.fragment_nuscard_more, container, false);
                view.findViewById(R.id.btnHelp).setOnClickListener(this);
                view.findViewById(R.id.btnLogout).setOnClickListener(this);
                view.findViewById(R.id.btnSettings).setOnClickListener(this);

                TextView versionView = view.findViewById(R.id.tvVersion);
                versionView.setText(AppVersion.getVersionName(getActivity()));
                break;

            case 4:

                // titleButton still points at btnBack from the reset above, so page 4 reveals the
                // back button and sends its click to onClick.
                if (titleButton != null) {
                    titleButton.setVisibility(View.VISIBLE);
                    titleButton.setOnClickListener(this);
                }

                view = inflater.inflate(R.layout.nuscard_webview, container, false);
                WebView webView = view.findViewById(R.id.webView1);
                // Links clicked in the help page go through MailtoLinkClient, which holds this
                // fragment.
                webView.setWebViewClient(new MailtoLinkClient(this));
                // The help page is read from the app's assets/help folder, so no network is
                // needed.
                webView.loadUrl("file:///android_asset/help/nuscard_help.html");
                break;

            //QR code is scanned
            case 5:
                view = inflater.inflate(R.layout.fragment_nuscard_scanresult, container, false);
                // Rebinds progressView to this layout's indicator, so progress from a later submit
                // or scan shows here.
                progressView = view.findViewById(R.id.progress);
                CardSummary summary = getArguments().getParcelable("data");

                // Each field is copied only when non-null, so missing values keep the layout's
                // default text.
                if (summary.getCardId() != null)
                    ((TextView) view.findViewById(R.id.tvTitle)).setText(summary.getCardId());
                if (summary.getHolderName() != null)
                    ((TextView) view.findViewById(R.id.tvDesc)).setText(summary.getHolderName());
                if (summary.getDomain() != null)
                    ((TextView) view.findViewById(R.id.tvMsg)).setText(summary.getDomain());

                break;

            //Scanned card that can be submitted
            case 6:
                // Shows the same fields as page 5, plus a visible submit button whose
                // ItemClickListener carries the card.
                view = inflater.inflate(R.layout.fragment_nuscard_scanresult, container, false);
                progressView = view.findViewById(R.id.progress);
                CardSummary cardInfo = getArguments().getParcelable("data");

                if (cardInfo.getCardId() != null)
                    ((TextView) view.findViewById(R.id.tvTitle)).setText(cardInfo.getCardId());
                if (cardInfo.getHolderName() != null)
                    ((TextView) view.findViewById(R.id.tvDesc)).setText(cardInfo.getHolderName());
                if (cardInfo.getDomain() != null)
                    ((TextView) view.findViewById(R.id.tvMsg)).setText(cardInfo.getDomain());
                ImageView submitBtn = view.findViewById(R.id.btnSubmit);
                submitBtn.setVisibility(View.VISIBLE);
                submitBtn.setOnClickListener(new ItemClickListener(this, cardInfo));
                break;

        }
        return view;
    }


    //Handle result from scanner.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(LOG_TAG, "Fragment on result, requestCode = " + requestCode + ", " + resultCode);

        // Only results carrying request code IntentIntegrator.REQUEST_CODE are parsed as scans; everything else goes to
        // the superclass.
        IntentResult scanResult = (requestCode == IntentIntegrator.REQUEST_CODE) ?
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data) : null;
        if (scanResult != null) {
            String contents = scanResult.getContents();
            // Null contents, as when the user cancels the scanner, end handling here with no
            // message.
            if (contents == null) {
                Log.e(LOG_TAG, "Empty scan result contents");
                return;
            }
            handleScanResult(contents);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    //Handle camera permission result.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 202 matches the request code passed to requestPermissions in onClick.
            case 202:

                // grantResults is empty when the request is interrupted, which counts as a denial
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Camera access granted!", Toast.LENGTH_LONG).show();
                    startScanner();
                } else {
                    Toast.makeText(getActivity(), "Camera access denied!", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Fails fast: a host that does not implement OnFragmentListener cannot attach this
        // fragment, so onClick can call listener without a null check while the fragment is
        // attached.
        if (context instanceof OnFragmentListener) {
            listener = (OnFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentListener");
        }
    }

    /**
     * A non-static inner class, so its steps call the fragment's getActivity and methods directly.
     */
    private class SaveCardTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            //Show the activity's progress view.
            QrCodeHelper.setVisibleAnimated(true, activityProgressView);
        }

        @Override
        protected String doInBackground(String... cardData) {
            String cardJson = cardData[0];

            try {
                // Parse and save errors are only logged. onPostExecute runs either way, and
                // loadCachedCard then works from whatever session exists.
                JSONObject jsonObject = new JSONObject(cardJson);
                AuthManager.saveSession(getActivity(), jsonObject);

            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
            // The returned string is a constant that onPostExecute ignores.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // Order: the fingerprint dialog appears first, then the card loads using the session
            // saved in doInBackground, and the activity's progress view hides last.
            showFingerprintDialog();
            loadCachedCard();
            QrCodeHelper.setVisibleAnimated(false, activityProgressView);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }



    /**
     * Shows progress before the call, then submits the scanned card summary through VcardSubmitter
     * with a ConfirmCallback; a failure thrown synchronously is shown as a toast.
     */
    public void submitCard(CardSummary summary) {
        //Show progress bar when the service call is on-going
        QrCodeHelper.setVisibleAnimated(true, progressView);
        try {
            VcardSubmitter.submitEvent(getActivity(), summary, new ConfirmCallback(this));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void handleScanResult(String contents){
        if (contents.startsWith("http://") || contents.startsWith("https://")) {

            final String url = contents.trim();
            QrCodeHelper.setVisibleAnimated(true, progressView);
            try {
                VcardSubmitter.submitScan(getActivity(), url, new ReloginCallback(this, url));
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                openUrl(url);
            }

        } else if(contents.trim().startsWith("DINING_SYSTEM")){
            Intent i = new Intent(getActivity(), DiningSystemActivity.class);
            i.putExtra("contents", contents);
            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing DiningSystemActivity in
            // the task instead of stacking a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            QrCodeHelper.setVisibleAnimated(true, progressView);
            try {
                VcardSubmitter.submitScan(getActivity(), contents, new RequestCallback(this));
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * One handler for every button this fragment registers, across its pages and the activity's
     * title bar; ids it does not handle reach default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnNUSCardGenCode:
                // QR generation and scanning both require stored card data; without it a short
                // toast is shown instead.
                if (CardManager.hasCardData(getActivity())) {
                    generateCardCode();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.msg_no_card_data), Toast.LENGTH_SHORT).show();
                }
                break;

            // Uses the fragment's own requestPermissions, so the result returns to
            // onRequestPermissionsResult here, which starts the scanner when permission is
            // granted.
            case R.id.btnScanCode:

                if (CardManager.hasCardData(getActivity())) {

                    // Check if the Camera permission has been granted
                    if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Permission is missing and must be requested.
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                                202);
                    } else {
                        startScanner();
                    }
                }else{
                    Toast.makeText(getActivity(), getString(R.string.msg_no_card_data), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnGuide:
                // GuideDialog receives the fragment itself and gets the same transparent window
                // background as the fingerprint dialog.
                Dialog guideDialog = new GuideDialog(this);
                guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                guideDialog.show();
                break;

            case R.id.btnRefreshNUSCard:

                refreshCard();
                break;

            // Staff and student pass their domain code to onProfileSelected, while alumni goes to
            // onProfileTypeSelected.
            case R.id.btnStaffProfile:
                listener.onProfileSelected("NUSSTF");
                break;

            case R.id.btnStudentProfile:
                listener.onProfileSelected("NUSSTU");
                break;

            case R.id.btnAlumniProfile:
                listener.onProfileTypeSelected("ALUMNI");
                break;

            // btnBack is wired to this handler only on page 4 and hands off to the activity's back
            // handling.
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;

            case R.id.btnList:
                listener.onListClicked();
                break;

            case R.id.btnHelp:
                listener.onHelpClicked();
                break;

            case R.id.btnClose: {
                listener.onCloseClicked();
                break;
            }
            // Cancels any running countdown before hiding the code panel; INVISIBLE keeps the
            // panel's space in the layout.
            case R.id.btnCloseLayoutCode: {
                if (countDownTimer!= null){
                    countDownTimer.cancel();
                }
                codeLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.btnSettings: {
                listener.onSettingsRequested();
                break;
            }
            case R.id.btnLogout:
                listener.onLogoutClicked();
                break;
            case R.id.btnFingerprint:
                listener.onFingerprintClicked();
                break;
            default:
                break;
        }

    }

    /**
     * Host callbacks for navigation and card events; onAttach requires the host activity to
     * implement this interface.
     */
    public interface OnFragmentListener {

        public void onProfileTypeSelected(String profileType);

        public void onProfileSelected(String profileType);

        public void onHelpClicked();

        public void onDoneClicked();

        public void onLogoutClicked();

        public void onListClicked();

        public void onCloseClicked();

        void onSettingsRequested();

        void onFingerprintClicked();

        void onCardError(String msg);

        void onCardDataLoaded(JSONObject jsonObject);

        void onOpenUrl(JSONObject jsonObject);

        void onCardPageRequested();
    }
}

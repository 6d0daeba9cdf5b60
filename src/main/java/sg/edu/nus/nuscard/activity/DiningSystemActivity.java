package sg.edu.nus.nuscard.activity;

import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sg.edu.nus.nuscard.R;
import sg.edu.nus.nuscard.api.CardManager;
import sg.edu.nus.nuscard.api.DiningCodes;
import sg.edu.nus.nuscard.api.QrCodeHelper;
import sg.edu.nus.nuscard.fragments.DiningCouponFragment;
import sg.edu.nus.nuscard.model.ScanDetails;
import sg.edu.nus.nuscard.security.Marker;

/**
 * Dining screen. It shows the content fragment for the "contents" extra, submits coupons, and
 * blocks going back while a request is running.
 */
public class DiningSystemActivity extends AppCompatActivity implements Marker,
        DiningCouponFragment.DiningFragmentListener,
        View.OnClickListener{

    private static final String TAG = "b";

    View progressView;
    /**
     * True from showLoading until hideLoading. While it is set, onBackPressed does nothing and the
     * back button is hidden.
     */
    private boolean loading = false;

    /**
     * Builds the dining record out of the JSONObject response.
     * @param result JSONObject of the response.
     * @return The dining details read from the response.
     * @throws JSONException Any deserialization  errors thrown.
     */
    private ScanDetails buildRecord(JSONObject result) throws JSONException {
        ScanDetails scanDet = new ScanDetails();

        String defaultTitle = getString(R.string.title_dining_system);
        // When the response has no "title", the dining system string is used, so the reference is
        // never left unset.
        scanDet.setReference(result.has("title")? result.getString("title"): defaultTitle);
        if(result.has("msg")) {
            scanDet.setSerialNumber(result.getString("msg"));
        }
        if(result.has("hall")) {
            scanDet.setCardType(result.getString("hall"));
        }
        if(result.has("stall")) {
            scanDet.setIssuer(result.getString("stall"));
        }

        if(result.has("portion")) {
            scanDet.setExpiry(result.getString("portion"));
        }
        if(result.has("couponid")) {
            scanDet.setHolder(result.getString("couponid"));
        }
        if(result.has("balance")) {
            scanDet.setStatus(result.getString("balance"));
        }
        // Falls back to "N" when the flag is missing.
        scanDet.setLocation(result.has("partial_err_flag")?
                result.getString("partial_err_flag") : "N");
        // The scan time is the device time at parsing, not a value taken from the response.
        scanDet.setScanTime(new Date(System.currentTimeMillis()));

        return scanDet;

    }

    /**
     * Displays the dining record.
     *
     * @param response Dining Record
     */
    final void handleResponse(JSONObject response) {
        try {
            // The record comes as a JSON string inside "data", so it is parsed a second time.
            String recordJson = response.getString("data");
            JSONObject record = new JSONObject(recordJson);
            ScanDetails scanInfo = buildRecord(record);
            // The outer "msg" overwrites any "msg" read from "data". If the outer one is missing,
            // this throws: no record fragment is shown, only the error's message.
            scanInfo.setSerialNumber(response.getString("msg"));
            showRecordFragment(scanInfo);

            // The record is already on screen here; a failure below shows its message over it.
            CardManager.saveScanDetails(this, scanInfo);

        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the content fragment
     * @param mode Fragment mode.
     * @param content Content Message.
     */
    public void showContentFragment(int mode, String content){
        // Fragment modes used in this class: 0 for content, 1 for a record, 2 for an error.
        DiningCouponFragment fragment = DiningCouponFragment.newSystemInstance(mode, content);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    /**
     * Submits the qr code to the dining API.
     * @param code The qr code.
     * @param option The selected option.
     */
    @Override
    public void submitCoupon(String code, int option)
    {
        // The progress view and loading state are set before sending. DiningCallback clears both
        // on every outcome, and a send that throws clears them here.
        QrCodeHelper.setVisibleAnimated(true, progressView);
        showLoading();
        try{
            // The scanned code is the callback's title, so error fragments are headed by the code
            // that was submitted.
            DiningCodes.sendDiningCode(this, code, option, new DiningCallback(this, code));
        }catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
            hideLoading();
            QrCodeHelper.setVisibleAnimated(false, progressView);
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the error message fragment
     * @param reference Reference title.
     * @param errorCode Error Code
     * @param errorMessage Error Message.
     */
    public void showResultFragment(String reference, String errorMessage, String errorCode)
    {
        DiningCouponFragment fragment = DiningCouponFragment.newErrorInstance(2, reference, errorMessage, errorCode);
        if(fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();

        }
    }

    /**
     * Shows the dining record fragment.
     * @param scanInfo The Dining Record
     */
    public void showRecordFragment(ScanDetails scanInfo){
        androidx.fragment.app.Fragment fragment = DiningCouponFragment.newCouponInstance(1, scanInfo);

        if(fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }

    /**
     * Goes back when the fragment asks for it.
     */
    @Override
    public void onListCleared() {
        // Goes through onBackPressed, so the request is ignored while loading.
        onBackPressed();
    }

    /**
     * Hides the Back Button and blocks going back while a request is running.
     */
    private void showLoading()
    {
        loading = true;
        ImageView button = findViewById(R.id.btnBack);
        if(button != null)
        {
            button.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the back button for the dining system activity again.  Usually called at the end of a
     * dining system transaction.
     */
    final void hideLoading()
    {
        loading = false;
        ImageView button = findViewById(R.id.btnBack);
        if(button != null)
        {
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back presses are dropped while a request is running.
        if(!loading)
            super.onBackPressed();
    }

    /**
     * Handle the 'Back' button only.
     * @param v view.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.btnBack){
            onBackPressed();
        }
    }

    /**
     * Create the activity
     *
     * @param savedInstanceState Bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diningsystem);

        progressView = findViewById(R.id.progress);

        String data = "";
        // Without a "contents" extra, the content fragment receives an empty string.
        if(( getIntent() != null ) && getIntent().hasExtra("contents"))
        {
            data = getIntent().getStringExtra("contents");
        }
        showContentFragment(0, data);

        ImageView btnBack = findViewById(R.id.btnBack);
        if(btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(this);
        }
    }

    /**
     * Keeps the newest intent as the activity's intent.
     *
     * @param intent Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // Only updates getIntent(). The content fragment is built once in onCreate and is not
        // rebuilt for a new intent.
        setIntent(intent);

        super.onNewIntent(intent);
    }

    /**
     * Goes back, unless a request is running.
     */
    @Override
    public void close() {
        // Goes through onBackPressed, so closing is ignored while a request is running.
        onBackPressed();
    }
}

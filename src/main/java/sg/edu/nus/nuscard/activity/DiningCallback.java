/*
 * Reports the outcome of a dining-code request back to DiningSystemActivity. Each outcome first
 * calls hideLoading, which allows going back again, and hides the progress view. Success then
 * passes the response to handleResponse, while failure shows the error fragment for the submitted
 * code.
 */
package sg.edu.nus.nuscard.activity;

import org.json.JSONObject;

import sg.edu.nus.nuscard.api.DiningCodes;
import sg.edu.nus.nuscard.api.QrCodeHelper;

/**
 * DiningCallback - Callback for the handling of dining system requests.
 */
class DiningCallback implements DiningCodes.DiningCodeCallback {

    final DiningSystemActivity host;
    /**
     * The submitted code, shown as the reference title in the error fragment.
     */
    final String reference;

    DiningCallback(DiningSystemActivity activity, String reference)
    {
        this.host = activity;
        this.reference = reference;
    }

    @Override
    public void onSuccess(JSONObject response) {
        host.hideLoading();
        QrCodeHelper.setVisibleAnimated(false, host.progressView);
        host.handleResponse(response);
    }

    @Override
    public void onUpdate(JSONObject response) {
        // An update only ends the loading state and shows nothing new.
        host.hideLoading();
        QrCodeHelper.setVisibleAnimated(false, host.progressView);
    }

    @Override
    public void onFailure(String errorMessage, String errorCode) {
        host.hideLoading();
        QrCodeHelper.setVisibleAnimated(false, host.progressView);
        host.showResultFragment(reference, errorMessage, errorCode);
    }
}

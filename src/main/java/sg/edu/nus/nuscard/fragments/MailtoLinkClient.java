/*
 * Keeps mailto: links out of the WebView by handing them to an email app through an ACTION_SENDTO
 * intent, while every other URL loads in the WebView as usual.
 */
package sg.edu.nus.nuscard.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MailtoLinkClient extends WebViewClient {
    private final NusCardFragment fragment;

    MailtoLinkClient(NusCardFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called on API 24 and newer; the older String overload below covers earlier devices, so both
     * must make the same check.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = String.valueOf(request.getUrl());
        if (url.startsWith("mailto:")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            fragment.startActivity(emailIntent);
            // Returning true tells the WebView not to load the link itself.
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            fragment.startActivity(emailIntent);
            return true;
        }
        return false;
    }
}

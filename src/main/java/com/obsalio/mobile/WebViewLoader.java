/*
 * Callback that turns a fetched push-details JSON into web view content. Both outcomes dismiss the
 * progress dialog first. On success it converts the JSON with PushManager and stops with an error
 * log unless the result is a RichPush with text content. JavaScript is enabled before loading. A
 * URL push loads its address and injects its script through a WebViewClient, while any other rich
 * push is rendered from its HTML string.
 */
package com.obsalio.mobile;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalio.mobile.util.EventValidator;

import org.json.JSONObject;

/**
 * Shows fetched push details in the rich push web view: a URL push loads its URL and gets its
 * script injected when the page has loaded, a rich push shows its HTML. The progress dialog is
 * dismissed on both outcomes.
 */
final class WebViewLoader extends ResultCallback {

    /**
     * Final fields set once in the constructor; pushId is used only in log messages.
     */
    private final WebView webView;
    private final String pushId;
    private final ProgressDialog progressDialog;

    WebViewLoader(WebView webView, String pushId, ProgressDialog progressDialog) {
        this.webView = webView;
        this.pushId = pushId;
        this.progressDialog = progressDialog;
    }

    private void dismissDialog() {
        try {
            // A null dialog is allowed for callers that show no progress, and the isShowing check
            // turns a repeat dismiss into a no-op.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the activity holding the dialog is already gone
            Logger.warningWithThrowable("ObsalioPushService", "Progress dialog can not be dismissed.", e);
        }
    }

    /**
     * Receives the JSONObject returned by PushManager.fetchPushDetails.
     */
    @Override
    public final void onSuccess(Object result) {
        dismissDialog();
        // Covers both a null result and a result of another type.
        if (!(result instanceof JSONObject)) {
            Logger.error("ObsalioPushService", "Push details of " + pushId + " are missing.");
            return;
        }
        final PushMessage push = PushManager.convertPushObject((JSONObject) result);
        if (!(push instanceof RichPush) || !EventValidator.hasText(((RichPush) push).getContent())) {
            Logger.error("ObsalioPushService", "Push " + pushId + " has no rich content to show.");
            return;
        }
        final RichPush richPush = (RichPush) push;
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL-or-HTML choice comes from PushManager's static state, not from a field of this
        // push.
        if (PushManager.isUrlPush()) {
            final String script = richPush.getInjectScript();
            // The client is installed before loadUrl, so onPageFinished is already in place when
            // the first page finishes.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (EventValidator.hasText(script)) {
                        // The client stays installed, so the script runs on every finished page
                        // load, including pages reached by later navigation.
                        view.loadUrl("javascript:" + script);
                    }
                }
            });
            webView.loadUrl(richPush.getContent());
        } else {
            // A null base URL gives the HTML an about:blank origin, so relative links and
            // resources in it do not resolve against any server.
            webView.loadDataWithBaseURL(null, richPush.getContent(), "text/html", "UTF-8", null);
        }
    }

    @Override
    public final void onError(ObsalioException exception) {
        dismissDialog();
        Logger.errorWithThrowable("ObsalioPushService", "Push details of " + pushId + " can not be loaded.", exception);
    }
}

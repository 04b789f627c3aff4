/*
 * Displays one external link in an in-app WebView, with a progress dialog shown until a page
 * finishes loading. The URL comes from the "link" extra, and JavaScript and DOM storage are
 * enabled before it loads. myWebClient keeps navigation in the same view. When a load fails on an
 * "intent" URL, it stores that URL in the shared url field and calls intentChooser to hand it to
 * the system. onRestart finishes the activity, so returning from another app closes the page.
 */
package com.rennonor.SchoolDiary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennonor.SchoolDiary.R;

public class ExternalLinksWebViewActivity extends BaseActivity {
    private Context context;
    private WebView webView;
    /**
     * Starts as the "link" extra. myWebClient overwrites it with a failing intent URL just before
     * calling intentChooser, which reads it.
     */
    private String url;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.webview_activity);

        context = this;

        showActionBar();

        webView = (WebView) findViewById(R.id.webview);

        // The activity must be started with extras, because getExtras() is read without a null
        // check.
        url = getIntent().getExtras().getString("link");


        setTitle(getResources().getString(R.string.app_name));

        myWebClient webClient = new myWebClient();
        webView.setWebViewClient(webClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.loading_please_wait));
        // Cancelable, so a back press can dismiss the dialog while a slow page is still loading.
        progressDialog.setCancelable(true);
        webView.loadUrl(url);
    }

    private void showActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }


    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loads the clicked URL in this same view so that links stay inside the app.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The check is needed because onPageFinished can fire for every page and redirect,
            // while the dialog is shown only once.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // intent:// links cannot be loaded in the WebView, hand them to the system
            if (failingUrl.startsWith("intent")) {
                ExternalLinksWebViewActivity.this.url = failingUrl;
                intentChooser();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Same handling for the request-based error callback, which reports the URL through
            // the WebResourceRequest.
            if (String.valueOf(request.getUrl()).startsWith("intent")) {
                ExternalLinksWebViewActivity.this.url = String.valueOf(request.getUrl());
                intentChooser();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After this activity leaves the foreground, for example when intentChooser opens another
        // app, coming back to it ends it.
        finish();
    }

    /**
     * Plain URLs become an ACTION_VIEW intent on that URI. URLs starting with "intent" are parsed
     * into the intent they describe.
     */
    public void intentChooser() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            if (url.startsWith("intent")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector makes the system
                // resolve the intent only among activities that accept browsable intents, not a
                // fixed target named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            startActivity(intent);
        } catch (java.net.URISyntaxException | android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


}

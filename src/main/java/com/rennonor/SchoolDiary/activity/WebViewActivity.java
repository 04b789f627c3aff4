package com.rennonor.SchoolDiary.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;

/**
 * Shows the portal page in the "link" extra (about, help, FAQ, terms, store help). The "tag_ids"
 * extra, where given, is the screen's title; the home store tile's "Help" page is shown once, after
 * which the tile opens the store.
 */
public class WebViewActivity extends AppCompatActivity {
    private Context context;
    private WebView webView;
    private String url;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.webview_activity);

        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);

        url = getIntent().getStringExtra("link");
        String tag = getIntent().getStringExtra("tag_ids");

        setTitle(tag != null ? tag : getResources().getString(R.string.app_name));
        if ("Help".equals(tag)) {
            UserPreferenceManager.Companion.forUser(AppRennonor.getLoggedInUserId(), context).setStoreHelpScreen(true);
        }

        webView.setWebViewClient(new MyWebClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        progressDialog = ProgressDialog.show(context, null, getResources().getString(R.string.loading_please_wait));
        progressDialog.setCancelable(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}

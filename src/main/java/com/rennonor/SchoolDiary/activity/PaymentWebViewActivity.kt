/*
 * Shows a member's payment page in a WebView and returns to the home screen once the page
 * redirects to its completion URL. onCreate sets the shared AppRennonor.paymentStatus flag and
 * onDestroy clears it, so the flag is true while this activity exists. init reads child_id from
 * the intent extras, builds the payment URL, and installs MyWebClient to watch navigations plus a
 * chrome client that forwards page console output to Logger. Back presses do nothing, so the way
 * out from this screen is the completion redirect reaching startHomeActivity.
 */
package com.rennonor.SchoolDiary.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.Logger

class PaymentWebViewActivity : BaseActivity() {
    var appRennonor: AppRennonor = AppRennonor.appContext as AppRennonor
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_activity)
        AppRennonor.paymentStatus = true
        init()
    }

    private fun init() {
        val myWebView = findViewById<View>(R.id.webview) as WebView
        showActionBar()
        // Throws if the activity was started without extras; a missing child_id reads as 0, giving
        // a URL ending in /0.
        val bundle = intent.extras!!
        val memberId = bundle.getLong("child_id")
        val url = "https://portal.example/web/membership/payment/" + memberId
        myWebView.webViewClient = MyWebClient()
        val webSettings = myWebView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true

        myWebView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(
                message: String,
                lineNumber: Int,
                sourceID: String
            ) {
                Logger.logger("WebView $message -- From line $lineNumber of $sourceID")
            }

            // Returning true marks the console message as handled by this client after it is
            // logged.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.apply {
                    Logger.logger("WebView ${message()} -- From line ${lineNumber()} of ${sourceId()}")
                }
                return true
            }
        }
        myWebView.loadUrl(url)
        Common.showActionBar(this, resources.getString(R.string.app_name), null);
    }

    private fun showActionBar() {
        // Requires the activity theme to provide a support action bar, otherwise the !! throws.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
        }
    }

    fun startHomeActivity() {
        val r = Intent()
        r.setClass(this, HomeActivity::class.java)
        startActivity(r)
        // Finishing removes the payment screen from the back stack, and its onDestroy then resets
        // paymentStatus to false.
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        showActionBar()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppRennonor.paymentStatus = false
    }

    // Back navigation is disabled while the payment page is shown
    override fun onBackPressed() {

    }

    inner class MyWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // Every intercepted URL is loaded into this same WebView and true is returned, so
            // navigation stays inside the activity instead of going to another app.
            view.loadUrl(url)
            Logger.logger("shouldOverrideUrlLoading $url")
            // The payment page redirects here once the payment is done
            if (url.contains(("/membership/paymentcompleted"), true) && url.contains(
                    ("redirect=true"),
                    true
                )
            ) {
                // Both substrings are matched ignoring case, so
                // ".../Membership/PaymentCompleted?redirect=TRUE" also leads home.
                startHomeActivity()
            }
            return true
        }
    }

}

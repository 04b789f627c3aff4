/*
 * Opens the URL from the launching intent's "url" extra in a WebView with JavaScript and DOM
 * storage enabled, and hides the Up button. MyWebClient shows the progress view while a page loads
 * and hides it when the page finishes. It keeps every link navigation inside the same WebView, and
 * on a main-frame load error it shows a toast and closes the activity. Console messages from the
 * page are sent to Logger.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.Logger

import kotlinx.android.synthetic.main.loan_webview.*

class LoanWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loan_webview)
        init()
    }

    private fun init() {
        showActionBar()
        // extras!! throws if the activity was started without extras; a missing "url" key becomes
        // the text "null" through toString.
        val url = intent.extras!!.getString("url").toString()
        Logger.logger("LoanWebViewActivity url = $url")

        loanWebView.webViewClient = MyWebClient()
        loanWebView.settings.domStorageEnabled = true
        loanWebView.settings.javaScriptEnabled = true

        loanWebView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
                Logger.logger("WebView $message -- From line $lineNumber of $sourceID")
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.run {
                    Logger.logger("WebView ${message()} -- From line ${lineNumber()} of ${sourceId()}")
                }
                // Returning true marks the console message as handled here.
                return true
            }
        }


        loanWebView.loadUrl(url)
        // Shown right after loadUrl; onPageStarted shows it again for each page.
        progressView.visibility = View.VISIBLE
        progressView.start()

        Common.showActionBar(this, resources.getString(R.string.app_name), null)

    }

    private fun showActionBar() {
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setHomeButtonEnabled(false)
    }

    inner class MyWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progressView.visibility = View.VISIBLE
            progressView.start()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            progressView.visibility = View.GONE
            progressView.stop()
        }

        /**
         * This callback fires for failed subresources as well as the main page; only a failed
         * main-frame request closes the activity.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            if (request?.isForMainFrame != true) return
            Toast.makeText(
                this@LoanWebViewActivity,
                resources.getString(R.string.oops_something_went_wrong_please_try_again_later),
                Toast.LENGTH_LONG
            ).show()
            finish()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // The request-based overload forwards to the String overload, so both callback
            // versions take the same loading path.
            return if (view != null && request != null) {
                shouldOverrideUrlLoading(view, request.url.toString())
            } else super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Loading the URL here and returning true keeps the navigation in this WebView instead
            // of handing it to another app.
            view.loadUrl(url)
            return true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // The call still goes to the superclass after finish, so BaseActivity can handle other
        // menu items.
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Hosts a payment gateway page in a WebView and turns the page's redirects into app navigation.
 * onCreate reads the child, the payment type, the return URL and the gateway URL from the
 * launching intent. It builds a gateway URL carrying the type and ids, configures the WebView and
 * loads it. MyWebClient checks every navigation: upi: links go to an external app, http(s) links
 * load in place, and a redirect to returnUrl with success=true, or any URL with success=false,
 * ends the flow. Popups the page opens live in newWindowWebView, a child of the main WebView,
 * until the page closes them; back and the home arrow both pass through a confirm dialog.
 */
package com.rennonor.SchoolDiary.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.v2.FeesActivity
import com.rennonor.SchoolDiary.activity.v2.ThankYouPaymentActivity
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.Payment
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.util.Logger

class GatewayWebViewActivity : BaseActivity() {

    lateinit var loading: ProgressBar
    lateinit var webView: WebView
    private lateinit var webUrl: String
    lateinit var returnUrl: String
    private var paymentGateway: String? = null
    /**
     * Selects how ids are gathered ("0" reads fees_option, "1" reads storeProducts) and which
     * success path runs; shouldOverrideUrlLoading unwraps it with !!, so a success redirect with a
     * null type throws.
     */
    var type: String? = null
    var isOnline = false
    /**
     * Comma-separated ids sent as the ids query parameter, and passed on to
     * ThankYouPaymentActivity when type is "1"; stays empty for any other type.
     */
    var paymentIds = ""
    /**
     * Holds only the latest popup; a second onCreateWindow replaces the reference, and
     * onCloseWindow then matches only the newer one.
     */
    private var newWindowWebView: WebView? = null
    var child = Child()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout_2.gateway_web_view)
        showActionBar()
        webView = findViewById(R.id.googleWebView)
        loading = findViewById(com.rennonor.R.id.progress)
        child = this.intent.getSerializableExtra("child_details") as Child
        paymentGateway = this.intent.getSerializableExtra("PaymentGateway") as? String

        type = this.intent.extras!!.getString("tag_ids")
        returnUrl = this.intent.extras!!.getString("returnUrl")!!

        if (!returnUrl.startsWith("http")) {
            returnUrl = "https://int.portal.example/web/${returnUrl.removePrefix("/")}"
        }

        webUrl = this.intent.extras!!.getString("Url")!!

        if (type == "0") {
            val paymentId = (this.intent.getSerializableExtra("fees_option") as ArrayList<Payment>)
            val temp = ArrayList<Long>()
            for (payment in paymentId) {
                temp.add(payment.id)
            }

            // The list's text form is never blank, even for an empty list, so this branch always
            // runs: ids 12 and 345 give "[12, 345]", then "[12,345]", then "12,345"; an empty list
            // gives "[]" and then "".
            temp.toString().let {
                if (it.isNotBlank()) {
                    // strip whitespace and the surrounding brackets of the list's text form
                    val compact = it.replace("\\s+".toRegex(), "")
                    paymentIds = compact.substring(1, compact.length - 1)
                }
            }
        } else if (type == "1") {
            paymentIds = this.intent.getSerializableExtra("storeProducts") as String
        }

        // Absolute URLs are used as given and relative ones get the portal base; with type "0" and
        // ids "12,345" the query becomes "?type=0&ids=12,345".
        val url = when {
            webUrl.startsWith("http", true) -> "${webUrl.removePrefix("/")}?type=$type&ids=$paymentIds"
            else -> "https://int.portal.example/web/${webUrl.removePrefix("/")}?type=$type&ids=$paymentIds"
        }
        Logger.logger("GatewayUrl : $paymentIds ")
        Logger.logger("GatewayUrl= $url")

        supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        // The client is set before loadUrl so that the first page and every redirect after it pass
        // through MyWebClient.
        webView.webViewClient = MyWebClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
            ): Boolean {

                // The popup gets the same settings and shares the chrome client, so its own
                // window.open and window.close calls reach this object too.
                newWindowWebView = WebView(this@GatewayWebViewActivity)
                newWindowWebView?.webViewClient = MyWebClient()
                newWindowWebView?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

                val newWebViewSetting = newWindowWebView?.settings
                newWebViewSetting?.domStorageEnabled = true
                newWebViewSetting?.javaScriptEnabled = true
                newWebViewSetting?.setSupportMultipleWindows(true)
                newWebViewSetting?.javaScriptCanOpenWindowsAutomatically = true
                newWindowWebView?.webChromeClient = webView.webChromeClient

                val mainWindow = webView

                // add the popup WebView as a child of the main WebView
                mainWindow.addView(newWindowWebView)

                //this transport is just used for passing WebViews..
                val webViewTransport = resultMsg?.obj as WebView.WebViewTransport
                webViewTransport.webView = newWindowWebView

                //Sending the message to onCreateWindow msg, so that this WebView could be rendered
                // and able to load the html page, which is present in the obtained msg...
                resultMsg!!.sendToTarget()

                return true
            }

            override fun onCloseWindow(window: WebView?) {
                // Only the tracked popup is removed and destroyed; a close request for any other
                // window goes straight to the default handling.
                if (window == newWindowWebView && newWindowWebView != null) {
                    // close the popup WebView
                    webView.removeView(window)
                    newWindowWebView?.destroy()
                    newWindowWebView = null
                }
                super.onCloseWindow(window)
            }
        }

        webView.loadUrl(url)
    }

    /**
     * The home arrow is routed to the same confirm dialog as the back button, so the user cannot
     * leave the payment without confirming.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                showAlertDialog()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showAlertDialog() {
        val builder: AlertDialog.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            AlertDialog.Builder(this)
        }
        builder.setTitle("Do you really want to exit?")
                .setPositiveButton("Yes") { _, _ ->
                    Toast.makeText(this, "Transaction cancelled.", Toast.LENGTH_LONG).show()
                    // Only when the "activity" extra is "FeesActivity" is that screen reopened
                    // with the same child; in every case this screen finishes after the cancel
                    // toast.
                    if (intent.getSerializableExtra("activity") is String) {
                        val activity = (intent.getSerializableExtra("activity") as String)
                        if (activity == "FeesActivity") {
                            val intent = Intent(this, FeesActivity::class.java)
                            intent.putExtra("child_details", child)
                            startActivity(intent);finish()
                        }
                    }
                    finish()
                }
                .setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    private fun showActionBar() {
        supportActionBar?.setLogo(R.drawable.btn_back)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        showAlertDialog()
    }

    inner class MyWebClient : WebViewClient() {
        /**
         * Shows the error text and the failing URL, then shows the progress bar; onPageFinished
         * hides it again once a page loads.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            Toast.makeText(this@GatewayWebViewActivity, error?.description, Toast.LENGTH_LONG).show()
            Toast.makeText(this@GatewayWebViewActivity, "urls${request?.url.toString()}", Toast.LENGTH_LONG).show()
            loading.visibility = ProgressBar.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (loading.visibility == ProgressBar.VISIBLE) {
                loading.visibility = ProgressBar.GONE
            }
            webView.visibility = WebView.VISIBLE
        }

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return if (view != null && request != null) {
                shouldOverrideUrlLoading(view, request.url.toString())
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            when {
                url.startsWith("upi:") -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }

                url.startsWith("http", true) || url.startsWith("https", true) -> {
                    view.loadUrl(url)
                }
            }
            Logger.logger("shouldOverrideUrlLoading $url")
            // Success requires both the returnUrl and success=true (case-insensitive). A failure
            // toast and finish happen for success=false on any URL, not only returnUrl.
            if (url.contains(returnUrl, true) && url.contains("success=true", true)) {
                when (type!!) {
                    "1" -> {
                        // CLEAR_TOP with SINGLE_TOP reuses an existing ThankYouPaymentActivity
                        // instance and clears the activities above it; the transaction id is sent
                        // empty, and this screen is not finished here.
                        val intent = Intent(this@GatewayWebViewActivity, ThankYouPaymentActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("fees_payment_id", paymentIds)
                        intent.putExtra("tag_ids", "Store")
                        intent.putExtra("child_details", child)
                        intent.putExtra(Constants.TRANSACTIONID, "")
                        startActivity(intent)
                    }
                    "0" -> {
                        finish()
                    }
                }
            } else if (url.contains("success=false", true)) {
                Toast.makeText(this@GatewayWebViewActivity, "Transaction failed.", Toast.LENGTH_LONG).show()
                finish()
            }
            return true
        }
    }
}

/*
 * Loads a transfer-certificate web page into a WebView for the signed-in user. onCreate reads the
 * selected child from the launching intent, shows a spinner and starts an asynchronous token
 * request. getTokenListener then stores the "message" field of the JSON reply in msg and calls
 * callWebView, which builds a URL from the user's role, preferences and child and loads it. prefs,
 * selectedChild and msg must all be set before callWebView runs. Back presses step through the
 * WebView's history before leaving the screen.
 */
package com.rennonor.SchoolDiary.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.async.UserTask
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.viewmodels.TcFlowViewModel
import org.json.JSONObject

class TcFlowActivity : AppCompatActivity() {
    lateinit var context: Context
    private lateinit var webView: WebView
    private lateinit var progress: ProgressView
    /**
     * Read once when the activity is constructed; it feeds the preference lookup and the user and
     * parent id query parameters.
     */
    private var loggedInUserId: Long = AppRennonor.getLoggedInUserId()

    var url: String = ""
    /**
     * Holds the token from the latest successful reply; callWebView appends it as the last query
     * parameter.
     */
    var msg: String =""

    private var tcFlowViewModel: TcFlowViewModel? = null
    private var selectedChild: Child? = null

    var prefs: UserPreferenceManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tc_flow)

        context = this@TcFlowActivity
        // Must be set before callWebView, which dereferences prefs with !!.
        prefs = UserPreferenceManager.forUser(loggedInUserId, context)

        webView = findViewById(R.id.webview)
        progress = findViewById(com.rennonor.R.id.progressView)

        showActionBar()

        val intent = intent
        // Null if the extra is absent; only the "user" branch of callWebView reads it.
        selectedChild = intent.getSerializableExtra("child_details") as Child?


        progress.start()
        progress.visibility = View.VISIBLE
        // The spinner stays visible until one of the getTokenListener callbacks hides it.
        callApi()
    }

    private fun callApi() {
        // Runs asynchronously, and the outcome arrives in getTokenListener.
        TaskExecutor.execute(UserTask.GettcToken(context,getTokenListener,loggedInUserId))

    }

    // Builds the transfer-certificate page URL for the current role and loads it with the fetched token
    private fun callWebView() {
        // Only the exact role "user" sends the child's details; every other role sends just role,
        // branch, user id and token.
        if (prefs!!.userRole.equals("user")) {
            Logger.logger(
                ("DetailsOfStudent : "
                        + prefs!!.userRole
                        + "=" + prefs!!.schoolBranchId
                        + "=" + selectedChild!!.parent.id
                        + "=" + loggedInUserId
                        + "=" + selectedChild!!.fullName
                        + "=" + selectedChild!!.dateOfBirth
                        + "=" + selectedChild!!.id + "=" + selectedChild!!.grade.name
                        + "=" + selectedChild!!.grade.sectionName
                        + "=Roll=" + selectedChild!!.rollNumber
                        + "=" + selectedChild!!.parent.addressText
                        + " "))
            // parentId and userId both carry loggedInUserId, and the token comes last in both
            // branches.
            url = "https://portal.example/web/ng/transfer-certificate/request-list?userRole=User" + "&schoolBranchId=" + prefs!!.schoolBranchId + "&parentId=" + loggedInUserId + "&userId=" + loggedInUserId + "&name=" + Uri.encode(selectedChild!!.fullName.toString(), " ") + "&dob=" + Uri.encode(selectedChild!!.dateOfBirth.toString(), " ") + "&class=" + Uri.encode(selectedChild!!.grade.name.toString(), " ") + "&section=" + Uri.encode(selectedChild!!.grade!!.sectionName.toString(), " ") + "&rollNo=" + Uri.encode(selectedChild!!.rollNumber.toString(), " ") + "&address=" + Uri.encode(selectedChild!!.parent.addressText.toString(), " ") + "&childId=" + selectedChild!!.id + "&token=" + msg
        } else {
            url = "https://portal.example/web/ng/transfer-certificate/request-list?userRole=" + prefs!!.userRole + "&schoolBranchId=" + prefs!!.schoolBranchId + "&userId=" + loggedInUserId + "&token=" + msg
        }
        // Cuts the token and everything after it, so "...&childId=5&token=abc" is logged as
        // "...&childId=5".
        Logger.logger("WebViewUrl : " + url.substringBefore("&token=") + " ")
        webView.webViewClient = MyWebClient()
        val webSettings = webView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
                Logger.logger( "WebView $message -- From line $lineNumber of $sourceID")
            }

            // Returning true marks the console message as handled after logging it.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.let {
                    Logger.logger(
                        "WebView " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber()
                            .toString() + " of " + consoleMessage.sourceId()
                    )
                }
                return true
            }
        }
        // progress is stopped by the listener right after this call, not when the page finishes
        // loading.
        webView.loadUrl(url)
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Consumes every menu item, not just the home button.
        return true
    }

    private fun showActionBar() {
        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
    }



    /**
     * After two in-page navigations, two back presses go back through that history and a third
     * closes the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    inner class MyWebClient : WebViewClient() {
        /**
         * Reloads every link in this same WebView and hides the spinner; returning true tells the
         * WebView the app handled the navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            progress.stop()
            progress.visibility = View.GONE
            Logger.logger( "shouldOverrideUrlLoading $url")
            return true
        }

    }

    var getTokenListener: CustomListener.StringListener =
        object : CustomListener.StringListener {
            override fun onSuccess(
                response: String,
                forUserId: Long
            ) {
                // getString throws a JSONException if the reply has no "message" field.
                val jsonObject = JSONObject(response.toString())
                val message = jsonObject.getString("message")
                msg = message
                // msg is assigned first because callWebView reads it while building the URL.
                callWebView()
                progress.stop()
                progress.visibility = View.GONE
            }

            // No page is loaded on this path, so the screen stays empty apart from the toast.
            override fun onUnauthorized() {

                progress.stop()
                progress.visibility = View.GONE

                Toast.makeText(
                    this@TcFlowActivity,
                    resources.getString(R.string.unauthorized_access),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            override fun onError(error: String) {
                progress.stop()
                progress.visibility = View.GONE
                // The error text from the task is shown to the user as is.
                Toast.makeText(this@TcFlowActivity, error, Toast.LENGTH_SHORT).show()
            }

        }
}

package com.rennonor.SchoolDiary.activity.v3

import com.rennonor.SchoolDiary.activity.WebViewActivity

/**
 * A notice's video (the "link" extra) played in the app's web view.
 */
class VimeoWebView : WebViewActivity()

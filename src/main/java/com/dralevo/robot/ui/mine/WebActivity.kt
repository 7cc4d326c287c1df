/*
 * A screen that hosts one WebView. initView sets the title and prepares the view, initData then
 * loads the page, back first walks the page history, and onDestroy releases the view; each method
 * looks the WebView up again by id, so they all act on the same view from the layout.
 */
package com.dralevo.robot.ui.mine

import android.webkit.WebView
import android.webkit.WebViewClient

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.widget.TitleBar

/**
 * Shows the page at the url in "common_key" under the title in "common_list".
 */
class WebActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_web
    }

    override fun addPresenter(): BasePresenter? = null

    override fun initView() {
        // A missing title extra gives an empty title rather than null.
        findViewById<TitleBar>(R.id.title_bar).setTitleText(intent.getStringExtra("common_list") ?: "")
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Links open inside this screen instead of an outside browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        // Without a url extra nothing is loaded and the page stays blank.
        intent.getStringExtra("common_key")?.let { findViewById<WebView>(R.id.web_view).loadUrl(it) }
    }

    override fun bindEvent() {
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        // Back steps through pages visited inside the view, and only closes the screen once that
        // history is used up.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Releases the WebView's resources before the activity finishes tearing down; the view
        // must not be used after this.
        findViewById<WebView>(R.id.web_view).destroy()
        super.onDestroy()
    }
}
